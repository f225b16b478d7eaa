package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.taldedor.player.MediaPlayerService;
import com.taldedor.player.TestHost;

import ir.ac.samt.bookreader.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player: MediaPlayerActivity bound to MediaPlayerService, playing products downloaded from
 * the replacement shop server. Robolectric has no audio decoder: the player reaches READY and
 * PLAYING and its position moves on the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    static org.robolectric.android.controller.ActivityController<MediaPlayerActivity> screenController;

    /**
     * Starts the player screen from the intent that opened it, as the system would: the service
     * gets the screen's start command before the screen's binding connects.
     */
    static MediaPlayerActivity open(Intent opened) {
        startService(opened);
        screenController = Robolectric.buildActivity(MediaPlayerActivity.class, opened).setup();
        MediaPlayerActivity player = screenController.get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        assertEquals(opened.getLongExtra("productId", 0), started.getLongExtra("productId", -1));
        assertEquals(opened.getStringExtra("content"), started.getStringExtra("content"));
        return player;
    }

    /** The service as the system runs it for the screen the intent opens: started, then bound. */
    static void startService(Intent opened) {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        service.onStartCommand(new Intent(app, MediaPlayerService.class)
                .putExtra("productId", opened.getLongExtra("productId", 0)).putExtra("audioTime", opened.getLongExtra("audioTime", 0))
                .putExtra("content", opened.getStringExtra("content")), 0, 1);
    }

    /**
     * Lets the player's thread work while the looper's clock moves in 20 ms steps (100 ms of real
     * time each, for slower machines), up to 4 s after the start (the licence check ends the app 5 s
     * after it).
     */
    static void play(BooleanSupplier condition) throws InterruptedException {
        while (android.os.SystemClock.uptimeMillis() < 4000 && !condition.getAsBoolean()) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Downloads the product and taps it in the library list; returns what that starts. */
    static Intent openedFromLibrary(long productId) throws Exception {
        DownloadsTest.login("09120000001");
        DownloadsTest.download(productId);
        LibraryActivity all = Robolectric.buildActivity(LibraryActivity.class, new Intent().putExtra("special_type", 5).putExtra("list_title", "all")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        all.productList.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.waitFor(() -> shadowOf(all).peekNextStartedActivity() != null);
        Intent opened = shadowOf(all).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    /** Downloads the product and opens it from the library list, activating it on the way. */
    static MediaPlayerActivity fromLibrary(long productId) throws Exception {
        MediaPlayerActivity screen = open(openedFromLibrary(productId));
        play(() -> screen.player.getPlaybackState() == Player.STATE_READY && screen.isPlaying);
        return screen;
    }

    @Test
    public void audioBookFromTheLibraryPlaysWithItsChapterText() throws Exception {
        MediaPlayerActivity screen = fromLibrary(1031);
        assertNotNull(screen.playerService);
        assertEquals(1031, screen.playerService.currentProduct.getProductId());
        long at = screen.player.getCurrentPosition();
        play(() -> screen.player.getCurrentPosition() > at + 200);
        assertTrue(screen.playerService.isPlaying);
        // the audio book shows its chapter text instead of the video view
        assertEquals(View.VISIBLE, ((View) screen.bookView.getParent()).getVisibility());
        assertEquals(View.GONE, screen.playerView.getVisibility());
        assertNotNull(screen.currentContent);
        // the chapters' times are read page by page, then the page at the position is shown
        play(() -> MediaPlayerActivity.savedProductId == 1031 && screen.bookView.page != null);
        assertEquals(screen.currentContent.getPageCount(), MediaPlayerActivity.chapterStartTimes.length);
        assertEquals(0, screen.chapterIndex);
        // each page's paragraphs carry their audio spans: past the first page's end, the second shows
        assertEquals(6000, MediaPlayerActivity.chapterStartTimes[0], 300);
        screen.player.seekTo(7000);
        play(() -> screen.chapterIndex == 1);
    }

    @Test
    public void playPauseSeekSpeedVolumeAndBrightness() throws Exception {
        MediaPlayerActivity screen = fromLibrary(1031);
        // pause and play again
        screen.playPauseButton.performClick();
        play(() -> !screen.isPlaying && !screen.playerService.isPlaying);
        assertFalse(screen.player.getPlayWhenReady());
        screen.playPauseButton.performClick();
        play(() -> screen.isPlaying);

        // dragging the seek bar seeks on release; back 15 s stops at the start
        assertEquals(screen.player.getDuration(), screen.audioSeekBar.getMax());
        screen.audioSeekBar.setProgress(6000);
        shadowOf(screen.audioSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(screen.audioSeekBar);
        assertTrue(screen.player.getCurrentPosition() >= 6000);
        screen.backwardButton.performClick();
        assertTrue(screen.player.getCurrentPosition() < 1000);

        // speed steps by 0.2
        screen.speedText.performClick();
        assertEquals(1.2f, screen.player.getPlaybackParameters().speed, 0.001f);

        // volume: its panel and the volume key; the brightness panel takes its place
        android.media.AudioManager audio = screen.audioManager;
        screen.volumeButton.performClick();
        assertEquals(View.VISIBLE, screen.volumeLayout.getVisibility());
        int volume = audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Math.max(0, volume - 1), audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        assertEquals(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC), screen.volumeSeekBar.getProgress());
        screen.brightnessButton.performClick();
        assertEquals(View.VISIBLE, screen.brightnessLayout.getVisibility());
        assertEquals(View.GONE, screen.volumeLayout.getVisibility());
        // dragging the brightness bar sets this window's brightness and keeps it
        screen.brightnessSeekBar.setProgressInternal(40);
        assertEquals(0.4f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(40, com.taldedor.player.AppSettings.getInstance().getBrightness());
        // each panel's own hide task hides that panel
        screen.volumeButton.performClick();
        screen.hideVolumeTask.run();
        assertEquals(View.GONE, screen.volumeLayout.getVisibility());
        screen.brightnessButton.performClick();
        screen.hideBrightnessTask.run();
        assertEquals(View.GONE, screen.brightnessLayout.getVisibility());
    }

    @Test
    public void bookmarkAtThePositionIsAddedAndRemoved() throws Exception {
        MediaPlayerActivity screen = fromLibrary(1031);
        screen.bookmarkButton.performClick();
        java.util.List marks = app.data.db.UserDataStore.getBookmarksForProduct(1031);
        assertEquals(1, marks.size());
        com.taldedor.player.data_access.structure.Bookmark mark = (com.taldedor.player.data_access.structure.Bookmark) marks.get(0);
        assertEquals(0, mark.audioPosition);
        assertEquals("ADD", mark.action);
        assertTrue(screen.bookmarkButton.isSelected());
        // a second tap at the same minute removes it
        screen.bookmarkButton.performClick();
        assertFalse(screen.bookmarkButton.isSelected());
    }

    @Test
    public void launchTimeStartsThePlaybackOnlyOnce() throws Exception {
        // opened at a bookmark's time, as the content page's bookmark tab does
        MediaPlayerActivity screen = open(openedFromLibrary(1031).putExtra("audioTime", 3000L));
        // the service started again (as a tap does before it is bound) resumes from the stored
        // position (0: not played before), not from the launch time
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
            ;
        screen.startPlaybackService();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getLongExtra("audioTime", -1));
    }

    @Test
    public void anotherProductOpenedOnTheScreenStartsAtItsOwnTime() throws Exception {
        fromLibrary(1031);
        DownloadsTest.download(1032);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
            ;
        // opened on another product at a time while the screen is open: the service starts it there
        screenController.newIntent(new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class)
                .putExtra("productId", 1032L).putExtra("audioTime", 3000L));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(1032, started.getLongExtra("productId", 0));
        assertEquals(3000, started.getLongExtra("audioTime", 0));
    }

    @Test
    public void mp3FromTheContentPagePlaysWithNotificationSessionAndNoisyPause() throws Exception {
        DownloadsTest.login("09120000001");
        DownloadsTest.download(1032);
        LibraryActivity all = Robolectric.buildActivity(LibraryActivity.class, new Intent().putExtra("special_type", 5).putExtra("list_title", "all")).setup().get();
        LibraryTest.itemAction(all, R.id.btnDetails);
        LocalContentDetailActivity page = Robolectric.buildActivity(LocalContentDetailActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.taldedor.player.activity.fragment.LocalProductInfoTabFragment info = (com.taldedor.player.activity.fragment.LocalProductInfoTabFragment) page.tabFragments.get(5);
        info.readButton.performClick();
        TestHost.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), opened.getComponent().getClassName());
        MediaPlayerActivity screen = open(opened);
        play(() -> screen.player.getPlaybackState() == Player.STATE_READY && screen.isPlaying);
        long at = screen.player.getCurrentPosition();
        play(() -> screen.player.getCurrentPosition() > at + 200);
        // an MP3 shows the player view with its art, not the chapter text
        assertEquals(View.VISIBLE, screen.playerView.getVisibility());
        assertEquals(View.GONE, ((View) screen.bookView.getParent()).getVisibility());

        // the media notification on the "player" channel, with the session's state and the art
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        play(() -> shadowOf(manager).getNotification(1368) != null && shadowOf(manager).getNotification(1368).getLargeIcon() != null);
        assertNotNull(screen.playerService.coverArt);
        android.app.Notification shown = shadowOf(manager).getNotification(1368);
        assertEquals("player", shown.getChannelId());
        assertTrue(shown.actions.length >= 2);
        assertEquals(android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING,
                screen.playerService.mediaSession.getController().getPlaybackState().getState());

        // headphones unplugged: playback pauses
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        play(() -> !screen.playerService.isPlaying);
        assertFalse(screen.player.getPlayWhenReady());
    }

    /** Taps a product of the content page (not downloaded): it is checked online and played. */
    static MediaPlayerActivity playOnline(int contentId, long productId) throws Exception {
        DownloadsTest.login("09120000001");
        ShopContentDetailActivity page = ContentDetailTest.open(contentId);
        ContentDetailTest.product(page, productId).rootView.findViewById(R.id.lytInfo).performClick();
        TestHost.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        MediaPlayerActivity screen = open(shadowOf(page).getNextStartedActivity());
        play(() -> screen.player.getPlaybackState() == Player.STATE_READY && screen.isPlaying);
        return screen;
    }

    @Test
    public void videoPlaysFullScreenAndInTheFloatingWindow() throws Exception {
        MediaPlayerActivity screen = playOnline(109, 1091);
        MediaPlayerService service = screen.playerService;
        // Robolectric has no video decoder: the served MP4's H.264 track is read from the file (it
        // is in the player's tracks) but no frame is drawn. The screen shows the video view with
        // the full-screen and floating buttons, and its position moves.
        assertTrue(screen.player.getCurrentTracks().containsType(com.google.android.exoplayer2.C.TRACK_TYPE_VIDEO));
        assertEquals(View.VISIBLE, screen.playerView.getVisibility());
        assertEquals(View.VISIBLE, screen.fullScreenButton.getVisibility());
        assertEquals(View.VISIBLE, screen.floatingButton.getVisibility());
        long at = screen.player.getCurrentPosition();
        play(() -> screen.player.getCurrentPosition() > at + 200);
        // full screen turns to landscape, a second tap back
        screen.fullScreenButton.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        screen.fullScreenButton.performClick();
        assertFalse(screen.fullScreen);

        // floating: without the overlay permission a dialog asks for it and opens its settings
        // screen; granted there, the window opens and the player screen closes
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        screen.floatingButton.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", ask.getAction());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
            ;
        shadowOf(screen).receiveResult(ask, android.app.Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        Intent floating = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(io.hamed.floatinglayout.service.FloatingService.class.getName(), floating.getComponent().getClassName());
        assertEquals(R.layout.floating_media_layout, floating.getIntExtra("extra_layout_resource", 0));
        Robolectric.buildService(io.hamed.floatinglayout.service.FloatingService.class, floating).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // the window's player view plays the service's player, which outlives the screen
        View window = io.hamed.floatinglayout.service.FloatingService.floatingView;
        assertTrue(((com.google.android.exoplayer2.ui.PlayerView) window.findViewById(R.id.floating_player_view)).getPlayer() == service.player);
        screenController.pause().stop().destroy();
        long floatingAt = service.player.getCurrentPosition();
        play(() -> service.isPlaying && service.player.getCurrentPosition() > floatingAt + 200);

        // its play/pause button pauses; full screen reopens the player on the product
        window.findViewById(R.id.floating_view_play_pause).performClick();
        play(() -> !service.isPlaying);
        window.findViewById(R.id.floating_full_screen).performClick();
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1091, back.getLongExtra("productId", 0));
        // close: the window's service stops, and the playback with it
        window.findViewById(R.id.floating_view_close).performClick();
        assertEquals(io.hamed.floatinglayout.service.FloatingService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertNull(MediaPlayerActivity.floatingConfig);
        assertNull(service.player);
    }

    @Test
    public void onlinePartsOfAContentPlayAsOnePlaylist() throws Exception {
        MediaPlayerActivity screen = playOnline(108, 1081);
        MediaPlayerService service = screen.playerService;
        // the page handed its content with the start: the notification's artist comes from it
        assertEquals(108, service.currentContent.getId());
        // part 2 (not downloaded either) is checked online and activated; both parts make the
        // playlist in the content's order, and "next" plays part 2
        play(() -> service.products != null && service.playlistSource.getSize() == 2 && screen.fastForwardButton.isEnabled());
        assertEquals(1081, service.products[0].getProductId());
        assertEquals(1082, service.products[1].getProductId());
        assertEquals("مهرداد رستگار", service.mediaArtist);
        screen.fastForwardButton.performClick();
        play(() -> service.currentProduct.getProductId() == 1082 && screen.isPlaying);
        assertEquals(1, screen.player.getCurrentMediaItemIndex());
        assertEquals(service.currentProduct.getName(), screen.productTitleText.getText().toString());
        // closed, then part 2 tapped: part 1, played online before (it has no file), is streamed
        // again in the new playlist
        service.stopPlayback();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null)
            ;
        MediaPlayerService again = playOnline(108, 1082).playerService;
        // (the player's timeline takes the rebuilt playlist after the source has it)
        play(() -> again.products != null && again.playlistSource.getSize() == 2 && again.player.getCurrentMediaItemIndex() == 1);
        assertEquals(1081, again.products[0].getProductId());
        assertEquals(1, again.player.getCurrentMediaItemIndex());
    }

    @Test
    public void previewPlaysWithItsTimeLeftAndStopsWhenOver() throws Exception {
        DownloadsTest.login("09120000002");
        ShopContentDetailActivity page = ContentDetailTest.open(103);
        com.taldedor.player.activity.fragment.ShopProductItem audio = ContentDetailTest.product(page, 1031);
        audio.optionsButton.performClick();
        ((app.dialog.MoreDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).itemClickListener.onPositionSelected(0);
        TestHost.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        MediaPlayerActivity screen = open(shadowOf(page).getNextStartedActivity());
        MediaPlayerService service = screen.playerService;
        assertTrue(service.currentProduct.isSkimMode());
        // the server's terms (15 minutes): the notice and the time left show while it plays
        assertEquals(View.VISIBLE, screen.skimLayout.getVisibility());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog.MessageDialog);
        play(() -> screen.isPlaying && screen.skimTimeText.getText().length() > 0);
        assertTrue(screen.skimTimeText.getText().toString(), screen.skimTimeText.getText().toString().matches("\u06f1[\u06f4\u06f5]:[\u06f0-\u06f9]{2}"));
        // when the time is over, the playback stops and the screen closes with a notice
        service.progressTimer.finish();
        assertNull(service.player);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.player_msg_skim_finished), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importedMp3sPlayAsOnePlaylist() throws Exception {
        DownloadsTest.login("09120000001");
        com.taldedor.player.widget.LocalImportTask.importFile(LibraryTest.saveFile(1032, "moon.mp3").getPath());
        Thread.sleep(5);
        com.taldedor.player.widget.LocalImportTask.importFile(LibraryTest.saveFile(1051, "rain.mp3").getPath());
        LibraryActivity all = Robolectric.buildActivity(LibraryActivity.class, new Intent().putExtra("special_type", 5).putExtra("list_title", "all")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        all.productList.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.waitFor(() -> shadowOf(all).peekNextStartedActivity() != null);
        MediaPlayerActivity screen = open(shadowOf(all).getNextStartedActivity());
        MediaPlayerService service = screen.playerService;
        play(() -> screen.isPlaying);
        String first = service.currentProduct.getName();
        // the other imported MP3 joins the playlist; "next" plays it
        play(() -> service.products != null && service.playlistSource.getSize() == 2 && screen.fastForwardButton.isEnabled() != screen.fastBackwardButton.isEnabled());
        boolean atFirst = screen.fastForwardButton.isEnabled();
        (atFirst ? screen.fastForwardButton : screen.fastBackwardButton).performClick();
        play(() -> !service.currentProduct.getName().equals(first) && screen.isPlaying);
        assertEquals(atFirst ? 1 : 0, screen.player.getCurrentMediaItemIndex());
        assertEquals(service.currentProduct.getName(), screen.productTitleText.getText().toString());
    }

    @Test
    public void audioBookPlaylistShowsTheFirstPartsChapterTextAgain() throws Exception {
        Intent opened = openedFromLibrary(1031);
        // a second part of the same audio book (the activated file under the next product id)
        app.data.db.LocalProductDao dao = new app.data.db.LocalProductDao();
        com.taldedor.player.data_access.structure.LocalProduct part = dao.getProduct(1031, true);
        part.setProductId(1039);
        part.setAbn(1039);
        dao.insertProduct(part);
        dao.getProduct(1031, true);
        MediaPlayerActivity screen = open(opened);
        MediaPlayerService service = screen.playerService;
        play(() -> service.products != null && service.playlistSource.getSize() == 2 && screen.fastForwardButton.isEnabled());
        screen.fastForwardButton.performClick();
        play(() -> service.currentProduct.getProductId() == 1039 && screen.isPlaying && screen.currentContent != null);
        // back to the first part: its chapter text shows again
        screen.fastBackwardButton.performClick();
        play(() -> service.currentProduct.getProductId() == 1031 && screen.isPlaying);
        assertNotNull(service.currentItem);
        assertTrue(screen.currentContent == service.currentItem);
    }

    @Test
    public void textWithAudioReadsAlongTheSameService() throws Exception {
        DownloadsTest.login("09120000001");
        DownloadsTest.download(1043);
        Intent opened = ReadTest.libraryIntent(1043);
        assertEquals(ReadActivity.class.getName(), opened.getComponent().getClassName());
        startService(opened);
        ReadActivity read = Robolectric.buildActivity(ReadActivity.class, opened).setup().get();
        assertTrue(read.isAudioBook);
        assertEquals(MediaPlayerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNotNull(read.mediaService);
        assertTrue(read.player == read.mediaService.player);
        // (the reader scrolls smoothly to the sentence: its frames follow the clock, not the looper's idling)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // the pages' sentence times come from the book; the sentence being played is highlighted
        play(() -> read.playing && ReadActivity.pageOffsets != null && ReadActivity.pageOffsets[ReadActivity.pageOffsets.length - 1] > 0);
        assertEquals(6000, ReadActivity.pageOffsets[0], 300);
        read.player.seekTo(6100);
        play(() -> read.pageIndex == 1 && read.sentenceIndex >= 0 && read.pageLoader.getPage(1) != null && read.pageLoader.getPage(1).lastRun != null);
        assertTrue(read.sentenceIndex <= 1);
        assertTrue(read.pageLoader.getPage(1).runs.get(read.sentenceIndex) == read.pageLoader.getPage(1).lastRun);
    }
}
