/*
 * Encrypts or decrypts a whole file with AES in CFB mode under a 256-bit key derived from a
 * password, and converts byte arrays to and from delimited decimal strings. AESCipher derives the
 * key, opens source and destination as file channels, and streams the source through the cipher in
 * 1024-byte chunks into the emptied destination. It reports the outcome as a boolean and logs
 * caught exceptions instead of throwing them. The string helpers are static and work apart from
 * the cipher path.
 */
package com.solvonex.dualparallel.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    private final static String TAG = "AESHelper";
    private byte[] getRawKey(byte[] seed) throws NoSuchAlgorithmException,
            NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        kgen.init(128, new SecureRandom(seed));
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    // 生成密钥
    private static byte[] getSecretKeyEncoded(String password) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        byte[] salt = "SALT_PLACEHOLDER".getBytes();
        // PBKDF2 with a fixed salt and 1000 iterations gives 256 bits, so one password always
        // yields the same 32-byte key; that is what lets a later decrypt call undo an earlier
        // encrypt.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, 256);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] key = secretKeyFactory.generateSecret(spec).getEncoded();
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        return keySpec.getEncoded();
    }

    //加解密function (chunksize: 1024)
    public  boolean AESCipher(int mode, String srcFile, String destFile, String password) {
        // Result stays false unless the whole copy loop finishes without a caught exception; the
        // destination's parent directories are created even when the mode is then rejected.
        boolean result = false;
        FileChannel in = null;
        FileChannel out = null;

        File destDir = new File(destFile).getParentFile();
        if (destDir != null && !destDir.exists()) {
            destDir.mkdirs();
        }
        // Only Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE are accepted; wrap, unwrap or any other
        // int returns false before any file is opened.
        if (mode != Cipher.ENCRYPT_MODE && mode != Cipher.DECRYPT_MODE) {
            return false;
        }
        try {
            byte[] rawKey = getSecretKeyEncoded(password);

            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");

            SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");

            try {
                in = new RandomAccessFile(new File(srcFile), "r").getChannel();
                out = new RandomAccessFile(new File(destFile), "rw").getChannel();
                // Emptying the destination first keeps trailing bytes of an older, longer file
                // from surviving after the shorter new output.
                out.truncate(0);

                // The IV is a fixed array of getBlockSize() bytes, 16 for AES, so encrypt and
                // decrypt calls agree on it without storing it anywhere.
                cipher.init(mode, keySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));

                ByteBuffer buf = ByteBuffer.allocate(1024);
                while ((in.read(buf)) != -1) {
                    buf.flip();

                    byte[] array = new byte[buf.remaining()];
                    buf.get(array, 0, array.length);
                    // Each doFinal returns the cipher to its initial state, so every chunk is
                    // processed on its own; with CFB and no padding the output matches the input
                    // length, e.g. a 2500-byte file read as 1024, 1024 and 452 bytes gives 2500
                    // output bytes, and decryption only matches if it reads at the same
                    // boundaries.
                    out.write(ByteBuffer.wrap(cipher.doFinal(array)));
                    // Without clear the full buffer would make each following read return 0 rather
                    // than -1, and the loop would never end.
                    buf.clear();
                }
                result = true;
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            } catch (InvalidKeyException e) {
                Log.d(TAG, e.getMessage());
            }  catch (InvalidAlgorithmParameterException e) {
                Log.d(TAG, e.getMessage());
            } catch (IllegalBlockSizeException e) {
                Log.d(TAG, e.getMessage());
            } catch (BadPaddingException e) {
                Log.d(TAG, e.getMessage());
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.d(TAG, e.getMessage());
                }
            }
        } catch (NoSuchPaddingException e) {
            Log.d(TAG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.d(TAG, e.getMessage());
        } catch (InvalidKeySpecException e) {
            Log.d(TAG, e.getMessage());
        }
        return result;
    }

    /**
     * Provider named "Crypto" that maps the SecureRandom.SHA1PRNG service to the class name given
     * as a string; it is an inner class, so creating one needs an AESHelper instance.
     */
    final class CryptoProvider extends Provider {
        /**
         * Creates a Provider and puts parameters
         */
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }

    public static String toStr(byte[] keys){
        return toStr(keys,null);
    }
    /**
     * Joins signed decimal values with the separator, e.g. {1, -2, 3} gives "1,-2,3"; a null array
     * gives null, an empty one gives "", and a null or empty separator means ",".
     */
    public static String toStr(byte[] keys, String regex) {
        if(keys == null){
            return null;
        }
        int len = keys.length;
        if(len <= 0){
            return "";
        }
        if (TextUtils.isEmpty(regex)) {
            regex = ",";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.valueOf(keys[i]));
            if(i!=len-1){
                sb.append(regex);
            }
        }
        return sb.toString();
    }

    public static byte[] toArr(String keys) {
        return toArr(keys,null,(byte)0x00);
    }
    /**
     * Reverses toStr: the separator is used as a regular expression, and any piece that fails
     * Byte.parseByte takes the fallback k, e.g. "1,x,300" gives {1, 0, 0} with k 0, since 300 is
     * outside the byte range.
     */
    public static byte[] toArr(String keys, String regex,byte k) {
        if(TextUtils.isEmpty(keys)){
            return null;
        }
        if (TextUtils.isEmpty(regex)) {
            regex = ",";
        }
        // String.split drops trailing empty pieces, so "1,2," gives a two-byte array rather than
        // three.
        String[] strings = keys.split(regex);
        int len = strings.length;
        byte[] key = new  byte[len];
        for (int i = 0; i < len; i++){
            try {
                key[i] = Byte.parseByte(strings[i]);
            }catch (Exception e){
                key[i] = k;
            }
        }
        return key;
    }
}
