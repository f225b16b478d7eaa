/*
 * Full-screen player for one local product, driving a MediaPlayerService that it starts and binds
 * in startPlaybackService. Player state and track changes reach playerListener, which calls
 * refreshPlayerUi to rebuild the title, duration, seek bar, buttons and chapter book view from the
 * service's current product and item. Taps go through onClick, which needs the bound service. The
 * title bar, action bar, navigation bar and the volume and brightness panels hide again through
 * delayed runnables that each show or change reposts. Floating-window state lives in static
 * fields, so the static stopFloatingPlayer, also called from the floating listener, can save its
 * position and stop the window.
 */
package com.taldedor.player.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.callbacks.FloatingConfig;
import app.data.db.LocalProductDao;
import app.data.db.UserDataStore;
import app.dialog.MessageDialog;
import app.reader.cache.ChapterLoader;
import app.reader.BookContent;
import app.reader.ContentType2;

import com.taldedor.book.TaldeDorView;
import com.taldedor.player.AppSettings;
import com.taldedor.player.DialogDismissListener;
import com.taldedor.player.MediaPlayerService;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.PlayerViewCallback;
import com.taldedor.player.data_access.structure.Bookmark;
import com.taldedor.player.data_access.structure.FloatingLocation;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.utils.ui.VerticalSeekBar;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import io.hamed.floatinglayout.FloatingResult;
import io.hamed.floatinglayout.service.FloatingService;

import ir.ac.samt.bookreader.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Besides handling the screen, it acts as the PlayerViewCallback; the overridden setters below
 * only update views, and refreshPlayerUi reuses setArtwork and setControlsEnabled.
 */
public class MediaPlayerActivity extends AvaaActivity implements PlayerViewCallback {

    ////////////////////
    //   Properties   //
    ////////////////////
    public long productId;

    /**
     * Its visibility is set only by setSkimVisibility, which also shows the skim notice whenever
     * it becomes visible.
     */
    public RelativeLayout skimLayout;
    /**
     * Written only by setDuration.
     */
    public TextView skimTimeText;

    /**
     * Visible only for products without chapter text (hasFaraketabAudio false); otherwise
     * refreshPlayerUi shows bookView's parent instead.
     */
    public PlayerView playerView;
    public TaldeDorView bookView;
    /**
     * Null until the service is bound and again after releasePlayer; updateBookmarkState and
     * handleNewIntent return early while it is null.
     */
    public SimpleExoPlayer player;
    public ImageView pageLoadingImage;

    /**
     * Bookmark cache for findBookmark: with a currentContent it is replaced by that content's list
     * on every lookup, without one it is loaded from UserDataStore only while null. Setting it to
     * null forces the next lookup to reload.
     */
    public ArrayList<Bookmark> bookmarks;

    public LinearLayout titleBar;
    public LinearLayout actionBar;
    public ImageView bookmarkButton;
    public TextView pageIndexerText;
    public TextView productTitleText;

    /**
     * Shared by every panel; each show or hide starts one of these before changing visibility.
     */
    public Animation fadeOutAnimation, fadeInAnimation;

    public AppSettings settings;
    public AudioManager audioManager;

    /**
     * Highest STREAM_MUSIC index, used as the volume seek bar's max and as the upper clamp in
     * setVolume.
     */
    public int maxVolume;
    public LinearLayout volumeLayout;
    public VerticalSeekBar volumeSeekBar;
    public TextView volumeText;
    public ImageView volumeButton, volumeControlButton;

    public LinearLayout brightnessLayout;
    public VerticalSeekBar brightnessSeekBar;
    public TextView brightnessText;
    public ImageView brightnessButton, brightnessControlButton;

    public int chapterIndex;
    public BookContent currentContent;
    public ChapterLoader chapterLoader;
    public MediaPlayerService playerService;
    /**
     * Static, so it outlives this activity: one slot per page of currentContent, kept together
     * with savedProductId so reopening the same product restores playback instead of loading page
     * 0 again.
     */
    public static long[] chapterStartTimes;
    /**
     * Set by restorePlayback to the product last restored; refreshPlayerUi compares it with
     * productId.
     */
    public static long savedProductId = 0;

    //////////////////////
    // Controls Binding //
    //////////////////////
    public LinearLayout navigationBar;
    public SeekBar audioSeekBar;
    public ImageView fullScreenButton, floatingButton, playPauseButton, backwardButton,
            forwardButton, fastBackwardButton, fastForwardButton;
    public TextView speedText;
    public int pendingCount, pendingState;
    public boolean isPlaying = false;
    /**
     * hasVideo decides whether keep-screen-on is requested while playing and whether the
     * full-screen and floating buttons appear.
     */
    public boolean pendingResume = false, hasVideo;
    /**
     * Player duration; while negative (unknown), the seek bar is disabled and showControls and
     * hideControls leave the navigation bar alone.
     */
    public long durationMs;
    public String durationText;
    /**
     * Toggled by the full-screen button; savedOrientation keeps the requested orientation from
     * before entering, so that leaving restores it.
     */
    public boolean fullScreen = false;
    public int savedOrientation;
    /**
     * Last non-zero values for the mute and brightness toggles in onClick; each stays 0 until its
     * toggle first switches off.
     */
    public int savedVolume = 0, savedBrightness = 0;

    // Controls visibility
    public boolean controlsVisible = false;
    /**
     * Static position of the floating window; stopFloatingPlayer saves its x and y as the portrait
     * or landscape location and then clears it.
     */
    public static WindowManager.LayoutParams floatingLayoutParams;
    /**
     * Set by startFloatingPlayer and nulled by stopFloatingPlayer; onDestroy treats a non-null
     * value as a reason to keep the service running.
     */
    public static FloatingConfig floatingConfig;
    /**
     * Posted on titleBar with a 10 s delay by showControls and onClick; each post first removes
     * the pending one, so the delay restarts instead of stacking.
     */
    public final MediaPlayerUiRunnable hideControlsTask = new MediaPlayerUiRunnable(this,2);
    /**
     * Reposted on volumeLayout 3 s after every setVolume call and cancelled by hideVolumeControl.
     */
    public final MediaPlayerUiRunnable hideVolumeTask = new MediaPlayerUiRunnable(this,4);
    /**
     * Reposted on brightnessLayout 3 s after every setBrightness call and cancelled by
     * hideBrightnessControl.
     */
    public final MediaPlayerUiRunnable hideBrightnessTask = new MediaPlayerUiRunnable(this,3);
    /**
     * Static like the other floating fields; stopFloatingPlayer removes it from floatingRoot and
     * drops it.
     */
    public static androidx.activity.PostedTask hideFloatingTask;
    /**
     * Posted on navigationBar by updatePlayPauseState only while playing; it is removed on each
     * play-state change and when refreshPlayerUi loads new chapter content.
     */
    public final androidx.activity.DelayedTask hideNavigationTask = new androidx.activity.DelayedTask(this,6);
    public static RelativeLayout floatingRoot;

    public String lastText;
    /**
     * -1 means no page has been indicated for the current content; it is reset each time new
     * chapter content is loaded.
     */
    public int lastIndicatedPage = -1;
    public long lastSeekTime;

    /**
     * Request code matched in onActivityResult; a result for it starts the floating player if
     * overlay permission has now been granted.
     */
    public final int floatingRequestCode = 25;
    public int playbackMode = 1;
    public float brightnessStart = 0.0f;
    public float speedStart = 0.0f;

    ////////////////////
    //     Assist     //
    ////////////////////
	public static boolean needsOverlayPermission() {
		// Settings.canDrawOverlays exists only from API 23; before that the overlay permission is
		// granted at install, so false is returned without asking.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(PlayerApp.context);
	}

    //////////////////////
    // Service Binding  //
    //////////////////////
    public final androidx.appcompat.view.menu.ApiStateListener progressTicker = new androidx.appcompat.view.menu.ApiStateListener(this,13);

    /**
     * One instance serves both bindService in startPlaybackService and unbindService in
     * releasePlayer, so the unbind matches the bind.
     */
    public final PlayerServiceConnection serviceConnection = new PlayerServiceConnection(this,0);


    //////////////////////
    // Player Listener  //
    //////////////////////
    public final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The pause icon shows only when playback is both requested and ready; while buffering
            // or after it has ended, the play icon shows.
            updatePlayPauseState( playWhenReady && (playbackState == Player.STATE_READY) );
            // While playback is requested, ready triggers a full UI refresh, and buffering with
            // the position still inside the duration starts progressTicker; ended does neither.
            if (playWhenReady) {
                if (playbackState == Player.STATE_READY)
                    refreshPlayerUi();
                else if (playbackState != Player.STATE_ENDED &&
                         player != null &&
                         player.getCurrentPosition() <= player.getDuration())
                    progressTicker.start();
            }
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // A track change means a different item may be playing, so the title, duration,
            // buttons and content are all rebuilt.
            refreshPlayerUi();
        }
    };


    //////////////////////
    // Activity Handler //
    //////////////////////
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes any floating window first, saving its position, before this screen takes over the
        // player.
        stopFloatingPlayer();
        // Starts full screen; showControls clears this flag again so the status bar appears along
        // with the overlays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_mediaplayer);

        settings = AppSettings.getInstance();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read before the volume seek bar is bound, because that bar uses it as its max.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.invisible_view);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.visible_view);

        findViewById(R.id.mainLayout).setOnTouchListener(new PlayerTouchListener(this,0));
        playerView = findViewById(R.id.player_view);
        bookView = findViewById(R.id.avabook_view);
        bookView.setOnClickListener(this);
        pageLoadingImage = findViewById(R.id.imgPageLoading);

        // Action Bar
        titleBar = findViewById(R.id.lytTitleBar);
        titleBar.setVisibility(View.GONE);
        actionBar = findViewById(R.id.lytActionBar);
        actionBar.setVisibility(View.GONE);
        bookmarkButton = findViewById(R.id.imgBookmark);
        bookmarkButton.setVisibility(View.GONE);
        pageIndexerText = findViewById(R.id.txtPageIndexer);
        productTitleText = findViewById(R.id.txtProductTitle);
        // The selected state is what lets a marquee-ellipsized TextView scroll a long title.
        productTitleText.setSelected(true);
        PersianUtils.applyFontRecursive(pageIndexerText, "IRANSansMobile.ttf");
        PersianUtils.applyFontRecursive(productTitleText, "IRANSansMobile.ttf");

        // Navigation Bar
        navigationBar = findViewById(R.id.lytNavigationBar);
        // Hidden without a fade, so showControls can fade it in.
        setNavigationVisible(View.GONE, false);
        audioSeekBar = findViewById(R.id.audioNavigation);
        audioSeekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this,0));
        fullScreenButton = findViewById(R.id.btnFullScreen);
        floatingButton = findViewById(R.id.btnFloating);
        playPauseButton = findViewById(R.id.btnPlayPause);
        backwardButton = findViewById(R.id.btnBackward);
        forwardButton = findViewById(R.id.btnForward);
        fastBackwardButton = findViewById(R.id.btnFastBackward);
        fastForwardButton = findViewById(R.id.btnFastForward);
        speedText = findViewById(R.id.txtSpeed);
        PersianUtils.applyFontRecursive(speedText, "IRANYekanMobileMedium.ttf");

        // Volume & Brightness
        volumeButton = findViewById(R.id.btnVolume);
        volumeControlButton = findViewById(R.id.btnVolumeControl);
        volumeLayout = findViewById(R.id.lytVolumeControl);
        volumeLayout.setVisibility(View.GONE);
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        // A range of 0..maxVolume maps one seek bar step to one stream volume step.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this,1));
        volumeText = findViewById(R.id.txtVolume);
        PersianUtils.applyFontRecursive(volumeText, "IRANSansMobile.ttf");

        brightnessButton = findViewById(R.id.btnBrightness);
        brightnessControlButton = findViewById(R.id.btnBrightnessControl);
        brightnessLayout = findViewById(R.id.lytBrightnessControl);
        brightnessLayout.setVisibility(View.GONE);
        brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
        // Brightness is handled as a percentage, 0..100.
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this,2));
        brightnessText = findViewById(R.id.txtBrightness);
        PersianUtils.applyFontRecursive(brightnessText, "IRANSansMobile.ttf");

        skimLayout = findViewById(R.id.skimLayout);
        skimTimeText = findViewById(R.id.skimChronometerTextView);

        // Circumstances
        if (controlsVisible)
            hideControls();
        else
            showControls(true);

        brightnessSeekBar.postDelayed(new MediaPlayerUiRunnable(this,1), 1000);

        // Runs last, after every view is bound and the initial controls are shown.
        startPlaybackService();
    }

    /**
     * A different productId (default 1 when missing) replaces the intent and restarts the service
     * path. productId is set first because startPlaybackService reads it from the extras only
     * while it is 0. For the same product only handleNewIntent runs, which may seek to audioTime.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (productId != intent.getLongExtra("productId", 1)) {
            productId = intent.getLongExtra("productId", 1);
            setIntent(intent);
            startPlaybackService();
        } else
            handleNewIntent(intent);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerView != null && playerView.getVisibility() == View.VISIBLE) {
            // Landscape fixes the height and portrait fixes the width, so the video is sized
            // against the screen's shorter side.
            playerView.setResizeMode(newConfig.orientation != Configuration.ORIENTATION_PORTRAIT
                    ? AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
                    : AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onClick(View view) {
        super.onClick(view);
        // Any tap restarts the 10 s auto-hide of the controls.
        titleBar.removeCallbacks(hideControlsTask);
        titleBar.postDelayed(hideControlsTask, 10000);

        // Until the service is bound, a tap only retries starting it and is otherwise ignored.
        if (playerService == null) {
            startPlaybackService();
            return;
        }

        if (view.getId() == R.id.mainLayout || view.getId() == R.id.avabook_view) {
            if (controlsVisible)
                hideControls();
            else
                showControls(true);
        } else if (view == bookmarkButton) {
            // Bookmarks are keyed by whole minutes of playback plus page. For example, 754,000 ms
            // gives 754 s and then minute 12.
            int audioPosition = player == null ? 0 : (int) (player.getContentPosition() / 1000 / 60);
            String message = String.format(Locale.US, "%s %d",
                    getString(R.string.player_lbl_minute), audioPosition);
            // Pure audio with no chapter content always uses page 0.
            long page = currentContent == null ? 0 : currentContent.pageToBookmark(0);
            int audioLength = player == null ? 0 : (int) (player.getDuration() / 1000 / 60);

            // Toggles the mark. With no bookmark at this minute and page, one is added. An
            // existing one whose action is ADD is deleted. Any other existing one is marked ADD
            // again with fresh text, page and position.
            Bookmark bookmark = findBookmark(audioPosition, page);
            if (bookmark == null) {
                bookmark = new Bookmark();
                bookmark.productId = playerService.currentProduct.getProductId();
                bookmark.userId = UserSession.getUserId();
                bookmark.page = page;
                bookmark.audioPosition = audioPosition;
                bookmark.audioLength = audioLength;
                bookmark.text = message;
                bookmark.action = "ADD";
                UserDataStore.saveBookmark(bookmark);
            }
            else if (bookmark.action.equals("ADD"))
                UserDataStore.deleteBookmark(bookmark);
            else {
                bookmark.action = "ADD";
                bookmark.text = message;
                bookmark.page = page;
                bookmark.audioPosition = audioPosition;
                bookmark.audioLength = audioLength;
                UserDataStore.updateBookmark(bookmark);
            }

            // Drops the cached bookmark list so the following lookup does not reuse the list from
            // before this change.
            if (currentContent != null)
                currentContent.productList = null;
            else
                bookmarks = null;
            updateBookmarkState();
        } else if (view.getId() == R.id.btnFloating) {
            // Without overlay permission a permission dialog is shown; otherwise the floating
            // window starts and this screen is left through onBackPressed.
            if (needsOverlayPermission())
                AppUtils.showPermissionDialog(this, getString(R.string.content_floating_window_permissionـname), new DismissListener(this,1));
            else {
                startFloatingPlayer(this, playerService);
                onBackPressed();
            }
        } else if (view == fullScreenButton) {
            // Entering remembers the current requested orientation and forces landscape; leaving
            // restores it.
            if (!fullScreen) {
                savedOrientation = getRequestedOrientation();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullScreen = true;
                fullScreenButton.setImageResource(R.drawable.selector_minimize);
            } else {
                setRequestedOrientation(savedOrientation);
                fullScreen = false;
                fullScreenButton.setImageResource(R.drawable.selector_full_screen);
            }
        } else if (view == productTitleText)
            playerService.currentProduct.viewDetail(this, 5, currentContent);
        else if (view.getId() == R.id.imgComment)
            playerService.currentProduct.viewDetail(this, 0, currentContent);
        else if (view.getId() == R.id.btnBookmarkList)
            playerService.currentProduct.viewDetail(this, 3, currentContent);
        else if (view.getId() == R.id.txtSpeed) {
            PlaybackParameters playBackParameter = player.getPlaybackParameters();
            // Each tap adds 0.2 to the current speed and wraps to 1.0 once past 2.0: 1.0, 1.2, ...
            // 2.0, then 2.2 exceeds 2.01 and gives 1.0.
            float speed = (playBackParameter == null ? 1.0f : playBackParameter.speed) + 0.2f;
            // Using 2.01 rather than 2.0 lets a float sum that lands slightly above 2.0 still
            // count as 2.0 and be kept.
            if (speed > 2.01)
                speed = 1.0f;

            PlaybackParameters param = new PlaybackParameters(speed);
            player.setPlaybackParameters(param);
            setSpeedText(speed);
        } else if (view.getId() == R.id.imgTOC)
            playerService.currentProduct.viewDetail(this, 4, currentContent);
        else if (view == volumeButton)
            if (volumeLayout.getVisibility() == View.VISIBLE)
                hideVolumeControl(true);
            else
            setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), true, true);
        else if (view == brightnessButton)
            if (brightnessLayout.getVisibility() == View.VISIBLE)
                hideBrightnessControl(true);
            else
                setBrightness(settings.getBrightness(), true, true);
        else if (view == fastBackwardButton)
            player.previous();
        else if (view == fastForwardButton)
            player.next();
        else if (view == forwardButton)
            playerService.player.seekTo(playerService.player.getCurrentPosition() + (30 * 1000));
        else if (view == backwardButton) {
            // Steps back 15 s without going below 0: 40,000 ms seeks to 25,000 and 9,000 ms seeks
            // to 0.
            long seekTargetMs = playerService.player.getCurrentPosition();
            seekTargetMs = (seekTargetMs < 15 * 1000) ? 0 : (seekTargetMs - (15 * 1000));
            playerService.player.seekTo(seekTargetMs);
        } else if (view == playPauseButton)
            playerService.applyPlayWhenReady();
        else if (view == productTitleText)
            playerService.currentProduct.viewDetail(this, 5, currentContent);
        else if (view.getId() == R.id.btnVolumeControl) {
            // Mute toggle: a non-zero volume is remembered and set to 0; at 0 the remembered value
            // is restored, which is 0 if nothing was remembered.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume > 0) {
                savedVolume = volume;
                setVolume(0, false, false);
            } else
                setVolume(savedVolume, false, false);
        } else if (view.getId() == R.id.btnBrightnessControl) {
            // A positive stored brightness means the app controls it, so the current system level
            // is remembered and control goes back to the system (-1). A stored 0 or -1 restores
            // savedBrightness instead.
            int brightness = settings.getBrightness();
            if (brightness > 0) {
                savedBrightness = getSystemBrightness();
                setBrightness(-1 , false, false);
            }
            else
                setBrightness(savedBrightness, false, false);
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Volume keys are consumed on both down and up so the system does not handle them as well.
        // Only the down event moves the volume by one step, and setVolume clamps the result.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, true, true);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, true, true);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public final void onPause() {
        // The position is saved only while playing.
        if (playerService != null && isPlaying)
            playerService.savePosition();

        super.onPause();
    }

    @Override
    public final void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Returning from the overlay permission screen, the floating player starts only if
        // permission was granted.
        if (requestCode == floatingRequestCode) {
            if (!needsOverlayPermission()) {
                startFloatingPlayer(this, playerService);
                onBackPressed();
            }
        }
        else if ((responseCode == RESULT_OK)) {
            // Reached only on RESULT_OK. A 4694 result carries an intent that handleNewIntent uses
            // to seek to audioTime; a 4695 result re-applies the stored brightness and redraws the
            // book view.
            if (requestCode == 4694)
                handleNewIntent(data);
            else if (requestCode == 4695) {
                setBrightness( settings.getBrightness(), false, false);
                bookView.invalidate();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Outside skim mode, only the binding is released (the started service keeps running) when
        // no service is bound, a floating window is open, or playback is active. The else branch
        // (skim mode, or paused with no floating window) always has a non-null playerService; it
        // gives up widget control and stops playback.
        LocalProduct currentProduct = playerService != null ? playerService.currentProduct : null;
        if ( (currentProduct == null || !currentProduct.isSkimMode()) &&
             (playerService == null || floatingConfig != null || isPlaying) )
            releasePlayer();
        else {
            if (playerService.widgetController == this)
                playerService.widgetController = null;
            playerService.stopPlayback();
        }

        super.onDestroy();
    }


    //////////////////////
    // Player Handler   //
    //////////////////////
    public final void handleNewIntent(Intent intent) {
        // Clears the bookmark cache and refreshes the mark before any seek.
        bookmarks = null;
        updateBookmarkState();

        // Without an audioTime extra or a player, there is nothing to seek.
        if (intent == null || !intent.hasExtra("audioTime") || player == null)
            return;

        player.seekTo(intent.getLongExtra("audioTime", 0));
        // Calls the same service method as the play/pause button, but only when not already
        // playing.
        if (!isPlaying)
            playerService.applyPlayWhenReady();
    }

    /**
     * A value of 0 or more takes over window brightness as a percentage clamped to 3%..100%: 0
     * gives 0.03, 50 gives 0.5, and 150 gives 1.0. Any negative value is stored as -1 and hands
     * brightness back to the system, with the seek bar showing the system level.
     */
    public final void setBrightness(int value, boolean visible, boolean animation) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if ( value >= 0 ) {
            settings.setBrightness(value);
            float brightness = Math.min(1.0f,Math.max(value/100f, 0.03f));
            layoutParams.screenBrightness = brightness;
            brightnessSeekBar.setProgress(value);
            brightnessText.setText(PersianUtils.toPersianNumber(value));
            brightnessControlButton.setImageResource(R.drawable.selector_lamp);
        } else {
            value = -1;
            settings.setBrightness(value);
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            brightnessSeekBar.setProgress(getSystemBrightness());
            brightnessText.setText(PersianUtils.toPersianNumber(getSystemBrightness()));
            brightnessControlButton.setImageResource(R.drawable.selector_lamp_no_control);
        }
        getWindow().setAttributes(layoutParams);
        // Restarts the 3 s auto-hide on every change.
        brightnessLayout.removeCallbacks(hideBrightnessTask);
        brightnessLayout.postDelayed(hideBrightnessTask, 3000);

        // Showing this panel hides the volume panel first, so at most one of the two is visible.
        if (visible && brightnessLayout.getVisibility() != View.VISIBLE) {
            hideVolumeControl(animation);
            if (animation)
                brightnessLayout.startAnimation(fadeInAnimation);
            brightnessLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the play state read by onPause, onDestroy and handleNewIntent, swaps the icon, and
     * reschedules hideNavigationTask.
     */
    public final void updatePlayPauseState(boolean isPlaying) {
        this.isPlaying = isPlaying;

        playPauseButton.setImageResource( isPlaying ? R.drawable.selector_pause : R.drawable.selector_play);

        navigationBar.removeCallbacks(hideNavigationTask);
        if ( isPlaying ) {
            // Once playback starts, the position updater (hideNavigationTask) runs after 500 ms
            // and then every 500 ms while playing.
            navigationBar.postDelayed(hideNavigationTask, 500);
            // setFlags with the FLAG_KEEP_SCREEN_ON mask sets the flag only for video while
            // playing and clears it otherwise, so audio lets the screen sleep.
            getWindow().setFlags( (hasVideo ? WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON : 0) ,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
            getWindow().setFlags( 0 , WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The animation starts before the visibility change, so a fade-out still plays on a view that
     * is about to be hidden.
     */
    public final void setNavigationVisible(int visibility, Boolean isFadeNeeded) {
        if (isFadeNeeded) {
            Animation anim = visibility == View.VISIBLE ? fadeInAnimation : fadeOutAnimation;
            navigationBar.startAnimation(anim);
        }

        navigationBar.setVisibility(visibility);
    }

    public final void setSpeedText(float speed) {
        // The 0.# pattern drops a zero fraction: 1.0 gives "1" and 1.2 gives "1.2".
        String str = new DecimalFormat("0.#").format(speed);
        // Values shorter than three characters get two spaces before the x, e.g. "1  x" against
        // "1.2x"; the digits are then localized.
        str += str.length() < 3 ? "  " : "";
        str += "x";
        speedText.setText(PersianUtils.toLocalDigits(str));
    }

    public final void setVolume(int newVolume, boolean visible, boolean animation) {
        // Clamped to 0..maxVolume; for example, with a max of 15 a volume-up at 15 stays 15 and a
        // volume-down at 0 stays 0.
        newVolume = Math.max(0, Math.min(maxVolume, newVolume));
        if (newVolume != volumeSeekBar.getProgress())
            volumeSeekBar.setProgress(newVolume);
        volumeText.setText(PersianUtils.toPersianNumber(newVolume));
        if (newVolume == 0)
            volumeControlButton.setImageResource(R.drawable.selector_mute);
        else
            volumeControlButton.setImageResource(R.drawable.selector_sound);

        // Flag 0 changes the stream without showing the system volume UI, so this panel is the
        // only indicator.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        volumeLayout.removeCallbacks(hideVolumeTask);
        volumeLayout.postDelayed(hideVolumeTask, 3000);
        // Mirrors setBrightness: showing this panel hides the brightness panel first.
        if (visible && volumeLayout.getVisibility() != View.VISIBLE) {
            hideBrightnessControl(animation);
            if (animation)
                volumeLayout.startAnimation(fadeInAnimation);
            volumeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the binding and closes the screen.
     */
    @Override
    public final void reset() {
        releasePlayer();
        finish();
    }

    public final void showControls(boolean isFadeNeeded) {
        titleBar.removeCallbacks(hideControlsTask);
        titleBar.postDelayed(hideControlsTask, 10000);

        // The timer above is restarted even when the controls are already visible.
        if (controlsVisible)
            return;

        // Leaves full screen so the status bar shows along with the overlays.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        if (titleBar.getVisibility() == View.GONE) {
            if (isFadeNeeded)
                titleBar.startAnimation(fadeInAnimation);
            titleBar.setVisibility(View.VISIBLE);
        }

        if (bookmarkButton.getVisibility() == View.GONE) {
            if (isFadeNeeded)
                bookmarkButton.startAnimation(fadeInAnimation);
            bookmarkButton.setVisibility(View.VISIBLE);
        }

        if (actionBar.getVisibility() == View.GONE) {
            if (isFadeNeeded)
                actionBar.startAnimation(fadeInAnimation);
            actionBar.setVisibility(View.VISIBLE);
        }
        // The navigation bar appears only when durationMs is not negative, matching hideControls.
        if ( navigationBar.getVisibility() == View.GONE && durationMs >= 0 ) {
            setNavigationVisible(View.VISIBLE, isFadeNeeded);
        }

        controlsVisible = true;
    }

    @Override
    public final void setDuration(int length) {
        // Formats the service's nextIndex and the given length as index, colon, two-digit length;
        // for example, 3 and 7 give "3:07".
        skimTimeText.setText(PersianUtils.reshapeText(String.format(Locale.US, "%d:%02d",
                playerService.nextIndex,
                length)));
    }

    @Override
    public final void setArtwork(Drawable artwork) {
        playerView.setDefaultArtwork(artwork);
    }

    /**
     * Called when reopening the same product whose chapterStartTimes are still cached, and expects
     * currentContent to be non-null. It records the product, syncs the play icon, and for AvaStory
     * content enters full screen by clicking that button once.
     */
    public final void restorePlayback() {
        savedProductId = productId;

        if (player != null)
            updatePlayPauseState(player.getPlayWhenReady());

        if (currentContent.type == ContentType2.AvaStory && !fullScreen)
            fullScreenButton.performClick();
    }


    /**
     * Notice dialog naming the service's nextIndex; the view argument is not read, and
     * setSkimVisibility passes null.
     */
    public void onSkimClicked( View v) {
        final MessageDialog dlg = new MessageDialog(MediaPlayerActivity.this,
                getString(R.string.public_lbl_notice),
                StringUtils.formatResource(R.string.player_msg_skim_msg_media,
                        PersianUtils.toPersianNumber(playerService.nextIndex)));
        dlg.setButtonFromResource(DialogInterface.BUTTON_POSITIVE,R.string.public_lbl_confirm, new DialogDismissListener(dlg,6));
        dlg.showRegular();
    }

    @Override
    public final void setControlsEnabled(boolean forward, boolean backward) {
        fastForwardButton.setEnabled(forward);
        fastBackwardButton.setEnabled(backward);
    }

    @Override
    public final void setSkimVisibility(int status) {
        // Every call with VISIBLE shows the notice again, even when the layout is already visible.
        if (status == View.VISIBLE)
            onSkimClicked(null);

        skimLayout.setVisibility(status);
        PersianUtils.applyFontRecursive(skimLayout, "IRANYekanMobileMedium.ttf");
    }

    /**
     * Needs extras on the launch intent and otherwise does nothing. productId falls back to the
     * extras (default 1) only while it is still 0, and an unknown product stops here.
     */
    public final void startPlaybackService() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        LocalProductDao productDao = new LocalProductDao();

        if (productId == 0)
            productId = extras.getLong("productId", 1);

        LocalProduct currentProduct = productDao.getProduct(productId,false);
        if (currentProduct == null)
            return;

        // An explicit audioTime takes priority over the product's last saved position.
        long lastPosition = extras.getLong("audioTime", (long) currentProduct.getLastAudioTimePos());
        // Removed so later calls, such as onClick retrying while unbound, start from the saved
        // position instead of repeating the same seek.
        getIntent().removeExtra("audioTime");

        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.putExtra("productId", productId);
        intent.putExtra("audioTime", lastPosition);
        // the shop content whose page started this playback, if any (its parts make the playlist)
        intent.putExtra("content", extras.getString("content"));
        // From API 26 startForegroundService is used; older releases use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(intent);
        else
            startService(intent);
        // The service is both started and bound, so it keeps running after releasePlayer unbinds.
        bindService(intent, serviceConnection, Context.BIND_NOT_FOREGROUND);
    }

    public final void updateBookmarkState() {
        if (player == null)
            return;

        // Uses the same whole-minute and page key as the bookmark button.
        int position = (int) (player.getCurrentPosition() / 1000 / 60);
        long page = currentContent == null ? 0 : currentContent.pageToBookmark(0);
        Bookmark bookmark = findBookmark(position, page);
        boolean marked = bookmark != null && bookmark.action.equals("ADD");
        // The tag caches the last shown state, so the button is updated only on the first call
        // (tag null) or when the state changes.
        if (bookmarkButton.getTag() == null || ((Boolean) bookmarkButton.getTag()) != marked) {
            bookmarkButton.setSelected(marked);
            bookmarkButton.setTag(marked);
        }
    }

    public final void releasePlayer() {
        // Returns at once when nothing is bound, so repeated calls from reset or onDestroy have no
        // effect.
        if ( playerService == null )
            return;

        // Gives up widget control only if this activity still holds it.
        if (playerService.widgetController == this)
            playerService.widgetController = null;
        // The listener is removed before player is cleared, because afterwards there is no
        // reference left to remove it from.
        player.removeListener(playerListener);
        playerService = null;
        player = null;
        playerView.setPlayer(null);
        unbindService(serviceConnection);
    }

    public final void refreshPlayerUi() {
        // Stops the progress ticker on every refresh; playerListener restarts it only while
        // buffering.
        progressTicker.stop();

        if (playerService == null || playerService.currentProduct == null)
            return;

        productTitleText.setText(PersianUtils.reshapeText(playerService.currentProduct.getName()));
        // The duration is split into hours, minutes and seconds after the page-of label: 3,725,000
        // ms gives 1:02:05 and 125,000 ms gives 2:05.
        durationMs = player.getDuration();
        if ( durationMs >= 0 ) {
            // Set Total duration time
            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
            long hr = timeUnit.toHours(durationMs);
            long min = timeUnit.toMinutes(durationMs - TimeUnit.HOURS.toMillis(hr));
            long sec = timeUnit.toSeconds(durationMs -
                    TimeUnit.HOURS.toMillis(hr) - TimeUnit.MINUTES.toMillis(min));
            if (hr > 0) {
                durationText = String.format(Locale.US, "%s %d:%02d:%02d",
                        getString(R.string.player_lbl_page_of), hr, min, sec);
            } else {
                durationText = String.format(Locale.US, "%s %d:%02d",
                        getString(R.string.player_lbl_page_of), min, sec);
            }

            audioSeekBar.setEnabled(true);
            // The seek bar runs in milliseconds, from 0 to durationMs.
            audioSeekBar.setMax((int) durationMs);
        } else {
            // Seeking is disabled while the duration is unknown (negative).
            audioSeekBar.setEnabled(false);
        }

        hasVideo = playerService.currentProduct.hasVideo();
        updatePlayPauseState(player.getPlayWhenReady());
        setArtwork(playerService.coverArt);
        setControlsEnabled(player.hasNextWindow(), player.hasPreviousWindow());

        bookmarks = null;
        updateBookmarkState();
        fullScreenButton.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        floatingButton.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        speedText.setVisibility(playerService.currentProduct.isSkimMode() ? View.GONE : View.VISIBLE);
        PlaybackParameters playBackParameter = player.getPlaybackParameters();
        setSpeedText(playBackParameter == null ? 1.0f : playBackParameter.speed);
        // Non-free products set FLAG_SECURE, which blocks screenshots and screen recording of this
        // window; free products clear it.
        getWindow().setFlags(playerService.currentProduct.isFree() ? 0 : WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Products with chapter text show the book view and the volume and brightness buttons
        // instead of the video view.
        boolean hasChapters = playerService.currentProduct.hasFaraketabAudio();
        playerView.setVisibility(hasChapters ? View.GONE : View.VISIBLE);
        ((View) bookView.getParent()).setVisibility(hasChapters ? View.VISIBLE : View.GONE);
        volumeButton.setVisibility(hasChapters ? View.VISIBLE : View.GONE);
        brightnessButton.setVisibility(hasChapters ? View.VISIBLE : View.GONE);

        // Runs only when the service's item is a different object from the one shown.
        if (playerService.currentItem != currentContent) {
            if (hasChapters) {
                // No item, or an item with no pages, clears the chapter state.
                if (playerService.currentItem == null || playerService.currentItem.getPageCount() <= 0) {
                    currentContent = null;
                    chapterStartTimes = null;
                    chapterIndex = 0;
                } else {
                    currentContent = playerService.currentItem;
                    chapterIndex = 0;
                    chapterLoader = new ChapterLoader(currentContent);
                    lastIndicatedPage = -1;

                    navigationBar.removeCallbacks(hideNavigationTask);
                    // Reopening the same product with cached start times restores playback.
                    // Otherwise a fresh array with one slot per page is made, and page 0 is loaded
                    // with a PlaybackPositionCallback.
                    if (savedProductId == productId && chapterStartTimes != null)
                        restorePlayback();
                    else {
                        chapterStartTimes = new long[currentContent.getPageCount()];
                        chapterLoader.loadPage(0, null, new PlaybackPositionCallback(0,0,this));
                    }
                }
            } else
                currentContent = playerService.currentItem;
        }

        LocalProduct currentProduct = playerService.currentProduct;
        // Skim-mode products are removed from local storage on every refresh, after the UI is set
        // up.
        if ( currentProduct != null && currentProduct.isSkimMode()) {
            LocalProductDao.removeProduct(playerService.currentProduct);
        }
    }


    /////////////////////////
    //     Floating Box    //
    /////////////////////////
    public static void stopFloatingPlayer() {
        // A no-op unless a floating window was started. The window's position is stored as JSON
        // under floating_location, in the portrait or landscape slot chosen by comparing screen
        // width and height. commit writes it before continuing; then the hide task is cancelled
        // and FloatingService is stopped.
        if ( floatingConfig != null ) {
            if ( floatingLayoutParams != null ) {
                FloatingLocation floatingLocation = AppSettings.getInstance().getFloatingLocation();
                if (floatingLocation == null)
                    floatingLocation = new FloatingLocation();

                if (AppUtils.getScreenWidth() < AppUtils.getScreenHeight())
                    floatingLocation.portLocation = new Point(floatingLayoutParams.x, floatingLayoutParams.y);
                else
                    floatingLocation.landLocation = new Point(floatingLayoutParams.x, floatingLayoutParams.y);

                SharedPreferences.Editor editor = ((SharedPreferences) AppSettings.getInstance().preferences).edit();
                editor.putString("floating_location",(new Gson()).toJson(floatingLocation));
                editor.commit();

                floatingLayoutParams = null;
            }
            floatingRoot.removeCallbacks(hideFloatingTask);
            hideFloatingTask = null;

            // Stop the floating window service
            Context context = (MediaPlayerActivity) floatingConfig.context;
            if (floatingConfig.intent == null)
                floatingConfig.intent = new Intent((MediaPlayerActivity) floatingConfig.context, FloatingService.class);
            context.stopService((Intent) floatingConfig.intent);
            floatingConfig = null;
        }
    }

    /**
     * Does nothing without overlay permission. Any existing window is stopped first, which saves
     * its position. FloatingService then gets the floating layout, the saved location for the
     * current orientation if there is one, and a main-looper result receiver that forwards to a
     * new FloatingPlayerController.
     */
    public final void startFloatingPlayer(MediaPlayerActivity activity, MediaPlayerService service) {
        if (needsOverlayPermission())
            return;

        MediaPlayerActivity.stopFloatingPlayer();
        Point point = null;
        FloatingLocation floatingLocation = AppSettings.getInstance().getFloatingLocation();
        if (floatingLocation != null)
            point = AppUtils.getScreenWidth() < AppUtils.getScreenHeight() ? floatingLocation.portLocation : floatingLocation.landLocation;

        floatingConfig = new FloatingConfig(8, false);
        floatingConfig.context = activity;
        floatingConfig.point = point;
        floatingConfig.callback = new FloatingPlayerController(activity, service);

        // Start the floating window service with layout, location and result receiver
        if (floatingConfig.intent == null)
            floatingConfig.intent = new Intent((MediaPlayerActivity) floatingConfig.context, FloatingService.class);
        Intent intent = (Intent) floatingConfig.intent;
        intent.putExtra("extra_layout_resource", R.layout.floating_media_layout);
        Point location = (Point) floatingConfig.point;
        if (location != null) {
            intent.putExtra("extra_location_x", location.x);
            intent.putExtra("extra_location_y", location.y);
        }
        if (floatingConfig.callback != null) {
            FloatingResult result = new FloatingResult(new Handler(Looper.getMainLooper()));
            result.listener = (FloatingPlayerController) floatingConfig.callback;
            intent.putExtra("extra_receiver", result);
        }
        ((MediaPlayerActivity) floatingConfig.context).startService(intent);
    }


    /////////////////////////
    // Wrapping Activity   //
    /////////////////////////
    public final Bookmark findBookmark(int audioPosition, long page) {
        // Returns the first bookmark with the same page and whole minute, or null. The list comes
        // from currentContent on every call; otherwise it is loaded from UserDataStore while the
        // cache is null.
        if (currentContent != null)
            bookmarks = currentContent.getProductList();
        else if (bookmarks == null)
            bookmarks = UserDataStore.getBookmarksForProduct(playerService.currentProduct.getProductId());

        if (bookmarks != null) {
            for (Bookmark result : bookmarks) {
                if (result.page == page && (result.audioPosition == audioPosition))
                    return result;
            }
        }

        return null;
    }

    public final int getSystemBrightness() {
        // Scales system brightness from 0..255 to a percentage with integer division: 128 gives 50
        // and 255 gives 100; a missing setting reads as 0.
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) * 100 / 255;
    }

    /**
     * The pending auto-hide is cancelled even when the panel is already gone.
     */
    public final void hideBrightnessControl(boolean animation) {
        brightnessLayout.removeCallbacks(hideBrightnessTask);
        if (brightnessLayout.getVisibility() == View.GONE)
            return;

        if (animation)
            brightnessLayout.startAnimation(fadeOutAnimation);
        brightnessLayout.setVisibility(View.GONE);
    }

    /**
     * Cancels the auto-hide, then fades out each overlay that is showing; the navigation bar is
     * hidden only when durationMs is not negative, matching showControls.
     */
    public final void hideControls() {
        titleBar.removeCallbacks(hideControlsTask);

        if (!controlsVisible)
            return;

        navigationBar.postDelayed(new MediaPlayerUiRunnable(this,0), 250);
        if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.startAnimation(fadeOutAnimation);
            titleBar.setVisibility(View.GONE);
        }

        if (bookmarkButton.getVisibility() == View.VISIBLE) {
            bookmarkButton.startAnimation(fadeOutAnimation);
            bookmarkButton.setVisibility(View.GONE);
        }

        if (actionBar.getVisibility() == View.VISIBLE) {
            actionBar.startAnimation(fadeOutAnimation);
            actionBar.setVisibility(View.GONE);
        }

        if ( navigationBar.getVisibility() == View.VISIBLE && durationMs >= 0 ) {
            setNavigationVisible(View.GONE, true);
        }
        controlsVisible = false;
    }

    /**
     * Same pattern as hideBrightnessControl, for the volume panel.
     */
    public final void hideVolumeControl(boolean animation) {
        volumeLayout.removeCallbacks(hideVolumeTask);
        if (volumeLayout.getVisibility() == View.GONE)
            return;

        if (animation)
            volumeLayout.startAnimation(fadeOutAnimation);
        volumeLayout.setVisibility(View.GONE);
    }

}
