/*
 * Models one product held on the device or streamed online, persisted through LocalProductDao, and
 * drives its activation, purchase prompts and playback. activate first tries to activate without
 * the server: non-ava files get a fixed key, ava files are checked by TaldeDorFile or downloaded,
 * and a failure routes through onActivateResult to serverActivate. serverActivate posts an
 * HC-128-encrypted request carrying a random IV, and the listener from getRequestStatusListener
 * decrypts the reply with that IV. The listener then stores a device-encrypted key or a timed skim
 * key, or leads to login, purchase or connection dialogs. startReading needs readKey to yield a
 * key, then resolves the content type and opens ReadActivity or MediaPlayerActivity. Reading
 * positions are saved by setRecentStatusPage and exported by writeJson.
 */
package com.taldedor.player.data_access.structure;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.activity.MediaPlayerActivity;
import com.taldedor.player.activity.ReadActivity;
import com.taldedor.player.receivers.WhatsNewsReceiver;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.EncryptionUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import callback.ResultConsumer;

import app.data.db.DatabaseHelper;
import app.data.db.LocalProductDao;

import app.dialog.DeleteCallback;
import app.dialog.FileDeleteDialog;
import app.dialog.MessageDialog;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.net.ApiRequests;
import app.net.ApiResponseListener;
import app.net.ProductDownloadTask;
import app.net.ShopApi;

import app.notification.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.reader.TaldeDorFile;
import app.reader.BookContent;
import app.reader.ContentType2;

import app.callbacks.AppDatabase;

/**
 * A Product with local state: file path or download link, stored key, activation kind, reading
 * position and an optional skim key with a countdown thread. Most fields are plain bean properties
 * that LocalProductDao fills and saves.
 */
public class LocalProduct extends Product {

    public static final String TAG = "LOCAL_PRODUCT";
    public static final String ADD_ACTION = "ADD";
    public static final String DELETE_ACTION = "DELETE";
    /**
     * May be relative; getPath resolves a path without a leading slash against the samta
     * directory.
     */
    public String path;
    /**
     * Sent as the "md5" value in writeJson.
     */
    public String hashCode;
    /**
     * Set by startReading, from the intent extra or from the file or format id, then passed back
     * to the player activity.
     */
    ContentType2 bookType;
    /**
     * Stored key text as saved by setKey; readKey turns it into bytes and needs at least 32
     * characters.
     */
    private String key;
    /**
     * Hex skim key from a server reply; a non-null value means skim mode, and the skim thread sets
     * it back to null when its minutes run out.
     */
    private String skimKey = null;
    /**
     * Alternate identifier used by serverActivate and the price and login flows when the product
     * id is 0.
     */
    private long abn;
    private String downloadLink = null;
    private String artworkLink = null;
    private int contentId;
    private String mimeType;
    private String userId;
    private String createDate;
    private int lastReadPage;
    private int lastReadSentence;
    private double lastAudioTimePos;
    private String lastReadDate;
    private String author;
    private String subTitle;
    private ActivationType activationType;
    private boolean isOnline;
    /**
     * Countdown thread started by setSkimKey; it clears itself to null when it ends.
     */
    private Thread skimThread;
    /**
     * Called once per skim minute and once more when skim mode ends, so a UI can refresh.
     */
    private Runnable skimListener;
    /**
     * Minutes of skim access left; the skim thread lowers it by one after each 60-second sleep.
     */
    private int skimMinutes;
    private int skimPageCount;
    /**
     * Kept so showUnActivatedDialog does not stack a second dialog while one is showing, and so
     * button handlers can dismiss it.
     */
    private MessageDialog connectionDialog;

    /**
     * Positive button of the price dialog: starts the purchase with its own wait dialog, then
     * closes the price dialog.
     */
    static void onBuyConfirmClick(ShopProduct product, final Activity activity, MessageDialog dialog,
            View v) {
        product.buy(activity, PlayerApp.createWaitDialog(activity));
        dialog.dismiss();
    }

    static void onCancelClick(MessageDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Negative button of the connection dialog: opens the Wi-Fi settings screen, then closes the
     * dialog held in connectionDialog.
     */
    public static void onUnActivatedDialogClick(LocalProduct p, Context c, View v) {
        // User will go to WIFI settings window
        c.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        p.connectionDialog.dismiss();
    }

    /**
     * Bridges local activation to the caller. On true, an online product is synced and the caller
     * gets true. On false, serverActivate runs with the same callback, so the caller gets the
     * server outcome instead of the local failure.
     */
    static void onActivateResult(final LocalProduct p, final ResultConsumer callback, final Context context,
            final StartStopListener startStopListener, final boolean background, final Boolean activate) {
        if (activate) {
            if (p.isOnline())
                new LocalProductDao().syncOnlineProduct(p);
            if (callback != null) {
                callback.accept(true);
            }
        } else {
            p.serverActivate(context, startStopListener, callback, background);
        }
    }

    /**
     * Tries to activate without the server. .ava files, or a null path, are validated by
     * TaldeDorFile, or downloaded when only a link exists. Any other file type gets the fixed key
     * and ActivationType.UnKnown. The key is stored only after encryption with the device key.
     */
    public void activate(final Context context, final StartStopListener startStopListener, final ResultConsumer callback,
            final boolean background) {

        // Online products need a connection, so without one the connection dialog is shown and the
        // caller is told false.
        if (isOnline() && !AppUtils.isNetworkConnected()) {
            showUnActivatedDialog(context, R.string.product_err_required_internet);
            if (callback != null) {
                callback.accept(false);
            }
        }

        // Wraps the caller's callback so a local false starts server activation instead of
        // reaching the caller directly.
        final ResultConsumer cb = result -> onActivateResult(this, callback,
                context, startStopListener, background, (Boolean) result);
        try {
            if (startStopListener != null)
                startStopListener.start();
            // Fixed 16-byte key handed to TaldeDorFile and ProductDownloadTask, and stored for
            // non-ava files; isFree compares against the same constant.
            byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            String filePath = null;
            // The local path wins over the download link, so a downloaded copy is preferred to the
            // remote one.
            if (getPath() != null)
                filePath = getPath();
            else
                filePath = getDownloadLink().toString();
            // Matched after lowercasing with Locale.US, so "Book.AVA" becomes "book.ava" and takes
            // this branch, while "book.pdf" goes to the fixed-key branch. The test is on the last
            // three letters, not on a dotted extension.
            if (filePath == null || filePath.toLowerCase(Locale.US).endsWith("ava")) {
                if (getPath() != null) {
                    // Only a file that TaldeDorFile marks valid is recorded as Local; an invalid
                    // one reports false, which leads to server activation.
                    TaldeDorFile bookFile = new TaldeDorFile(this, getPath(), getMimeType(), key);
                    // The product is recorded as Local only when the TaldeDorFile built with the
                    // fixed key reports isRemote.
                    if (bookFile.isRemote) {
                        // The raw key is never stored; it is encrypted with the device key, and
                        // the record is saved by its abn.
                        setKey(EncryptionUtils.encryptAesWithDeviceKey(key));
                        setActivationType(ActivationType.Local);
                        LocalProductDao.updateProductByAbn(this);
                        if(AppUtils.isNetworkConnected()) {
                            WhatsNewsReceiver.activateLocalProduct();
                        }
                        // The wait UI is stopped before the result is reported, so the next step
                        // starts with it closed.
                        if (startStopListener != null) {
                            startStopListener.stop();
                        }
                        cb.accept(true);
                    } else {
                        cb.accept(false);
                    }
                } else if (getDownloadLink() != null) { // ProductDownloadTask
                    // is not executed in
                    // main thread
                    new ProductDownloadTask(this, key, startStopListener,
                            new LocalProductCallback(this, callback, context, startStopListener, background))
                            .execute();
                } else {
                    // Neither a path nor a link: report false, which through cb starts server
                    // activation.
                    cb.accept(false);
                }
            } else {
                // Files other than ava use the fixed key
                setKey(EncryptionUtils.encryptAesWithDeviceKey(key));
                // Non-ava files are marked UnKnown rather than Local, but are still saved and
                // reported as activated.
                setActivationType(ActivationType.UnKnown);
                LocalProductDao.updateProductByAbn(this);
                if(AppUtils.isNetworkConnected())
                    WhatsNewsReceiver.activateLocalProduct();
                if (startStopListener != null)
                    startStopListener.stop();
                cb.accept(true);
            }
        } catch (OutOfMemoryError err) {
            // Any failure here, even running out of memory while reading the file, counts as not
            // activated, so cb falls back to server activation.
            err.printStackTrace();
            cb.accept(false);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            cb.accept(false);
        } catch (IOException ioex) {
            ioex.printStackTrace();
            cb.accept(false);
        }
    }

    /**
     * Entry point for opening a product. A missing or unreadable offline file offers deletion. A
     * product without a stored key is activated first and opened only on success. Otherwise it
     * opens at once. A null context does nothing.
     */
    public void activateAndStartReading(final Context context, StartStopListener startStopListener, final DeleteFileListener listener) {
        if (context == null)
            return;
        if (!isOnline() && !isReadable()) {
            // The local file is missing or unreadable, so offer to delete it
            if (context instanceof Activity) {
                // The dialog's two callbacks are forwarded to the listener; the failure case maps
                // to DeletedFailed, and the listener may be null.
                FileDeleteDialog deleteDialog = new FileDeleteDialog(context, this, new DeleteCallback() {
                    @Override
                    public void DeleteSuccess() {
                        if(listener!=null) listener.DeleteSuccess();
                    }

                    @Override
                    public void DeleteFailed() {
                        if(listener!=null) listener.DeletedFailed();
                    }
                });
                deleteDialog.message = context.getString(R.string.delete_not_existing_file);
                deleteDialog.show();
            } else {
                // Contexts that are not an Activity cannot host the dialog, so only a toast is
                // shown.
                PlayerApp.showToast(1, context.getString(R.string.delete_not_existing_file));
            }
            return;
        }
        if (StringUtils.isEmpty(getKey())) {
            // background is false so activation failures show login, purchase or connection UI; a
            // false result leaves the screen as it is.
            activate(context, startStopListener, result -> {
                if ((Boolean) result) {
                    startReading(context);
                }
            }, false);
        } else {
            startReading(context);
        }
    }

    /**
     * Saves cover image bytes under the image directory, in a file named by contentId. Null or
     * empty bytes, or a contentId of 0, do nothing. Write errors are swallowed, and the stream is
     * closed by try-with-resources.
     */
    public void createFrontCover(byte[] bytes) {
        if (bytes != null && bytes.length != 0 && contentId != 0) {
            try {
                String path = PlayerApp.getImagePath(Content.getImagePath(true, true) + "/" + getContentId());
                try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
                    fileOutputStream.write(bytes);
                }
            } catch (IOException ioex) {
                ioex.getMessage();
                ioex.fillInStackTrace();
                Handler handler = PlayerApp.mainHandler;

            }
        }
    }

    /**
     * Deletes the product record first; only when that succeeds and includeFile is set are the
     * current user's bookmarks and annotations for this product removed and the file deleted.
     * Returns the record deletion result, not the file deletion result.
     */
    public boolean deleteProduct(boolean includeFile) {
        if (LocalProductDao.deleteProduct(this)) {
            if (includeFile) {
                long productId = getProductId();
                // Opens the shared database helper and database on demand if nothing has opened
                // them yet.
                if (AppDatabase.dbHelper == null) {
                    Context appContext = PlayerApp.context;
                    AppDatabase.dbHelper = new DatabaseHelper(appContext, "taldeDorDB", null, 51);
                }
                if (AppDatabase.database == null) {
                    AppDatabase.database = AppDatabase.dbHelper.getWritableDatabase();
                }
                // Rows are limited to this product id and the current user id, so other users'
                // bookmarks stay.
                AppDatabase.database.delete("bookmark", "product_id=" + productId + " AND user_id=?",
                        new String[]{String.valueOf(UserSession.getUserId())});
                long productId1 = getProductId();
                if (AppDatabase.dbHelper == null) {
                    Context appContext = PlayerApp.context;
                    AppDatabase.dbHelper = new DatabaseHelper(appContext, "taldeDorDB", null, 51);
                }
                if (AppDatabase.database == null) {
                    AppDatabase.database = AppDatabase.dbHelper.getWritableDatabase();
                }
                AppDatabase.database.delete("annotation", "product_id=" + productId1 + " AND user_id=?",
                        new String[]{String.valueOf(UserSession.getUserId())});
                String path = getPath();
                new File(path).delete();
            }
            return true;
        }
        return false;
    }

    public long getAbn() {
        return abn;
    }

    public ActivationType getActivationType() {
        return activationType;
    }

    public String getArtworkLink() {
        return artworkLink;
    }

    public String getAuthor() {
        return author;
    }

    public int getContentId() {
        return contentId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getKey() {
        return key;
    }

    public double getLastAudioTimePos() {
        return lastAudioTimePos;
    }

    public String getLastReadDate() {
        return lastReadDate;
    }

    public int getLastReadPage() {
        return lastReadPage;
    }

    public int getLastReadSentence() {
        return lastReadSentence;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Example: "books/a.ava" becomes the samta directory plus "/books/a.ava"; "/sdcard/a.ava" and
     * null are returned unchanged.
     */
    public String getPath() {
        if (this.path != null && !this.path.startsWith("/")) {
            return PlayerApp.getSamtaDir().toString() + "/" + this.path;
        }
        return this.path;
    }

    /**
     * The four audio and video types open MediaPlayerActivity; every other value, null included,
     * opens ReadActivity.
     */
    public Class<?> getPlayer(ContentType2 type2) {
        if (type2 != ContentType2.AvaStory
                && type2 != ContentType2.AvaAudio
                && type2 != ContentType2.Audio
                && type2 != ContentType2.Video) {
            return ReadActivity.class;
        }
        return MediaPlayerActivity.class;
    }

    /**
     * Reverse of getPath: strips the samta directory and the following separator. With root
     * "/data/x", "/data/x/books/a.ava" gives "books/a.ava"; paths outside the root come back
     * whole.
     */
    public String getRelativePath() {
        String absolutePath = getPath();
        String rootPath = PlayerApp.getSamtaDir().toString();
        if (absolutePath != null && absolutePath.startsWith(rootPath))
            return absolutePath.substring(rootPath.length() + 1);
        return absolutePath;
    }

    public int getSkimMinutes() {
        return this.skimMinutes;
    }

    public int getSkimPageCount() {
        return this.skimPageCount;
    }

    public String getSubTitle() {
        return subTitle;
    }

    /**
     * A local file gives a file URI; otherwise the download link is parsed as the URI.
     */
    public Uri getUri() {
        if (getPath() != null)
            return Uri.fromFile(new File(getPath()));
        return Uri.parse(getDownloadLink());
    }

    public String getUserId() {
        return userId;
    }

    /**
     * True for the three format ids that carry Faraketab audio.
     */
    public boolean hasFaraketabAudio() {
        return (getFormatId() == ProductFormatType.AUDIO_FARAKETAB.getId() ||
                getFormatId() == ProductFormatType.TEXT_AUDIO_FARAKETAB.getId() ||
                getFormatId() == ProductFormatType.TEXT_AUDIO_PICTURE_FARAKETAB.getId());
    }

    /**
     * True for the four video format ids, HTTP Live Streaming included.
     */
    public boolean hasVideo() {
        return (getFormatId() == ProductFormatType.VIDEO_FARAKETAB.getId() ||
                getFormatId() == ProductFormatType.VIDEO_MKV.getId() ||
                getFormatId() == ProductFormatType.VIDEO_MP4.getId() ||
                getFormatId() == ProductFormatType.HTTP_Live_Streaming.getId());
    }

    public boolean isAva() {
        // Falls back to the download link when there is no path.
        String path = getPath();
        if (path == null)
            if (this.downloadLink != null)
                path = this.downloadLink;
        if (path != null) {
            // Content URIs have no usable file name in the string, so the display name is looked
            // up through AppUtils.getFileName before testing the ending.
            if (path.startsWith("content"))
                path = AppUtils.getFileName(PlayerApp.context, Uri.parse(path));
            String fileName = path;
            fileName = fileName.toLowerCase(Locale.US);
            return fileName.endsWith("ava");
        }
        return false;
    }

    /**
     * True only when readKey yields exactly 16 bytes equal, byte by byte, to the fixed key
     * constant that activate uses; a missing key gives false.
     */
    public boolean isFree() {
        byte[] key = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] keyBytes = readKey();
        if (keyBytes != null && keyBytes.length == 16) {
            for (int i = 0; i < 16; i++)
                if (keyBytes[i] != key[i])
                    return false;
            return true;
        }
        return false;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Online products are readable whenever a network is up; local files must exist and be
     * readable; with no path and not online it returns true.
     */
    public boolean isReadable() {
        if (isOnline()) {
            return AppUtils.isNetworkConnected();
        } else if (getPath() != null) {
            File currentFile = new File(getPath());
            return !(!currentFile.exists() || !currentFile.canRead());
        }
        return true;
    }

    public boolean isSkimMode() {
        return skimKey != null;
    }

    /**
     * Needs either a stored key or a skim key of at least 32 characters, else returns null. When a
     * skim key is set it takes precedence over the stored key. Otherwise the stored key goes
     * through EncryptionUtils.encryptWithDeviceKey before hex decoding. Example: key null and a
     * 32-character skim key give 16 bytes from the skim key.
     */
    public byte[] readKey() {
        String key2;
        if (this.key == null || "".equals(this.key) || this.key.length() < 32) {
            key2 = this.skimKey;
            if (key2 == null || key2.length() < 32) {
                return null;
            }
        }
        key2 = this.skimKey;
        if (key2 == null)
            key2 = EncryptionUtils.encryptWithDeviceKey(this.key);
        return AppUtils.hexToBytes(key2);
    }

    /**
     * Refreshes this object from the database by product id. Only the listed fields are copied;
     * abn, links, mime type, author, online flag and skim state keep their current values. A
     * missing record leaves everything unchanged.
     */
    public void reload() {
        Product p = new LocalProductDao().getProduct(getProductId(), true);
        if (p != null) {
            setProductId(p.getProductId());
            setFormatId(p.getFormatId());
            // The DAO result is cast to LocalProduct to reach fields that Product does not have.
            contentId = ((LocalProduct) p).contentId;
            userId = ((LocalProduct) p).userId;
            name = p.name;
            key = ((LocalProduct) p).key;
            path = ((LocalProduct) p).path;
            lastReadPage = ((LocalProduct) p).lastReadPage;
            lastReadSentence = ((LocalProduct) p).lastReadSentence;
            lastAudioTimePos = ((LocalProduct) p).lastAudioTimePos;
            lastReadDate = ((LocalProduct) p).lastReadDate;
            createDate = ((LocalProduct) p).createDate;
            activationType = ((LocalProduct) p).activationType;
        }
    }

    /**
     * Asks the server to activate this product, identified by product id if positive, else by abn.
     * With neither id, or with an empty device id, no request is sent. The reply goes to the
     * listener built by getRequestStatusListener, which holds the IV needed to decrypt it.
     */
    public void serverActivate(final Context context, final StartStopListener listener,
            final ResultConsumer callback,
            final boolean background) {

        // Random IV sent to the server, which encrypts its response with it
        SecureRandom random = new SecureRandom();
        // 32 characters drawn from EncryptionUtils.HEX_CHARS, sent as "i"; the same string
        // decrypts the reply.
        char[] ivChars = new char[32];
        for (int i = 0; i < 32; i++) {
            ivChars[i] = EncryptionUtils.HEX_CHARS[random.nextInt(EncryptionUtils.HEX_CHARS.length)];
        }
        final String userIv = new String(ivChars);
        final ApiResponseListener l = getRequestStatusListener(context, background, userIv, callback);

        // Optional referrer from the launching activity's intent, sent as a request parameter; it
        // stays null for contexts that are not an Activity.
        String referrer = null;
        if (context instanceof Activity)
            referrer = ((Activity) context).getIntent().getStringExtra("referrer");

        if (getProductId() > 0) {
            long productId = getProductId();
                String deviceId = PlayerApp.getDeviceId();
            if (!StringUtils.isEmpty(deviceId)) {
                ArrayList<String> resource = android.support.v4.media.a_2.x("3", "activate");
                HashMap<String, String> params = new HashMap<>();
                params.put("referrer", referrer);
                try {
                    JSONObject arg = new JSONObject();
                    JSONObject body = new JSONObject();
                    // A viewer id is added only when no user is logged in.
                    if (UserSession.isLoggedOut()) {
                        AppSettings settings = AppSettings.getInstance();
                        body.put("viewer_id", settings.getViewerId());
                    }
                    body.put("product_id", String.valueOf(productId));
                    body.put("device_code", deviceId);
                    body.put("android_id", PlayerApp.getAndroidId());
                    body.put("i", userIv);
                    // The whole JSON body is HC-128 encrypted and sent as the single "data" field.
                    String hex = body.toString();
                    hex = EncryptionUtils.encryptHc128(hex);
                    arg.put("data", hex);
                    // The listener passed by the caller serves as the progress UI here, and may be
                    // null.
                    ApiClient.post(listener, resource, arg, params, l);
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                    Handler handler = PlayerApp.mainHandler;
                }
            }
        } else if (getAbn() > 0) {
            // The abn branch builds the same body with "abn" in place of "product_id".
            long abn = getAbn();
                String deviceId = PlayerApp.getDeviceId();
            if (!StringUtils.isEmpty(deviceId)) {
                ArrayList<String> resource = android.support.v4.media.a_2.x("3", "activate");
                HashMap<String, String> params = new HashMap<>();
                params.put("referrer", referrer);
                try {
                    JSONObject arg = new JSONObject();
                    JSONObject body = new JSONObject();
                    if (UserSession.isLoggedOut()) {
                        AppSettings settings = AppSettings.getInstance();
                        body.put("viewer_id", settings.getViewerId());
                    }
                    body.put("abn", String.valueOf(abn));
                    body.put("device_code", deviceId);
                    body.put("android_id", PlayerApp.getAndroidId());
                    body.put("i", userIv);
                    String hex = body.toString();
                    hex = EncryptionUtils.encryptHc128(hex);
                    arg.put("data", hex);
                    StartStopListener dialog = listener;
                    // Unlike the product id branch, this branch creates a wait dialog when the
                    // caller gave none and the context is an Activity.
                    if (dialog == null && context instanceof Activity)
                        dialog = PlayerApp.createWaitDialog((Activity) context);
                    ApiClient.post(dialog, resource, arg, params, l);
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                    Handler handler = PlayerApp.mainHandler;
                }
            }
        }
    }

    public void setAbn(long abn) {
        this.abn = abn;
    }

    public void setActivationType(ActivationType activationType) {
        this.activationType = activationType;
    }

    public void setArtworkLink(String artworkLink) {
        this.artworkLink = artworkLink;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastAudioTimePos(long lastAudioTimePos) {
        this.lastAudioTimePos = lastAudioTimePos;
    }

    public void setLastReadDate(String lastReadDate) {
        this.lastReadDate = lastReadDate;
    }

    public void setLastReadPage(int lastReadPage) {
        this.lastReadPage = lastReadPage;
    }

    public void setLastReadSentence(int lastReadSentence) {
        this.lastReadSentence = lastReadSentence;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    // Stores the reading position; the old values are restored if saving fails
    public static void setRecentStatusPage(LocalProduct product, int page, int sentence, double audioTimePos) {
        // A null product is ignored.
        if (product != null) {
            int backupPage = product.lastReadPage;
            int backupSentence = product.lastReadSentence;
            double backupAudioTimePos = product.lastAudioTimePos;
            String backupDate = product.lastReadDate;
            product.lastReadPage = page;
            product.lastReadSentence = sentence;
            product.lastAudioTimePos = audioTimePos;
            // The read date is stored as epoch milliseconds in text form.
            product.lastReadDate = String.valueOf(Calendar.getInstance().getTimeInMillis());
            if (!LocalProductDao.updateProduct(product)) {
                product.lastReadPage = backupPage;
                product.lastReadSentence = backupSentence;
                product.lastAudioTimePos = backupAudioTimePos;
                product.lastReadDate = backupDate;
            }
        }
    }

    /**
     * Ensures a product id before asking for the price. With id 0 the product is first looked up
     * by abn, and getPrice runs only after that succeeds; a failure shows the server message. The
     * context must be an Activity because of the cast.
     */
    private void checkForProductIdAndGetPrice(final Context context) {
        if (getProductId() == 0) {
            new LocalProductDao().requestProductByAbn(PlayerApp.createWaitDialog((Activity) context), this,
                    new ApiResponseListener() {
                        @Override
                        public void requestCompleted(JSONObject json) {
                            getPrice(context);
                        }

                        @Override
                        public void requestFailed(int ecode, String message) {
                            PlayerApp.showToast(0, message);
                        }
                    });
        } else {
            getPrice(context);
        }
    }

    private void checkForShopIdAndProductIdAndGetPrice(final Context context) {
        // First step of the purchase chain: without a stored shop id the shop info is fetched and
        // stored, then the product id check and price request follow.
        if (AppSettings.getInstance().getShopId().equals("")) {
            ApiRequests.requestShopInfo(PlayerApp.createWaitDialog((Activity) context), new ApiResponseListener() {
                @Override
                public void requestCompleted(JSONObject json) {
                    try {
                        // Stored first, because the price flow that follows depends on the saved
                        // shop and currency settings.
                        storeShopInfo(json);
                        checkForProductIdAndGetPrice(context);
                    } catch (JSONException jex) {
                        jex.getMessage();
                        jex.fillInStackTrace();
                        Handler handler = PlayerApp.mainHandler;

                    }
                }

                @Override
                public void requestFailed(int ecode, String message) {
                    PlayerApp.showToast(0, message);
                }
            });
        } else {
            checkForProductIdAndGetPrice(context);
        }
    }

    /**
     * Stores the shop info answer (data.shop{id, currency{name, id, round_digits}}) in the preferences.
     */
    public static void storeShopInfo(JSONObject json) throws JSONException {
        JSONObject info = json.getJSONObject("data").getJSONObject("shop");
        AppSettings settings = AppSettings.getInstance();
        // putPreference takes the value first and the preference name second; the round digits are
        // saved as an int.
        settings.putPreference(info.getString("id"), "shop_id");
        JSONObject currencyObj = info.getJSONObject("currency");
        settings.putPreference(currencyObj.getString("name"), "currency");
        settings.putPreference(currencyObj.getInt("id"), "currency_id");
        settings.putPreference(currencyObj.getInt("round_digits"), "currency_round_digits");
    }

    /**
     * Starts the shop, product id and price chain; the buy dialog itself is built by getPrice.
     */
    private void displayBuyDialog(Context context, final String message) {
        checkForShopIdAndProductIdAndGetPrice(context);
    }

    /**
     * Opens LoginActivity with a description and a submit label. The product is cached and its id
     * passed as "productId", so the login screen can find it. With id 0 the id is first fetched by
     * abn, and the screen opens only if that succeeds.
     */
    private void displayLogin(final Context context, final String message) {
        if (context == null)
            return;
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("description", "برای مطالعه کتاب، شماره تلفن همراه خود را وارد کنید");
        intent.putExtra("submitText", "شروع مطالعه");
        if (getProductId() != 0) {
            LocalProductDao.cacheProduct(LocalProduct.this);
            intent.putExtra("productId", getProductId());
            context.startActivity(intent);
        } else {
            LocalProductDao lpDao = new LocalProductDao();
            StartStopListener dialog = null;
            if (context instanceof Activity) {
                dialog = PlayerApp.createWaitDialog((Activity) context);
            }
            lpDao.requestProductByAbn(dialog, this, new ApiResponseListener() {
                @Override
                public void requestCompleted(JSONObject json) {
                    LocalProductDao.cacheProduct(LocalProduct.this);
                    intent.putExtra("productId", getProductId());
                    context.startActivity(intent);
                }

                @Override
                public void requestFailed(int ecode, String message) {
                    PlayerApp.showToast(0, message);
                }
            });
        }
    }

    /**
     * Fetches the shop product, then shows a notice with its final price in the "price"
     * placeholder, plus buy and cancel buttons. Replies without "data" show nothing; parse errors
     * are only printed.
     */
    private void getPrice(final Context context) {
        ShopApi.requestProduct(PlayerApp.createWaitDialog((Activity) context), getProductId(), new ApiResponseListener() {

            @Override
            public void requestCompleted(JSONObject object) {
                if (object != null && object.has("data")) {
                    try {
                        final ShopProduct product = ShopProduct.parse(object.getJSONObject("data"));
                        final MessageDialog dialog = new MessageDialog((Activity) context,
                                PersianUtils.getShapedResourceText(R.string.public_lbl_notice),
                                PersianUtils.reshapeText(StringUtils.replacePlaceholders(
                                        context.getString(R.string.shop_err_not_bought),
                                        new String[]{"price"},
                                        new String[]{PersianUtils.formatPrice(product.getFinalPrice(), true)})));
                        dialog.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.shop_lbl_buy,
                                view -> onBuyConfirmClick(product, (Activity) context, dialog, view));
                        dialog.setButtonFromResource(DialogInterface.BUTTON_NEGATIVE, R.string.public_lbl_cancel,
                                view -> onCancelClick(dialog, view));
                        dialog.show();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void requestFailed(int errorCode, String message) {
                PlayerApp.showToast(0, message);
            }
        });
    }

    /**
     * Builds the handler for the activation reply. The "data" field is decrypted with the
     * request's IV and read as JSON. A reply with "skim" sets a timed skim key; otherwise "key" is
     * stored device-encrypted and marked Server. Every path ends by reporting true or false to
     * runAfter.
     */
    private ApiResponseListener getRequestStatusListener(final Context context,
            final boolean background,
            final String initialVector,
            final ResultConsumer runAfter) {
        return new ApiResponseListener() {

            @Override
            public void requestCompleted(JSONObject json) {
                try {
                    Object lp = LocalProductDao.productCache;
                    String key = EncryptionUtils.decryptHc128WithIv(initialVector, json.getString("data"));
                    JSONObject finalJson = new JSONObject(key);

                    // Skim replies start the skim countdown and store identity fields if present,
                    // but never store a permanent key.
                    if (finalJson.has("skim")) {
                        JSONObject terms = finalJson.getJSONObject("skim");
                        setSkimKey(terms.getString("key"), terms.getInt("minutes"), terms.getInt("pages"));
                        if (finalJson.has("product_id")) {
                            setProductId(finalJson.getInt("product_id"));
                            setFormatId(finalJson.getInt("format_id"));
                            setContentId(finalJson.getInt("content_id"));
                            // Saved by abn, because the product id has just been learned from the
                            // reply.
                            LocalProductDao.updateProductByAbn(LocalProduct.this);
                        }
                    } else if (finalJson.has("product_id")) {
                        setProductId(finalJson.getInt("product_id"));
                        setFormatId(finalJson.getInt("format_id"));
                        setContentId(finalJson.getInt("content_id"));
                        // The hex key is converted to bytes and encrypted with the device key
                        // before it is saved.
                        key = finalJson.getString("key"); // save new key encoded in hex
                        setKey(EncryptionUtils.encryptAesWithDeviceKey(AppUtils.hexToBytes(key)));
                        setActivationType(ActivationType.Server);
                        LocalProductDao.updateProductByAbn(LocalProduct.this);
                    } else {
                        key = finalJson.getString("key"); // save new key encoded in hex
                        setKey(EncryptionUtils.encryptAesWithDeviceKey(AppUtils.hexToBytes(key)));
                        setActivationType(ActivationType.Server);
                        // Without identity fields the record is saved with updateProduct instead
                        // of updateProductByAbn.
                        LocalProductDao.updateProduct(LocalProduct.this);
                    }
                    if (isOnline())
                        new LocalProductDao().syncOnlineProduct(LocalProduct.this);
                    if (runAfter != null) {
                        runAfter.accept(true);
                    }
                    // Returns here so the false report below runs only after an exception.
                    return;

                } catch (JSONException jex) {
                    jex.getMessage();
                    jex.fillInStackTrace();
                    Handler handler = PlayerApp.mainHandler;

                } catch (UnsupportedEncodingException uex) {
                    uex.getMessage();
                    uex.fillInStackTrace();
                    Handler handler = PlayerApp.mainHandler;

                } catch (NumberFormatException nex) {
                    nex.getMessage();
                    nex.fillInStackTrace();
                    Handler handler = PlayerApp.mainHandler;

                } catch (RuntimeException rex) {
                    rex.getMessage();
                    rex.fillInStackTrace();
                    Handler handler = PlayerApp.mainHandler;

                }
                // Any decrypt or parse error falls through to here, and the caller is told false.
                if (runAfter != null) {
                    runAfter.accept(false);
                }
            }

            // With background set, no UI is shown. Otherwise 401 opens login; 406 opens login for
            // a logged-out user and the purchase flow for a logged-in one. Other codes show the
            // connection dialog when offline, else the server message. The caller is always told
            // false.
            @Override
            public void requestFailed(int errorCode, String message) {
                if (!background) {
                    if (errorCode == 401) {
                        displayLogin(context, message);
                    } else if (errorCode == 406) {
                        if (UserSession.isLoggedOut())
                            displayLogin(context, message);
                        else
                            displayBuyDialog(context, message);
                    } else {
                        if (!AppUtils.isNetworkConnected()) {
                            showUnActivatedDialog(context, R.string.product_err_required_activation);
                        } else {
                            PlayerApp.showToast(0, message);
                        }
                    }
                }
                if (runAfter != null) {
                    runAfter.accept(false);
                }
            }
        };
    }

    /**
     * Shows the connection dialog only on a live AvaaActivity, and not again while one is showing.
     * The positive button tries to turn on mobile data and opens wireless settings if that fails.
     * The negative button opens Wi-Fi settings.
     */
    private void showUnActivatedDialog(Context context, int description) {
        if (context instanceof AvaaActivity && !((AvaaActivity) context).isDestroyed()) {
            String msg = PersianUtils.getShapedResourceText(description);
            if (connectionDialog == null || !connectionDialog.isShowing()) {
                connectionDialog = new MessageDialog((Activity) context, context.getString(R.string.public_err_connection),
                        msg);
                connectionDialog.setButtonFromResource(DialogInterface.BUTTON_POSITIVE,
                        R.string.player_lbl_enabale_gprs, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!AppUtils.setMobileDataEnabled()) {
                                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                    connectionDialog.dismiss();
                                }
                            }
                        });
                connectionDialog.setButtonFromResource(DialogInterface.BUTTON_NEGATIVE, R.string.player_lbl_wifi,
                        view -> onUnActivatedDialogClick(this, context, view));
                connectionDialog.show();
            }
        }
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Enables skim mode for a number of minutes, interrupting any earlier countdown. The new
     * thread calls the listener, sleeps a minute and counts down. Example with 3: calls at 0, 1
     * and 2 minutes; at about 3 minutes the count reaches 0, the skim key is cleared and the
     * listener runs once more.
     */
    public void setSkimKey(String key, int minutes, int pageCount) {
        this.skimKey = key;
        this.skimMinutes = minutes;
        this.skimPageCount = pageCount;

        if (this.skimThread != null) {
            this.skimThread.interrupt();
        }

        this.skimThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Thread.interrupted also clears the flag, so an interrupt between sleeps ends the
                // loop as well.
                while (!Thread.interrupted() && skimMinutes > 0) {
                    if (skimListener != null)
                        skimListener.run();
                    try {
                        Thread.sleep(60000L);
                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt during sleep leaves the loop, but the cleanup below still
                        // runs.
                        break;
                    }
                    skimMinutes--;
                }
                skimMinutes = 0;
                // Clearing the key makes isSkimMode false and makes readKey fall back to the
                // stored key.
                skimKey = null;
                skimThread = null;
                if (skimListener != null)
                    skimListener.run();
            }
        });
        this.skimThread.start();
    }

    public void setSkimListener(Runnable r) {
        this.skimListener = r;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void startReading(Context context) {
        startReading(context, null);
    }

    /**
     * Launches the matching player. It cancels this product's notification, requires a usable key
     * and, for local files, an existing file. It resolves the content type and starts the activity
     * with "productId" and "bookType" extras. A caller-supplied intent is reused and may already
     * carry the type.
     */
    public void startReading(Context context, Intent displayIntent) {
        long productId = getProductId();
        if (NotificationHelper.notificationManager == null) {
            NotificationHelper.notificationManager =
                    (NotificationManager) PlayerApp.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The notification id is a fixed base plus the product id, cast to int.
        NotificationHelper.notificationManager.cancel((int) (22990551 + productId));
        if (readKey() == null) {
            PlayerApp.showToast(1, PersianUtils.getShapedResourceText(R.string.player_err_not_activated));
            return;
        }
        // File not found
        if (getPath() != null && !new File(getPath()).exists()) {
            PlayerApp.showLongToast(R.string.player_err_file_not_exists);
            // The record is removed from the database, but the file itself is not deleted, since
            // it is already missing.
            deleteProduct(false); // removes the product from the database only
            return;
        }
        Intent intent;
        if (displayIntent == null)
            intent = new Intent();
        else
            intent = displayIntent;
        // The product is cached before launch, and the player gets only its id through the intent.
        LocalProductDao.cacheProduct(LocalProduct.this);
        // set new contents to intent
        intent.putExtra("productId", getProductId());
        try {

            if (intent.hasExtra("bookType"))
                bookType = (ContentType2) intent.getSerializableExtra("bookType");
            else {
                if (getPath() != null) {
                    // Local files get their type from TaldeDorFile; a file it cannot read ends in
                    // the invalid-format toast below.
                    TaldeDorFile file = new TaldeDorFile(this, getPath(), null, null);
                    bookType = file.type;
                } else if (downloadLink!=null) {
                    // A streamed product has its type mapped from the format id. Example:
                    // AUDIO_MP3 maps to Audio and opens MediaPlayerActivity. An unlisted id maps
                    // to AvaText and opens ReadActivity. With neither path nor link, bookType
                    // keeps its earlier value.
                    int productType = getFormatId();
                    if (productType == ProductFormatType.AUDIO_FARAKETAB.getId())
                        bookType = ContentType2.AvaAudio;
                    else if (productType == ProductFormatType.TEXT_AUDIO_PICTURE_FARAKETAB.getId())
                        bookType = ContentType2.AvaStory;
                    else if (productType == ProductFormatType.VIDEO_FARAKETAB.getId() ||
                            productType == ProductFormatType.HTTP_Live_Streaming.getId() ||
                            productType == ProductFormatType.VIDEO_MP4.getId() ||
                            productType == ProductFormatType.VIDEO_MKV.getId())
                        bookType = ContentType2.Video;
                    else if (productType == ProductFormatType.AUDIO_FARAKETAB2.getId() ||
                            productType == ProductFormatType.AUDIO_MP3.getId())
                        bookType = ContentType2.Audio;
                    else if (productType == ProductFormatType.TEXT_PDF_FARAKETAB.getId() ||
                            productType == ProductFormatType.TEXT_PDF.getId())
                        bookType = ContentType2.Pdf;
                    else if (productType == ProductFormatType.TEXT_EPUB_FARAKETAB.getId() ||
                            productType == ProductFormatType.TEXT_EPUB.getId())
                        bookType = ContentType2.Epub;
                    else
                        bookType = ContentType2.AvaText;
                }
            }
            intent.putExtra("bookType", bookType);
            intent.setClass(context, getPlayer(bookType));
        } catch (IOException | OutOfMemoryError ex) {
            PlayerApp.showToast(1, PersianUtils.getShapedResourceText(R.string.player_err_invalid_file_format));
            return;
        }

        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity.
        if (!(context instanceof Activity))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Opens the detail screen of this content
    public void viewDetail(Activity activity, int tabIndex, BookContent reader) {
        // Product, tab and reader are handed over through static fields rather than intent extras.
        // When a reader is passed, "isDialog" is true. The screen keeps no history and returns its
        // result under request code 4694.
        LocalContentDetailActivity.currentProduct = this;
        LocalContentDetailActivity.defaultTab = tabIndex;
        LocalContentDetailActivity.reader = reader;
        Intent intent = new Intent(activity, LocalContentDetailActivity.class);
        intent.putExtra("isDialog", reader != null);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivityForResult(intent, 4694);
    }

    /**
     * Builds a LAST_READ_PAGE record with action ADD, holding the product id, hashCode as "md5",
     * and the page, sentence and audio position.
     */
    public JSONObject writeJson() throws JSONException {
        JSONObject dataObj = new JSONObject();
        dataObj.put("product_id", getProductId());
        dataObj.put("md5", hashCode);
        JSONObject contentObj = new JSONObject();
        contentObj.put("page_index", getLastReadPage());
        contentObj.put("page_sentence", getLastReadSentence());
        contentObj.put("audio_time", getLastAudioTimePos());
        dataObj.put("content", contentObj);
        dataObj.put("type", "LAST_READ_PAGE");
        dataObj.put("action", ADD_ACTION);
        return dataObj;
    }

    /**
     * Activation kinds with fixed numeric values for storage: UnKnown for fixed-key non-ava files,
     * Local for ava files validated on the device, and Server for keys from the activation reply.
     */
    public enum ActivationType {
        UnKnown(0), Server(1), Local(2);

        private final int value;

        ActivationType(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants; an unmatched value returns null rather than UnKnown.
         */
        public static ActivationType fromValue(int value) {
            for (ActivationType type : ActivationType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Notified by activateAndStartReading after the delete dialog it opens for a missing file
     * succeeds or fails.
     */
    public interface DeleteFileListener {
        void DeleteSuccess();
        void DeletedFailed();
    }
}
