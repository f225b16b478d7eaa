/*
 * Drives the floating video window. When attach receives the inflated window view, it binds the
 * service's ExoPlayer to the view, sets the button icons, sizes the container and gives each
 * control a click listener. The floating root, its window layout params and the hide task live in
 * static fields of MediaPlayerActivity. scheduleControllerHide and the click listeners read those
 * fields, so they depend on attach having stored them. resizeContainer is also called from the
 * container's click listener, which resizes the window whenever it shows the overlay again.
 */
package com.taldedor.player.activity;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.taldedor.player.MediaPlayerService;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.AppUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import io.hamed.floatinglayout.FloatingResult;

import ir.ac.samt.bookreader.R;

public final class FloatingPlayerController implements FloatingResult.Listener {
    /**
     * Set from playerService in attach. It stays null until then, and updateControls does nothing
     * while it is null.
     */
    public MediaPlayerService service;
    /**
     * The service's player as captured in attach. The click listeners check it for null before
     * stepping or toggling playback.
     */
    public SimpleExoPlayer player;
    public RelativeLayout container;
    public Player.Listener playerListener;
    public final MediaPlayerActivity activity;
    public final MediaPlayerService playerService;
    /**
     * Taken from the application context, while theme comes from the activity. Both are passed to
     * VectorDrawableCompat for every icon drawn here and in the play/pause listener.
     */
    public final Resources resources;
    public final Resources.Theme theme;

    public FloatingPlayerController(MediaPlayerActivity activity, MediaPlayerService playerService) {
        this.activity = activity;
        this.playerService = playerService;
        resources = PlayerApp.context.getResources();
        theme = activity.getTheme();
    }

    // Restarts the delay after which the floating controls are hidden
    public static void scheduleControllerHide() {
        // Returns early while no hide task exists. Any pending post is removed first, so repeated
        // calls push the hide back to 5 seconds after the latest one rather than stacking several
        // posts.
        if (MediaPlayerActivity.hideFloatingTask == null) {
            return;
        }
        MediaPlayerActivity.floatingRoot.removeCallbacks(MediaPlayerActivity.hideFloatingTask);
        MediaPlayerActivity.floatingRoot.postDelayed(MediaPlayerActivity.hideFloatingTask, 5000L);
    }

    /**
     * Picks the pause or play selector from the service's isPlaying flag. It enables the previous
     * and next buttons only when the player has an item in that direction.
     */
    public final void updateControls(SimpleExoPlayer player, ImageView previousButton, ImageView nextButton,
            ImageView playPauseButton) {
        MediaPlayerService service = this.service;
        if (service != null && player != null) {
            int icon = service.isPlaying.booleanValue() ? R.drawable.selector_pause : R.drawable.selector_play;
            Resources.Theme theme = this.theme;
            playPauseButton.setImageDrawable(VectorDrawableCompat.create(resources, icon, theme));
            nextButton.setEnabled(player.hasNext());
            previousButton.setEnabled(player.hasPrevious());
        }
    }

    // Scales the container to the video's aspect ratio at 1/ratio of the screen area
    public final void resizeContainer(Point point, int ratio) {
        // A null video size leaves the container's layout params as they are.
        if (point == null) {
            return;
        }
        // The scale makes width times height equal the screen area divided by ratio. For example,
        // a 1080x1920 screen, ratio 6 and a 1280x720 video give sqrt(2073600 / 5529600) ≈ 0.612.
        // The container then becomes about 783x440, roughly one sixth of the screen.
        double scale = Math.sqrt((double) AppUtils.getScreenWidth() * AppUtils.getScreenHeight()
                / (ratio * point.x * point.y));
        double width = point.x * scale;
        double height = point.y * scale;
        // The int casts drop the fractional pixels.
        container.getLayoutParams().width = (int) width;
        container.getLayoutParams().height = (int) height;
    }

    @Override
    public final void attach(View view) {
        MediaPlayerService playerService = this.playerService;
        service = playerService;
        // Starts the service's player if it has none. If there is still no player afterwards,
        // attach returns before touching the view, and no control is bound.
        if (playerService.player == null) {
            playerService.startPlayer();
        }
        if ((player = playerService.player) == null) {
            return;
        }
        // These views are stored statically so the static hide scheduling and the click listeners
        // can reach them without a reference to this controller.
        MediaPlayerActivity.floatingLayoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
        container = (RelativeLayout) view.findViewById(R.id.root_container);
        PlayerView playerView = (PlayerView) view.findViewById(R.id.floating_player_view);
        MediaPlayerActivity.floatingRoot = (RelativeLayout) view.findViewById(R.id.floating_view_controller);
        ImageView closeButton = (ImageView) view.findViewById(R.id.floating_view_close);
        ImageView backwardButton = (ImageView) view.findViewById(R.id.floating_view_backward);
        ImageView playPauseButton = (ImageView) view.findViewById(R.id.floating_view_play_pause);
        ImageView forwardButton = (ImageView) view.findViewById(R.id.floating_view_forward);
        ImageView fullScreenButton = (ImageView) view.findViewById(R.id.floating_full_screen);
        Resources resources = this.resources;
        Resources.Theme theme = this.theme;
        backwardButton.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.quick_backward_new, theme));
        forwardButton.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.quick_forward_new, theme));
        closeButton.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.ic_circle_cross, theme));
        fullScreenButton.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.selector_full_screen, theme));
        updateControls(player, backwardButton, forwardButton, playPauseButton);
        // Ratio 6 sizes the window to one sixth of the screen area.
        resizeContainer(service.videoSize, 6);
        scheduleControllerHide();
        playerView.setPlayer(player);
        // The PlayerView's own controller is switched off; the custom buttons below act on the
        // player instead.
        playerView.setUseController(false);
        FloatingPlayerListener listener = new FloatingPlayerListener(this, backwardButton, forwardButton,
                playPauseButton);
        // The listener is both stored in playerListener and added to the player.
        playerListener = listener;
        player.addListener(listener);
        service.videoSizeListener = new ImageLoadListener(this, backwardButton, forwardButton, playPauseButton);
        // Codes for MediaControlClickListener: 0 toggles the overlay on a container tap, 1 steps
        // back, 2 steps forward and 3 closes. For MultiActionClickListener, 2 toggles play/pause
        // and 3 handles full screen.
        container.setOnClickListener(new MediaControlClickListener(this, 0));
        backwardButton.setOnClickListener(new MediaControlClickListener(this, 1));
        playPauseButton.setOnClickListener(new MultiActionClickListener(2, this, playPauseButton));
        forwardButton.setOnClickListener(new MediaControlClickListener(this, 2));
        closeButton.setOnClickListener(new MediaControlClickListener(this, 3));
        fullScreenButton.setOnClickListener(new MultiActionClickListener(3, this, activity));
        MediaPlayerActivity.hideFloatingTask = new androidx.activity.PostedTask(this, 8);
    }
}
