/*
 * Encrypts text with AES in CBC mode under a fixed key and IV, and decrypts hex ciphertext back to
 * bytes. The cipher adds no padding, so encrypt pads with spaces first. encrypt returns raw bytes
 * while decrypt takes hex, so callers convert with bytesToHex in between. Both reuse one Cipher
 * and return null on empty input or any failure.
 */
package android.app;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SettingsCrypto {

	private String IV_KEY = "aaacba9876543210";
    private String SECRET_KEY = "0123456789abcddd";

    private IvParameterSpec mIvspec;
    private SecretKeySpec mKeyspec;
    private Cipher mCipher;

    /**
     * A failure here leaves mCipher null, so later encrypt and decrypt calls fail inside their try
     * blocks and return null.
     */
    public SettingsCrypto() {
        mIvspec = new IvParameterSpec(IV_KEY.getBytes());
        mKeyspec = new SecretKeySpec(SECRET_KEY.getBytes(), "AES");
        try {
            mCipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        String hex = "";
        for (byte value : bytes) {
            int i = value & 255;
            if (i < 16) {
                hex = hex + "0" + Integer.toHexString(value & 255);
            } else {
                hex = hex + Integer.toHexString(value & 255);
            }
        }
        return hex;
    }

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = null;
        // Null or one-character input gives null, and an odd trailing character is dropped, so
        // "abc" gives one byte.
        if (hex != null && hex.length() >= 2) {
            bytes = new byte[(hex.length() / 2)];
            int length = bytes.length;
            for (int i = 0; i < length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i * 2) + 2), 16);
            }
        }
        return bytes;
    }

    // Pads with spaces to the next multiple of 16 bytes (always adds at least one).
    private static String padString(String text) {
        // Counts bytes in the default charset, so 5 bytes get 11 spaces and 16 bytes get 16 more.
        int length = 16 - (text.getBytes().length % 16);
        String padded = text;
        for (int i = 0; i < length; i++) {
            padded = padded + " ";
        }
        return padded;
    }

    public byte[] decrypt(String value) {
        byte[] result = null;
        if (!(value == null || value.length() == 0)) {
            try {
                // Mode 2 is Cipher.DECRYPT_MODE, and re-initialising resets the shared cipher
                // whatever the last call did. The input must decode to whole 16-byte blocks or
                // null is returned, and the result keeps the trailing spaces added by padString.
                mCipher.init(2, mKeyspec, mIvspec);
                result = mCipher.doFinal(hexToBytes(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public byte[] encrypt(String value) {
        byte[] result = null;
        if (!(value == null || value.length() == 0)) {
            try {
                // Mode 1 is Cipher.ENCRYPT_MODE.
                mCipher.init(1, mKeyspec, mIvspec);
                result = mCipher.doFinal(padString(value).getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
