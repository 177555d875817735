/*
 * Unit tests for helpers used by the clone maker: AESHelper file encryption and its byte-list
 * text, ProgressTimer callbacks, ChangeImgTool digests and file writes, Act_Main.isDate2Bigger,
 * and ApkSearcher.getMultNumer. The last test shows getMultNumer returning the lowest two-digit
 * clone number not yet used by an installed multplugin package or by a clone file in the external
 * cache dir.
 */
package com.solvonex.dualparallel.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.solvonex.dualparallel.biz.ProgressTimer;
import com.solvonex.dualparallel.editor.PkgnameEditor;
import com.solvonex.dualparallel.editor.decode.AXMLDoc;
import com.solvonex.dualparallel.ui.Home.MakeCloneTest;
import com.solvonex.dualparallel.ui.Home.Act_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zeroturnaround.zip.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void aesRoundTripAndByteText() throws Exception {
        byte[] data = new byte[3000];
        // A seeded Random gives the same 3000 bytes on every run.
        new Random(1).nextBytes(data);
        File src = File.createTempFile("plain", ".bin");
        Files.write(src.toPath(), data);
        String enc = src + ".enc", dec = src + ".dec";
        AESHelper aes = new AESHelper();
        assertTrue(aes.AESCipher(Cipher.ENCRYPT_MODE, src.getPath(), enc, "pw"));
        // The encrypted file with password "pw" must differ from the plain bytes.
        assertFalse(Arrays.equals(data, Files.readAllBytes(new File(enc).toPath())));
        assertTrue(aes.AESCipher(Cipher.DECRYPT_MODE, enc, dec, "pw"));
        assertArrayEquals(data, Files.readAllBytes(new File(dec).toPath()));
        // WRAP_MODE is refused: AESCipher returns false.
        assertFalse(aes.AESCipher(Cipher.WRAP_MODE, src.getPath(), dec, "pw"));
        // over the longer files of the first run
        Files.write(src.toPath(), "short".getBytes());
        assertTrue(aes.AESCipher(Cipher.ENCRYPT_MODE, src.getPath(), enc, "pw"));
        assertTrue(aes.AESCipher(Cipher.DECRYPT_MODE, enc, dec, "pw"));
        // Exact equality also shows that the longer output files from the first run are truncated,
        // not just overwritten at the start.
        assertEquals("short", new String(Files.readAllBytes(new File(dec).toPath())));

        byte[] b = {1, -2, 127};
        // toStr joins signed byte values with commas; toArr parses them back.
        assertEquals("1,-2,127", AESHelper.toStr(b));
        assertArrayEquals(b, AESHelper.toArr("1,-2,127"));
        // Given a separator and a default, a part that is not a number ("x") becomes the default
        // byte 9.
        assertArrayEquals(new byte[] {1, 9}, AESHelper.toArr("1;x", ";", (byte) 9));
    }

    @Test
    public void progressTimerCountsAndStops() throws Exception {
        List<Integer> got = new ArrayList<>();
        ProgressTimer t = new ProgressTimer(got::add);
        t.setPeriod(1);
        t.setMaxProgress(4);
        t.start();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // With period 1 and max 4 the callbacks bring 1 through 5, one past the max, within 200
        // ms; they are read only after the main looper is idled.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), got);
        t.stop();

        got.clear();
        ProgressTimer stopped = new ProgressTimer(got::add);
        stopped.setPeriod(1);
        stopped.start();
        Thread.sleep(50);
        stopped.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing arrives after stop, even though the timer ran for 50 ms and the looper is idled
        // afterwards.
        assertTrue(got.isEmpty());
    }

    @Test
    public void hashesAndFiles() throws Exception {
        // The standard MD5 and SHA-256 digests of "abc", in upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", ChangeImgTool.md5("abc".getBytes()));
        assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD",
                ChangeImgTool.sha256("abc"));

        File f = File.createTempFile("img", ".txt");
        ChangeImgTool.writeToFile(f, "longer text".getBytes());
        ChangeImgTool.writeToFile(f, "x".getBytes());
        // The second, shorter write leaves only "x", so writeToFile replaces the file's content.
        assertEquals("x", new String(Files.readAllBytes(f.toPath())));
        assertTrue(ChangeImgTool.ChangeImage(null, f));
        String num = ChangeImgTool.sha256(Build.MODEL + Build.SERIAL).substring(0, 16);
        // ChangeImage with a null first argument appends a line separator and the first 16 hex
        // digits of SHA-256 over Build.MODEL + Build.SERIAL.
        assertEquals("x" + System.lineSeparator() + num, new String(Files.readAllBytes(f.toPath())));
        // A directory as target makes it return false.
        assertFalse(ChangeImgTool.ChangeImage(null, f.getParentFile()));
    }

    @Test
    public void isDate2Bigger() {
        Act_Main a = new Act_Main();
        // True when the second time is later, or equal as in the next line; false when it is
        // earlier.
        assertTrue(a.isDate2Bigger("2024-01-05 11:00:00", "2024-01-05 12:30:00"));
        assertTrue(a.isDate2Bigger("2024-01-05 09:00:00", "2024-01-05 09:00:00"));
        assertFalse(a.isDate2Bigger("2024-01-05 12:30:00", "2024-01-05 11:00:00"));
    }

    @Test
    public void multNumberIsFirstFree() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ApkSearcher s = new ApkSearcher(ctx);
        // With no clone installed and no clone files, the first number is 01.
        assertEquals("01", s.getMultNumer());
        // a clone file whose label is a string resource takes its number too
        MakeCloneTest.phoneStorage();
        File labelled = new File(FileUtil.getExternalCacheDir(ctx), "labelled.apk");
        // The APK named by the test.manifest.apk system property is copied, and its manifest's
        // package is rewritten through AXMLDoc and PkgnameEditor. commit() is called before
        // build() writes the manifest back into the archive.
        Files.copy(Paths.get(System.getProperty("test.manifest.apk")), labelled.toPath());
        AXMLDoc doc = new AXMLDoc();
        doc.parse(new ByteArrayInputStream(ZipUtil.unpackEntry(labelled, "AndroidManifest.xml")));
        PkgnameEditor pkg = new PkgnameEditor(doc);
        pkg.setPkgname("com.Lines.multplugin01");
        pkg.commit();
        ByteArrayOutputStream manifest = new ByteArrayOutputStream();
        doc.build(manifest);
        ZipUtil.replaceEntry(labelled, "AndroidManifest.xml", manifest.toByteArray());
        // 02 now, since the file's package takes 01.
        assertEquals("02", s.getMultNumer());
        String path = File.createTempFile("clone", ".apk").getPath();
        // Installing 1, 2 and then 4 leaves 3 as the first gap, so 03 is expected right after 4.
        // Once 1 to 10 are all present, the answer is 11.
        for (int i : new int[] {1, 2, 4, 3, 5, 6, 7, 8, 9, 10}) {
            PackageInfo pi = new PackageInfo();
            // %02d pads to two digits: 1 gives multplugin01, 10 gives multplugin10.
            pi.packageName = String.format("com.Lines.multplugin%02d", i);
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pi.packageName;
            // Every package points at the same empty temp file as its source.
            pi.applicationInfo.sourceDir = pi.applicationInfo.publicSourceDir = path;
            shadowOf(ctx.getPackageManager()).installPackage(pi);
            if (i == 4) {
                assertEquals("03", s.getMultNumer());
            }
        }
        assertEquals("11", s.getMultNumer());
    }
}
