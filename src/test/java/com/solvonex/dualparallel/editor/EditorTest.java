/*
 * Checks the binary-manifest editors by parsing a manifest from an APK, editing it, rebuilding the
 * bytes and, in most tests, writing them back into a copy of the APK for the platform's package
 * parser to read. Two inputs are used: the plugin template copied from the app's assets, and an
 * APK named by the test.manifest.apk system property. Rebuilding and reparsing before asserting
 * ensures the results come from written bytes rather than from the edited objects in memory.
 */
package com.solvonex.dualparallel.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.editor.decode.BXMLNode;
import com.solvonex.dualparallel.editor.decode.StringBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zeroturnaround.zip.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The binary-manifest editors, checked on the rebuilt bytes and through the package parser. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The package name given to the clone in these tests. Authorities and the intent-filter names
     * are derived from it.
     */
    private static final String PKG = "com.Lines.multplugin01";

    private File template() throws Exception {
        File f = File.createTempFile("plugin", ".apk");
        // The asset is copied to a temp file because ZipUtil and the package parser need a file
        // path.
        try (InputStream is =
                RuntimeEnvironment.getApplication().getAssets().open("plugin_32.pro")) {
            Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    private File testApk() {
        // Set from outside the test. Tests that use it fail if the property is missing.
        return new File(System.getProperty("test.manifest.apk"));
    }

    private static AXMLDoc parse(byte[] bytes) throws Exception {
        AXMLDoc doc = new AXMLDoc();
        doc.parse(new ByteArrayInputStream(bytes));
        return doc;
    }

    private static AXMLDoc parse(File apk) throws Exception {
        return parse(ZipUtil.unpackEntry(apk, "AndroidManifest.xml"));
    }

    private static byte[] build(AXMLDoc doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.build(out);
        return out.toByteArray();
    }

    /** Writes doc into a copy of apk and lets the package parser read it. */
    private static PackageInfo archiveInfo(File apk, AXMLDoc doc, int flags) throws Exception {
        File copy = File.createTempFile("edited", ".apk");
        Files.copy(apk.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Only AndroidManifest.xml is replaced. The rest of the APK comes from the original file.
        ZipUtil.replaceEntry(copy, "AndroidManifest.xml", build(doc));
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageArchiveInfo(copy.getPath(), flags);
        // A null result means the package parser rejected the rebuilt manifest.
        assertNotNull("unparsable manifest", info);
        return info;
    }

    private static Set<String> authorities(PackageInfo info) {
        Set<String> set = new HashSet<>();
        // Requires a PackageInfo read with GET_PROVIDERS, since providers is otherwise not filled.
        for (ProviderInfo p : info.providers) {
            set.add(p.authority);
        }
        return set;
    }

    @Test
    public void cloneChainRenamesPackageLabelAndAuthorities() throws Exception {
        File apk = template();
        AXMLDoc doc = parse(apk);
        // The three editors run in this order on one document, each committing before the next is
        // created, just as a clone would be prepared.
        PkgnameEditor pkg = new PkgnameEditor(doc);
        pkg.setPkgname(PKG);
        pkg.commit();
        AppNameEditor name = new AppNameEditor(doc);
        name.setAppName("Line01");
        name.commit();
        ProviderEditor3 providers = new ProviderEditor3(doc);
        providers.setNewAuthValue(PKG);
        providers.commit();

        // The document is built and reparsed before being packed, so the parser reads bytes
        // produced by a second build.
        PackageInfo info = archiveInfo(apk, parse(build(doc)), PackageManager.GET_PROVIDERS);
        assertEquals(PKG, info.packageName);
        // The label is stored as a literal string, so it appears as nonLocalizedLabel rather than
        // through a resource.
        assertEquals("Line01", info.applicationInfo.nonLocalizedLabel.toString());
        // Every provider authority now begins with PKG, followed by the suffix the template had.
        assertEquals(new HashSet<>(Arrays.asList(PKG + ".virtual.service.BinderProvider",
                PKG + ".fileProvider", PKG + ".virtual_stub_0")), authorities(info));
    }

    @Test
    public void channelIsChangedOrAdded() throws Exception {
        AXMLDoc doc = parse(testApk());
        ChannelEditor editor = new ChannelEditor(doc);
        editor.setChannel("ch01");
        editor.commit();
        doc = parse(build(doc));
        // In the test APK, no meta-data with the value google is left after the edit, and the
        // channel key reads ch01.
        assertNull(doc.getApplicationNode().getChild(doc, "meta-data", "value", "google"));
        PackageInfo info = archiveInfo(testApk(), doc, PackageManager.GET_META_DATA);
        assertEquals("ch01", info.applicationInfo.metaData.getString("UMENG_CHANNEL"));

        // the template has no such meta-data and no android:value: a new entry is appended to
        // the application, and the package parser reads it
        File apk = template();
        doc = parse(apk);
        editor = new ChannelEditor(doc);
        editor.setChannel("ch02");
        editor.commit();
        doc = parse(build(doc));
        BXMLNode app = doc.getApplicationNode();
        // The new meta-data node is the application's last child, and lookup by name returns that
        // same node.
        BXMLNode added = app.getChildren().get(app.getChildren().size() - 1);
        assertSame(added, app.getChild(doc, "meta-data", "name", "UMENG_CHANNEL"));
        info = archiveInfo(apk, doc, PackageManager.GET_META_DATA);
        assertEquals("ch02", info.applicationInfo.metaData.getString("UMENG_CHANNEL"));
    }

    @Test
    public void providerEditorMapsOldAuthoritiesByPosition() throws Exception {
        AXMLDoc doc = parse(testApk());
        ProviderEditor editor = new ProviderEditor(doc);
        // Nine new values. The i-th old authority the editor knows is replaced by the i-th value.
        // Only n.p0 and n.p3 show up, so the APK holds the editor's first and fourth old
        // authorities. Its other two providers keep their authorities.
        editor.setNewAuthValue(Arrays.asList("n.p0", "n.p1", "n.p2", "n.p3", "n.p4", "n.p5",
                "n.p6", "n.p7", "n.p8"));
        editor.commit();
        PackageInfo info = archiveInfo(testApk(), parse(build(doc)), PackageManager.GET_PROVIDERS);
        assertEquals(new HashSet<>(Arrays.asList("n.p0", "n.p3",
                "virtual.service.BinderProvider00_1", "com.morgoo.droidplugin_stub00_7")),
                authorities(info));
    }

    @Test
    public void providerEditor2MapsItsOldAuthoritiesByPosition() throws Exception {
        AXMLDoc doc = parse(testApk());
        ProviderEditor2 editor = new ProviderEditor2(doc);
        List<String> values = new ArrayList<>();
        // 51 values, n.q0 to n.q50. The result shows that positions 0 and 8 match this APK's
        // providers, and two other providers are left unchanged.
        for (int i = 0; i < 51; i++) {
            values.add("n.q" + i);
        }
        editor.setNewAuthValue(values);
        editor.commit();
        PackageInfo info = archiveInfo(testApk(), parse(build(doc)), PackageManager.GET_PROVIDERS);
        assertEquals(new HashSet<>(Arrays.asList("com.morgoo.droidplugin_stub01_P00",
                "com.morgoo.droidplugin_stub01_P03", "n.q0", "n.q8")), authorities(info));
    }

    @Test
    public void intentFilterEditorRenamesActionAndCategory() throws Exception {
        AXMLDoc doc = parse(testApk());
        IntentFilterEditor editor = new IntentFilterEditor(doc);
        editor.setNewAuthValue(PKG);
        editor.commit();
        doc = parse(build(doc));
        // The first child of the named activity is its intent-filter, whose action and category
        // are renamed to PKG plus .action and .category.
        BXMLNode filter = doc.getApplicationNode()
                .getChild(doc, "activity", "name", "com.huihui.newmultplugin.MainActivity2")
                .getChildren().get(0);
        assertNotNull(filter.getChild(doc, "action", "name", PKG + ".action"));
        assertNotNull(filter.getChild(doc, "category", "name", PKG + ".category"));
    }

    @Test
    public void manifestToolRenamesActionPermissionsAndMetaData() throws Exception {
        AXMLDoc doc = parse(testApk());
        // Three independent edits on one document. The receiver's action gets the given name, and
        // the suffix 07 is worked into the declared permission and into three meta-data values.
        ManifestTool.changeProtectReceiverAction(doc, "x.protect07");
        ManifestTool.changePermission(doc, "07");
        ManifestTool.changeMetaData(doc, "07");
        doc = parse(build(doc));
        assertNotNull(doc.getApplicationNode()
                .getChild(doc, "receiver", "name", "com.huihu.multplugin.testrec")
                .getChild(doc, "intent-filter", null, null)
                .getChild(doc, "action", "name", "x.protect07"));
        PackageInfo info = archiveInfo(testApk(), doc,
                PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA);
        String perm = "com.tencent.mm.permission.MM_MESSAGE07";
        // The declared permission and the matching requested permission both end up with the same
        // suffixed name.
        assertEquals(perm, info.permissions[0].name);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(perm));
        Bundle meta = info.applicationInfo.metaData;
        assertEquals("com.morgoo.droidplugin_stub07_", meta.getString("providerstub"));
        assertEquals("virtual.service.BinderProvider07_1", meta.getString("servicestub"));
        assertEquals("_VA07_%s_%s", meta.getString("broadcastaction"));
    }

    @Test
    public void protectActionEditorRegistersItsStrings() throws Exception {
        AXMLDoc doc = parse(testApk());
        // addString appends even when the string is already in the pool, so adding # shows the
        // next free index. It is called here to mark the pool's current end.
        int last = doc.getStringBlock().addString("#");
        ProtectActionEditor editor = new ProtectActionEditor(doc);
        editor.setNewAuthValue("x.protect07");
        editor.commit();
        StringBlock sb = parse(build(doc)).getStringBlock();
        // receiver, intent-filter and action are in the pool already; NAME and the value are new
        assertEquals(last + 3, sb.addString("#"));
        assertEquals(last + 1, sb.putString("NAME"));
        assertEquals(last + 2, sb.putString("x.protect07"));
    }

    @Test
    public void unchangedDocumentBuildsToTheSameBytes() throws Exception {
        for (File apk : new File[] {template(), testApk()}) {
            byte[] bytes = ZipUtil.unpackEntry(apk, "AndroidManifest.xml");
            // Parsing and building without edits must reproduce the original bytes exactly, for
            // both inputs.
            assertArrayEquals(bytes, build(parse(bytes)));
        }
    }
}
