/*
 * Key derivation and cipher helpers. Keys are built by XOR-ing byte arrays returned from native
 * methods, which take the package signature. HC-128 helpers Base64-encode or decode the data. The
 * AES helpers use a key derived from the device seed and exchange data as hex.
 */
package com.taldedor.player.utils;

import android.os.Handler;
import android.util.Base64;

import com.taldedor.player.PlayerApp;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.engines.HC128Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

abstract public class EncryptionUtils {
    /**
     * Sixteen lowercase hex digits, so index n gives the digit for nibble n; for example, 11 gives
     * 'b'.
     */
    public static final char[] HEX_CHARS;

    static {
        StringBuilder builder = new StringBuilder();
        char c;
        for(c = '0'; c <= '9'; ++c) {
            builder.append(c);
        }

        for(c = 'a'; c <= 'f'; ++c) {
            builder.append(c);
        }

        HEX_CHARS = builder.toString().toCharArray();
    }

    /**
     * ECB with NoPadding needs data whose length is a multiple of 16 bytes. When that fails, or on
     * any other exception, the empty array is what gets hex-encoded.
     */
    public static String aesEcbCrypt(int opMode, byte[] key, byte[] data) {
        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

        byte[] encoded = new byte[0];
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(opMode, secretKey);
            encoded = cipher.doFinal(data);
        } catch (Exception e) {
            e.getMessage();
            e.fillInStackTrace();
            Handler handler = PlayerApp.mainHandler;
        }

        return AppUtils.toHex(encoded);
    }

    public static String decryptHc128WithIv(String iv, String data) throws UnsupportedEncodingException {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);

        // The HC-128 key is the first 16 bytes of this XOR. The same derivation appears in
        // decryptHc128 and encryptHc128, so all three agree on the key.
        byte[] hash = AppUtils.xorDigests(getSalt2(PlayerApp.getPackageSignature()), getCommonKey(PlayerApp.getPackageSignature()));

        HC128Engine engine = new HC128Engine();
        byte[] key = new byte[16];
        System.arraycopy(hash, 0, key, 0, 16);
        ParametersWithIV paramsKey = new ParametersWithIV(new KeyParameter(key), AppUtils.hexToBytes(iv));

        engine.init(false, paramsKey);
        // HC-128 is a stream cipher, so the output has exactly as many bytes as the input.
        byte[] decrypted = new byte[bytes.length];
        engine.processBytes(bytes, 0, bytes.length, decrypted, 0);
        return new String(decrypted, "UTF-8");
    }

    public static String decryptHc128(String data) throws UnsupportedEncodingException {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);

        byte[] hash = AppUtils.xorDigests(getSalt2(PlayerApp.getPackageSignature()), getCommonKey(PlayerApp.getPackageSignature()));

        HC128Engine engine = new HC128Engine();
        byte[] key = new byte[16];
        System.arraycopy(hash, 0, key, 0, 16);
        // Unlike decryptHc128WithIv, which takes a hex IV from the caller, this uses the IV
        // returned by getCommonIV.
        ParametersWithIV paramsKey = new ParametersWithIV(new KeyParameter(key), getCommonIV(PlayerApp.getPackageSignature()));

        engine.init(false, paramsKey);
        byte[] decrypted = new byte[bytes.length];
        engine.processBytes(bytes, 0, bytes.length, decrypted, 0);
        return new String(decrypted, "utf-8");
    }

    public static String encryptAesWithDeviceKey(byte[] plainBytes) {
        byte[] salt = getSalt1(PlayerApp.getPackageSignature());
        byte[] key = AppUtils.xorDigests(salt, AppUtils.hexToBytes(getDeviceSeed()));

        // The key is cut to the first 16 hex characters, used as ASCII bytes. For example, a
        // 20-byte XOR gives 40 hex characters, and the first 16 make a 128-bit AES key.
        key = AppUtils.toHex(key).substring(0, Math.min(16, key.length)).getBytes();
        return aesEcbCrypt(Cipher.ENCRYPT_MODE, key, plainBytes);
    }

    public static String encryptHc128(String data) {
        byte[] bytes = data.getBytes();

        byte[] hash = AppUtils.xorDigests(getSalt2(PlayerApp.getPackageSignature()), getCommonKey(PlayerApp.getPackageSignature()));

        HC128Engine engine = new HC128Engine();
        byte[] key = new byte[16];
        System.arraycopy(hash, 0, key, 0, 16);
        ParametersWithIV paramsKey = new ParametersWithIV(new KeyParameter(key), getCommonIV(PlayerApp.getPackageSignature()));
        engine.init(true, paramsKey);

        byte[] encrypted = new byte[bytes.length];
        engine.processBytes(bytes, 0, bytes.length, encrypted, 0);

        // Android's Base64.DEFAULT inserts line breaks into the output.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String encryptWithDeviceKey(String plain) {
        // This derives the same 16-character key as encryptAesWithDeviceKey. It then hex-decodes
        // the input and runs aesEcbCrypt in DECRYPT_MODE, returning hex.
        byte[] commonKey = AppUtils.xorDigests(getSalt1(PlayerApp.getPackageSignature()), AppUtils.hexToBytes(getDeviceSeed()));
        commonKey = AppUtils.toHex(commonKey).substring(0, 16).getBytes();
        return aesEcbCrypt(Cipher.DECRYPT_MODE, commonKey, AppUtils.hexToBytes(plain));
    }

    // Device id (or Android id) cut or zero-padded to 15 characters, prefixed with "1"
    public static String getDeviceSeed() {
        String format = PlayerApp.getDeviceId();
        if (format == null || format.length() == 0) format = PlayerApp.getAndroidId();
        if (format.length() == 0) format = "296286339983017";
        if (format.length() > 15) format = format.substring(0, 15);
        while (format.length() < 15) format = format.concat("0");
        return "1".concat(format);
    }

    private static native byte[] getSalt1(String certificate);

    private static native byte[] getSalt2(String certificate);

    private static native byte[] getCommonKey(String certificate);

    public static native byte[] getCommonIV(String certificate);
}
