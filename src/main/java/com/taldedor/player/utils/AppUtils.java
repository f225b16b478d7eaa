/*
 * Gathers static helpers the player app calls from many places: HMAC-SHA256 digests with hex and
 * base64 encoding, runtime permission checks that report results through a stored
 * SelectionListener, file copy, move and delete over directory trees, content-URI name and size
 * lookups, and screen, network and view-animation helpers. Most helpers read the application
 * context from PlayerApp.context, so that context must be set before they run. The encoding
 * helpers are pure and share no state, while requestPermissions and setViewVisibleAnimated keep
 * state in static fields that later calls reuse.
 */
package com.taldedor.player.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.taldedor.player.ApiClient;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.ContentType;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.dialog.DetailDialog;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class AppUtils {
    /**
     * The 64-entry table that base64Encode indexes with each 6-bit group, so every index from 0 to
     * 63 maps to one output byte.
     */
    public static final byte[] base64Alphabet = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82,
            83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112,
            113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    /**
     * Set by each requestPermissions call and left in place afterwards, so a later call replaces
     * the listener an earlier one stored.
     */
    public static SelectionListener permissionCallback;
    public static Handler taskHandler;
    public static ScreenStateReceiver receiver;
    /**
     * Created on first use by setViewVisibleAnimated and then shared by every view it animates.
     */
    public static AlphaAnimation fadeAnimation;

    /**
     * Computes HMAC-SHA256 keyed by password over salt and returns the whole MAC, which is 32
     * bytes for SHA-256.
     */
    public static byte[] hmac(byte[] password, byte[] salt) {
        HMac hmac = new HMac(new SHA256Digest());
        hmac.init(new KeyParameter(password));
        byte[] output = new byte[hmac.getMacSize()];
        hmac.update(salt, 0, salt.length);
        hmac.doFinal(output, 0);
        return output;
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first, so 0xAB becomes "ab" and an
     * empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        String hexChars = "";
        for (int j = 0; j < bytes.length; j++) {
            byte v = bytes[j];
            char low = hexArray[v & 0x0F];
            // Masking with 0xFF before the shift keeps negative bytes from sign-extending, so the
            // index stays within 0 to 15.
            hexChars += (hexArray[(0xFF & v) >> 4] + String.valueOf(low));
        }
        return hexChars;
    }

    public static boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(PlayerApp.context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sorts each requested permission into granted, refused without a prompt, or needing a prompt,
     * and reports these through callback or a dialog.
     */
    public static void requestPermissions(Activity activity, ArrayList<TextFlag> permissions, SelectionListener callback) {
        permissionCallback = callback;
        String permissionName;
        final ArrayList<String> missedPermissions = new ArrayList<>();
        if (permissions.size() > 0) {
            String permissionDenied = "";
            ArrayList<String> grantedPermission = new ArrayList<>();
            ArrayList<String> canceledPermission = new ArrayList<>();
            for (int j = 0; j < permissions.size(); j++) {
                if (ContextCompat.checkSelfPermission(PlayerApp.context, permissions.get(j).text) ==
                        PackageManager.PERMISSION_GRANTED)
                    grantedPermission.add(permissions.get(j).text);
                else if (permissions.get(j).flag || ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permissions.get(j).text)) {
                    missedPermissions.add(permissions.get(j).text);
                    // A separator goes in before every name except the first, so the dialog lists
                    // the names in request order.
                    if (!StringUtils.isEmpty(permissionDenied))
                        permissionDenied += " و\n";
                    switch (permissions.get(j).text) {
                        case Manifest.permission.RECORD_AUDIO:
                            permissionName = activity.getString(R.string.content_receive_record_voice_permission_name);
                            permissionDenied += permissionName;
                            break;
                        case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            permissionName = activity.getString(R.string.content_external_storage_permissionـname);
                            permissionDenied += permissionName;
                            break;
                        case Manifest.permission.RECEIVE_SMS:
                            permissionName = activity.getString(R.string.content_receive_sms_permission_name);
                            permissionDenied += permissionName;
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            permissionName = activity.getString(R.string.content_phone_state_permission_name);
                            permissionDenied += permissionName;
                            break;
                        case Manifest.permission.POST_NOTIFICATIONS:
                            permissionName = activity.getString(R.string.content_notification_permission);
                            permissionDenied += permissionName;
                            break;
                    }
                } else
                    canceledPermission.add(permissions.get(j).text);
            }
            // onItemsRemoved fires only when every requested permission is already granted; a
            // partial grant fires nothing for the granted ones.
            if (grantedPermission.size() == permissions.size())
                permissionCallback.onItemsRemoved(grantedPermission);
            if (canceledPermission.size() > 0)
                permissionCallback.onSelectionChanged(canceledPermission, true);
            // The dismiss listener receives the same list of permissions the dialog names.
            if (missedPermissions.size() > 0)
                showPermissionDialog(activity, permissionDenied,
                        new DismissPermissionListener(activity, missedPermissions));
        }
    }

    /**
     * Reads the first four bytes as an unsigned big-endian value, so {0x00, 0x00, 0x01, 0x02}
     * gives 258; the long return keeps values above 0x7FFFFFFF positive.
     */
    public static long bytesToInt(byte[] src) {
        return (long) (src[3] & 0xFF) | ((long) (src[2] & 0xFF) << 8) | ((long) (src[1] & 0xFF) << 16) | ((long) (src[0] & 0xFF) << 24);
    }

    /**
     * Copies a file or directory tree and silently skips any source that is missing or unreadable;
     * a target file that already exists is deleted first.
     */
    public static void copyRecursively(File source, File destination) throws IOException {
        if (!source.exists() || !source.canRead())
            return;
        if (source.isDirectory()) {
            if (!destination.exists())
                destination.mkdir();
            File[] children = source.listFiles();
            if (children != null)
                for (File child : children)
                    copyRecursively(child, new File(destination, child.getName()));
        } else {
            if (destination.exists())
                destination.delete();
            // Since any existing destination was deleted above, destinationChannel.size() is 0
            // here and the copy starts at the beginning of the file.
            FileChannel destinationChannel = new FileOutputStream(destination).getChannel();
            try {
                FileChannel sourceChannel = new FileInputStream(source).getChannel();
                try {
                    destinationChannel.transferFrom(sourceChannel, destinationChannel.size(), sourceChannel.size());
                } finally {
                    sourceChannel.close();
                }
            } finally {
                destinationChannel.close();
            }
        }
    }

    /**
     * Converts density-independent pixels with the display density and truncates, so 16dp at
     * density 2.0 gives 32 pixels.
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Encodes each 3 input bytes as 4 table lookups and pads the final partial group with '='
     * bytes.
     */
    public static byte[] base64Encode(byte[] data) {
        int byteIndex = 0;
        int len = data.length;
        // a negative value disables line breaks
        int lineBreakSize = -1;
        byte[] alphabet = base64Alphabet;
        // The output size rounds the input up to whole 4-byte groups; 5 input bytes give 1*4 + 4 =
        // 8 output bytes.
        int encodedLen = (len / 3) * 4 + ((len % 3 > 0) ? 4 : 0);
        byte[] buf = new byte[encodedLen];
        int i;
        for (i = 0; i + 3 <= len; i += 3) {
            int bits = (data[i] & 0xFF) << 16 | (data[i + 1] & 0xFF) << 8 |
                    (data[i + 2] & 0xFF) << 0;
            buf[byteIndex + 0] = alphabet[(bits >> 18) & 0x3F];
            buf[byteIndex + 1] = alphabet[(bits >> 12) & 0x3F];
            buf[byteIndex + 2] = alphabet[(bits >> 6) & 0x3F];
            buf[byteIndex + 3] = alphabet[(bits >> 0) & 0x3F];
            byteIndex += 4;
            // With lineBreakSize at -1 this branch never runs, so the encodedLen computed above
            // holds.
            if (0 < lineBreakSize) {
                lineBreakSize--;
                if (lineBreakSize == 0) {
                    buf[byteIndex] = 'n';
                    lineBreakSize = 19;
                    byteIndex++;
                }
            }
        }
        // One leftover byte is shifted left 4 bits to make 12 bits, which fill two symbols
        // followed by two '=' bytes.
        if (i == len - 1) {
            int bits = (data[i] & 0xFF) << 4;
            buf[byteIndex + 0] = alphabet[(bits >> 6) & 0x3F];
            buf[byteIndex + 1] = alphabet[(bits >> 0) & 0x3F];
            buf[byteIndex + 2] = '=';
            buf[byteIndex + 3] = '=';
        } else if (i == len - 2) {
            int bits = (data[i] & 0xFF) << 10 | (data[i + 1] & 0xFF) << 2;
            buf[byteIndex + 0] = alphabet[(bits >> 12) & 0x3F];
            buf[byteIndex + 1] = alphabet[(bits >> 6) & 0x3F];
            buf[byteIndex + 2] = alphabet[(bits >> 0) & 0x3F];
            buf[byteIndex + 3] = '=';
        }
        return buf;
    }

    /**
     * Every entry in the alphabet table is under 128, so decoding as US-ASCII keeps each byte as
     * one character.
     */
    public static String toBase64String(byte[] data) {
        String encoded;
        try {
            encoded = new String(base64Encode(data), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return encoded;
    }

    /**
     * Chains two HMACs, where the first result keys the second over the same clear bytes, and XORs
     * the two results byte by byte.
     */
    public static byte[] xorDigests(byte[] key, byte[] clear) {
        byte[] rv1 = hmac(key, clear);
        byte[] rv2 = hmac(rv1, clear);
        byte[] rv;
        int len;
        // Both digests are HMAC-SHA256 of equal length, so the zero-padding below only matters
        // when the lengths differ.
        if (rv1.length > rv2.length)
            len = rv1.length;
        else
            len = rv2.length;
        if (rv1.length < len) {
            byte[] tmpVal = new byte[len];
            Arrays.fill(tmpVal, (byte) 0);
            System.arraycopy(rv1, 0, tmpVal, 0, rv1.length);
            rv1 = tmpVal;
        }
        if (rv2.length < len) {
            byte[] tmpVal = new byte[len];
            Arrays.fill(tmpVal, (byte) 0);
            System.arraycopy(rv2, 0, tmpVal, 0, rv2.length);
            rv2 = tmpVal;
        }
        rv = new byte[rv1.length];
        for (int j = 0, k = 0; j < rv1.length; j++, k++)
            rv[k] = (byte) (rv1[j] ^ rv2[k]);
        return rv;
    }

    public static int dpToPxDefault(int dp) {
        return dpToPx(PlayerApp.context, dp);
    }

    /**
     * Takes the text after the last dot as the extension and returns the platform MIME type, or ""
     * when there is no dot or no match.
     */
    public static String getMimeType(String url) {
        if (!StringUtils.isEmpty(url) && url.contains(".")) {
            String extension = url.substring(url.lastIndexOf(".") + 1);
            String type = null;
            if (extension != null)
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return type == null ? "" : type;
        } else return "";
    }

    /**
     * Scans /storage/ for a writable directory outside the primary external storage, and returns
     * the first such path or null.
     */
    public static String getSdCardPath() {
        String internalSDCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        Uri testUri;
        File sdCard = new File("/storage/");
        File[] files = sdCard.listFiles();
        if (files != null)
            for (File file : files) {
                String sdAddress = file.getAbsolutePath();
                testUri = Uri.parse(sdAddress);
                try {
                    // A failure here is only logged, so every entry is still checked for
                    // writability.
                    PlayerApp.context.getContentResolver().takePersistableUriPermission(testUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    if (e.getMessage() != null)
                        Log.e("خطا", e.getMessage());
                }
                // The startsWith check rejects the entry that holds primary storage, and entries
                // containing "sdcard0" are also skipped.
                if (file.isDirectory() && file.canWrite() && !internalSDCardPath.startsWith(sdAddress) && !sdAddress.contains("sdcard0"))
                    return sdAddress;
            }
        return null;
    }

    public static int getScreenHeight() {
        return PlayerApp.context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return PlayerApp.context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Builds a content URI through FileProvider using the authority formed from the package name
     * plus ".provider"; a null file gives null.
     */
    public static Uri getFileUri(Context context, File file) {
        if (file != null)
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        else
            return null;
    }

    /**
     * Prefers the provider's display name and falls back to the last separator-delimited part of
     * the URI string when there is no cursor, no name column or no row.
     */
    public static String getFileName(Context context, Uri fileUri) {
        Cursor cursor;
        cursor = context.getContentResolver().query(fileUri, null, null, null, null);
        if (cursor == null) {
            String[] urlParts = fileUri.toString().split(File.separator);
            return urlParts[urlParts.length - 1];
        }
        try {
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex < 0 || !cursor.moveToFirst()) {
                String[] urlParts = fileUri.toString().split(File.separator);
                return urlParts[urlParts.length - 1];
            }
            return cursor.getString(nameIndex);
        } finally {
            // Closing in finally releases the cursor on both the display-name return and the
            // fallback return.
            cursor.close();
        }
    }

    /**
     * Reads the SIZE column of the first row; with no cursor, it falls back to the stream's
     * available() count, and an IOException gives 0.
     */
    public static long getFileSize(Context context, Uri fileUri) {
        Cursor cursor;
        cursor = context.getContentResolver().query(fileUri, null, null, null, null);
        if (cursor == null) {
            try {
                InputStream stream = context.getContentResolver().openInputStream(fileUri);
                long size = stream.available();
                stream.close();
                return size;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
        }
        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
        cursor.moveToFirst();
        long fileSize = cursor.getLong(sizeIndex);
        cursor.close();
        return fileSize;
    }

    /**
     * Parses each pair of hex characters into one byte, so "0aff" gives {10, -1}; an odd trailing
     * character is ignored.
     */
    public static byte[] hexToBytes(String input) {
        byte[] result = new byte[input.length() / 2];
        for (int j = 0; j < result.length; j++)
            result[j] = (byte) Integer.parseInt(input.substring(2 * j, 2 * j + 2), 16);
        return result;
    }

    /**
     * Counts the device as connected whenever an active network exists, and returns false when the
     * connectivity service is unavailable.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) PlayerApp.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Works like a move: it copies each entry and then deletes the source, returning false at the
     * first copy or delete failure.
     */
    public static boolean copyFileRecursive(File source, File destination) {
        if (!source.exists() || !source.canRead())
            return false;
        if (source.isDirectory()) {
            if (!destination.exists() && !destination.mkdir())
                return false;
            File[] children = source.listFiles();
            if (children == null)
                return true;
            for (File file : children)
                if (!copyFileRecursive(file, new File(destination, file.getName())))
                    return false;
        } else {
            if (destination.exists() && !destination.delete())
                return false;
            try {
                FileChannel destinationChanel = new FileOutputStream(destination).getChannel();
                try {
                    FileChannel sourceChanel = new FileInputStream(source).getChannel();
                    try {
                        destinationChanel.transferFrom(sourceChanel, destinationChanel.size(), sourceChanel.size());
                    } finally {
                        sourceChanel.close();
                    }
                } finally {
                    destinationChanel.close();
                }
            } catch (Exception e) {
                return false;
            }
        }
        // For a directory this delete runs after its children were moved and deleted, so the
        // emptied directory can be removed.
        return source.delete();
    }

    /**
     * Wraps the download parameters in an OnlineReadTask and runs it on the shared ApiClient
     * executor.
     */
    public static void startDownloadTask(int bookCode, Context context, ContentType contentType,
                                         final StartStopListener listener, String title,
                                         String coverURL, URL url) {
        OnlineReadTask onlineReadTask = new OnlineReadTask(bookCode, context, contentType, listener, title,
                coverURL, url);
        onlineReadTask.executeOnExecutor(ApiClient.executor);
    }

    /**
     * Deletes the children before their parent, because a directory only deletes once it is empty;
     * nothing happens if the path is missing or not writable.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists() && fileOrDirectory.canWrite()) {
            File[] filesInDirectory = fileOrDirectory.listFiles();
            if (filesInDirectory != null) {
                for (int i = 0; i < filesInDirectory.length; i++) {
                    if (!filesInDirectory[i].isFile()) {
                        deleteRecursive(filesInDirectory[i]);
                        filesInDirectory[i].delete();
                    } else
                        filesInDirectory[i].delete();
                }
            }
            fileOrDirectory.delete();
        }
    }

    /**
     * Showing makes the view visible and pulses its alpha between 0 and 1, 250 ms each way and
     * reversing forever, while hiding sets GONE and clears the animation.
     */
    public static void setViewVisibleAnimated(View view, boolean isVisible) {
        if (fadeAnimation == null) {
            fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeAnimation.setDuration(250);
            fadeAnimation.setStartOffset(20);
            fadeAnimation.setRepeatMode(Animation.REVERSE);
            fadeAnimation.setRepeatCount(Animation.INFINITE);
        }
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(fadeAnimation);
        } else {
            view.setVisibility(View.GONE);
            view.setAnimation(null);
        }
    }

    /**
     * Shows an informational dialog asking the user to grant the named permissions, with the
     * action buttons hidden and a confirm label on the neutral view.
     */
    public static void showPermissionDialog(Activity activity, String permissionName, DialogInterface.OnDismissListener listener) {
        String permissionNeededText = "لطفا " + permissionName + " را به برنامه بدهید.";
        DetailDialog dialog = new DetailDialog(activity);
        dialog.title = activity.getString(R.string.permission_dialog_title);
        dialog.iconRes = R.drawable.ic_info_about;
        dialog.message = permissionNeededText;
        dialog.hideActions = true;
        dialog.show();
        String str = activity.getString(R.string.public_lbl_confirm);
        dialog.neutralView.setText(str);
        // The dismiss listener is the hook that continues the permission flow once the user closes
        // the dialog.
        dialog.setOnDismissListener(listener);
    }

    // Turns on mobile data through the hidden connectivity service via reflection
    public static boolean setMobileDataEnabled() {
        try {
            ConnectivityManager dataManager = (ConnectivityManager) PlayerApp.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (dataManager == null)
                return false;
            // Reads the manager's private mService field and calls its setMobileDataEnabled(true);
            // any reflection or invocation failure returns false.
            Class dmClass = Class.forName(dataManager.getClass().getName());
            Field service = dmClass.getDeclaredField("mService");
            service.setAccessible(true);
            Object serviceInstance = service.get(dataManager);
            Class serviceClass = Class.forName(serviceInstance.getClass().getName());
            Method setMobileData = serviceClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileData.setAccessible(true);
            setMobileData.invoke(serviceInstance, true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
