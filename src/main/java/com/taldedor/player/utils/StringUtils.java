/*
 * Text helpers for truncation, placeholder formatting, character checks, file reading, plus native
 * search routines. The formatting methods build a key-to-value map and pass it with the text to
 * ResponseHelper(map, 12).k. Keys are either positional ("0", "1", …) or caller-supplied.
 */
package com.taldedor.player.utils;

import android.util.Pair;

import com.taldedor.player.PlayerApp;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

abstract public class StringUtils {
    //region Substrings

    public static String truncate(int maxLength, String message) {
        // For example, maxLength 5 and "abcdefgh" give "abcde ...". The result can be up to four
        // characters longer than maxLength. A null message is returned as null.
        if (message != null && message.length() > maxLength) {
            return message.substring(0, maxLength) + " ...";
        } else {
            return message;
        }
    }
    //endregion

    //region Formatters

    public static String formatResource(int resourceId, Object... paramValues) {
        return format(PlayerApp.context.getString(resourceId), paramValues);
    }

    public static String format(String text, Object... paramValues) {
        if (text != null && paramValues.length != 0) {
            HashMap<String, String> map = new HashMap<>();
            for (int i = 0; i < paramValues.length; i++)
                map.put(String.valueOf(i), paramValues[i] == null ? "" : paramValues[i].toString());
            return new com.droid4you.util.cropimage.ResponseHelper(map, 12).k(text);
        } else {
            return text;
        }
    }

    public static String formatPairs(String text, String... paramValuePairs) {
        if (text == null || paramValuePairs.length == 0) return text;

        // اگر به صورت
        // key1, value1, key2, value2 ...
        // ارسال شده باشند که تعداد عناصر هم زوج است، اگر مپ باشد باید عنصر اول مطابق با متن باشد
        if ((paramValuePairs.length & 1) != 1 && text.contains(paramValuePairs[0])) {
            HashMap<String, String> map = new HashMap<>();
            for (int i = 0; i < paramValuePairs.length; i += 2)
                map.put(paramValuePairs[i], paramValuePairs[i + 1]);
            return new com.droid4you.util.cropimage.ResponseHelper(map, 12).k(text);
        }

        return format(text, (Object[]) paramValuePairs);
    }

    /**
     * The two arrays are parallel by index. A values array shorter than keys throws, and a
     * repeated key keeps its last value.
     */
    public static String replacePlaceholders(String text, final String[] keys, final String[] values) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], values[i]);
        }
        return new com.droid4you.util.cropimage.ResponseHelper(map, 12).k(text);
    }

    /**
     * The arguments are in the opposite order from formatPairs.
     */
    public static String formatResourcePairs(String[] paramValuePairs, int resourceId) {
        return formatPairs(PlayerApp.context.getString(resourceId), paramValuePairs);
    }

    //endregion

    //region Detectors
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isPrintable(String text) {
        // A null text throws here. An empty text returns true.
        char[] asciiChars = text.toCharArray();

        for (char each : asciiChars) {
            // This also allows the zero-width non-joiner (0x200C) and the guillemets « » (0xAB,
            // 0xBB).
            boolean isPrintable = (each >= 32 && each <= 126) || // Space - tilde
                    (each >= 0x60C && each <= 0x6F9) || // Arabic chars
                    (each == 0x0D || each == 0x0A) ||   // CR | LF
                    (each == 0x200C) ||
                    (each == 0xAB || each == 0xBB);

            if (!isPrintable)
                return false;
        }
        return true;
    }

    public static String readFile(File file) {
        String text = null;
        try {
            FileInputStream fin = new FileInputStream(file);
            // The buffer is sized from the file's length. The loop stops once read returns -1, or
            // 0 when the buffer is full.
            int length = (int) file.length();

            byte[] fileBytes = new byte[length];
            int offset = 0, read;
            while ((read = fin.read(fileBytes, offset, length - offset)) > 0)
                offset += read;

            text = new String(fileBytes, "utf-8");

            fin.close();
        } catch (Exception e) {
            // On any exception, null is returned.
            e.printStackTrace();
        }

        return text;
    }

    public static native boolean isIgnored(char c);
    //endregion

    //region Search
    public static native Pair<Integer, Integer> searchText(String text, String term, int startSearchPos);
    //endregion
}
