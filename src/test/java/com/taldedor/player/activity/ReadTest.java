/*
 * Robolectric tests of the reader on books served by the test server, reached through the library,
 * through an imported file or through a product's online options. openFromLibrary downloads a
 * product and then calls libraryIntent and open. open keeps the ActivityController in the static
 * controller field, so tests can later pause, recreate, feed a new intent to or destroy the
 * reader. touch and select feed synthetic MotionEvents to views, and sheetUrl reads and closes the
 * web sheet a selection action opened. Most tests read the reader's fields directly, and the last
 * test checks the encrypted byte buffer without the UI.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.TestHost;
import com.taldedor.book.TaldeDorView;
import com.taldedor.player.activity.fragment.ShopProductItem;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.data_access.structure.Bookmark;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.widget.GlyphInfo;
import com.taldedor.player.widget.LocalImportTask;
import com.taldedor.player.utils.WebViewBottomSheet;
import com.taldedor.player.utils.ui.VerticalSeekBar;
import com.taldedor.player.widget.TextRenderer;

import app.data.db.LocalProductDao;
import app.data.db.UserDataStore;
import app.download.DownloadManager;
import app.dialog.DetailDialog;
import app.dialog.MessageDialog;
import app.dialog.MoreDialog;
import app.reader.ContentType2;
import app.reader.EncryptedBook;
import app.reader.PageContent;
import app.reader.highlight.ReadPageView;
import app.reader.highlight.SelectionRange;
import app.reader.TextIndex;
import ir.ac.samt.bookreader.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading (ReadActivity and its pages, annotations, selection menu, in-book search, reader
 * preferences, online reading and the preview limit) on books the replacement server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {

    /** Downloads a product as a logged-in user, then opens it from the library screen. */
    static ReadActivity openFromLibrary(long productId) throws Exception {
        // Logs in with a fixed test number. The download and later the reader run with that
        // session.
        DownloadsTest.login("09120000001");
        DownloadsTest.addRecord(productId);
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        // Clicks the download button of each row whose product matches. If no row matches, nothing
        // is clicked and the wait below times out.
        for (int i = 0; i < downloads.downloads.size(); i++)
            if (((Download) downloads.downloads.get(i)).productId == productId)
                DownloadsTest.button(downloads, i, R.id.btnDownload).performClick();
        // The download is done only when the manager has no current task and the product is in
        // local storage.
        TestHost.waitFor(() -> DownloadManager.instance.current == null && LocalProductDao.hasProduct(productId));
        return open(libraryIntent(productId));
    }

    /** Taps a product on the library screen; returns the intent of the reader it starts. */
    static Intent libraryIntent(long productId) throws Exception {
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Stays -1 if the product is not in the library, which then fails in onBindViewHolder.
        // With duplicates the last matching row wins.
        int row = -1;
        for (int i = 0; i < library.products.size(); i++)
            if (((LocalProduct) library.products.get(i)).getProductId() == productId)
                row = i;
        // A holder is created and bound by hand for that row (view type 0). This way the row
        // needn't be one of the list's laid-out children.
        RecyclerView.ViewHolder holder = library.adapter.onCreateViewHolder(library.productList, 0);
        library.adapter.onBindViewHolder(holder, row);
        holder.itemView.performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it.
        TestHost.waitFor(() -> shadowOf(library).peekNextStartedActivity() != null);
        return shadowOf(library).getNextStartedActivity();
    }

    /**
     * Holds the most recent reader. open overwrites it, and tests that build a reader themselves
     * assign it too, so later controller calls act on that reader.
     */
    static ActivityController<ReadActivity> controller;

    /** Starts the reader and waits for its first page. */
    static ReadActivity open(Intent intent) throws Exception {
        // Guards that the intent starts the reader and not some other screen.
        assertEquals(ReadActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        ReadActivity read = controller.get();
        // The adapter and the cached first page appear asynchronously. The second wait makes sure
        // the list has a child, since callers read child 0.
        TestHost.waitFor(() -> read.pagesAdapter != null && read.pageLoader.getCachedPage(0) != null);
        TestHost.waitFor(() -> read.pagesList.getChildCount() > 0);
        return read;
    }

    @Test
    public void textBookOpensFromTheLibraryWithItsPages() throws Exception {
        ReadActivity read = openFromLibrary(1011);
        assertEquals(ContentType2.AvaText, read.book.type);
        assertEquals(3, read.book.getPageCount());
        TextRenderer page = read.pageLoader.getPage(0);
        assertTrue(page.laidOut);
        assertEquals("بخش یکم", ((TextIndex) page.runs.get(0)).text);
        assertTrue(page.glyphs.size() > 20);
        // 200 seek steps a page; the bars are shown
        assertEquals(599, read.pageSeekBar.getMax());
        assertEquals(View.VISIBLE, read.titleBar.getVisibility());
    }

    @Test
    public void theBookReopensAtItsLastPageButNotWithAnotherDevicesKey() throws Exception {
        ReadActivity read = openFromLibrary(1011);
        // The page panel takes a one-based number, so "3" means currentPage 2.
        read.showGotoPageView(null);
        read.pageNumberEdit.setText("3");
        read.goButton.performClick();
        // Destroying the reader stores its page with the product.
        controller.pause().stop().destroy();
        // the page is stored with the product: the library opens the book there again
        LocalProductDao.productCache.clear();
        controller = Robolectric.buildActivity(ReadActivity.class, libraryIntent(1011)).setup();
        ReadActivity again = controller.get();
        TestHost.waitFor(() -> again.pagesAdapter != null && again.currentPage == 2);
        // Page index 2 x 200 steps = progress 400.
        assertEquals(400, again.pageSeekBar.getProgress());
        controller.pause().stop().destroy();

        // a key activated on another device does not open the book
        LocalProduct product = new LocalProductDao().getProduct(1011, true);
        // A key other than the one this device activated is stored for the product.
        product.setKey("0123456789abcdef0123456789abcdef");
        assertTrue(LocalProductDao.updateProduct(product));
        ReadActivity refused = Robolectric.buildActivity(ReadActivity.class, libraryIntent(1011)).setup().get();
        // The reader refuses the book: it finishes with the toast, and book stays null.
        TestHost.waitFor(refused::isFinishing);
        assertEquals("This activation code is not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, refused.book);
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event timed now, with no meta state. The event is not recycled after
        // dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The colour at the middle of the left edge of a view as drawn. */
    static int edgeColour(View view) {
        // The view must be laid out: createBitmap throws on a zero width or height. The pixel is
        // read at x = 2, halfway down the view.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, view.getHeight() / 2);
    }

    @Test
    public void pagesTurnBySeekBarAndPageNumberAndNightModeInvertsThem() throws Exception {
        ReadActivity read = openFromLibrary(1011);
        VerticalSeekBar seek = read.pageSeekBar;
        // dragging the thumb half way down the bar moves to the middle page
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, 0);
        // Dragging to half the bar's height sets the progress near 599 / 2, which falls on page
        // index 1 of 3.
        touch(seek, MotionEvent.ACTION_MOVE, seek.getWidth() / 2f, seek.getHeight() / 2f);
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() / 2f, seek.getHeight() / 2f);
        assertEquals(1, read.currentPage);
        // The thumb's label is updated after a short delay. It shows the one-based page, 2, in
        // Persian digits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("۲", seek.text);
        assertEquals("Page ۲ of ۳", read.pageIndexText.getText().toString());
        TestHost.waitFor(() -> read.pageLoader.getPage(1) != null);

        // a tap on the thumb opens the page number panel; page 3 is entered
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, seek.getHeight() * seek.getProgress() / (float) seek.getMax());
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth() / 2f, seek.getHeight() * seek.getProgress() / (float) seek.getMax());
        assertEquals(View.VISIBLE, read.gotoPagePanel.getVisibility());
        // The panel is prefilled with the current page, one-based.
        assertEquals("2", read.pageNumberEdit.getText().toString());
        read.pageNumberEdit.setText("3");
        read.goButton.performClick();
        assertEquals(View.GONE, read.gotoPagePanel.getVisibility());
        assertEquals(2, read.currentPage);
        assertEquals(400, seek.getProgress());
        // a number past the last page keeps the panel open
        read.showGotoPageView(null);
        // Page 4 of 3 is rejected: the panel stays open and the page does not change.
        read.pageNumberEdit.setText("4");
        read.goButton.performClick();
        assertEquals(View.VISIBLE, read.gotoPagePanel.getVisibility());
        assertEquals(2, read.currentPage);

        // night mode is stored and the page is drawn inverted
        TestHost.waitFor(() -> read.pagesList.getChildCount() > 0 && read.pageLoader.getPage(2) != null);
        // The page view is the first child of the list's first child.
        View page = ((ViewGroup) read.pagesList.getChildAt(0)).getChildAt(0);
        int day = edgeColour(page);
        read.nightModeButton.performClick();
        assertTrue(AppSettings.getInstance().isNightMode());
        shadowOf(Looper.getMainLooper()).idle();
        int night = edgeColour(page);
        // A red channel above 128 by day and below 128 at night shows the drawn page turned from
        // light to dark.
        assertTrue(Color.red(day) > 128 && Color.red(night) < 128);
    }

    /** Long-presses the first glyph of a run on the shown text page; its menu opens on release. */
    static TaldeDorView select(ReadActivity read, int run) throws Exception {
        TaldeDorView view = (TaldeDorView) ((ViewGroup) read.pagesList.getChildAt(0)).getChildAt(0);
        // Takes the first glyph whose source is that very run object. If the run has no glyph,
        // glyph stays null and the next line throws.
        GlyphInfo glyph = null;
        for (GlyphInfo g : view.page.glyphs)
            if (glyph == null && g.source == view.page.runs.get(run))
                glyph = g;
        float x = (glyph.left + glyph.right) / 2, y = (glyph.top + glyph.bottom) / 2;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Idling past the long-press timeout lets the long press fire before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(view, MotionEvent.ACTION_UP, x, y);
        // After release the view is expected in mode 3, with its action menu shown.
        assertEquals(3, view.mode);
        assertNotNull(view.actionMenu);
        return view;
    }

    @Test
    public void bookmarksHighlightsAndNotesAreStoredForTheProduct() throws Exception {
        ReadActivity read = openFromLibrary(1011);
        // the bookmark button toggles a bookmark of the shown page
        read.bookmarkButton.performClick();
        ArrayList bookmarks = UserDataStore.getBookmarksForProduct(1011);
        assertEquals(1, bookmarks.size());
        assertEquals(0, ((Bookmark) bookmarks.get(0)).page);
        assertEquals("بخش یکم", ((Bookmark) bookmarks.get(0)).text);
        assertTrue(read.bookmarkButton.isSelected());
        // The second click toggles the bookmark off. Only the button's state is checked here.
        read.bookmarkButton.performClick();
        assertFalse(read.bookmarkButton.isSelected());

        // a highlight of the first line of the second paragraph (a long press selects its run)
        TaldeDorView view = select(read, 1);
        String paragraph = ((TextIndex) view.page.runs.get(1)).text;
        view.actionMenu.contentView.findViewById(R.id.imgHighlight).performClick();
        List<Annotate> highlights = read.book.getHighlights(0);
        assertEquals(1, highlights.size());
        // The highlight covers only part of the paragraph, longer than 10 characters and starting
        // where the paragraph starts. startSentence 1 is the run that was pressed.
        assertTrue(highlights.get(0).selectionText.length() > 10 && paragraph.startsWith(highlights.get(0).selectionText));
        assertEquals(1, highlights.get(0).startSentence);

        // a note on the third paragraph, written in the note dialog
        view = select(read, 2);
        view.actionMenu.contentView.findViewById(R.id.imgNote).performClick();
        // The note action opens a detail dialog, taken as the latest dialog.
        DetailDialog dialog = (DetailDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText("یادداشت من");
        dialog.confirmButton.performClick();
        List<Annotate> notes = read.book.getNotes(0);
        assertEquals(1, notes.size());
        assertEquals("یادداشت من", notes.get(0).text);
        assertTrue(((TextIndex) view.page.runs.get(2)).text.startsWith(notes.get(0).selectionText));
        // The store holds two annotations for the product, matching the highlight and the note.
        assertEquals(2, UserDataStore.getAnnotations(1011, -1, false).size());
    }

    /** The page of the web sheet that a selection menu action opened. */
    static String sheetUrl(ReadActivity read) {
        // Idling commits the fragment transaction the menu action posted. Without it the tag
        // lookup can return null.
        shadowOf(Looper.getMainLooper()).idle();
        WebViewBottomSheet sheet = (WebViewBottomSheet) read.getSupportFragmentManager().findFragmentByTag("Show Bottom Sheet");
        String url = shadowOf((WebView) sheet.getView().findViewById(R.id.webview)).getLastLoadedUrl();
        // The sheet is dismissed and the looper idled again, so the next selection starts with no
        // sheet shown.
        sheet.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }

    @Test
    public void selectionMenuSharesCopiesOnceAndSearchesTheWeb() throws Exception {
        ReadActivity read = openFromLibrary(1011);
        // share: the selected line goes to the chooser
        TaldeDorView view = select(read, 1);
        // The shared and searched text is the selected range read from the page, not the whole
        // run.
        String line = view.page.readText(view.selection.startIndex, view.selection.endIndex);
        view.actionMenu.contentView.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(read).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(line, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // a paid book's text may not be copied again right away
        view = select(read, 1);
        view.actionMenu.contentView.findViewById(R.id.btnCopyClipboard).performClick();
        // The copy is refused with the limit toast, and the clipboard stays empty.
        assertEquals(read.getString(R.string.player_msg_copy2clipboard_limit), ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) read.getSystemService(Context.CLIPBOARD_SERVICE);
        assertFalse(clipboard.hasPrimaryClip());

        // web search, Wikipedia and translation open in the sheet
        view = select(read, 1);
        view.actionMenu.contentView.findViewById(R.id.btnGoogleSearch).performClick();
        // The selected text goes URL-encoded into each service's query or path, as the three
        // checks show.
        assertEquals("https://www.google.com/search?q=" + Uri.encode(line), sheetUrl(read));
        view = select(read, 1);
        view.actionMenu.contentView.findViewById(R.id.btnWikiSearch).performClick();
        assertEquals("https://fa.wikipedia.org/wiki/" + Uri.encode(line), sheetUrl(read));
        view = select(read, 1);
        view.actionMenu.contentView.findViewById(R.id.btnTranslate).performClick();
        assertEquals("https://translate.google.com/?sl=fa&tl=en&op=translate&text=" + Uri.encode(line), sheetUrl(read));
    }

    @Test
    public void theWebSheetIsShownWithItsPageAgainAfterTheReaderIsRecreated() throws Exception {
        ReadActivity read = openFromLibrary(1011);
        TaldeDorView view = select(read, 1);
        String line = view.page.readText(view.selection.startIndex, view.selection.endIndex);
        view.actionMenu.contentView.findViewById(R.id.btnGoogleSearch).performClick();
        // The sheet must be committed and shown before the rebuild, or there would be no fragment
        // to restore.
        shadowOf(Looper.getMainLooper()).idle();
        // a rotation rebuilds the reader and the sheet with it
        controller.recreate();
        ReadActivity again = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, the new activity's fragment manager has the sheet visible again, with
        // the same page loaded.
        assertTrue(((WebViewBottomSheet) again.getSupportFragmentManager().findFragmentByTag("Show Bottom Sheet")).isVisible());
        assertEquals("https://www.google.com/search?q=" + Uri.encode(line), sheetUrl(again));
    }

    @Test
    public void searchFindsAWordOnEveryPageAndLeadsToTheHit() throws Exception {
        ReadActivity read = openFromLibrary(1011);
        read.searchButton.performClick();
        Intent intent = shadowOf(read).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The search screen gets the open book through a static reference, not through the intent,
        // so it searches the very same object.
        assertTrue(SearchActivity.instanceRef == read.book);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // two letters are too few
        search.searchInput.setText("با");
        search.searchButton.performClick();
        // With two letters no search starts, so the mode stays 0.
        assertEquals(0, search.searchMode);
        // "باغ" is on the first and the last page, in the second paragraph of each
        search.searchInput.setText("باغ");
        search.searchButton.performClick();
        // Mode 0 again marks the end of a search that did start.
        TestHost.waitFor(() -> search.searchMode == 0);
        assertEquals(View.GONE, search.waitPanel.getVisibility());
        List results = SearchActivity.getResults();
        assertEquals(2, results.size());
        SelectionRange last = (SelectionRange) results.get(1);
        // For the last hit, startOffset 2 and endOffset 1 match the last page (index 2) and its
        // second paragraph (index 1).
        assertEquals(2, last.startOffset);
        assertEquals(1, last.endOffset);
        assertEquals(2, search.resultAdapter.getCount());

        // the second hit takes the reader to the last page, with the search bar to step back
        shadowOf(search.resultList).performItemClick(1);
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(2, back.getIntExtra("pageIndex", -1));
        // The hit's intent reaches the open reader as a new intent between pause and resume, so
        // the same reader jumps to pageIndex 2.
        controller.pause().newIntent(back).resume();
        TestHost.waitFor(() -> read.currentPage == 2);
        assertEquals(View.VISIBLE, read.searchPanel.getVisibility());
        assertTrue(read.searchUpButton.isEnabled());
        // On the last hit only the upward step is enabled. It moves the selection back to hit 0.
        assertFalse(read.searchDownButton.isEnabled());
        read.searchUpButton.performClick();
        assertEquals(0, SearchActivity.selectedIndex);
    }

    @Test
    public void searchFindsAWordTypedWithItsZeroWidthNonJoiner() throws Exception {
        ReadActivity read = openFromLibrary(1011);
        read.searchButton.performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(read).getNextStartedActivity()).setup().get();
        // "می‌گفت", as the first page's third line writes it (U+200C) and with a space
        for (String word : new String[] { "می\u200cگفت", "می گفت" }) {
            search.searchInput.setText(word);
            search.searchButton.performClick();
            TestHost.waitFor(() -> search.searchMode == 0);
            List results = SearchActivity.getResults();
            assertEquals(1, results.size());
            SelectionRange hit = (SelectionRange) results.get(0);
            // The hit is on page 0 with endOffset 2 and colorIndex 6, the same for both spellings.
            assertEquals(0, hit.startOffset);
            assertEquals(2, hit.endOffset);
            assertEquals(6, hit.colorIndex);
        }
    }

    @Test
    public void preferencesChangeTheFontOfTheOpenPage() throws Exception {
        ReadActivity read = openFromLibrary(1011);
        // The content height in the old font, compared after the relayout.
        float height = read.pageLoader.getPage(0).getContentHeight();
        read.configButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(read).getNextStartedActivityForResult();
        // The reader asks for the preferences with request code 4695. The result below is fed back
        // with the same intent.
        assertEquals(4695, request.requestCode);
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, request.intent).setup().get();
        assertEquals("۱۸", prefs.fontSizeView.getText().toString());
        prefs.fontPlusButton.performClick();
        // Each plus press adds 1: 18 + 2 = 20, as stored below.
        prefs.fontPlusButton.performClick();
        prefs.findViewById(R.id.lytFontFamily).performClick();
        ListView fonts = ShadowDialog.getLatestDialog().findViewById(R.id.lstLang);
        // The third entry of the font list dialog is picked.
        shadowOf(fonts).performItemClick(2);
        assertEquals("دست‌نویس", prefs.fontFamilyView.getText().toString());
        prefs.findViewById(R.id.lytNightMode).performClick();
        assertTrue(prefs.nightModeCheck.isChecked());
        prefs.backButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
        assertEquals(20, ((SharedPreferences) AppSettings.getInstance().preferences).getInt("fontSize", 18));
        assertEquals("DastNevis.ttf", AppSettings.getInstance().getFontFamily());

        // the reader lays its page out again in the new font
        shadowOf(read).receiveResult(request.intent, Activity.RESULT_OK, null);
        TextRenderer page = read.pageLoader.getPage(0);
        // The relayout runs in the background, so the test waits for the page to switch its font
        // path.
        TestHost.waitFor(() -> page.fontPath.equals("DastNevis.ttf"));
        assertEquals(AppSettings.getInstance().getFontSize(), page.textPaint.getTextSize(), 0);
        // The larger font makes the same text taller than the height measured before.
        assertTrue(page.getContentHeight() > height);
        assertTrue(page.nightMode);
    }

    @Test
    public void downloadedPdfAndImportedEpubOpenAsDocumentPages() throws Exception {
        ReadActivity pdf = openFromLibrary(1041);
        assertEquals(ContentType2.Pdf, pdf.book.type);
        assertEquals(2, pdf.book.getPageCount());
        PageContent first = (PageContent) pdf.pageLoader.getCachedPage(0);
        // The PDF page view sits three levels down in the list's first child, and it must show the
        // cached first page.
        ReadPageView view = (ReadPageView) ((ViewGroup) ((ViewGroup) pdf.pagesList.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertTrue(view.content == first);
        // once rendered (in the background) the page keeps the document's proportions (420 x 595)
        TestHost.waitFor(() -> view.currentBitmap() != null && !view.loading);
        // 595 / 420 is about 1.417. The tolerance of 0.05 allows for rounding in the rendered
        // size.
        assertEquals(595f / 420f, (float) view.getHeight() / view.getWidth(), 0.05f);
        // a draw renders the page again at its shown width; the view keeps its size
        int width = view.getWidth(), height = view.getHeight();
        // Rendering at the shown width happens in the background, so the test keeps drawing until
        // the bitmap's width matches the view's.
        TestHost.waitFor(() -> {
            view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
            return view.currentBitmap().getWidth() == width;
        });
        // A new layout pass must not change the size that the rendered bitmap brought.
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(width, view.getWidth());
        assertEquals(height, view.getHeight());

        // closing the reader drops its page bitmaps; an EPUB file imported from storage opens next
        controller.pause().stop().destroy();
        // The destroyed reader has released the page bitmap.
        assertEquals(null, view.currentBitmap());
        // A stored EPUB file imported from storage gets a negative product id.
        LocalProduct imported = LocalImportTask.importFile(LibraryTest.saveFile(1021, "tales.epub").getPath());
        assertTrue(imported.getProductId() < 0);
        ReadActivity epub = open(libraryIntent(imported.getProductId()));
        assertEquals(ContentType2.Epub, epub.book.type);
        assertEquals(2, epub.book.getPageCount());
        assertTrue(epub.book.document.isReflowable());
        // without a table of contents its button opens the comments, also when the book is refreshed again
        epub.refreshContent();
        assertNotNull(epub.actionsLayout.findViewById(R.id.imgComment));
    }

    /** Chooses an offer of a product's options dialog on its content page; the reader opens. */
    static ReadActivity openOnline(int contentId, long productId, int choice) throws Exception {
        ShopContentDetailActivity page = ContentDetailTest.open(contentId);
        ShopProductItem item = ContentDetailTest.product(page, productId);
        item.optionsButton.performClick();
        ((MoreDialog) ShadowDialog.getLatestDialog()).itemClickListener.onPositionSelected(choice);
        TestHost.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        return open(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void onlineReadingStreamsTheBookByRanges() throws Exception {
        DownloadsTest.login("09120000002");
        ReadActivity read = openOnline(101, 1011, 1);
        assertTrue(read.product.isOnline());
        // Reading online stores no local product.
        assertFalse(LocalProductDao.hasProduct(1011));
        EncryptedBook book = (EncryptedBook) read.book;
        assertEquals(3, book.getPageCount());
        assertEquals("بخش یکم", ((TextIndex) read.pageLoader.getPage(0).runs.get(0)).text);
        // the stream knows the file's length but holds only the blocks read so far
        assertEquals(DownloadsTest.fetch(read.product.getDownloadLink()).length, book.bookStream.getLength());
        read.showGotoPageView(null);
        read.pageNumberEdit.setText("3");
        read.goButton.performClick();
        // Jumping to page index 2 makes the stream fetch that part. Its first run is the third
        // section's title.
        TestHost.waitFor(() -> read.pageLoader.getPage(2) != null);
        assertEquals("بخش سوم", ((TextIndex) read.pageLoader.getPage(2).runs.get(0)).text);
    }

    @Test
    public void anEpubPageSettlesOnAWholePageAfterAFingerStroke() throws Exception {
        DownloadsTest.login("09120000002");
        ReadActivity read = openOnline(106, 1061, 1);
        assertEquals(ContentType2.Epub, read.book.type);
        // a finger pushes the first page up, holds and lifts: the list stops mid-page
        RecyclerView list = read.pagesList;
        // Moves start at three quarters of the list's height, in steps of a sixteenth of the first
        // page's height.
        float x = list.getWidth() / 2f, y = list.getHeight() * 3 / 4f, step = list.getChildAt(0).getHeight() / 16f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Four moves 100 ms apart push the page up by 4 x 1/16, a quarter page.
        for (int i = 1; i <= 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            touch(list, MotionEvent.ACTION_MOVE, x, y - i * step);
        }
        // A 300 ms hold and a move to the same point bring the speed to about zero, so the lift
        // starts no fling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(list, MotionEvent.ACTION_MOVE, x, y - 4 * step);
        touch(list, MotionEvent.ACTION_UP, x, y - 4 * step);
        assertEquals(0, read.currentPage);
        assertTrue(read.pageOffset > 0);
        // the snap posted as the list stops turns to the next page at once (a creep towards it
        // would still be mid-page after these tasks), and the page indicator follows
        for (int i = 0; i < 20 && read.pageOffset != 0; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, read.currentPage);
        assertEquals(0, read.pageOffset);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertEquals(0, list.getChildAt(0).getTop());
        // Page index 1 x 200 steps = progress 200.
        assertEquals(200, read.pageSeekBar.getProgress());
        assertEquals("۲", read.pageSeekBar.text);
    }

    @Test
    public void previewCountsPagesAndEndsWithItsTime() throws Exception {
        DownloadsTest.login("09120000002");
        ReadActivity read = openOnline(102, 1022, 0);
        assertTrue(read.product.isSkimMode());
        // the server's terms: 5 pages in 15 minutes; the notice and the counters show
        assertEquals(View.VISIBLE, read.skimPanel.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // The reader shows a preview page count of 6, in the counter field as well.
        assertEquals(6, read.skimPageCount);
        assertEquals("۶", read.skimPageCountText.getText().toString());
        // Fourteen or fifteen minutes in Persian digits, with two-digit seconds, so a tick of the
        // clock during the test still matches.
        assertTrue(read.skimTimeText.getText().toString().matches("۱[۴۵]:[۰-۹]{2}"));
        // turning a page uses one up
        read.showGotoPageView(null);
        read.pageNumberEdit.setText("2");
        read.goButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the jump and 600 ms of idling, the count has dropped from 6 to 5.
        assertEquals(5, read.skimPageCount);
        // when the time is over the reader closes with a notice
        read.persianTextView.finish();
        assertTrue(read.isFinishing());
        assertEquals(read.getString(R.string.player_msg_skim_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEncryptedRegionReadsToItsLastByte() throws Exception {
        // one whole 51216-byte chunk (IV and 51200 bytes), then a last chunk of 100 bytes
        byte[] key = new byte[16], plain = new byte[51300], raw = new byte[51216 + 116];
        // plain[i] = (byte) i repeats every 256 bytes, so a misplaced byte shows up in the
        // comparison.
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) i;
        for (int c = 0; c < 2; c++) {
            // A new HC-128 engine for each chunk restarts the keystream, so each chunk is
            // encrypted on its own.
            org.bouncycastle.crypto.engines.HC128Engine engine = new org.bouncycastle.crypto.engines.HC128Engine();
            engine.init(true, new org.bouncycastle.crypto.params.ParametersWithIV(new org.bouncycastle.crypto.params.KeyParameter(key), new byte[16]));
            // Chunk 0's ciphertext goes to offset 16 and chunk 1's to 51216 + 16 = 51232. Each
            // comes after its chunk's IV slot.
            engine.processBytes(plain, c * 51200, c == 0 ? 51200 : 100, raw, c * 51216 + 16);
        }
        java.io.File file = java.io.File.createTempFile("region", ".ava");
        java.nio.file.Files.write(file.toPath(), raw);
        // the size as the book gives it (a whole chunk), and the size taken from the file
        net.sf.telneren.nio.OfflineByteBuffer whole = new net.sf.telneren.nio.OfflineByteBuffer(
                new com.taldedor.book.io.RandomAccessBookReader(new java.io.RandomAccessFile(file, "r")), 0, 51216, true);
        // Sized from the file, the region spans both chunks: 51332 - 2 x 16 = 51300 bytes.
        net.sf.telneren.nio.OfflineByteBuffer all = new net.sf.telneren.nio.OfflineByteBuffer(
                new com.taldedor.book.io.RandomAccessBookReader(new java.io.RandomAccessFile(file, "r")), true);
        whole.init(new org.bouncycastle.crypto.engines.HC128Engine(), key);
        all.init(new org.bouncycastle.crypto.engines.HC128Engine(), key);
        assertEquals(51200, whole.capacity());
        assertEquals(51300, all.capacity());
        byte[] read = new byte[51300];
        // Reading everything must also decrypt the short last chunk, up to its final byte.
        all.get(read);
        org.junit.Assert.assertArrayEquals(plain, read);
    }
}
