/*
 * Runs the book reader screen. Pages sit in a RecyclerView, and their scroll position is mirrored
 * on a vertical seek bar at 200 units per page, alongside title, action and navigation bars that
 * hide themselves after a delay. Plain books are unlocked with the product key and loaded through
 * a ChapterLoader into a ReadPagerAdapter. Audio books instead start and bind MediaPlayerService
 * and rebuild their content from the service's current item, using stored per-page and
 * per-sentence audio offsets to seek. scrollToPage turns a page and sentence into a position,
 * scrollToPosition applies it to the seek bar and list, and onClick routes every button, including
 * bookmarks, search, volume, brightness and speed.
 */
package com.taldedor.player.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taldedor.player.AppSettings;
import com.taldedor.player.DialogDismissListener;
import com.taldedor.player.MediaPlayerService;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.PlayerViewCallback;
import com.taldedor.player.SkimTimer;
import com.taldedor.player.data_access.structure.Bookmark;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.utils.ui.VerticalSeekBar;
import com.taldedor.player.widget.BookImageBlock;
import com.taldedor.player.widget.ContentBlock;
import com.taldedor.player.widget.GlyphInfo;
import com.taldedor.player.widget.NinePatchLoadTask;
import com.taldedor.player.widget.ReadLinearLayoutManager;
import com.taldedor.player.widget.TextRenderer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.util.Util;

import app.data.db.LocalProductDao;
import app.data.db.UserDataStore;
import app.dialog.MessageDialog;
import app.reader.highlight.ReadPageView;
import app.reader.highlight.SelectionRange;
import ir.ac.samt.bookreader.R;
import app.reader.cache.ChapterLoader;
import app.reader.BookContent;
import app.reader.ContentType2;
import app.reader.HeaderSearchIndex;
import app.reader.TextIndex;
import app.library.ui.ActionPagerAdapter;
import app.library.ui.ReadPagerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * An AvaaActivity to read a book content
 */
public class ReadActivity extends AvaaActivity implements PlayerViewCallback {
    /**
     * Audio offsets per sentence of each page, indexed [page][sentence]; seekToPosition treats
     * entry s-1 as the start of sentence s, so each value is where that sentence ends in the
     * audio. Static, so it outlives the activity and is reused while lastProductId still matches
     * the product.
     */
    public static long[][] sentenceOffsets;
    /**
     * Audio offset where each page ends, used with player.seekTo, so page p starts at entry p-1
     * and page 0 at 0; a value of 0 or less means that page's offset is not known yet and
     * seekToPosition ignores it.
     */
    public static long[] pageOffsets;
    /**
     * Whether pages follow automatically: for plain books a smooth scroll toward the last page,
     * for audio books the page is kept on the playing sentence.
     */
    public boolean autoScroll = false;
    /**
     * Page and sentence of the audio being played, used by the forward and backward buttons; -1
     * for sentenceIndex means no sentence yet.
     */
    public int pageIndex = 0;
    public int sentenceIndex = -1;
    /**
     * currentPage is the page at the top of the list and pageOffset its scrolled fraction in
     * 0..199, together equal to the seek bar progress currentPage * 200 + pageOffset.
     */
    public int currentPage = -1, pageOffset = 0;
    public boolean playing = false;
    public boolean audioVisible = false;
    public boolean fullScreen = false;
    public boolean controlsVisible = false;
    public boolean isAudioBook = false;
    /** Set while the page seek bar is dragged; the audio then does not scroll the pages. */
    public boolean unusedFlag = false;
    /**
     * Settings singleton, set in onCreate before any brightness or night-mode access.
     */
    public AppSettings appSettings;
    /**
     * Player and service are set while bound to MediaPlayerService and cleared together in
     * releasePlayer; code that uses player assumes mediaService is set too.
     */
    public SimpleExoPlayer player;
    public MediaPlayerService mediaService;
    /**
     * Content shown now; null until loaded, while an Epub reloads after a configuration change,
     * and for audio items without pages.
     */
    public BookContent book;
    public ChapterLoader pageLoader;

    /**
     * Orientation requested before full screen, restored when full screen is left.
     */
    public int savedOrientation;
    /**
     * Volume and brightness before muting or switching to system brightness, restored by the
     * second tap on the same control button.
     */
    public int savedVolume = 0, savedBrightness = 0;
    public LocalProduct product;
    public ImageView autoScrollButton, volumeButton, brightnessButton, configButton, bookmarkButton, searchButton,
            brightnessControlButton, fullScreenButton, backwardButton, forwardButton, volumeControlButton,
            fastForwardButton, fastBackwardButton, playPauseButton, goButton, searchDownButton, searchUpButton,
            nightModeButton;
    public TextView speedText;
    public LinearLayout actionsLayout, navigationLayout, volumePanel, brightnessPanel, titleBar;
    public VerticalSeekBar pageSeekBar, volumeSeekBar, brightnessSeekBar;
    public ViewPager actionPager;
    public Animation showAnimation, hideAnimation;
    public RelativeLayout gotoPagePanel;
    public EditText pageNumberEdit;
    public TextView pageCountText, productTitleText, searchText, skimTimeText, skimPageCountText, brightnessText,
            volumeText, pageIndexText;
    public View searchPanel;
    public AudioManager audioManager;
    public ReadLinearLayoutManager layoutManager;
    public RecyclerView pagesList;
    public RelativeLayout skimPanel;
    /**
     * maxVolume bounds the volume seek bar, screenHeight sets the scroll target for sentences, and
     * skimPageCount and skimMinutes drive the skim timer when no service is bound.
     */
    public int maxVolume, screenHeight, skimPageCount, skimMinutes;
    public OverScroller scroller;
    public ImageView pageLoadingImage;
    public SkimTimer persianTextView;
    /**
     * Runnables and tasks are built once with a mode number so they can be posted and removed by
     * identity; removeCallbacks only cancels the same instance.
     */
    public final ReadActivityRunnable gotoPageRunnable = new ReadActivityRunnable(this, 4);
    public ReadPagerAdapter pagesAdapter;
    public SpeedScroller smoothScroller;
    public final ReadActivityTask hideBarsRunnable = new ReadActivityTask(this, 1);
    public final ReadActivityTask hideVolumeRunnable = new ReadActivityTask(this, 2);
    public final ReadActivityTask hideBrightnessRunnable = new ReadActivityTask(this, 3);
    public final ReadActivityRunnable smoothScrollRunnable = new ReadActivityRunnable(this, 0);
    public final ReadActivityRunnable scrollTargetRunnable = new ReadActivityRunnable(this, 1);
    public final ReadActivityRunnable progressUpdateRunnable = new ReadActivityRunnable(this, 2);
    /**
     * Page last passed to scheduleProgressUpdate; starting at Integer.MIN_VALUE makes the first
     * call always post.
     */
    public int lastScrollTarget = Integer.MIN_VALUE;
    public final ReadActivityRunnable scrollApplyRunnable = new ReadActivityRunnable(this, 3);
    public final ReadActivityTask pageSwitchRunnable = new ReadActivityTask(this, 4);
    public final ReadActivityTask gotoPageResetRunnable = new ReadActivityTask(this, 5);
    public final LoadingAnimationController bookLoader = new LoadingAnimationController(this);
    public final PlayerServiceConnection serviceConnection = new PlayerServiceConnection(this, 1);

    /**
     * Keeps the play/pause state in step with the player and reloads the page content when the
     * service moves to another item than the one shown.
     */
    public final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Counted as playing only while the player wants to play and is ready, so buffering
            // shows the play icon.
            updatePlayState(playWhenReady && playbackState == Player.STATE_READY);
            if (mediaService != null && book != mediaService.currentItem)
                refreshContent();
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            // A track change can mean a new item, so content is always refreshed here.
            refreshContent();
        }
    };

    /**
     * Syncs page, offset and seek bar from the list's real scroll. Example: first visible page 3
     * with top at -300 px and height 1000 px gives offset 0.3, pageOffset 60 and position 3 * 200
     * + 60 = 660.
     */
    public static void updatePageFromScroll(ReadActivity activity) {
        int visibleIndex = activity.layoutManager.findFirstVisibleItemPosition();
        View first = activity.layoutManager.getChildAt(0);
        // Nothing is updated while the list has no laid-out child.
        if (visibleIndex >= 0 && first != null) {
            // a manual scroll away from the followed audio page stops auto-scroll
            if (activity.isAudioBook && activity.autoScroll && activity.currentPage != visibleIndex) {
                activity.setAutoScroll(false);
            }
            double offset = (double) -first.getTop() / first.getHeight();
            activity.currentPage = visibleIndex;
            activity.pageOffset = (int) (offset * (double) 200);
            // Mode 1 only sets the seek bar; since currentPage and pageOffset were set just above,
            // scrollToPosition finds no change and does not move the list again.
            activity.scrollToPosition(activity.pageOffset + visibleIndex * 200, 1);
            activity.scheduleProgressUpdate();
        }
    }

    /**
     * Product whose offsets fill the static arrays; refreshContent reuses them only when this
     * matches the current product.
     */
    public static long lastProductId;

    /**
     * Sets up the full-screen, screen-on reader and looks up every control. It then starts loading
     * either the audio service or the keyed book. The product comes from the "productId" extra,
     * default 1; if it is not found, the app returns to HomeActivity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaPlayerActivity.stopFloatingPlayer();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_read_book);
        product = new LocalProductDao().getProduct(getIntent().getLongExtra("productId", 1L), false);
        if (product == null) {
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity rather than stacking a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return;
        }
        appSettings = AppSettings.getInstance();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        scroller = new OverScroller(this);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.invisible_view);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.visible_view);
        pagesList = (RecyclerView) findViewById(R.id.pagesListView);
        pagesList.setHasFixedSize(false);
        getApplicationContext();
        layoutManager = new ReadLinearLayoutManager();
        pagesList.setLayoutManager(layoutManager);
        // The list stays hidden until loadBookView has an adapter for it.
        pagesList.setVisibility(View.GONE);
        pagesList.setOnClickListener(this);
        pageLoadingImage = (ImageView) findViewById(R.id.imgPageLoading);
        titleBar = (LinearLayout) findViewById(R.id.lytTitleBar);
        titleBar.setVisibility(View.GONE);
        actionPager = (ViewPager) findViewById(R.id.lytActionBar);
        actionPager.setVisibility(View.GONE);
        // Action and navigation layouts are pages of the same ViewPager; refreshContent sets its
        // adapter.
        actionPager.setOnTouchListener(new PlayerTouchListener(this, 1));
        gotoPagePanel = (RelativeLayout) findViewById(R.id.lytGotoPage);
        pageCountText = (TextView) findViewById(R.id.pageCountTextView);
        goButton = (ImageView) findViewById(R.id.imgGo);
        goButton.setOnClickListener(this);
        pageNumberEdit = (EditText) findViewById(R.id.pageNumberEditText);
        pageNumberEdit.setOnEditorActionListener(new ReadEditorActionListener(this));
        pageNumberEdit.setFilters(new InputFilter[]{new ReadPageNumberFilter(this)});
        LayoutInflater inflater = LayoutInflater.from(this);
        actionsLayout = (LinearLayout) inflater.inflate(R.layout.read_book_actions, actionPager, false);
        navigationLayout = (LinearLayout) inflater.inflate(R.layout.read_book_navigations, actionPager, false);
        bookmarkButton = (ImageView) findViewById(R.id.imgBookmark);
        autoScrollButton = (ImageView) findViewById(R.id.imgAutoScroll);
        // Sets the button to match autoScroll, which starts false.
        autoScrollButton.setSelected(autoScroll);
        bookmarkButton.setVisibility(View.GONE);
        pageIndexText = (TextView) findViewById(R.id.txtPageIndexer);
        productTitleText = (TextView) findViewById(R.id.txtProductTitle);
        productTitleText.setSelected(true);
        pageSeekBar = (VerticalSeekBar) findViewById(R.id.pageSeekbar);
        pageSeekBar.setVisibility(View.GONE);
        // Taps on the page seek bar reach onClick, which opens the go-to-page panel.
        pageSeekBar.clickListener = this;
        searchButton = (ImageView) actionsLayout.findViewById(R.id.btnShowSearch);
        ImageView shareButton = (ImageView) actionsLayout.findViewById(R.id.btnShare);
        fullScreenButton = (ImageView) actionsLayout.findViewById(R.id.btnFullScreen);
        configButton = (ImageView) actionsLayout.findViewById(R.id.btnConfigRead);
        nightModeButton = (ImageView) actionsLayout.findViewById(R.id.btnNightMode);
        playPauseButton = (ImageView) navigationLayout.findViewById(R.id.btnPlayPause);
        backwardButton = (ImageView) navigationLayout.findViewById(R.id.btnBackward);
        forwardButton = (ImageView) navigationLayout.findViewById(R.id.btnForward);
        fastBackwardButton = (ImageView) navigationLayout.findViewById(R.id.btnFastBackward);
        fastForwardButton = (ImageView) navigationLayout.findViewById(R.id.btnFastForward);
        speedText = (TextView) navigationLayout.findViewById(R.id.txtSpeed);
        PersianUtils.applyFontRecursive(speedText, "IRANYekanMobileMedium.ttf");
        updateNightModeIcon();
        volumeButton = (ImageView) navigationLayout.findViewById(R.id.btnVolume);
        volumeControlButton = (ImageView) findViewById(R.id.btnVolumeControl);
        volumePanel = (LinearLayout) findViewById(R.id.lytVolumeControl);
        volumePanel.setVisibility(View.GONE);
        volumeSeekBar = (VerticalSeekBar) findViewById(R.id.volumeSeekBar);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new ReadSeekBarListener(this, 0));
        volumeText = (TextView) findViewById(R.id.txtVolume);
        PersianUtils.applyFontRecursive(volumeText, "IRANSansMobile.ttf");
        brightnessButton = (ImageView) actionsLayout.findViewById(R.id.btnBrightness);
        brightnessControlButton = (ImageView) findViewById(R.id.btnBrightnessControl);
        brightnessPanel = (LinearLayout) findViewById(R.id.lytBrightnessControl);
        brightnessPanel.setVisibility(View.GONE);
        brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.brightnessSeekBar);
        brightnessSeekBar.setMax(100);
        brightnessSeekBar.setOnSeekBarChangeListener(new ReadSeekBarListener(this, 1));
        brightnessText = (TextView) findViewById(R.id.txtBrightness);
        PersianUtils.applyFontRecursive(brightnessText, "IRANSansMobile.ttf");
        searchPanel = findViewById(R.id.lytSearchPanel);
        searchPanel.setVisibility(View.GONE);
        searchText = (TextView) findViewById(R.id.searchTextView);
        searchDownButton = (ImageView) findViewById(R.id.btnSearchDown);
        searchUpButton = (ImageView) findViewById(R.id.btnSearchUp);
        skimPanel = (RelativeLayout) findViewById(R.id.skimLayout);
        skimTimeText = (TextView) findViewById(R.id.skimChronometerTextView);
        skimPageCountText = (TextView) findViewById(R.id.skimPageCountTextView);
        // Fonts are applied to the whole main layout first, then the page fields get their own
        // font over it.
        PersianUtils.applyFontRecursive(findViewById(R.id.mainLayout), "IRANSansMobile.ttf");
        PersianUtils.applyFontRecursive(pageNumberEdit, "IRANYekanMobileMedium.ttf");
        PersianUtils.applyFontRecursive(pageCountText, "IRANYekanMobileMedium.ttf");
        pagesList.addOnScrollListener(new ReadScrollListener(this));
        pageSeekBar.setOnSeekBarChangeListener(new ReadSeekBarListener(this, 2));
        // Runs a delayed ReadActivityTask one second after start.
        brightnessSeekBar.postDelayed(new ReadActivityTask(this, 6), 1000L);
        bookLoader.start();
        // Audio books get their content from the bound service, so loading ends here;
        // refreshContent runs once the player reports its item.
        if (isAudioBook = product.hasFaraketabAudio()) {
            startPlaybackService();
            return;
        }
        if (product != null) {
            byte[] key = product.readKey();
            // Only a key of at least 16 bytes is used; otherwise the activation-key error is shown
            // and the activity closes.
            if (key != null && key.length >= 16) {
                androidx.appcompat.view.menu.ApiStateListener callback = new androidx.appcompat.view.menu.ApiStateListener(this, 15);
                NinePatchLoadTask task = new NinePatchLoadTask();
                task.target = product;
                task.input = key;
                task.payload = callback;
                // The task gets the product, the key and a callback, and loading continues in it.
                task.execute();
                return;
            }
        }
        PlayerApp.showToast(1, PlayerApp.context.getString(R.string.player_err_invalid_activation_key));
        finish();
    }

    /**
     * Applies the page, sentence or audio position passed in the intent extras
     *
     * @param intent Intent data
     */
    public final void handleIntent(Intent intent) {
        // Does nothing until a page adapter exists; redraws pages and the bookmark icon first.
        if (pagesAdapter != null) {
            pagesAdapter.notifyDataSetChanged();
            updateBookmarkIcon();

            if (null != intent) {
                if (intent.hasExtra("pageIndex")) {
                    // Missing extras fall back to the product's last read page and sentence.
                    int newPageIndex = intent.getIntExtra("pageIndex", product.getLastReadPage());
                    int newSentenceIndex = intent.getIntExtra("sentenceIndex", product.getLastReadSentence());

                    // With audio offsets available the audio seeks and the pages follow it;
                    // without them the list scrolls directly, and only when the page changes.
                    if (isAudioBook && player != null && pageOffsets != null)
                        seekToPosition(newPageIndex, newSentenceIndex);
                    else if (newPageIndex != currentPage)
                        scrollToPage(newPageIndex, newSentenceIndex, 1);

                } else if (intent.hasExtra("audioTime") && player != null) {
                    player.seekTo(intent.getLongExtra("audioTime", 0));
                    // applyPlayWhenReady is called only when paused, so the seek also starts
                    // playback.
                    if (!playing) mediaService.applyPlayWhenReady();
                }
            }
        }
    }

    /**
     * Delivered when the activity is reused, so page and audio jumps take effect without
     * recreating it.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Reload page content by reloading the book content or the audio product when needed
     */
    public final void refreshContent() {
        // Any reload stops auto-scroll first so it does not run against stale content.
        setAutoScroll(false);

        // Audio branch: product and content come from the bound service. Plain branch: the current
        // book is reloaded into a fresh loader and adapter.
        if (isAudioBook && player != null) {
            product = mediaService.currentProduct;
            // These results are discarded.
            player.hasNextWindow();
            player.hasPreviousWindow();
            // Work is done only when the service's item differs from the one shown.
            if (mediaService.currentItem != book) {
                // An item with pages becomes the book, and reading starts again from page 0 with
                // no sentence.
                if (mediaService.currentItem != null && mediaService.currentItem.getPageCount() > 0) {
                    book = mediaService.currentItem;
                    pageIndex = 0;
                    sentenceIndex = -1;
                    pageLoader = new ChapterLoader(book);
                    pageSeekBar.removeCallbacks(progressUpdateRunnable);
                    // A new product, or no offsets yet, gets empty offset arrays sized to the page
                    // count and a load of page 0 with a PlaybackPositionCallback. The same product
                    // keeps its static arrays and only restores the current page.
                    if (lastProductId != product.getProductId() || pageOffsets == null) {
                        pageOffsets = new long[book.getPageCount()];
                        sentenceOffsets = new long[book.getPageCount()][];
                        pageLoader.loadPage(0, null, new PlaybackPositionCallback(0, 1, this));
                    } else {
                        loadCurrentPage();
                    }
                } else {
                    // An item without pages leaves nothing to show or seek, so offsets and book
                    // are cleared.
                    pageOffsets = null;
                    sentenceOffsets = null;
                    pageIndex = 0;
                    sentenceIndex = -1;
                    book = null;
                }
            }
            // Audio books drop the bookmark-list button and keep two pager pages, actions and
            // navigation; opening on the last one shows navigation first.
            View view = actionsLayout.findViewById(R.id.btnBookmarkList);
            if (view != null)
                actionsLayout.removeView(view);
            ViewGroup[] viewGroups = {actionsLayout, navigationLayout};
            ActionPagerAdapter adapter = new ActionPagerAdapter(viewGroups);
            actionPager.setAdapter(adapter);
            actionPager.setCurrentItem(adapter.views.length - 1);
        } else {
            // Plain books drop the next button, since there is only the actions page to move
            // between.
            View view = actionsLayout.findViewById(R.id.btnNext);
            if (view != null)
                actionsLayout.removeView(view);
            ViewGroup[] viewGroups = {actionsLayout};
            ActionPagerAdapter adapter = new ActionPagerAdapter(viewGroups);
            actionPager.setAdapter(adapter);
            actionPager.setCurrentItem(adapter.views.length - 1);

            if (book != null)
                pageLoader = new ChapterLoader(book);
            loadBookView();
        }

        productTitleText.setText(PersianUtils.reshapeText(product.getName()));
        speedText.setVisibility(product.isSkimMode() ? View.GONE : View.VISIBLE);
        float speed = player != null && player.getPlaybackParameters() != null ? player.getPlaybackParameters().speed : 1.0f;
        updateSpeedText(speed);
        // Paid products set FLAG_SECURE, which blocks screenshots and recording; free ones clear
        // it, because the mask argument names just that flag.
        getWindow().setFlags(product.isFree() ? 0 : WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        screenHeight = AppUtils.getScreenHeight();

        // The button is found under either id and then given the id that matches its new role, so
        // onClick sends it to the contents or comments view. An empty contents list turns it into
        // the comments button.
        if (book != null) {
            // only show TOC if it contains items, else switch to comments
            boolean newVisible = ((ArrayList) book.metadata.toc).size() > 0;
            ImageView imageView = (ImageView) this.actionsLayout.findViewById(R.id.imgTOC);
            if (imageView == null)
                imageView = (ImageView) this.actionsLayout.findViewById(R.id.imgComment);
            imageView.setImageResource(newVisible ? R.drawable.selector_toc : R.drawable.selector_comment);
            imageView.setId(newVisible ? R.id.imgTOC : R.id.imgComment);
        }

        // Skim products are removed from the local product store on every refresh. The local
        // countdown runs only with no bound service; that is skimMinutes * 60000 ms, for example 5
        // minutes gives 300000 ms.
        if (product != null && product.isSkimMode()) {
            LocalProductDao.removeProduct(product);
            if (null == mediaService) {
                // Shown count is one above the stored skim page count.
                skimPageCount = product.getSkimPageCount() + 1;
                skimMinutes = product.getSkimMinutes();
                setSkimVisibility(View.VISIBLE);
                persianTextView = new SkimTimer(this, skimMinutes * 60 * 1000L, 1);
                persianTextView.start();
            }
        } else
            setSkimVisibility(View.GONE);
    }

    /**
     * Loads the plain book view and jumps to the page and sentence from the intent,
     * or to the last read ones
     */
    public final void loadBookView() {
        if (book == null)
            return;

        ChapterLoader pageCache = pageLoader;

        // create the adapter and set it to the view, which is loading the pages
        ReadPagerAdapter adapter = new ReadPagerAdapter();
        adapter.enabled = true;
        adapter.document = book;
        adapter.activity = this;
        adapter.loadingController = bookLoader;
        adapter.pageLoader = pageCache;
        // Pdf and Epub pages are marked as fixed layout for the adapter.
        adapter.fixedLayout = book.type == ContentType2.Pdf || book.type == ContentType2.Epub;
        pagesAdapter = adapter;
        pagesList.setAdapter(pagesAdapter);
        pagesList.setVisibility(View.VISIBLE);
        // Seek bar range covers every page at 200 units each. Example: 10 pages gives 0..1999,
        // where 1999 is the end of the last page.
        pageSeekBar.setMax(book.getPageCount() * 200 - 1);

        // scroll to the last read page
        scrollToPage(getIntent().getIntExtra("pageIndex", product.getLastReadPage()),
                getIntent().getIntExtra("sentenceIndex", product.getLastReadSentence()), 1);

        // Bars are shown once content is visible, and the loading animation stops.
        showBars();
        bookLoader.stop();
    }

    /**
     * Coming back from SearchActivity with results fills in the search text and shows the bars
     * with the search panel.
     */
    @Override
    public final void onResume() {

        super.onResume();

        if (SearchActivity.getResults().size() > 0) {
            searchText.setGravity(Gravity.LEFT);
            searchText.setText(PersianUtils.reshapeText(SearchActivity.searchText));
            searchText.setSelected(true);
            PersianUtils.applyFontRecursive(searchText, "IRANSansMobile.ttf");
            updateSearchButtons();
            // Cleared first because showBars returns early when controls are already visible, and
            // the search panel would stay hidden.
            controlsVisible = false;
            showBars();
        }

        // The skim countdown pauses with the activity and resumes here.
        if (persianTextView != null) persianTextView.resume();
    }


    @Override
    public final void onPause() {
        super.onPause();
        // Plain-book auto-scroll stops on pause; audio books keep following playback.
        if (!isAudioBook && autoScroll) setAutoScroll(false);
        // Saved audio position is 0 for plain books, without a player, or within the last second
        // of the audio. Example: duration 600000 ms and position 599500 ms is saved as 0, so the
        // book restarts from the beginning.
        long position = book == null || player == null || !isAudioBook || player.getCurrentPosition() >= player.getDuration() - 1000L ? 0L : player.getCurrentPosition();
        LocalProduct.setRecentStatusPage(product, currentPage, 0, position);
        if (persianTextView != null) persianTextView.pause();
    }

    @Override
    public final void onDestroy() {
        // Playback is stopped with the screen for skim products or when paused; otherwise the
        // service keeps playing and is only unbound.
        if (mediaService != null && ((product != null && product.isSkimMode()) || !playing)) {
            if (mediaService.widgetController == this)
                mediaService.widgetController = null;
            mediaService.stopPlayback();
            releasePlayer();
        } else {
            releasePlayer();
        }
        super.onDestroy();
    }

    /**
     * Release resources
     */
    public final void releasePlayer() {
        SearchActivity.getResults().clear();
        SearchActivity.searchText = null;
        if (ReadPageView.bitmapCache != null)
            ReadPageView.bitmapCache.a();
        TextRenderer.CONSTRAINTS.a();
        if (mediaService != null) {
            if (mediaService.widgetController == this)
                mediaService.widgetController = null;
            player.removeListener(playerListener);
            mediaService = null;
            player = null;
            unbindService(serviceConnection);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes the go-to-page panel and only then leaves the screen.
        if (gotoPagePanel.getVisibility() == View.VISIBLE)
            gotoPagePanel.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    /**
     * Volume keys adjust the music stream through setVolume, showing this screen's panel. Both
     * down and up events are consumed, so the system volume handling does not run as well.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN)
                    setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, true, true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN)
                    setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, true, true);
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Results with code 4694 carry a page or audio target and are handled like a new
            // intent.
            if (requestCode == 4694) {
                handleIntent(data);
            } else if (requestCode == 4695) {
                // reading configurations changed
                setBrightness(appSettings.getBrightness(), false, false);
                updateNightModeIcon();
                // A null configuration skips the superclass call but still reloads an Epub under
                // the new settings.
                onConfigurationChanged(null);
                if (pagesAdapter != null)
                    pagesAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Any tap restarts the 10-second bar hide timer. For an audio book not yet bound, the tap only
     * starts the service again and is not dispatched further.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        scheduleHideBars();

        if (isAudioBook && mediaService == null) {
            startPlaybackService();
        } else if (view == pagesList) {
            if (controlsVisible)
                hideBars();
            else
                showBars();
        } else if (view == bookmarkButton && pagesAdapter != null) {
            // Label defaults to the 1-based page number and is replaced by the page's first text
            // run when there is one.
            Object content = pagesAdapter.getPage(currentPage);
            String text = getString(R.string.player_lbl_page) + " " + (currentPage + 1);
            if (content instanceof TextRenderer) {
                TextRenderer renderer = (TextRenderer) content;
                TextIndex textIndex = renderer.runs.size() > 0 ? (TextIndex) renderer.runs.get(0) : null;
                if (textIndex != null)
                    text = textIndex.text;
            }
            int audioPosition = 0;
            if (player != null) {
                // With a player, the bookmark keys on whole minutes of audio and is labelled by
                // minute. Example: 125000 ms gives minute 2.
                audioPosition = (int) (player.getContentPosition() / 1000L / 60L);
                text = getString(R.string.player_lbl_minute) + " " + audioPosition;
            }
            // Page is stored in the book's bookmark form, not as a list index, so it stays valid
            // when pagination changes.
            long page = book == null ? (long) currentPage : book.pageToBookmark(currentPage);
            int audioLength = player == null ? 0 : (int) (player.getDuration() / 1000L / 60L);
            Bookmark bookmark = findBookmark(audioPosition, page);
            if (null == bookmark) {
                bookmark = new Bookmark();
                bookmark.productId = product.getProductId();
                bookmark.userId = UserSession.getUserId();
                bookmark.page = page;
                bookmark.audioPosition = audioPosition;
                bookmark.audioLength = audioLength;
                bookmark.text = text;
                bookmark.action = "ADD";
                UserDataStore.saveBookmark(bookmark);
            } else if (bookmark.action.equals("ADD")) {
                UserDataStore.deleteBookmark(bookmark);
            } else {
                bookmark.action = "ADD";
                bookmark.text = text;
                bookmark.page = page;
                bookmark.audioPosition = audioPosition;
                bookmark.audioLength = audioLength;
                UserDataStore.updateBookmark(bookmark);
            }
            // Dropped so the bookmark list is read again before updateBookmarkIcon looks it up.
            book.productList = null;
            updateBookmarkIcon();
        } else if (view == autoScrollButton) {
            // auto scroll button
            setAutoScroll(!autoScroll);
            if (isAudioBook && autoScroll)
                scrollToPage(pageIndex, sentenceIndex, 2);
        } else if (view == fullScreenButton) {
            // full screen button
            if (!fullScreen) {
                savedOrientation = getRequestedOrientation();
                // Full screen forces landscape; the earlier orientation is kept to undo it.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullScreen = true;
                fullScreenButton.setImageResource(R.drawable.selector_minimize);
            } else {
                setRequestedOrientation(savedOrientation);
                fullScreen = false;
                fullScreenButton.setImageResource(R.drawable.selector_full_screen);
            }
        } else if (view == productTitleText) {
            product.viewDetail(this, 5, book);
        } else if (view == configButton) {
            Intent intent = new Intent(this, PreferencesActivity.class);
            intent.putExtra("activity", getClass().getSimpleName());
            startActivityForResult(intent, 4695);
        } else if (view == searchButton) {
            // For audio books, opening search first re-enables following and animates back to the
            // playing sentence.
            if (isAudioBook && !autoScroll) {
                setAutoScroll(true);
                scrollToPage(pageIndex, sentenceIndex, 2);
            }
            // Search reads the book through this static field.
            SearchActivity.instanceRef = book;
            Intent intent = new Intent(this, SearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else if (view == nightModeButton) {
            appSettings.putPreference(!appSettings.isNightMode(), "nightMode");
            updateNightModeIcon();
            pagesAdapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.imgComment)
            product.viewDetail(this, 0, book);
        else if (view.getId() == R.id.btnBookmarkList)
            product.viewDetail(this, 3, book);
        else if (view.getId() == R.id.txtSpeed) {
            // Speed steps up by 0.2 from 1.0 and wraps: 1.8 gives 2.0, and 2.0 gives 2.2, which is
            // over 2.01 and becomes 1.0. The 2.01 limit keeps a float sum near 2.0 from wrapping
            // early.
            float speed = player != null && player.getPlaybackParameters() != null ? player.getPlaybackParameters().speed : 1.0f;
            float newSpeed = speed + 0.2f;
            if (newSpeed > 2.01)
                newSpeed = 1.0f;
            PlaybackParameters params = new PlaybackParameters(newSpeed);
            player.setPlaybackParameters(params);
            updateSpeedText(newSpeed);
        } else if (view.getId() == R.id.imgTOC)
            product.viewDetail(this, 4, book);
        else if (view == volumeButton)
            if (volumePanel.getVisibility() == View.VISIBLE)
                hideVolumePanel(true);
            else
                setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), true, true);
        else if (view == brightnessButton)
            if (brightnessPanel.getVisibility() == View.VISIBLE)
                hideBrightnessPanel(true);
            else
                setBrightness(appSettings.getBrightness(), true, true);
        else if (view == fastForwardButton) {
            // Fast forward and back seek to the start of the next or previous page, staying on the
            // first or last page at the ends; they need the audio offsets and a valid pageIndex.
            if (null != pageOffsets && pageIndex >= 0 && pageIndex < pageOffsets.length)
                seekToPosition(pageIndex < pageOffsets.length - 1 ? pageIndex + 1 : pageIndex, 0);
        } else if (view == fastBackwardButton) {
            if (null != pageOffsets && pageIndex >= 0 && pageIndex < pageOffsets.length)
                seekToPosition(pageIndex > 0 ? pageIndex - 1 : pageIndex, 0);
        } else if (view == forwardButton) {
            // Forward needs a valid page and sentence and that page's sentence offsets; it moves
            // one sentence on.
            if (null != pageOffsets && pageIndex >= 0 && pageIndex < pageOffsets.length
                    && sentenceIndex >= 0 && sentenceOffsets[pageIndex] != null && sentenceIndex < sentenceOffsets[pageIndex].length) {
                int page = pageIndex;
                int sentence = sentenceIndex + 1;
                if (sentence >= sentenceOffsets[pageIndex].length) {
                    // past the last sentence: go to the next page, or stay on the last sentence
                    if (page < pageOffsets.length - 1) {
                        page++;
                        sentence = 0;
                    } else
                        sentence = sentenceIndex;
                }
                seekToPosition(page, sentence);
            }
        } else if (view == backwardButton) {
            // Backward moves one sentence back, and from sentence 0 to the last sentence of the
            // previous page. Example: page 2, sentence 0 goes to page 1, sentence length-1; on
            // page 0, sentence 0 it stays.
            if (null != pageOffsets && pageIndex >= 0 && pageIndex < pageOffsets.length
                    && sentenceIndex >= 0 && sentenceOffsets[pageIndex] != null && sentenceIndex < sentenceOffsets[pageIndex].length)
                seekToPosition(sentenceIndex <= 0 ? (pageIndex > 0 ? pageIndex - 1 : pageIndex) : pageIndex, sentenceIndex <= 0 ? (pageIndex > 0 ? sentenceOffsets[pageIndex - 1].length - 1 : sentenceIndex) : sentenceIndex - 1);
        } else if (view == playPauseButton)
            mediaService.applyPlayWhenReady();
        else if (view == goButton) {
            goToEnteredPage();
        } else if (view.getId() == R.id.btnNext) {
            ViewPager pager = actionPager;
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else if (view.getId() == R.id.btnPrev) {
            ViewPager pager = actionPager;
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        } else if (view.getId() == R.id.btnVolumeControl) {
            // Toggles mute: a non-zero volume is saved and set to 0, a zero volume restores the
            // saved one.
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume > 0) {
                savedVolume = volume;
                setVolume(0, false, false);
            } else
                setVolume(savedVolume, false, false);
        } else if (view.getId() == R.id.btnBrightnessControl) {
            // Toggles between the app's brightness and the system's: the current screen brightness
            // is saved before switching to system control (-1), and the saved value is applied to
            // switch back.
            if (appSettings.getBrightness() > 0) {
                savedBrightness = getScreenBrightness();
                setBrightness(-1, false, false);
            } else
                setBrightness(savedBrightness, false, false);
        } else if (view == pageSeekBar)
            showGotoPageView(null);
        else if (view.getId() == R.id.btnSearchCancel) {
            // Cancelling search clears the static results and redraws pages so their highlights go
            // away.
            SearchActivity.getResults().clear();
            SearchActivity.searchText = null;
            pagesAdapter.notifyDataSetChanged();
            searchPanel.startAnimation(hideAnimation);
            searchPanel.setVisibility(View.GONE);
        } else if (view == searchDownButton) {
            if (autoScroll) setAutoScroll(false);
            SelectionRange selectionRange = (SelectionRange) SearchActivity.getResults().get(++SearchActivity.selectedIndex);
            scrollToPage(selectionRange.startOffset, selectionRange.endOffset, 2);
            pagesAdapter.notifyDataSetChanged();
            updateSearchButtons();
        } else if (view == searchUpButton) {
            if (autoScroll) setAutoScroll(false);
            SelectionRange selectionRange = (SelectionRange) SearchActivity.getResults().get(--SearchActivity.selectedIndex);
            scrollToPage(selectionRange.startOffset, selectionRange.endOffset, 2);
            pagesAdapter.notifyDataSetChanged();
            updateSearchButtons();
        }
    }

    /**
     * For Epub, the layout depends on the configuration, so the book is reloaded in the background
     * and the reading place is restored from a bookmark position. Other types need nothing here.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        if (null != newConfig) {
            super.onConfigurationChanged(newConfig);
        }
        if (null != book && book.type == ContentType2.Epub) {
            // if the book type is Epub we should reload the book, for the new configuration to take effect
            LoadingAnimationController loader = bookLoader;
            loader.start();
            BookContent content = book;
            // Taken before book is cleared, since the old pagination is needed to convert the page
            // into a position that survives re-layout.
            long position = content.pageToBookmark(currentPage);
            pagesList.setVisibility(View.GONE);
            // Adapter and book are dropped during the reload, so code that checks book for null
            // skips its work until PageLoadCallback runs.
            pagesList.setAdapter(null);
            pagesAdapter = null;
            book = null;
            PlayerApp.executeAsync(loader, new androidx.activity.PostedTask(content, 9), new PageLoadCallback(this, content, position, 0));
        }
    }

    /**
     * Opens the go-to-page panel filled with the 1-based current page and the page count.
     * Auto-scroll is turned off first and the bars are hidden at once rather than on the timer.
     */
    public void showGotoPageView(View view) {
        if (book == null)
            return;

        setAutoScroll(false);
        hideBarsRunnable.run();
        gotoPageResetRunnable.run();
        pageNumberEdit.setText(String.valueOf(currentPage + 1));
        pageCountText.setText(String.valueOf(book.getPageCount()));
        gotoPagePanel.setVisibility(View.VISIBLE);
        // A runnable is posted 300 ms after the panel appears.
        gotoPagePanel.postDelayed(gotoPageRunnable, 300);
    }

    /**
     * Explains skim limits in a dialog. With a bound service, minutes and page count come from the
     * service; otherwise from the product. More than one page uses the message with minutes and
     * pages, and one page or none uses the media message with minutes only.
     */
    public void onSkimClicked(View view) {
        int pageCount = mediaService != null ? mediaService.windowIndex : skimPageCount;
        String message;
        if (pageCount > 1) {
            message = StringUtils.formatResource(R.string.player_msg_skim_msg,
                            PersianUtils.toPersianNumber(mediaService != null ? mediaService.nextIndex : skimMinutes),
                            PersianUtils.toPersianNumber(mediaService != null ? mediaService.windowIndex : skimPageCount));
        } else
            message = StringUtils.formatResource(R.string.player_msg_skim_msg_media,
                            PersianUtils.toPersianNumber(mediaService != null ? mediaService.nextIndex : skimMinutes));
        MessageDialog dialog = new MessageDialog(this, getString(R.string.public_lbl_notice), message);
        dialog.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.public_lbl_confirm,
                new DialogDismissListener(dialog, 7));
        // Not shown on a destroyed activity, and errors from show are dropped, so the notice may
        // not appear.
        if (!isDestroyed())
            try {
                dialog.show();
            } catch (Exception ignored) {
            }
    }

    /**
     * System brightness 0..255 scaled to 0..100 with integer division. Example: 128 gives 12800 /
     * 255 = 50; a missing setting gives 0.
     */
    public final int getScreenBrightness() {
        return Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) * 100 / 255;
    }

    /**
     * Starts and binds the player service for this product. The start position is the intent's
     * "audioTime", else the last saved audio time.
     */
    public final void startPlaybackService() {
        Intent intent = new Intent(this, MediaPlayerService.class);
        intent.putExtra("productId", product.getProductId());
        long startPos = getIntent().getLongExtra("audioTime", (long) product.getLastAudioTimePos());
        // Removed after use so a later start, such as a tap while unbound, uses the saved position
        // and does not jump back.
        getIntent().removeExtra("audioTime");
        intent.putExtra("audioTime", startPos);
        Util.startForegroundService(this, intent);
        // BIND_NOT_FOREGROUND keeps the binding from raising the service's priority to foreground.
        bindService(intent, serviceConnection, Context.BIND_NOT_FOREGROUND);
    }

    /**
     * Linear search of the book's bookmarks for one matching both page and audio minute. Returns
     * null without a book or a list.
     */
    public final Bookmark findBookmark(int position, long page) {
        if (book != null && book.getProductList() != null) {
            for (Object bookmark1 : book.getProductList()) {
                Bookmark bookmark = (Bookmark) bookmark1;
                if (bookmark.page == page && bookmark.audioPosition == position)
                    return bookmark;
            }
        }
        return null;
    }

    /**
     * Shows the play state, and while playing posts progressUpdateRunnable after 500 ms, removing
     * any pending one first so only one is queued.
     */
    public final void updatePlayState(boolean state) {
        playing = state;
        playPauseButton.setImageResource(playing ? R.drawable.selector_pause : R.drawable.selector_play);
        pageSeekBar.removeCallbacks(progressUpdateRunnable);
        if (playing)
            pageSeekBar.postDelayed(progressUpdateRunnable, 500);
    }

    public final void updateNightModeIcon() {
        if (appSettings != null && appSettings.isNightMode()) {
            nightModeButton.setImageResource(R.drawable.selector_daymode);
        } else
            nightModeButton.setImageResource(R.drawable.selector_nigthmode);
    }

    /**
     * Formats the speed with at most one decimal and "x", in local digits. Example: 1.2 gives
     * "1.2x". Whole values are padded so the label keeps its width: 1.0 gives "1  x".
     */
    public final void updateSpeedText(float speed) {
        String text = new DecimalFormat("0.#").format(speed);
        speedText.setText(PersianUtils.toLocalDigits(new StringBuilder(text).append(text.length() < 3 ? "  " : "").append("x").toString()));
    }

    /**
     * For a plain book with more than one page, turning on smooth-scrolls toward position
     * pageCount * 200, the end of the last page, and turning off stops the fling. Audio books only
     * change the flag and button.
     */
    public final void setAutoScroll(boolean checked) {
        autoScroll = checked;
        autoScrollButton.setSelected(checked);
        if (!isAudioBook && pagesList != null && pagesAdapter != null && pagesAdapter.document.getPageCount() > 1) {
            if (checked)
                scrollToPosition(pagesAdapter.document.getPageCount() * 200, 3);
            else
                pagesList.stopScroll();
        }
    }

    /**
     * Cancels the pending auto-hide even when the panel is already gone, so it cannot fire later.
     */
    public final void hideVolumePanel(boolean animated) {
        volumePanel.removeCallbacks(hideVolumeRunnable);
        if (volumePanel.getVisibility() == View.GONE)
            return;

        if (animated)
            volumePanel.startAnimation(hideAnimation);
        volumePanel.setVisibility(View.GONE);
    }

    public final void hideBrightnessPanel(boolean animated) {
        brightnessPanel.removeCallbacks(hideBrightnessRunnable);
        if (brightnessPanel.getVisibility() == View.GONE)
            return;

        if (animated)
            brightnessPanel.startAnimation(hideAnimation);
        brightnessPanel.setVisibility(View.GONE);
    }

    /**
     * Restarts the 10-second countdown that hides the bars.
     */
    public final void scheduleHideBars() {
        titleBar.removeCallbacks(hideBarsRunnable);
        titleBar.postDelayed(hideBarsRunnable, 10000);
    }

    /**
     * Hides every bar that is visible, with the hide animation, and marks controls hidden. Returns
     * early when already hidden. A ReadActivityTask is posted to run 250 ms later.
     */
    public final void hideBars() {
        titleBar.removeCallbacks(hideBarsRunnable);
        if (!controlsVisible)
            return;

        titleBar.postDelayed(new ReadActivityTask(this, 0), 250);

        if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.startAnimation(hideAnimation);
            titleBar.setVisibility(View.GONE);
        }

        if (bookmarkButton.getVisibility() == View.VISIBLE) {
            bookmarkButton.startAnimation(hideAnimation);
            bookmarkButton.setVisibility(View.GONE);
        }

        if (actionPager.getVisibility() == View.VISIBLE) {
            actionPager.startAnimation(hideAnimation);
            actionPager.setVisibility(View.GONE);
        }

        if (pageSeekBar.getVisibility() == View.VISIBLE) {
            pageSeekBar.startAnimation(hideAnimation);
            pageSeekBar.setVisibility(View.GONE);
        }

        if (searchPanel.getVisibility() == View.VISIBLE) {
            searchPanel.startAnimation(hideAnimation);
            searchPanel.setVisibility(View.GONE);
        }

        controlsVisible = false;
    }

    /**
     * Shows the bars and the system UI, and restarts the hide timer even when they are already
     * shown. The search panel appears only while search results exist.
     */
    public final void showBars() {
        scheduleHideBars();
        if (controlsVisible)
            return;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        if (titleBar.getVisibility() == View.GONE) {
            titleBar.startAnimation(showAnimation);
            titleBar.setVisibility(View.VISIBLE);
        }

        if (bookmarkButton.getVisibility() == View.GONE) {
            bookmarkButton.startAnimation(showAnimation);
            bookmarkButton.setVisibility(View.VISIBLE);
        }

        if (actionPager.getVisibility() == View.GONE) {
            actionPager.startAnimation(showAnimation);
            actionPager.setVisibility(View.VISIBLE);
        }

        if (pageSeekBar.getVisibility() == View.GONE) {
            pageSeekBar.startAnimation(showAnimation);
            pageSeekBar.setVisibility(View.VISIBLE);
        }

        if (SearchActivity.getResults().size() > 0) {
            searchPanel.startAnimation(showAnimation);
            searchPanel.setVisibility(View.VISIBLE);
        }

        controlsVisible = true;
    }

    /**
     * Converts a page and sentence into a seek position and moves there. A laid-out page places
     * the sentence a third of the screen below the top, as a 0..1 fraction of the page; a negative
     * sentence goes to the page top. Example: sentence top 1500 px after padding, screen 1800 px,
     * page 3000 px gives (1500 - 600) / 3000 = 0.3, so page 2 becomes position 460.
     */
    public final void scrollToPage(int index, int sentence, int animated) {
        float offset = 0.0F;

        if (sentence >= 0) {
            TextRenderer content = pageLoader.getPage(index);
            if (null != content) {
                if (content.laidOut) {
                    TextIndex entry = sentence >= 0 && sentence < content.runs.size() ? (TextIndex) content.runs.get(sentence) : null;
                    float dimensionOffset = 0.0F;

                    if (null != entry) {
                        // Entries owned by a HeaderSearchIndex are image descriptions, so the Y
                        // comes from the BookImageBlock whose description is this entry.
                        if (entry.owner instanceof HeaderSearchIndex) {
                            // in case of embedded images, we need to get the Y position from the image
                            ArrayList blocks = content.blocks;
                            for (int i = 0, size = blocks.size(); i < size; i++) {
                                ContentBlock block = (ContentBlock) blocks.get(i);
                                if (block instanceof BookImageBlock) {
                                    BookImageBlock imageBlock = (BookImageBlock) block;
                                    if (imageBlock.getDescription() == entry) {
                                        dimensionOffset = imageBlock.getTop();
                                        dimensionOffset -= TextRenderer.getPadding();
                                        break;
                                    }
                                }
                            }
                        } else {
                            // text entries are positioned by the top of their first glyph
                            GlyphInfo glyph = (GlyphInfo) content.glyphs.get(entry.startIndex);
                            dimensionOffset = glyph.top;
                            dimensionOffset -= TextRenderer.getPadding();
                        }
                    }

                    // the offset is the (normalized) relative position of the entry on the page
                    offset = dimensionOffset - screenHeight / 3.0F;
                    // Pages shorter than the screen are divided by the screen height, which keeps
                    // the fraction small.
                    offset = offset / (float) Math.max((int) content.getContentHeight(), screenHeight);
                    // make sure the offset is not negative, nor greater than 1
                    offset = Math.max(offset, 0.0F);
                    offset = Math.min(offset, 1.0F);
                } else
                    pagesList.postDelayed(new DelayedPageScroll(this, index, sentence, animated), 200L);
            } else if (!isAudioBook && index != currentPage) {
                // the page is not loaded yet, scroll to it again once it is
                pageLoader.pendingCallback = new PageLoadedCallback(this, index, sentence);
                pageLoader.pendingPage = index;
            }
        }

        // the current scroll position of our view is indicated by this position value
        int position = (int) (((float) index + offset) * 200.0F);
        scrollToPosition(position, animated);
    }

    /**
     * Moves to the given position (page * 200 + offset within the page); animated is
     * 1 to jump, 2 to animate the seek bar and 3 to smooth-scroll the page list
     */
    public final void scrollToPosition(int position, int animated) {
        if (pageSeekBar.getProgress() != position) {
            // Any running animation is cut short so it does not fight the new target.
            if (!scroller.isFinished())
                scroller.forceFinished(true);
            if (animated == 2) {
                if (position - pageSeekBar.getProgress() == 0)
                    return;

                scroller.startScroll(0, pageSeekBar.getProgress(), 0, position - pageSeekBar.getProgress(), 1000);
                pageSeekBar.removeCallbacks(smoothScrollRunnable);
                pageSeekBar.post(smoothScrollRunnable);
                return;
            } else if (animated == 3) {
                if (position - pageSeekBar.getProgress() == 0)
                    return;

                smoothScroller = new SpeedScroller(this, this);
                smoothScroller.setTargetPosition(position);
                layoutManager.startSmoothScroll(smoothScroller);
                pageSeekBar.removeCallbacks(scrollTargetRunnable);
                pageSeekBar.post(scrollTargetRunnable);
                return;
            } else
                pageSeekBar.setProgress(position);
        }

        // Example: position 660 is page 3 at offset 60; a 1000 px page scrolls 300 px into it. A
        // page not laid out uses the screen height.
        int newPage = position / 200;
        int newOffset = position % 200;

        // The list only moves when the page or offset changes, so repeating a position does
        // nothing.
        if (currentPage != newPage || pageOffset != newOffset) {
            currentPage = newPage;
            pageOffset = newOffset;
            View view = layoutManager.findViewByPosition(newPage);
            int dimension = view == null ? screenHeight : view.getHeight();
            // pixel offset within the page
            double height = dimension * pageOffset / 200.0;
            layoutManager.scrollToPositionWithOffset(currentPage, -(int) height);
            scheduleProgressUpdate();
        }
    }

    /**
     * Looks up the current page's bookmark at audio minute 0 and selects the button when it exists
     * with action "ADD". The Boolean tag holds the last state, so the view is only updated when it
     * changes.
     */
    public final void updateBookmarkIcon() {
        if (product == null) return;

        boolean hasBookmark = false;
        int page = currentPage;
        if (book != null) {
            Bookmark bookmark = findBookmark(0, book.pageToBookmark(page));
            hasBookmark = bookmark != null && bookmark.action.equals("ADD");
        }
        if (bookmarkButton.getTag() == null || (Boolean) bookmarkButton.getTag() != hasBookmark) {
            bookmarkButton.setSelected(hasBookmark);
            bookmarkButton.setTag(hasBookmark);
        }
    }

    /**
     * Shows the skim time as minutes and two-digit seconds plus the page count. Example: 3 minutes
     * and 7 gives "3:07". Values come from the service when bound.
     */
    @Override
    public final void setDuration(int length) {
        skimTimeText.setText(PersianUtils.reshapeText(String.format(Locale.US, "%d:%02d",
                mediaService != null ? mediaService.nextIndex : skimMinutes, length)));
        skimPageCountText.setText(PersianUtils.reshapeText("" + (mediaService != null ? mediaService.windowIndex : skimPageCount)));
    }

    /**
     * Seeks the audio to the start of a sentence, given by the page index and the
     * sentence index within that page
     */
    public final void seekToPosition(int page, int sentence) {
        // Requires pageOffsets and the player; a page out of range or with no known offset is
        // ignored.
        if (page < 0 || page >= pageOffsets.length || pageOffsets[page] <= 0L)
            return;

        long duration =
                page == 0 ? 0L : pageOffsets[page - 1];
        if (sentence >= 0 && sentence < sentenceOffsets[page].length && sentenceOffsets[page][sentence] > 0L)
            duration = sentence == 0 ? (page == 0 ? 0L : pageOffsets[page - 1]) : sentenceOffsets[page][sentence - 1];

        player.seekTo(duration);
        // A paused player is toggled, so every seek also starts playback.
        if (!playing)
            mediaService.applyPlayWhenReady();
    }

    /**
     * Restores the play state and the current page of a product whose audio offsets are already known
     */
    public final void loadCurrentPage() {
        // Marks the static offsets as belonging to this product so refreshContent reuses them.
        lastProductId = product.getProductId();
        if (player != null)
            updatePlayState(player.getPlayWhenReady());
        pageSeekBar.removeCallbacks(progressUpdateRunnable);
        // Runs the progress update once now instead of waiting for the playing delay.
        progressUpdateRunnable.run();
        // Stored in the launching intent, where scrollToPage calls such as loadBookView's read
        // "pageIndex" and "sentenceIndex".
        getIntent().putExtra("pageIndex", pageIndex);
        getIntent().putExtra("sentenceIndex", sentenceIndex);
        pageLoader.loadPage(pageIndex, null, new PlayerCallbackListener(this, 1));
    }

    /**
     * Schedules a scroll update for the current page (see {@link ReadActivityRunnable})
     */
    public final void scheduleProgressUpdate() {
        if (lastScrollTarget == currentPage) return;
        lastScrollTarget = currentPage;
        pageSeekBar.removeCallbacks(scrollApplyRunnable);
        pageSeekBar.postDelayed(scrollApplyRunnable, 20);
    }

    /**
     * Scrolls the current view to the input page number
     *
     * @return Input was a valid page number, or not?
     */
    public final boolean goToEnteredPage() {
        // Input is 1-based. Example: "5" goes to index 4 when the book has more than 4 pages.
        // Empty, non-numeric or out-of-range input returns false and leaves the panel open.
        if (book != null && !"".equals(pageNumberEdit.getText().toString())) {
            try {
                int newPage = Integer.parseInt(pageNumberEdit.getText().toString()) - 1;
                if (newPage >= 0 && newPage < book.getPageCount()) {
                    scrollToPage(newPage, 0, 1);
                    gotoPagePanel.setVisibility(View.GONE);
                    PlayerApp.hideKeyboard(this);
                    return true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Example: with 3 results and index 0, up is disabled and down enabled; at index 2 it is the
     * other way round.
     */
    public final void updateSearchButtons() {
        searchUpButton.setEnabled(SearchActivity.selectedIndex > 0);
        searchDownButton.setEnabled(SearchActivity.selectedIndex < SearchActivity.getResults().size() - 1);
    }


    @Override
    public final void reset() {
        // Called through PlayerViewCallback; releases the player and search state, then closes the
        // screen.
        releasePlayer();
        finish();
    }

    @Override
    public final void setSkimVisibility(int value) {
        // Showing the skim panel also shows the skim notice dialog.
        if (value == View.VISIBLE) onSkimClicked(null);
        skimPanel.setVisibility(value);
        PersianUtils.applyFontRecursive(skimPanel, "IRANYekanMobileMedium.ttf");
    }

    @Override
    public final void setControlsEnabled(boolean enabled, boolean log) {
    }


    /**
     * Sets the window brightness from a 0..100 value, kept at least 0.03 so the screen never goes
     * black; for example 2 becomes 0.03 and 50 becomes 0.5. A negative value stores -1 and hands
     * control to the system, showing the system level on the bar. The panel auto-hides after 3
     * seconds; with panelOnly it is shown and the volume panel hidden, both animated when log is
     * true.
     */
    public final void setBrightness(int progress, boolean panelOnly, boolean log) {
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        if (progress >= 0) {
            appSettings.setBrightness(progress);
            windowParams.screenBrightness = Math.min(1.0f, Math.max((float) progress / 100, 0.03f));
            brightnessSeekBar.setProgress(progress);
            brightnessText.setText(PersianUtils.toPersianNumber(progress));
            brightnessControlButton.setImageResource(R.drawable.selector_lamp);
        } else {
            appSettings.setBrightness(-1);
            windowParams.screenBrightness = -1;
            brightnessSeekBar.setProgress(getScreenBrightness());
            brightnessText.setText(PersianUtils.toPersianNumber(getScreenBrightness()));
            brightnessControlButton.setImageResource(R.drawable.selector_lamp_no_control);
        }
        getWindow().setAttributes(windowParams);
        brightnessPanel.removeCallbacks(hideBrightnessRunnable);
        brightnessPanel.postDelayed(hideBrightnessRunnable, 3000);
        if (panelOnly && brightnessPanel.getVisibility() != View.VISIBLE) {
            hideVolumePanel(log);
            if (log)
                brightnessPanel.startAnimation(showAnimation);
            brightnessPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void setArtwork(Drawable value) {

    }

    /**
     * Clamps to 0..maxVolume (15 with a max of 15 and a request of 16), applies it to the music
     * stream with no system UI, and shows the mute icon at 0. The panel rules match setBrightness,
     * with the brightness panel hidden in turn.
     */
    public final void setVolume(int progress, boolean panelOnly, boolean log) {
        progress = Math.max(0, Math.min(maxVolume, progress));
        // The bar is only set when it differs, since setting it runs the listener on volumeSeekBar
        // again.
        if (progress != volumeSeekBar.getProgress())
            volumeSeekBar.setProgress(progress);
        volumeText.setText(PersianUtils.toPersianNumber(progress));
        volumeControlButton.setImageResource(progress == 0 ? R.drawable.selector_mute : R.drawable.selector_sound);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        volumePanel.removeCallbacks(hideVolumeRunnable);
        volumePanel.postDelayed(hideVolumeRunnable, 3000);
        if (panelOnly && volumePanel.getVisibility() != View.VISIBLE) {
            hideBrightnessPanel(log);
            if (log)
                volumePanel.startAnimation(showAnimation);
            volumePanel.setVisibility(View.VISIBLE);
        }
    }
}
