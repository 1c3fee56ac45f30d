/*
 * Produces hex digests of strings, files and streams, and DES-encrypts strings into Base64 text.
 * The string digest path runs from encrypt(algorithm, input) into encrypt(algorithm, encoding,
 * input), which hashes the encoded bytes and passes them to byte2HexString. The stream path feeds
 * buffered chunks into one MessageDigest and formats the result through a BigInteger. The public
 * DESEncrypt and DESDecrypt wrap private byte-array versions that rebuild the key from the UTF-8
 * key bytes on every call, so no key or cipher state is kept between calls. Digest failures are
 * logged and come back as null, while DES failures reach the caller as exceptions.
 */
package com.jalleza.util.android.security;

import android.util.Base64;

import com.jalleza.util.android.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class EncryptionUtil {
    private static final String TAG = EncryptionUtil.class.getName();
    private static final String DES = "DES";

    private EncryptionUtil() {
    }

    /**
     * 编码MD5或SHA1编码
     *
     * @param algorithm MessageDigest.getInstance(algorithm);
     * @param inputStr  源字符串
     * @return 加密后的字符串
     */
    public static String encrypt(String algorithm, String encoding, String inputStr) {
        MessageDigest md = null;
        String outputStr = null;
        try {
            md = MessageDigest.getInstance(algorithm);
            // The digest covers the string's bytes in the given charset, so the same text hashed
            // under two different charsets can give different hex. An unknown charset or algorithm
            // falls into the catch blocks, and the method then returns null.
            byte[] digest = md.digest(inputStr.getBytes(encoding));
            outputStr = byte2HexString(digest);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.toString(), e);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, e.toString(), e);
        }
        return outputStr;
    }

    /**
     * 二进制数据转换为十六进制字符串
     */
    public static String byte2HexString(byte[] bytes) {
        // Each byte becomes exactly two lowercase hex digits, so the result is twice the array
        // length, and an empty array gives "".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff maps the signed byte into 0..255, so the byte -1 prints as "ff"
            // rather than "ffffffff".
            String tmp = Integer.toHexString(0xff & bytes[i]);
            // Values below 16 give a single digit (0x0a gives "a"), so a leading "0" keeps every
            // byte two characters wide.
            if (1 == tmp.length()) {
                builder.append("0");
            }
            builder.append(tmp);
        }
        return builder.toString();
    }

    /**
     * 编码MD5或SHA1编码
     *
     * @param algorithm 可以使用"MD5"、"SHA-1"或"SHA-256"
     * @param inputStr  源字符串
     * @return 加密后的字符串
     */
    public static String encrypt(String algorithm, String inputStr) {
        // The result is null when the algorithm name is unknown, because the three-argument form
        // logs the error and returns null.
        return encrypt(algorithm, "UTF-8", inputStr);
    }

    /**
     * DES加密操作
     */
    public static String DESEncrypt(String data, String keyStr) throws Exception {
        // The plaintext bytes come from the platform default charset, which matches the new
        // String(bt) in DESDecrypt. The key bytes are always UTF-8.
        byte[] bt = EncryptionUtil.DESEncrypt(data.getBytes(), keyStr.getBytes(Charset.forName("UTF-8")));
        // Base64.DEFAULT inserts line breaks into long output, and Base64.decode in DESDecrypt
        // accepts that form.
        String strs = new String(Base64.encode(bt, Base64.DEFAULT), "UTF-8");
        return strs;
    }

    /**
     * DES解密操作
     */
    public static String DESDecrypt(String data, String keyStr) throws IOException,
            Exception {
        // A null input returns null before the key is used. With non-null data, a null key fails
        // at getBytes.
        if (data == null)
            return null;
        // The input must be Base64 text as produced by DESEncrypt. Malformed Base64 makes decode
        // throw IllegalArgumentException.
        byte[] buf = Base64.decode(data, Base64.DEFAULT);
        byte[] bt = EncryptionUtil.DESDecrypt(buf, keyStr.getBytes(Charset.forName("UTF-8")));
        return new String(bt);
    }

    /**
     * DES加密
     *
     * @param data:以字节数组的形式进行加密
     * @param keyByte:以字节数组的形式传入密钥
     * @throws Exception
     */
    private static byte[] DESEncrypt(byte[] data, byte[] keyByte) throws Exception {

        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密钥数据创建一个DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(keyByte);

        // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(EncryptionUtil.DES);
        // DESKeySpec uses only the first 8 key bytes, so keys that differ only after the eighth
        // byte give the same key. A key shorter than 8 bytes throws InvalidKeyException.
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(EncryptionUtil.DES);

        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        // 正式执行加密操作
        return cipher.doFinal(data);
    }

    /**
     * DES解密
     *
     * @param data:以字节数组的形式进行解密
     * @param keyByte:以字节数组的形式传入密钥
     * @throws Exception
     */
    private static byte[] DESDecrypt(byte[] data, byte[] keyByte) throws Exception {

        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();

        // 从原始密钥数据创建一个DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(keyByte);

        // 创建一个密钥工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(EncryptionUtil.DES);
        // The key is rebuilt from the raw bytes exactly as in encryption, so the same key string
        // must be passed to both sides.
        SecretKey securekey = keyFactory.generateSecret(dks);

        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(EncryptionUtil.DES);

        // 用密钥初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);

        // 正式执行解密操作
        return cipher.doFinal(data);
    }

    /**
     * @param encodeWay MD5 SHA-1 ...
     * @return string or null
     */
    public static String getFileCode(File file, String encodeWay) {
        String value = null;
        FileInputStream in = null;
        // A missing path or a directory skips reading, and the method returns null.
        if (file.exists() && file.isFile()) {
            try {
                in = new FileInputStream(file);
                // The stream overload does the hashing. This method only opens and closes the
                // file.
                value = getFileCode(in, encodeWay);
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString(), e);
            } finally {
                // The stream is closed even when hashing has logged an error. A failure to close
                // is only logged, and the computed value is still returned.
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        LogUtil.e(TAG, e.toString(), e);
                    }
                }
            }
        }

        return value;
    }

    public static String getFileCode(InputStream inputStream, String encodeWay) {
        String value = null;
        try {
            // An unknown algorithm name throws NoSuchAlgorithmException, which the catch below
            // turns into a null result.
            MessageDigest digest = MessageDigest.getInstance(encodeWay);
            byte[] buffer = new byte[8192];
            int reads;
            // Reads continue until read returns -1 at end of stream. The caller still owns the
            // stream, which is not closed here.
            while ((reads = inputStream.read(buffer, 0, buffer.length)) > 0) {
                digest.update(buffer, 0, reads);
            }
            // Signum 1 reads the digest as a non-negative number, so a leading 0x80 byte does not
            // produce a minus sign. Leading zero bytes drop out of the number. For MD5 the digest
            // length is 16, so the format becomes "%032x".
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // Zero-padded to the digest's full length, two hex digits a byte.
            value = String.format("%0" + digest.getDigestLength() * 2 + "x", bigInt);
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }

        return value;
    }
}
