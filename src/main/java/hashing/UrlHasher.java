package hashing;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Turns a URL into a fixed-length, file-name-safe key (lower-case hex of its MD5), and checks the
 * signature of an in-app purchase.
 */
public final class UrlHasher {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private UrlHasher() {
    }

    public static String hash(String url) {
        if (url == null)
            url = "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0xF];
                out[i * 2 + 1] = HEX[digest[i] & 0xF];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode() & 0xffffffffL);
        }
    }

    /**
     * True when signature (Base64) is a SHA1withRSA signature of data under the store's public key
     * base64Key (Base64 X.509). Any empty argument, a key that does not decode or a bad signature
     * gives false.
     */
    public static boolean verifyPurchase(String base64Key, String data, String signature) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(signature))
            return false;
        try {
            byte[] keyBytes = Base64.decode(base64Key, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
