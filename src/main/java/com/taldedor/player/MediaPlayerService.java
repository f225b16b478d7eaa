/*
 * Plays a local product, and optionally the other products of the same content, through one
 * ExoPlayer as a background service with a media session and a media notification. onStartCommand
 * reads the product id and start position from the intent, then either resumes, seeks inside the
 * loaded playlist, or releases everything and calls startPlayer. startPlayer begins with a single
 * source for currentProduct. loadProducts or prepareQueue later fill products, and appendSources
 * adds their sources around it, so products, items and the player's window index stay aligned. The
 * player listener keeps currentProduct and currentItem in step with the playing window.
 * setPlayingState drives the preview timer, the noisy-audio receiver and position saving;
 * releasePlayer clears all of this state.
 */
package com.taldedor.player;

import app.data.db.LocalProductDao;
import app.reader.BookContent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;

import androidx.activity.DelayedTask;
import androidx.appcompat.app.NoisyAudioReceiver;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.emoji2.text.ArgumentTask;

import com.taldedor.book.io.FaraketabDataSource;
import com.taldedor.book.io.FaraketabDataSourceFactory;
import com.taldedor.player.activity.ImageLoadListener;
import com.taldedor.player.activity.MediaPlayerActivity;
import com.taldedor.player.data_access.structure.Content;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.Person;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.data_access.structure.ShopProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.ApicFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The seek bar callbacks below have empty bodies, so a seek bar that uses this service as its
 * listener changes nothing through them.
 */
public class MediaPlayerService extends Service implements SeekBar.OnSeekBarChangeListener {


    /**
     * The channel is created in startPlayer on Android O and later, before the "loading"
     * notification is posted on it.
     */
    public final String channelId = "Offers";

    /**
     * On API 23 and later the content PendingIntent is also immutable; below that only
     * FLAG_UPDATE_CURRENT is passed.
     */
    static final int DEFAULT_FLAGS =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    public NotificationManager notificationManager;
    public PlayerNotificationManager playerNotification;
    public SimpleExoPlayer player;
    public ConcatenatingMediaSource playlistSource;
    public MediaSessionCompat mediaSession;
    public MediaSessionConnector mediaSessionConnector;
    /**
     * Entry i belongs to playlist window i once appendSources has run; null means no queue, so
     * window lookups fall back to currentProduct.
     */
    public LocalProduct[] products = null;
    public Drawable coverArt;
    public SkimTimer progressTimer;
    public PlayerViewCallback widgetController;
    public Point videoSize;
    public ImageLoadListener videoSizeListener;
    public Semaphore downloadGate;
    /**
     * In preview mode startPlayer overwrites both fields: nextIndex takes the granted minutes and
     * windowIndex takes the granted page count plus one.
     */
    public int windowIndex = 0;
    public int nextIndex = 0;
    /**
     * setPlayingState compares against this value, so repeated player events with the same state
     * do nothing.
     */
    public Boolean isPlaying = false;
    public LocalProduct currentProduct;
    /**
     * items runs parallel to products; an entry is set only when its source starts a transfer
     * through a FaraketabDataSource, so it can stay null.
     */
    public BookContent currentItem, items[];
    public ShopContent currentContent;
    /**
     * Comes from the "audioTime" extra; startPlayer seeks to it and a playlist jump uses it as the
     * offset in the target window.
     */
    public long startPosition;
    public final MediaPlayerBinder binder = new MediaPlayerBinder(this);
    public final LocalProductDao dataStore = new LocalProductDao();
    public final Handler mainHandler = new Handler();
    public String mediaTitle = "", mediaArtist = "";
    public final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Registered only while playing and unregistered on pause, so the receiver is live only during
     * playback.
     */
    public final NoisyAudioReceiver becomingNoisyReceiver = new NoisyAudioReceiver(this, 1);
    /**
     * The tracks listener removes any pending run before posting this one again, so a burst of
     * track changes leads to a single run 500 ms after the last one.
     */
    public final DelayedTask trackUpdater = new DelayedTask(this, 5);

    /**
     * Needs a non-null currentProduct; the products it finds feed appendSources, which builds the
     * playlist around the source already playing.
     */
    public static void loadProducts(MediaPlayerService obj) {
        ArrayList<LocalProduct> list;
        int contentId = obj.currentProduct.getContentId();
        int formatId = obj.currentProduct.getFormatId();
        LocalProductDao localProductDao = obj.dataStore;
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("content_id");
        // A negative content id selects every product with content_id below zero, with 0 bound as
        // the argument; otherwise the match is exact.
        whereClause.append(contentId < 0 ? " < ? and " : " = ? and ");
        // Products of the signed-in user and those stored with user id 0 both match.
        whereClause.append("user_id in ('").append(UserSession.getUserId()).append("','0")
                .append("') and format_id = ?");
        // Example: contentId 42 and format 3 give "content_id = ? and user_id in ('<user>','0')
        // and format_id = ?" with arguments {"42","3"}, ordered by _id; a negative content id
        // orders by create_date instead.
        list = localProductDao.queryProducts(whereClause.toString(),
                contentId < 0 ? "create_date" : "_id", null,
                new String[]{String.valueOf(contentId < 0 ? 0 : contentId), String.valueOf(formatId)});
        // items gets the same length but no entries; appendSources places currentItem at the
        // current product's slot and transfer listeners fill the rest.
        obj.items = new BookContent[list.size()];
        obj.products = new LocalProduct[list.size()];
        list.toArray(obj.products);
        obj.appendSources();
    }

    /**
     * Runs only for a content carried by the start intent; live content and content without
     * products clear the queue instead.
     */
    public static void prepareQueue(MediaPlayerService obj) {
        ShopContent shopContent = obj.currentContent;
        if (shopContent != null) {
            ArrayList<ShopProduct> shopProducts = shopContent.getProducts();
            if (shopProducts != null && obj.currentContent.getTypeId() != ContentType.Live.ordinal()) {
                // Opens only after every product has released one permit
                obj.downloadGate = new Semaphore(-shopProducts.size() + 1);
                // The queue is built once: a second call while products is set does nothing.
                if (obj.products == null) {
                    int i = 0;
                    ArrayList<LocalProduct> list = new ArrayList<LocalProduct>();
                    while (i < shopProducts.size()) {
                        ShopProduct sp = shopProducts.get(i);
                        LocalProduct product = obj.dataStore.getProduct(sp.getProductId(), false);
                        // Branch order matters: the product already playing is taken as it is,
                        // before any check of its file or key.
                        if (obj.currentProduct != null && sp.getProductId() == obj.currentProduct.getProductId()) {
                            list.add(obj.currentProduct);
                            obj.downloadGate.release();
                        } else if (obj.currentProduct != null && obj.currentProduct.getFormatId() != sp.getFormatId()) {
                            obj.downloadGate.release();
                        } else if (product == null || "".equals(product.getKey()) || product.getPath() != null && !new File(product.getPath()).exists()) {
                            // A missing file is downloaded when allowed. A present file with an
                            // empty key is activated instead. A part played online before has no
                            // path: it is streamed again.
                            if (product == null || product.getPath() != null && !new File(product.getPath()).exists()) {
                                // A part that cannot be downloaded is left out and releases its
                                // permit at once, so the gate still counts it.
                                if (sp.isAvailableDownload()) {
                                    try {
                                        // The task gets the shared list, so products it adds land
                                        // in the same queue as those added directly.
                                        ProductActivationTask t = new ProductActivationTask(obj, new URL(sp.getDownloadLink()), sp, list);
                                        t.execute();
                                    } catch (MalformedURLException e) {
                                        obj.downloadGate.release();
                                        e.printStackTrace();
                                    }
                                } else
                                    obj.downloadGate.release();
                            } else {
                                // The activation callback gets the same list and product, so the
                                // part joins the queue after activation.
                                product.activate(obj, null, new ProductAddConsumer(obj, list, product), true);
                            }
                        } else {
                            // A stored product with a key and an existing file, or one with no
                            // path (streamed), joins the queue at once.
                            list.add(product);
                            obj.downloadGate.release();
                        }
                        i++;
                    }
                    // The list fills from several places, so this thread gets the list together
                    // with shopProducts.
                    new Thread(new ArgumentTask(obj, 1, list, shopProducts)).start();
                }
            } else {
                // Clearing both arrays makes appendSources skip its work and window lookups fall
                // back to currentProduct.
                obj.products = null;
                obj.items = null;
            }
        }
    }

    /**
     * Called from the player listener with the computed state; every step inside runs only on a
     * real change.
     */
    public static void setPlayingState(MediaPlayerService obj, boolean playing) {
        NoisyAudioReceiver becomingNoisyReceiver = obj.becomingNoisyReceiver;
        // The Boolean field unboxes for this comparison; it starts false, so the first ready state
        // counts as a change.
        if (obj.isPlaying != playing) {
            obj.isPlaying = playing;
            if (playing) {
                if (obj.progressTimer != null)
                    obj.progressTimer.resume();
                try {
                    // Registering or unregistering a receiver in the wrong state throws; these
                    // calls swallow that, so a double toggle does not stop playback.
                    obj.registerReceiver(becomingNoisyReceiver, obj.noisyFilter);
                } catch (Exception ignored) {

                }
            } else {
                if (obj.progressTimer != null)
                    obj.progressTimer.pause();
                try {
                    obj.unregisterReceiver(becomingNoisyReceiver);
                } catch (Exception ignored) {

                }
                // Each pause or end saves the position, so a later start resumes there.
                obj.savePosition();
            }

        }
    }

    /**
     * Must run after startPlayer (playlistSource set) and after products is filled; only then do
     * the sizes differ.
     */
    public final void appendSources() {
        // Example: playlist [C] with products [A,B,C,D] differs in size, so sources are added;
        // once sizes match, a repeat call does nothing.
        if (currentProduct != null && products != null && playlistSource != null && playlistSource.getSize() != products.length) {
            boolean inserting = false;
            // Sources before the current product go in just before the last playlist entry, and
            // those after it are appended. Trace: [C] becomes [A,C], then [A,B,C], then C is
            // skipped, then D gives [A,B,C,D], so window i matches products[i].
            for (int i = 0; i < products.length; i++)
                if (currentProduct.getProductId() == products[i].getProductId()) {
                    inserting = true;
                    // The current product's source is startPlayer's: its transfer gave currentItem.
                    items[i] = currentItem;
                } else {
                    final int finalI = i;
                    final DataSource.Factory factory =
                            products[i].isAva() ?
                                    new FaraketabDataSourceFactory(products[i], new TransferListener() {
                                        @Override
                                        public void onTransferInitializing(@NotNull DataSource source, @NotNull DataSpec dataSpec, boolean isNetwork) {
                                        }

                                        @Override
                                        public void onTransferStart(@NotNull DataSource source, @NotNull DataSpec dataSpec, boolean isNetwork) {
                                            // The bounds check covers items cleared by
                                            // releasePlayer or replaced by a new queue while this
                                            // transfer starts.
                                            if (items != null && finalI < items.length)
                                                items[finalI] = ((FaraketabDataSource) source).taldeDor;
                                        }

                                        @Override
                                        public void onBytesTransferred(@NotNull DataSource source, @NotNull DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                                        }

                                        @Override
                                        public void onTransferEnd(@NotNull DataSource source, @NotNull DataSpec dataSpec, boolean isNetwork) {
                                        }
                                    }) :
                                    new DefaultDataSourceFactory(MediaPlayerService.this, Util.getUserAgent(MediaPlayerService.this, getString(R.string.public_app_name)));
                    // A stored file plays from its path; a product without a path streams from its
                    // download link.
                    MediaSource source = buildMediaSource(
                            products[i].getPath() != null ?
                                    Uri.fromFile(new File(products[i].getPath())) :
                                    Uri.parse(products[i].getDownloadLink()), factory);
                    // If the current product is not in products, inserting stays false, so every
                    // source goes before the current one and it stays last.
                    if (inserting)
                        playlistSource.addMediaSource(source);
                    else
                        playlistSource.addMediaSource(playlistSource.getSize() - 1, source);
                }
            // Posted half a second later on the main handler, after all new sources are queued.
            mainHandler.postDelayed(new MediaPlayerAction(this, 0), 500);
        }
    }

    /**
     * Needs both currentProduct and player; releasePlayer therefore calls it before clearing them.
     */
    public final void savePosition() {
        if (currentProduct != null && player != null) {
            // A position within the last second counts as finished and saves 0. Example: duration
            // 600000 ms at 599500 ms saves 0, while 598000 ms saves 598000.
            long pos = player.getCurrentPosition() < player.getDuration() - 1000 ?
                    player.getCurrentPosition() : 0;
            LocalProduct.setRecentStatusPage(currentProduct, 0, 0, pos);
        }
    }

    /**
     * Passing a cover uses it as is; passing null looks it up and so needs currentProduct and
     * player to be set.
     */
    public final void updateMetadata(BitmapDrawable coverImage) {
        if (currentContent != null) {
            ContentType type = ContentType.Unknown;
            ContentType[] types = ContentType.values();
            // The type comes from the ordinal index, with Unknown for an id past the last
            // constant.
            if (types.length > currentContent.getContentTypeId())
                type = types[currentContent.getContentTypeId()];
            mediaTitle = currentContent.getName();
            if (currentContent.getPeople().size() >= 1) {
                // The first person whose role bit fits the type sets the artist and stops the
                // loop; if none fits, the last person seen stays. Example: [X(role 1), Y(role 2)]
                // for a Book gives Y.
                for (Person p : currentContent.getPeople()) {
                    if ((p.role & 2) == 2 && type == ContentType.Book ||
                            (p.role & 0x800000) == 0x800000 && type == ContentType.Music ||
                            (p.role & 0x100000) == 0x100000 && type == ContentType.Movie) {
                        mediaArtist = p.name;
                        break;
                    } else
                        mediaArtist = p.name;
                }
            }
        }
        // A stored cover for the content wins, then a picture embedded in the track metadata, then
        // the default audio cover.
        if (coverImage != null)
            coverArt = coverImage;
        else {
            Bitmap bm = Content.getImageCover(currentProduct.getContentId(), true, true);
            if (bm == null) {
                TrackSelectionArray ta = player.getCurrentTrackSelections();
                Metadata data = null;
                // Scans the renderers' selections in order and stops at a selected video renderer,
                // so the metadata search stops there; the first format carrying metadata ends the
                // search.
                for (int i = 0; i < ta.length; i++) {
                    TrackSelection t = ta.get(i);
                    if (player.getRendererType(i) == C.TRACK_TYPE_VIDEO && t != null)
                        break;
                    else if (t != null)
                        for (int j = 0; j < t.length(); j++) {
                            data = t.getFormat(j).metadata;
                            if (data != null)
                                break;
                        }
                    if (data != null)
                        break;
                }
                if (data != null) {
                    // Reset so that metadata without a picture frame falls through to the default
                    // cover below.
                    coverArt = null;
                    for (int i = 0; i < data.length(); i++) {
                        Metadata.Entry entry = data.get(i);
                        // A title frame before the picture frame sets the title.
                        if (entry instanceof TextInformationFrame && "TIT2".equals(((TextInformationFrame) entry).id))
                            mediaTitle = ((TextInformationFrame) entry).value;
                        if (!(entry instanceof ApicFrame))
                            continue;
                        byte[] bitmapData = ((ApicFrame) entry).pictureData;
                        bm = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                        coverArt = new BitmapDrawable(getResources(), bm);
                        break;
                    }
                }
            } else
                coverArt = new BitmapDrawable(getResources(), bm);
            // Only a still-null cover is replaced by the bundled drawable.
            if (coverArt == null)
                coverArt = ResourcesCompat.getDrawable(getResources(),
                        R.drawable.audio_cover, null);
        }
        // Every consumer of title, artist and cover is refreshed: the session metadata and queue,
        // the notification and the widget.
        if (mediaSessionConnector != null) {
            mediaSessionConnector.invalidateMediaSessionMetadata();
            mediaSessionConnector.invalidateMediaSessionQueue();
        }
        if (playerNotification != null)
            playerNotification.invalidate();
        if (widgetController != null)
            widgetController.setArtwork(coverArt);
    }

    /**
     * Builds a fresh player and notification; onStartCommand calls it only after releasePlayer, or
     * before any player existed, so two players never share these fields.
     */
    public final void startPlayer() {
        if (currentProduct == null)
            return;
        // A preview (skim key) plays for the minutes and pages the server granted: the timer runs
        // while playing (setPlayingState) and stops the playback when the time is over.
        if (currentProduct.isSkimMode()) {
            nextIndex = currentProduct.getSkimMinutes();
            windowIndex = currentProduct.getSkimPageCount() + 1;
            // The timer length is in milliseconds. Example: 3 granted minutes give 3 * 60 * 1000 =
            // 180000 ms.
            progressTimer = new SkimTimer(this, nextIndex * 60 * 1000L, 0);
        }
        player = new SimpleExoPlayer.Builder(MediaPlayerService.this).build();
        final DataSource.Factory dataSourceFactory =
                currentProduct.isAva() ?
                        new FaraketabDataSourceFactory(currentProduct, new TransferListener() {
                            @Override
                            public void onTransferInitializing(@NotNull DataSource source, @NotNull DataSpec dataSpec, boolean isNetwork) {
                            }

                            @Override
                            public void onTransferStart(@NotNull DataSource source, @NotNull DataSpec dataSpec, boolean isNetwork) {
                                // Set when the current source starts its transfer; appendSources
                                // later copies it into items at the current product's index.
                                currentItem = ((FaraketabDataSource) source).taldeDor;
                            }

                            @Override
                            public void onBytesTransferred(@NotNull DataSource source, @NotNull DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
                            }

                            @Override
                            public void onTransferEnd(@NotNull DataSource source, @NotNull DataSpec dataSpec, boolean isNetwork) {
                            }
                        }) :
                        new DefaultDataSourceFactory(MediaPlayerService.this, Util.getUserAgent(MediaPlayerService.this, getString(R.string.public_app_name)));
        MediaSource source = buildMediaSource(currentProduct.getUri(), dataSourceFactory);
        // The playlist starts with only this source, which is why appendSources places the others
        // around it.
        playlistSource = new ConcatenatingMediaSource(source);
        player.setMediaSource(playlistSource);
        player.prepare();
        // Seeks within the single window at the start position; playback begins as soon as the
        // player is ready.
        player.seekTo(startPosition);

        player.setPlayWhenReady(true);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .build();
        // Passing true lets ExoPlayer request and give up audio focus for this media playback.
        player.setAudioAttributes(audioAttributes, true);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                // Only ready with play requested counts as playing; buffering, idle and a paused
                // player all report not playing, which also pauses the preview timer.
                if (playWhenReady == true) {
                    if (state == Player.STATE_READY)
                        setPlayingState(MediaPlayerService.this, true);
                    else if (state == Player.STATE_ENDED) {
                        setPlayingState(MediaPlayerService.this, false);
                        // At the end of a window the next playlist entry starts; after the last,
                        // playback stops and rewinds to the start.
                        if (player.hasNext())
                            player.next();
                        else {
                            player.setPlayWhenReady(false);
                            player.seekTo(0);
                        }
                    } else
                        setPlayingState(MediaPlayerService.this, false);
                } else
                    setPlayingState(MediaPlayerService.this, false);
            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                // Saves only when the new window has no product entry, or its entry is still the
                // current product.
                int index = player.getCurrentWindowIndex();
                if (products == null || index >= products.length || products[index] == currentProduct)
                    savePosition();
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                MediaPlayerService.this.videoSize = new Point(videoSize.width, videoSize.height);
                if (videoSizeListener != null)
                    videoSizeListener.accept(MediaPlayerService.this.videoSize);
            }

            @Override
            public void onTracksChanged(@NotNull Tracks tracks) {
                // Keeps currentProduct and currentItem on the window now playing, so later saves,
                // intents and notification texts use the right product.
                if (products != null && player.getCurrentWindowIndex() < products.length)
                    currentProduct = products[player.getCurrentWindowIndex()];
                if (items != null && player.getCurrentWindowIndex() < items.length)
                    currentItem = items[player.getCurrentWindowIndex()];
                mainHandler.removeCallbacks(trackUpdater);
                mainHandler.postDelayed(trackUpdater, 500);
            }
        });

        try {
            mediaSession = new MediaSessionCompat(this, getPackageName());
            mediaSessionConnector = new MediaSessionConnector(mediaSession);
            mediaSessionConnector.setPlayer(player);
            // The queue shown by the session describes each window from products, falling back to
            // currentProduct when there is no entry for that index.
            mediaSessionConnector.setQueueNavigator(new TimelineQueueNavigator(mediaSession) {
                @NotNull
                @Override
                public MediaDescriptionCompat getMediaDescription(@NotNull Player player, int windowIndex) {
                    LocalProduct product = products != null && windowIndex < products.length &&
                            products[windowIndex] != null ? products[windowIndex] : currentProduct;
                    return new MediaDescriptionCompat.Builder()
                            .setMediaId(String.valueOf(product.getProductId()))
                            .setTitle(product.getName())
                            .setSubtitle(product.getCreateDate())
                            .setDescription("description")
                            .build();
                }
            });
        } catch (Exception e) {
            // On failure mediaSession can stay null, and the notification below then gets no
            // session token.
            Log.e("MediaPlayerService", "mediaSessionCompat can't start");
        }
        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O; earlier versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.public_app_name);
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(name);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(getString(R.string.loading_for_notification_player) + " " + currentProduct.getName());
        Notification notification = builder.build();
        // This "loading" notification is cancelled in onNotificationPosted once the player
        // notification appears.
        notificationManager.notify(14368, notification);

        playerNotification =
                new PlayerNotificationManager.Builder(this, 1368, "player", new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public CharSequence getCurrentSubText(Player player) {
                        return null;
                    }

                    @Override
                    public String getCurrentContentText(Player player) {
                        // Text falls back in turn: artist from metadata, the product's author, the
                        // item's author list joined with the separator shown, then the product's
                        // creator.
                        if (!StringUtils.isEmpty(mediaArtist))
                            return mediaArtist;
                        else
                            if (currentProduct != null && !StringUtils.isEmpty(currentProduct.getAuthor()))
                                return currentProduct.getAuthor();
                            else
                                if (currentItem != null && currentItem.metadata != null
                                        && ((ArrayList) currentItem.metadata.authors).size() > 0)
                                    return TextUtils.join("، ", (ArrayList) currentItem.metadata.authors);
                                else
                                    return currentProduct != null ? currentProduct.getCreator() : "";
                    }

                    @Nullable
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        // A null intent, when no product is current, leaves the notification
                        // without a tap action.
                        Intent startActivityIntent = createContentIntent();
                        if (startActivityIntent == null)
                            return null;
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(MediaPlayerService.this);
                        // Adds the activity's parent stack, so Back from the opened player goes to
                        // its parent instead of leaving the app.
                        stackBuilder.addNextIntentWithParentStack(startActivityIntent);
                        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | DEFAULT_FLAGS);
                    }

                    @Nullable
                    @Override
                    public Bitmap getCurrentLargeIcon(Player player,
                                                      PlayerNotificationManager.BitmapCallback callback) {
                        if (coverArt != null) {
                            Bitmap bm;
                            // A bitmap drawable is handed over as is; any other drawable is drawn
                            // onto a new bitmap.
                            if (coverArt instanceof BitmapDrawable && ((BitmapDrawable) coverArt).getBitmap() != null)
                                return ((BitmapDrawable) coverArt).getBitmap();
                            else {
                                // Drawables without an intrinsic size report -1, so a 1x1 bitmap
                                // is used then.
                                if (coverArt.getIntrinsicWidth() > 0 && coverArt.getIntrinsicHeight() > 0)
                                    bm = Bitmap.createBitmap(coverArt.getIntrinsicWidth(), coverArt.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                else
                                    bm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bm);
                                coverArt.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                coverArt.draw(canvas);
                                return bm;
                            }
                        } else
                            return null;
                    }

                    @Override
                    public String getCurrentContentTitle(Player player) {
                        if (!StringUtils.isEmpty(mediaTitle))
                            return mediaTitle;
                        else
                            return currentProduct != null ? currentProduct.getName() : "";
                    }


                }
                ).setNotificationListener(new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                        // Dismissing the player notification ends playback and, when a player
                        // existed, the service too.
                        stopPlayback();
                    }

                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                        // Posting the media notification makes the service foreground with it, and
                        // the loading notification is no longer needed.
                        startForeground(notificationId, notification);
                        notificationManager.cancel(14368);
                    }
                })
                        .setChannelNameResourceId(R.string.media_lbl)
                .build();
        // The token links the notification controls to the media session when the session was
        // created.
        if (mediaSession != null && mediaSession.getSessionToken() != null)
            playerNotification.setMediaSessionToken(mediaSession.getSessionToken());
        playerNotification.setSmallIcon(R.drawable.ic_notification);
        playerNotification.setUseStopAction(true);
        playerNotification.setPlayer(player);
    }

    /**
     * Reads currentProduct, so it must be set before any source is built.
     */
    public final MediaSource buildMediaSource(Uri uri, DataSource.Factory factory) {
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The extractor flag is set only for a positive content id while the network is connected.
        if (currentProduct.getContentId() > 0 && AppUtils.isNetworkConnected())
            extractorsFactory.setMp3ExtractorFlags(8);
        return new DefaultMediaSourceFactory(factory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    @Nullable
    public final Intent createContentIntent() {
        // No product means no activity to open, so callers get null.
        if (currentProduct == null)
            return null;
        Class<?> cls = null;
        // Without a loaded item the generic player activity opens; otherwise the product picks the
        // activity for the item's type.
        if (currentItem == null)
            cls = MediaPlayerActivity.class;
        else
            cls = currentProduct.getPlayer(currentItem.type);
        Intent startActivityIntent = new Intent(this, cls);
        startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityIntent.putExtra("productId", currentProduct.getProductId());
        return startActivityIntent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Acts as a play/pause toggle: play is requested when not playing and dropped when playing;
     * the player must exist.
     */
    public final void applyPlayWhenReady() {
        player.setPlayWhenReady(!isPlaying);
    }

    /**
     * Returns false when there was no player, which stopPlayback uses to decide whether to stop
     * the service.
     */
    public final boolean releasePlayer() {
        if (player == null)
            return false;
        // Runs first, because saving needs the player and currentProduct that the lines below
        // clear.
        savePosition();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        mediaTitle = null;
        mediaArtist = null;
        coverArt = null;
        products = null;
        items = null;
        currentProduct = null;
        currentItem = null;

        // Session and notification are detached from the player before it is released.
        if (mediaSessionConnector != null) {
            mediaSessionConnector.setPlayer(null);
            mediaSessionConnector = null;
        }
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
        if (playerNotification != null) {
            playerNotification.setPlayer(null);
            playerNotification = null;
        }
        if (player != null)
            player.release();
        player = null;
        return true;
    }

    @Override
    public void onDestroy() {
        // Removes the timer's pending message 1 and marks it paused before dropping it, so no
        // pending tick of it stays queued.
        if (progressTimer != null) {
            progressTimer.handler.removeMessages(1);
            progressTimer.isPaused = true;
            progressTimer = null;
        }
        releasePlayer();
        super.onDestroy();
    }

    public final void stopPlayback() {
        // The widget is reset before the player goes, and the reference is dropped so no later
        // update reaches it.
        if (widgetController != null) {
            widgetController.reset();
            widgetController = null;
        }
        // stopSelf runs only when a player was actually released.
        if (releasePlayer()) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long productId = -1;
        // A null intent or missing extras leave the current state untouched; START_STICKY asks the
        // system to recreate the service after it is killed.
        if (intent == null)
            return START_STICKY;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing "productId" extra reads as 1.
            productId = extras.getLong("productId", 1);
            startPosition = extras.getLong("audioTime", 0);
        } else
            return START_STICKY;
        LocalProduct product = dataStore.getProduct(productId, false);
        // The same product object as the current one only resumes playback if it was paused.
        if (currentProduct != null && currentProduct == product) {
            if (player != null && !player.getPlayWhenReady())
                player.setPlayWhenReady(true);
            return START_STICKY;
        } else if (currentProduct == null || product == null ||
                ((product.getContentId() > 0 || currentProduct.getContentId() > 0) &&
                        product.getContentId() != currentProduct.getContentId())) {
            // Reached when nothing is loaded, the product is unknown, or the content ids differ
            // while either is positive. Example: current content 7 and new content 9 release the
            // player; two products with content ids of 0 or below never take this branch.
            releasePlayer();
            currentProduct = product;
        } else if (product.getProductId() == currentProduct.getProductId() &&
                currentProduct.isOnline() != product.isOnline()) {
            // When the product switches between online and local, the position is kept in
            // startPosition and saved, so the rebuilt player resumes there.
            if (isPlaying && player != null) {
                long pos = player.getCurrentPosition() < player.getDuration() - 1000 ?
                        player.getCurrentPosition() : 0;
                startPosition = pos;
                LocalProduct.setRecentStatusPage(product, 0, 0, pos);
            }
            releasePlayer();
            currentProduct = product;
        } else if (player != null && products != null && productId != currentProduct.getProductId()) {
//          loop through playlist element for calling by position:
            boolean applied = false;
            // A product already in the loaded playlist is reached by seeking to its window, with
            // no rebuild.
            for (int j = 0; j < products.length; j++)
                if (products[j].getProductId() == productId) {
                    savePosition();
                    currentProduct = products[j];
                    player.seekTo(j, startPosition);
                    player.setPlayWhenReady(true);
                    applied = true;
                    break;
                }
            if (!applied) {
//              change playlist element:
                releasePlayer();
                // Not found in the playlist: the player was released just above, so the block
                // below rebuilds it for this product.
                currentProduct = product;

            }
        }
        // Every branch that released the player, or never had one, rebuilds it here for the new
        // currentProduct. A start from a shop content's page carries that content ("content", its
        // JSON): the track updater then queues its parts (prepareQueue); other starts carry none.
        if (player == null && currentProduct != null) {
            String content = extras.getString("content");
            try {
                // Content that fails to parse is treated like an absent one, so no queue is built
                // for this start.
                currentContent = content != null ? ShopContent.parse(new JSONObject(content)) : null;
            } catch (JSONException e) {
                currentContent = null;
            }
            startPlayer();
        }
        return START_STICKY;
    }
}
