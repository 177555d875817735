/*
 * Gives a package's signing identity as a string made by ChangeImgTool.md5, read either from an
 * installed package through the package manager or from the certificate on an APK file's first
 * signed entry. Both paths return "" when no certificate is found or the lookup fails, so callers
 * can compare results without checking for null.
 */
package com.solvonex.dualparallel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The hex MD5 of a package's signing certificate, "" when there is none.
 */
public class SignUtil {

    public static String getSign(Context context, String packageName) {
        try {
            // GET_SIGNATURES is required to fill info.signatures. Without it the array is not
            // populated and the method would return "".
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed. With several signers, the others play no part in
            // the result.
            return ChangeImgTool.md5(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed yields "" rather than an exception.
            return "";
        }
    }

    /**
     * Reads an APK's v1 (JAR) signature: the certificate that signs its manifest entry.
     */
    public static String getUninstallSign(String apkPath) {
        try {
            // Opening with verify set to true makes the JarFile check each entry against the
            // signature as it is read, which is what fills getCertificates.
            JarFile jar = new JarFile(apkPath, true);
            try {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    // Directories carry no certificates, and META-INF holds the signature files
                    // themselves, which are not signed entries. Both are passed over so that the
                    // first real content file decides the result.
                    if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                        continue;
                    }
                    // Certificates are known only once the entry has been read to its end.
                    InputStream in = jar.getInputStream(entry);
                    byte[] buffer = new byte[8 * 1024];
                    while (in.read(buffer) != -1) {
                    }
                    in.close();
                    // Null here means the entry is unsigned.
                    Certificate[] certs = entry.getCertificates();
                    if (certs == null || certs.length == 0) {
                        return "";
                    }
                    // Only the first content entry is examined. The loop returns on it whether or
                    // not it has certificates.
                    return ChangeImgTool.md5(certs[0].getEncoded());
                }
            } finally {
                // Runs on the early returns as well, so the archive is closed on every path out of
                // the try.
                jar.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when every entry is skipped or an exception is printed.
        return "";
    }
}
