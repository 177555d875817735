/*
 * Hashing and file helpers: the device number is the first 16 uppercase hex characters of the
 * SHA-256 of the build model joined with the serial. ChangeImage appends that number on a new line
 * to a file. sha256 and md5 share toHex to render digests, and writeToFile replaces a file's
 * contents with given bytes.
 */
package com.solvonex.dualparallel.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ChangeImgTool {

    private static final String TAG = "ChangeImgTool";
    private static final String SHA256 = "SHA-256";
    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 将本机数字写入到文件
     */
    public static boolean ChangeImage(Context context, File file) {
        // Computed before opening the file, so a failed hash still reaches the writer with a null
        // number.
        String num = getMyNumer();
        FileWriter writer = null;
        BufferedWriter bw = null;
        try {
            // The true flag appends, so the existing content stays and each call adds one newline
            // followed by 16 hex characters.
            writer = new FileWriter(file, true);
            bw = new BufferedWriter(writer);
            bw.newLine();
            bw.write(num);
            bw.flush();
            bw.close();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (bw != null) {
                    bw.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException mE) {

            }
            return false;
        }
        return true;
    }

    /**
     * Overwrites the file, not appending; a write failure propagates to the caller, while a
     * failure on close is ignored.
     */
    public static void writeToFile(File file, byte[] bytes) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    // ignore
                }
            }
        }
    }

    /**
     * SHA-256 算法求字符串的哈希值
     */
    public static String sha256(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance(SHA256);
            // getBytes uses the platform default charset, so the same text can hash differently on
            // a platform with another default.
            byte[] bytes = digest.digest(input.getBytes());
            return ChangeImgTool.toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Sha256 Fail");
        }
        return null;
    }

    public static String getMyNumer() {
        String num = Build.MODEL + Build.SERIAL;
        num = ChangeImgTool.sha256(num);
        // Shortens the 64-character SHA-256 hex to its first 16 characters.
        if (num != null && num.length() > 16) {
            num = num.substring(0, 16);
        }
        return num;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The byte is sign-extended, but both masks keep only 4 bits, e.g. byte -1 gives
            // 0xf0>>4 = 15 and 0x0f = 15, rendered as "FF".
            int bt = bytes[i];
            ret.append(HEX[(bt & 0xf0) >> 4]).append(HEX[bt & 0x0f]);
        }
        return ret.toString();
    }

    /**
     * MD5 算法求数据的哈希值
     */
    private static final String ALGORITHM = "MD5";

    /**
     * Returns 32 uppercase hex characters, or null if MD5 is unavailable.
     */
    public static String md5(byte[] data) {
        try {
            MessageDigest m = MessageDigest.getInstance(ALGORITHM);
            return ChangeImgTool.toHex(m.digest(data));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Md5 Fail");
        }
        return null;
    }

}
