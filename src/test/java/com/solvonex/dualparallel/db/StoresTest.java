/*
 * Exercises the app's local stores against a Robolectric application: the order and cloned-app
 * SQLite helpers, the generic preference and object stores with their hex codecs, and the
 * user-settings preferences. Each test works against fresh storage for its own run, and the
 * assertions fix the lookup rules, update semantics and default values that callers depend on.
 */
package com.solvonex.dualparallel.db;

import static org.junit.Assert.*;

import android.content.Context;

import com.solvonex.dualparallel.bean.AppBean;
import com.solvonex.dualparallel.bean.OrderBean;
import com.solvonex.dualparallel.bean.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void orders() {
        // With no pending order for p1, completing one reports false.
        assertFalse(OrderDataDbHelper.completeOneOrder(ctx, "p1"));
        OrderDataDbHelper.addUnCompleteOrder(ctx, "7", "p1");
        OrderDataDbHelper.addUnCompleteOrder(ctx, "8", "p2");
        OrderDataDbHelper h = new OrderDataDbHelper(ctx);
        // The pending order for a package carries its order id, an empty fcode and a creation
        // time.
        OrderBean o = h.getUnCompleteOrder("p1");
        assertEquals("7", o.orderId);
        assertEquals("", o.fcode);
        // The pattern matches a creation time such as 2020/01/31/ 09:05:07. Note the slash before
        // the space.
        assertTrue(o.createTime.matches("\\d{4}/\\d\\d/\\d\\d/ \\d\\d:\\d\\d:\\d\\d"));
        assertNull(h.getUnCompleteOrder("p3"));
        // No row has an fcode yet, so no fcode order exists.
        assertNull(h.getFcodeOrder());
        o.orderId = "9";
        o.fcode = "F1";
        // Inserting the edited bean adds a third row (id 9, fcode F1) and leaves order 7 in place.
        h.insert(o);
        assertEquals("9", h.getFcodeOrder().orderId);
        h.closeDB();

        // Now true, and it completes order 7 for p1, the first one stored. The next assertions
        // show that order 9 is still pending and that the first row has both statuses set to 1.
        assertTrue(OrderDataDbHelper.completeOneOrder(ctx, "p1"));
        h = new OrderDataDbHelper(ctx);
        assertEquals("9", h.getUnCompleteOrder("p1").orderId);
        OrderBean done = h.findAllOrders().get(0);
        assertEquals(1, done.orderStatus);
        assertEquals(1, done.makeStatus);
        // Completed orders stay in the table: all three rows remain.
        assertEquals(3, h.findAllOrders().size());
        // Removes the p2 order, id 8, so p2 has no pending order afterwards.
        h.delete(8);
        assertEquals(2, h.findAllOrders().size());
        assertNull(h.getUnCompleteOrder("p2"));
        h.closeDB();
    }

    private static AppBean app(String pkg, String name) {
        AppBean b = new AppBean();
        b.packageName = pkg;
        b.appName = name;
        b.filePath = "/f/" + pkg;
        b.origenal_pkName = "orig";
        b.versionCode = 2;
        return b;
    }

    @Test
    public void appList() {
        ManagerAppListDbHelper h = new ManagerAppListDbHelper(ctx);
        h.insertOrUpdate(app("com.a", "A"));
        // A second insert for com.a updates the existing row instead of adding one, so two rows
        // remain and the name becomes A2.
        h.insertOrUpdate(app("com.a", "A2"));
        h.insertOrUpdate(app("com.b", "B"));
        assertEquals(2, h.find().size());
        AppBean a = h.find().get(0);
        assertEquals("A2", a.appName);
        assertEquals("orig", a.origenal_pkName);
        assertEquals("/f/com.a", h.findByPackageName("com.a").filePath);
        assertNull(h.findByPackageName("com.none"));

        // Sets only the version and installed flag for com.a. The name and the other row are left
        // as they were.
        h.installedUpdate("com.a", 5, 1);
        a = h.findByPackageName("com.a");
        assertEquals(5, a.versionCode);
        assertEquals(1, a.isInstalled);
        assertEquals("A2", a.appName);
        // A row not touched by installedUpdate reads as not installed (0).
        assertEquals(0, h.findByPackageName("com.b").isInstalled);

        h.delete("com.a");
        assertNull(h.findByPackageName("com.a"));
        assertEquals(1, h.find().size());
        h.clearTableData();
        assertTrue(h.find().isEmpty());
        h.closeDB();
    }

    @Test
    public void prefsAndObjects() {
        // A missing key gives back the default passed in.
        assertEquals("d", SpUtil.getString(ctx, "k", "d"));
        SpUtil.putString(ctx, "k", "v");
        SpUtil.putBoolean(ctx, "b", true);
        // Key k now holds both a string and an int, and each typed getter still returns its own
        // value, so writing one type did not overwrite the other.
        SpUtil.putInt(ctx, "k", 3);
        assertEquals("v", SpUtil.getString(ctx, "k", "d"));
        assertTrue(SpUtil.getBoolean(ctx, "b", false));
        assertEquals(3, SpUtil.getInt(ctx, "k", 0));

        ArrayList<String> list = new ArrayList<>(Arrays.asList("x", "y"));
        // A list is saved and read back equal through both object stores. SP_BD additionally takes
        // a file name, here f.
        assertNull(SpUtil.getObject(ctx, "o"));
        SpUtil.saveObject(ctx, list, "o");
        assertEquals(list, SpUtil.getObject(ctx, "o"));
        assertNull(SP_BD.getObject(ctx, "f", "o"));
        SP_BD.saveObject(ctx, list, "f", "o");
        assertEquals(list, SP_BD.getObject(ctx, "f", "o"));

        byte[] bytes = {10, -1};
        // Bytes encode to upper-case hex, two digits per byte: 10 gives 0A and −1 gives FF.
        assertEquals("0AFF", SpUtil.bytesToHexString(bytes));
        // Decoding accepts lower case, and an odd-length string such as 0AF decodes to null.
        assertArrayEquals(bytes, SpUtil.StringToBytes("0aff"));
        assertNull(SpUtil.StringToBytes("0AF"));
        assertEquals("0AFF", SP_BD.bytesToHexString(bytes));
        assertArrayEquals(bytes, SP_BD.StringToBytes("0aff"));
        assertNull(SP_BD.StringToBytes("0AF"));
    }

    @Test
    public void userSettings() {
        assertFalse(UserSpUtils.isSave(ctx));
        UserSpUtils.saveIsChangeName(ctx, true);
        // Saving one flag does not count as saved settings.
        assertFalse(UserSpUtils.isSave(ctx));

        UserModel m = UserSpUtils.getUserInfo(ctx);
        // The first getUserInfo returns defaults, with the earlier rename flag not showing, and
        // from then on the settings count as saved.
        assertFalse(m.isChangeName || m.isProtect);
        assertTrue(UserSpUtils.isSave(ctx));

        UserSpUtils.saveIsChangeName(ctx, true);
        assertTrue(UserSpUtils.isChangeName(ctx));
        assertFalse(UserSpUtils.isProtect(ctx));
        UserSpUtils.saveIsProtect(ctx, true);
        assertTrue(UserSpUtils.isProtect(ctx));
        assertTrue(UserSpUtils.getUserInfo(ctx).isChangeName);

        // Saving a fresh UserModel resets both flags to false.
        UserSpUtils.saveUserSettings(ctx, new UserModel());
        assertFalse(UserSpUtils.isChangeName(ctx) || UserSpUtils.isProtect(ctx));
        // removeLogin drops the saved state, so isSave is false again.
        UserSpUtils.removeLogin(ctx);
        assertFalse(UserSpUtils.isSave(ctx));
    }
}
