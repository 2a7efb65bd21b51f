/*
 * Decrypts hex-encoded AES ciphertext strings and caches each result in a shared static map keyed
 * by the ciphertext. decrypt throws on failure, decryptUnchecked passes that failure on without
 * declaring it, and decryptSafe and decryptAll return an empty string instead.
 */
package app.crypto;

import java.security.spec.KeySpec;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class StringDecryptor {

    /**
     * Shared across threads; a cache hit skips key derivation and decryption, and entries are
     * never removed.
     */
    private static ConcurrentHashMap<String,String> encryptMapping
            = new ConcurrentHashMap<String, String>();

    public static String decryptSafe(String dString){
        try {
            return decryptUnchecked(dString);
        } catch (Exception e) {
            // Any failure, such as bad hex or a padding error, gives an empty string.
            return "";
        }
    }

    public static String decrypt(String dString) throws Exception {

        if (cacheContains(encryptMapping,dString)) {
            return (String)cacheGet(encryptMapping,dString);
        }

        //Key generation for enc and desc
        KeySpec keySpec = new PBEKeySpec(passwordChars("rwqqirunhwahruaudikodcsevgzbwiwq"), "rwqqirunhwahruaudikodcsevgzbwiwq".getBytes(), 128, 256);
        // PBKDF2-HMAC-SHA1 with the same string as password and salt, 128 iterations and a 256-bit
        // key, rerun on every cache miss.
        SecretKey secretKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(keySpec);
        SecretKey secret = new SecretKeySpec(secretKey.getEncoded(), "AES");

        //Desc
        Cipher dcipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        dcipher.init(Cipher.DECRYPT_MODE, secret);
        // The input must be a multiple of 16 bytes or doFinal throws; PKCS5 padding is stripped
        // here, and the next line decodes with the default charset.
        byte[] decryptedWithoutPadding = dcipher.doFinal(toByte(dString));
        String decryptedValueWithoutPadding = new String(decryptedWithoutPadding); //Without padding
        cachePut(encryptMapping,dString,decryptedValueWithoutPadding );
        return  decryptedValueWithoutPadding;

    }

    public static String[] decryptAll(String[] strings){

        String[] decryptedStrings = new String[strings.length];

        for(int i = 0; i < strings.length; i++){
            // One bad entry becomes an empty string without stopping the rest.
            decryptedStrings[i] = decryptSafe(strings[i]);
        }

        return decryptedStrings;
    }

    private static byte[] toByte(String s){
        // Each pair of hex digits gives one byte, so "0aff" gives {10, -1} because 255 narrows to
        // -1; an odd last digit is dropped.
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < s.length()/2; ++i) {
            String s1 = substring(s, 2 * i, 2 * i + 2);
            bytes[i] = (Integer.valueOf(s1, 16)).byteValue();
        }
        return bytes;
    }

    public static String substring(String s, int start, int end) {
        return s.substring(start, end);
    }

    // Rethrows any failure unchanged, without declaring it
    public static String decryptUnchecked(String dString){
        try {
            return decrypt(dString);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static boolean cacheContains(ConcurrentHashMap map, Object key) {
        return map.containsKey(key);
    }

    public static Object cacheGet(ConcurrentHashMap map, Object key) {
        return map.get(key);
    }

    public static Object cachePut(ConcurrentHashMap map, Object key, Object value) {
        return map.put(key, value);
    }

    public static char[] passwordChars(String s) {
        return s.toCharArray();
    }

    /**
     * The cast to T is erased, so the original throwable propagates while the compiler sees a
     * returned RuntimeException.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
