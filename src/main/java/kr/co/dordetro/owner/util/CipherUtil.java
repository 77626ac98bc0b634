/*
 * Decrypts a fixed list of Base64 strings with an AES key built from the app's signing
 * certificate, and reports whether a file exists at any resulting path. getSecretKey hashes the
 * first package signature with SHA-256 to get a 32-byte key. decrypt runs AES in CTR mode with a
 * fixed counter block under that key. The plaintext therefore depends on the signature of the
 * installed package.
 */
package kr.co.dordetro.owner.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.dordetro.owner.DordetroOwnerApp;

public class CipherUtil {
    /**
     * Encrypted path strings. They are decrypted again on every hasSecretFile call.
     */
    private static final String[] encryptedPaths = {
        "rrazCfTEHB0=",
        "rqGwFPvECwlu376HteoKo8WJ9noc+wP99Js/Ufvh0Q==",
        "rqGwFPvECwlu376Br6lHv8uQ8nMd5xGmqYMuU+Dhzw==",
        "rqGwFPvECwlu376Br6lHoM2O/3MU+Rb95p4k",
        "rqGwFPvECwlu376Br6lHoM2O/24a5hL97IchU/zhwQk=",
    };

    /**
     * Returns on the first path that exists. Any exception, such as new File(null) after a failed
     * decrypt, is swallowed, stops the scan and gives false.
     */
    public static boolean hasSecretFile() {
        try {
            for (String encryptedPath : encryptedPaths) {
                File file = new File(CipherUtil.decrypt(DordetroOwnerApp.appContext, encryptedPath));
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no error
        }
        return false;
    }

    /**
     * 앱 서명의 SHA-256 해시로 AES 키를 만든다
     */
    public static SecretKey getSecretKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns inside the loop, so only the first signature is used. The result is null
            // when there are no signatures or a lookup fails.
            for (Signature s : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(s.toByteArray());
                SecretKey keys = new SecretKeySpec(md.digest(), "AES");
                return keys;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.debug(e.getMessage());
        }
        return null;
    }

    public static String decrypt(Context context, String encryptedPath) {
        String decrypted = null;
        try {
            // Invalid Base64 throws IllegalArgumentException, which is not among the catches below
            // and propagates to the caller.
            byte[] decoded = Base64.decode(encryptedPath, Base64.DEFAULT);
            // CTR without padding gives output the same length as the input and performs no
            // padding check, so a different key yields different text rather than an exception.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            final byte[] counter = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00, 0x00};
            IvParameterSpec iv = new IvParameterSpec(counter);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(context), iv);
            decrypted = new String(cipher.doFinal(decoded), "UTF-8");
        } catch (InvalidKeyException e) {
            Logger.debug(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Logger.debug(e.getMessage());
        } catch (NoSuchPaddingException e) {
            Logger.debug(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger.debug(e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Logger.debug(e.getMessage());
        } catch (BadPaddingException e) {
            Logger.debug(e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Logger.debug(e.getMessage());
        }
        // Null when any of the caught exceptions occurred.
        return decrypted;
    }
}
