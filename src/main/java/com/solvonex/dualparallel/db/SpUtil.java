/*
 * Wraps SharedPreferences for three separate files: strings and booleans go to MYSP, ints go to
 * fans, and serialized objects go to the file named by AppConfig.SP. The object methods use the
 * same hex-encoded Java serialization as SP_BD but with a fixed file, so objects saved through one
 * class are not visible through the other unless both name the same file. The simple put methods
 * use apply, which returns before the write reaches storage, while saveObject uses commit.
 */
package com.solvonex.dualparallel.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SpUtil {
    /**
     * Only putString, getString, putBoolean and getBoolean use this file.
     */
    private static final String SP = "MYSP";
    public static final String GUIDE_MAIN = "guide";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(SP, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return context.getSharedPreferences(SP, Context.MODE_PRIVATE).getBoolean(key, def);
    }



    public static void putInt(Context context, String key, int value) {
        // Ints live in a different file from strings and booleans, so the same key can hold
        // independent values in each.
        context.getSharedPreferences("fans", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return context.getSharedPreferences("fans", Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void saveObject(Context ctx, Object object, String saveKey) {
        //存储自定义的对象类型，对象需要实现Serializable接口
        try {
            // Always targets AppConfig.SP, whichever caller saves.
            SharedPreferences sp = ctx.getSharedPreferences(AppConfig.SP, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象放到OutputStream中
            oos.writeObject(object);
            // 将对象转换成byte数组，并将其转成十六进制字符串
            String objectStr = bytesToHexString(baos.toByteArray());
            editor.putString(saveKey, objectStr);
            // commit finishes the write before returning, unlike the apply calls above.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Object getObject(Context ctx, String saveKey) {
        //读取自定义的对象类型，对象需要实现Serializable接口
        try {
            SharedPreferences sp = ctx.getSharedPreferences(AppConfig.SP, Context.MODE_PRIVATE);
            if (sp.contains(saveKey)) {
                String objectValue = sp.getString(saveKey, "");
                byte[] bytes = null;
                // A stored empty string returns null before any decoding.
                if (!TextUtils.isEmpty(objectValue)) {
                    bytes = StringToBytes(objectValue);
                } else {
                    return null;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                // 将解码后的字节数组还原成对象
                ObjectInputStream ois = new ObjectInputStream(bais);
                return ois.readObject();
            } else {
                return null;
            }
        } catch (Exception e) {
            // Catching Exception covers malformed hex and deserialization errors alike; every
            // failure yields null.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * byte数组转成十六进制string
     */
    public static String bytesToHexString(byte[] bArray) {
        if (bArray == null) {
            return null;
        }
        if (bArray.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(bArray.length);
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            // 0xFF & b maps a signed byte to 0..255; 5 gives 5, padded to 05, and -16 gives 240,
            // printed F0.
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 将16进制的字符串转成字节数组
     *
     * @return byte[]，格式不对时返回null
     */
    public static byte[] StringToBytes(String hexString) {
        hexString = hexString.toUpperCase().trim();
        // Each byte needs two hex digits, so an odd length such as ABC returns null.
        if (hexString.length() % 2 != 0) {
            return null;
        }
        byte[] retData = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i++) {
            int int_ch;// 两位16进制数转化后的10进制数
            char hex_char1 = hexString.charAt(i); ////两位16进制数中的第一位(高位*16)
            int int_ch1;
            if (hex_char1 >= '0' && hex_char1 <= '9')
                int_ch1 = (hex_char1 - 48) * 16; // 0 的Ascii为48
            else if (hex_char1 >= 'A' && hex_char1 <= 'F')
                int_ch1 = (hex_char1 - 55) * 16; // A 的Ascii为65，减55得10
            else
                return null;
            // Advancing i here plus the loop increment steps two characters per byte; i / 2 after
            // this step is that byte's index, e.g. i=3 for the second pair gives 1.
            i++;
            char hex_char2 = hexString.charAt(i); ///两位16进制数中的第二位(低位)
            int int_ch2;
            if (hex_char2 >= '0' && hex_char2 <= '9')
                int_ch2 = (hex_char2 - 48); // 0 的Ascii为48
            else if (hex_char2 >= 'A' && hex_char2 <= 'F')
                int_ch2 = hex_char2 - 55; // A 的Ascii为65，减55得10
            else
                return null;
            // For 7F this yields 7*16 + 15 = 127; values above 127 wrap negative in the byte cast.
            int_ch = int_ch1 + int_ch2;
            retData[i / 2] = (byte) int_ch;// 将转化后的数放入Byte里
        }
        return retData;
    }
}
