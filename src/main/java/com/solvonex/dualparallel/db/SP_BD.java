/*
 * Persists any Serializable object in a named SharedPreferences file by running it through Java
 * serialization and storing the bytes as an uppercase hex string under a key. getObject reverses
 * the steps with StringToBytes and readObject, so the two hex helpers must stay inverses of each
 * other. Write and read failures are printed and not thrown; reads then return null, the same
 * result as a missing key.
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
import java.io.StreamCorruptedException;

public class SP_BD {
    public static void saveObject(Context ctx, Object object, String spName, String saveKey) {
        //存储自定义的对象类型，对象需要实现Serializable接口
        try {
            SharedPreferences sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // 将对象放到OutputStream中
            oos.writeObject(object);
            // 将对象转换成byte数组，并将其转成十六进制字符串
            String objectStr = bytesToHexString(baos.toByteArray());
            editor.putString(saveKey, objectStr);
            // commit stores the value before returning rather than in the background.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Object getObject(Context ctx, String spName, String saveKey) {
        //读取自定义的对象类型，对象需要实现Serializable接口
        try {
            SharedPreferences sp = ctx.getSharedPreferences(spName, Context.MODE_PRIVATE);
            if (sp.contains(saveKey)) {
                // A key holding an empty string yields null without attempting deserialization.
                String objectValue = sp.getString(saveKey, "");
                byte[] bytes = null;
                if (!TextUtils.isEmpty(objectValue)) {
                    bytes = StringToBytes(objectValue);
                } else {
                    return null;
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                // 将解码后的字节数组还原成对象
                ObjectInputStream ois = new ObjectInputStream(bais);
                // readObject returns Object; callers cast it to the type they saved.
                return ois.readObject();
            } else {
                return null;
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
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
            // Masking with 0xFF turns a negative byte into 0..255; for example -1 becomes 255,
            // printed as FF, and 10 becomes a, padded to 0A below.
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
        // Uppercasing lets lowercase input such as 0a decode the same as 0A; an odd length cannot
        // form whole byte pairs and returns null.
        hexString = hexString.toUpperCase().trim();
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
            // The loop consumes two characters per pass: this increment plus the loop's own moves
            // i to the next pair, and i / 2 gives the byte index.
            i++;
            char hex_char2 = hexString.charAt(i); ///两位16进制数中的第二位(低位)
            int int_ch2;
            if (hex_char2 >= '0' && hex_char2 <= '9')
                int_ch2 = (hex_char2 - 48); // 0 的Ascii为48
            else if (hex_char2 >= 'A' && hex_char2 <= 'F')
                int_ch2 = hex_char2 - 55; // A 的Ascii为65，减55得10
            else
                return null;
            // For FF this is 15*16 + 15 = 255, which the cast stores as the byte -1.
            int_ch = int_ch1 + int_ch2;
            retData[i / 2] = (byte) int_ch;// 将转化后的数放入Byte里
        }
        return retData;
    }
}
