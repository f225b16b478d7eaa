/*
 * Robolectric tests that drive the local library screens against the test shop server. Each test
 * first logs in through the DownloadsTest helpers, and most also download a book or save product
 * files to external storage. The tests then build activities, click rows, popups and dialogs, and
 * check adapter counts, started intents and the library store. The static helpers share one way of
 * working: they idle the main looper so views and queued work settle, and they read the latest
 * dialog or popup window from the Robolectric shadows.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.fragment.LocalFragment;
import com.taldedor.player.data_access.structure.LocalProduct;

import ir.ac.samt.bookreader.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The local library: the library tab, the library list, shelves, importing files, deleting and
 * the local content page, with books downloaded from the replacement shop server.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Advances the main looper's clock by millis and runs every task due within that time, so
     * delayed posts fire; a plain idle() runs only the tasks that are already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Takes the next started intent off the activity's queue, so consecutive calls see launches in
     * the order they happened; it throws if nothing was started.
     */
    static String started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds a fresh list screen for the intent and checks that the adapter field is the one
     * attached to the RecyclerView, so the returned count is what the list actually shows.
     */
    static int listed(Intent intent) {
        LibraryActivity list = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        assertEquals(list.adapter.getItemCount(), list.productList.getAdapter().getItemCount());
        return list.adapter.getItemCount();
    }

    @Test
    public void libraryTabListsRecentBooksAndOpensItsScreens() throws Exception {
        // Logs in with this mobile number and downloads product 1031, so the local store holds
        // exactly one book for the library tab to show.
        DownloadsTest.login("09120000001");
        LocalProduct book = DownloadsTest.download(1031);

        // Marks the first run as done, so HomeActivity starts as it does after the splash rather
        // than on its first-run path.
        AppSettings.getInstance().putPreference(Boolean.FALSE, "isFirstRun");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        com.taldedor.player.TestHost.waitFor(() -> home.viewPager != null);
        // waitFor only ensures the pager exists; idling then lets the pending fragment
        // transactions attach the tab fragments before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 2 finds the library tab's fragment.
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":2");
        assertTrue(page instanceof LocalFragment);
        LocalFragment library = (LocalFragment) page;
        // the recent list loads half a second after the tab shows
        idle(600);
        // The single recent entry is a CoverItem wrapping the downloaded book.
        assertEquals(1, library.recentItems.size());
        assertEquals(book.getProductId(), ((app.library.ui.CoverItem) library.recentItems.get(0)).product.getProductId());

        library.bookMyfileRow.performClick();
        // Each row click is checked right after it is made, because getNextStartedActivity
        // consumes launches in order. This intent is kept for the listing checks further down.
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(5, all.getIntExtra("special_type", 0));
        library.cloudLibraryRow.performClick();
        assertEquals(CloudLibraryActivity.class.getName(), started(home));
        library.favoritesRow.performClick();
        assertEquals(FavoriteActivity.class.getName(), started(home));
        library.shelfRow.performClick();
        assertEquals(ShelfActivity.class.getName(), started(home));

        // the list of all downloads (special type 5) shows the book and searches by name
        assertEquals(1, listed(all));
        // new Intent(all) copies the extras, so only the Filter differs: "zzz" matches no name,
        // while the first three characters of the book's name match it.
        assertEquals(0, listed(new Intent(all).putExtra("Filter", "zzz")));
        assertEquals(1, listed(new Intent(all).putExtra("Filter", book.getName().substring(0, 3))));
    }

    static android.app.Dialog dialog() {
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    static View popup() {
        // The popup window is read through the application's shadow, which records the latest
        // PopupWindow that was shown.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static String shelfTitle(ShelfActivity shelves, int row) {
        return ((android.widget.TextView) shelves.shelvesContainer.getChildAt(row).findViewById(R.id.txtGridTitle)).getText().toString();
    }

    /** Long-presses the first item of a library list and picks an action of its menu. */
    static void itemAction(LibraryActivity list, int action) {
        // Idling lets the RecyclerView lay out; without it findViewHolderForAdapterPosition(0)
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.productList.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        popup().findViewById(action).performClick();
    }

    @Test
    public void shelvesAreAddedRenamedJoinedLeftAndDeleted() throws Exception {
        DownloadsTest.login("09120000001");
        LocalProduct book = DownloadsTest.download(1031);
        ShelfActivity shelves = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        // Before any shelf is added there is one row, and its count is the downloaded book.
        assertEquals(1, shelves.shelvesContainer.getChildCount());
        assertTrue(shelfTitle(shelves, 0).endsWith("(\u06f1)"));

        // add a shelf
        shelves.addShelfButton.performClick();
        ((android.widget.EditText) dialog().findViewById(R.id.edtCategoryName)).setText("Novels");
        dialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals(2, shelves.shelvesContainer.getChildCount());
        assertEquals("Novels (\u06f0)", shelfTitle(shelves, 1));
        // The new shelf's id is read from its header's tag and compared later with the category_id
        // extra of the shelf's own list.
        int shelfId = (int) shelves.shelvesContainer.getChildAt(1).findViewById(R.id.lytHeaderContents).getTag(R.id.local_category_id_tag_key);

        // rename it
        shelves.shelvesContainer.getChildAt(1).findViewById(R.id.imgEditHeaderContents).performClick();
        android.widget.EditText name = dialog().findViewById(R.id.edtCategoryName);
        // The rename dialog opens filled with the current name.
        assertEquals("Novels", name.getText().toString());
        name.setText("Stories");
        dialog().findViewById(R.id.btnSubmit).performClick();
        assertEquals("Stories (\u06f0)", shelfTitle(shelves, 1));

        // put the book on it from the library list
        LibraryActivity all = Robolectric.buildActivity(LibraryActivity.class, new Intent().putExtra("special_type", 5).putExtra("list_title", "all")).setup().get();
        itemAction(all, R.id.btnJoinToCat);
        android.widget.ListView categories = dialog().findViewById(R.id.lstCategories);
        // Only one category is offered here, and clicking position 0 puts the book on the renamed
        // shelf.
        assertEquals(1, categories.getAdapter().getCount());
        categories.performItemClick(null, 0, 0);
        // The shelves screen does not refresh itself while the list screen is in front, so its
        // rows are reloaded before the count is read.
        shelves.reloadShelves();
        assertEquals("Stories (\u06f1)", shelfTitle(shelves, 1));

        // the shelf's own list shows it; leaving the shelf empties it
        shelves.shelvesContainer.getChildAt(1).findViewById(R.id.lytHeaderContents).performClick();
        Intent open = shadowOf(shelves).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), open.getComponent().getClassName());
        // A shelf's list is opened with special_type 0 and the shelf's id as category_id.
        assertEquals(0, open.getIntExtra("special_type", -1));
        assertEquals(shelfId, open.getIntExtra("category_id", 0));
        LibraryActivity shelf = Robolectric.buildActivity(LibraryActivity.class, open).setup().get();
        assertEquals(1, shelf.adapter.getItemCount());
        assertEquals(book.getProductId(), ((LocalProduct) shelf.products.get(0)).getProductId());
        itemAction(shelf, R.id.btnLeaveFromCat);
        // Leaving the shelf removes the item from the open list at once, without a reload.
        assertEquals(0, shelf.adapter.getItemCount());
        shelves.reloadShelves();
        assertEquals("Stories (\u06f0)", shelfTitle(shelves, 1));

        // delete the shelf, confirmed
        shelves.shelvesContainer.getChildAt(1).findViewById(R.id.imgDeletetHeaderContents).performClick();
        dialog().findViewById(R.id.btnSubmit).performClick();
        // Once deletion is confirmed, only the first shelf row is left.
        assertEquals(1, shelves.shelvesContainer.getChildCount());
    }

    /** A product's file from the server, saved under the given name in the device's storage. */
    static java.io.File saveFile(long productId, String name) throws Exception {
        // Asks the server for the product's download_link, fetches those bytes and writes them
        // under Books/ in external storage. mkdirs creates the folder when it is missing.
        String link = DownloadsTest.call("GET", "1/product?id=" + productId + "&shop_id=1", null).getJSONObject("data").getString("download_link");
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Books/" + name);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), DownloadsTest.fetch(link));
        return file;
    }

    @Test
    public void filesAreImportedThroughTheFileDialogAndDeleted() throws Exception {
        DownloadsTest.login("09120000001");
        java.io.File pdf = saveFile(1012, "garden.pdf");
        java.io.File epub = saveFile(1021, "tales.epub");
        // Product 1011 is saved with the .ava extension; the import later records this exact path
        // for that product.
        java.io.File ava = saveFile(1011, "garden.ava");

        // the library's menu opens the file dialog for a result
        LibraryActivity all = Robolectric.buildActivity(LibraryActivity.class, new Intent().putExtra("special_type", 5).putExtra("list_title", "all")).setup().get();
        assertEquals(0, all.adapter.getItemCount());
        shadowOf(all).clickMenuItem(R.id.mnuAddProduct);
        // The menu item starts the file dialog for a result, and the dialog is built from that
        // same intent.
        Intent open = shadowOf(all).getNextStartedActivityForResult().intent;
        com.taldedor.player.activity.dialog.FileDialog files = Robolectric.buildActivity(com.taldedor.player.activity.dialog.FileDialog.class, open).setup().get();

        // into the Books folder, tick its three files, select
        int books = files.filePaths.indexOf(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Books").getPath());
        // Clicking the Books folder's row navigates into it; its rows are "../" and then the three
        // saved files.
        files.onItemClick(files.fileList, null, books, 0);
        assertEquals(4, files.fileList.getAdapter().getCount()); // "../" and the files
        // Idling lays out the list rows so getChildAt returns them.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop starts at 1 to skip the "../" row at position 0.
        for (int i = 1; i < 4; i++)
            files.fileList.performItemClick(files.fileList.getChildAt(i), i, 0);
        // selectedFiles is static, so it holds the ticks made on this dialog instance.
        assertEquals(3, com.taldedor.player.activity.dialog.FileDialog.selectedFiles.size());
        files.selectButton.performClick();
        assertTrue(files.isFinishing());

        // the import shows its progress, then the three books are in the library
        app.dialog.ProgressViewsDialog progress = (app.dialog.ProgressViewsDialog) dialog();
        // The import runs while the progress dialog shows. Once it closes, the bar reads 100 and
        // the detail "3/3", one step per file.
        com.taldedor.player.TestHost.waitFor(() -> !progress.isShowing());
        assertEquals(100, progress.progressBar.getProgress());
        assertEquals("3/3", progress.detailView.getText().toString());
        // The list screen is not refreshed by the import itself, so it is reloaded before
        // counting.
        all.reloadProducts();
        assertEquals(3, all.adapter.getItemCount());
        LocalProduct book = new app.data.db.LocalProductDao().getProductByAbn(1011);
        assertNotNull(book);
        assertEquals(ava.getPath(), book.getPath());

        // delete without the file: the entry goes, the file stays
        int row = all.products.indexOf(null);
        for (int i = 0; i < all.products.size(); i++)
            if (((LocalProduct) all.products.get(i)).getPath().equals(pdf.getPath()))
                row = i;
        // With the delete-file box unticked, only the library entry is removed and the pdf stays
        // on disk.
        deleteItem(all, row, false);
        assertEquals(2, all.adapter.getItemCount());
        assertTrue(pdf.exists());
        // with the file: both go
        deleteItem(all, 0, true);
        assertEquals(1, all.adapter.getItemCount());
        // Which of the two remaining books sits at row 0 is not fixed, so the check only requires
        // that exactly one of their files is gone.
        assertEquals(1, (epub.exists() ? 1 : 0) + (ava.exists() ? 1 : 0));
    }

    @Test
    public void aFileThatIsNoBookIsNotReportedAsAdded() throws Exception {
        DownloadsTest.login("09120000001");
        java.io.File notes = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Books/notes.ava");
        notes.getParentFile().mkdirs();
        // The file has a book extension but only a few bytes of plain text, so the import should
        // reject it.
        java.nio.file.Files.write(notes.toPath(), "notes".getBytes());
        LibraryActivity all = Robolectric.buildActivity(LibraryActivity.class, new Intent().putExtra("special_type", 5).putExtra("list_title", "all")).setup().get();
        shadowOf(all).clickMenuItem(R.id.mnuAddProduct);
        com.taldedor.player.activity.dialog.FileDialog files = Robolectric.buildActivity(com.taldedor.player.activity.dialog.FileDialog.class, shadowOf(all).getNextStartedActivityForResult().intent).setup().get();
        files.onItemClick(files.fileList, null, files.filePaths.indexOf(notes.getParent()), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 is the only file in the folder, after the "../" row.
        files.fileList.performItemClick(files.fileList.getChildAt(1), 1, 0);
        files.selectButton.performClick();
        app.dialog.ProgressViewsDialog progress = (app.dialog.ProgressViewsDialog) dialog();
        com.taldedor.player.TestHost.waitFor(() -> !progress.isShowing());
        all.reloadProducts();
        assertEquals(0, all.adapter.getItemCount());
        // The import adds nothing, and the latest toast must not be the message that chosen
        // contents were added.
        assertFalse(all.getString(R.string.player_msg_chosen_contents_added_to_local_library).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Deletes the item at row through its long-press menu. withFile sets the confirmation's
     * delete-file box, and the final idle lets the list update before callers count it.
     */
    static void deleteItem(LibraryActivity list, int row, boolean withFile) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.productList.findViewHolderForAdapterPosition(row).itemView.performLongClick());
        popup().findViewById(R.id.btnDelete).performClick();
        android.app.Dialog ask = dialog();
        assertTrue(ask instanceof app.dialog.FileDeleteDialog);
        ((android.widget.CheckBox) ask.findViewById(R.id.chkDeleteFile)).setChecked(withFile);
        ask.findViewById(R.id.btnYes).performClick();
        assertFalse(ask.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static android.widget.ListAdapter tabList(LocalContentDetailActivity page, int tab, int list) {
        shadowOf(Looper.getMainLooper()).idle();
        // Each tab button must have moved the pager to the expected tab before that tab fragment's
        // list is read.
        assertEquals(tab, page.viewPager.getCurrentItem());
        return ((android.widget.ListView) ((Fragment) page.tabFragments.get(tab)).getView().findViewById(list)).getAdapter();
    }

    @Test
    public void localContentPageShowsItsSixTabs() throws Exception {
        DownloadsTest.login("09120000001");
        LocalProduct book = DownloadsTest.download(1011);
        // a highlight, a note (as the reader adds them) and a bookmark (as the reader saves it)
        app.reader.BookContent reader = new app.reader.TaldeDorFile(book, book.getPath(), null, null);
        com.taldedor.player.data_access.structure.Annotate highlight = new com.taldedor.player.data_access.structure.Annotate();
        highlight.selectionText = "garden";
        highlight.text = "";
        reader.addHighlight(0, highlight);
        com.taldedor.player.data_access.structure.Annotate note = new com.taldedor.player.data_access.structure.Annotate();
        note.selectionText = "rain";
        note.text = "a note";
        reader.addNote(1, note);
        com.taldedor.player.data_access.structure.Bookmark mark = new com.taldedor.player.data_access.structure.Bookmark();
        mark.productId = book.getProductId();
        mark.userId = com.taldedor.player.utils.UserSession.getUserId();
        mark.page = 2;
        mark.text = "spring";
        mark.action = "ADD";
        // The bookmark is written straight to the user data store with action "ADD", as the reader
        // saves it.
        app.data.db.UserDataStore.saveBookmark(mark);

        // "details" in the library item's menu opens the page on its info tab
        LibraryActivity all = Robolectric.buildActivity(LibraryActivity.class, new Intent().putExtra("special_type", 5).putExtra("list_title", "all")).setup().get();
        itemAction(all, R.id.btnDetails);
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(LocalContentDetailActivity.class.getName(), open.getComponent().getClassName());
        LocalContentDetailActivity page = Robolectric.buildActivity(LocalContentDetailActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opened from "details", the page starts on tab 5, the info tab.
        assertEquals(5, page.viewPager.getCurrentItem());
        com.taldedor.player.activity.fragment.LocalProductInfoTabFragment info = (com.taldedor.player.activity.fragment.LocalProductInfoTabFragment) page.tabFragments.get(5);
        assertEquals(book.getName(), info.nameText.getText().toString());
        // the shop's description of the content arrives from the server
        com.taldedor.player.TestHost.waitFor(() -> info.descriptionText.getVisibility() == View.VISIBLE);
        assertFalse(info.descriptionText.getText().toString().isEmpty());

        // comments: the content's reviews from the server
        page.commentButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected number of reviews is read directly from the server's review endpoint for
        // content 101.
        int reviews = DownloadsTest.call("GET", "1/review?content_id=101&user_field=name&skip=0", null).getJSONObject("data").getJSONArray("reviews").length();
        assertTrue(reviews > 0);
        // Each poll calls tabList, which also checks that the pager is on tab 0; the comments list
        // counts as loaded once its adapter exists and holds every review.
        com.taldedor.player.TestHost.waitFor(() -> tabList(page, 0, R.id.lstComments) != null && tabList(page, 0, R.id.lstComments).getCount() == reviews);
        // notes, highlights and bookmarks from the library's store
        page.noteButton.performClick();
        assertEquals(1, tabList(page, 1, R.id.lstNotes).getCount());
        page.highlightButton.performClick();
        assertEquals(1, tabList(page, 2, R.id.lstHighlights).getCount());
        page.bookmarkButton.performClick();
        assertEquals(1, tabList(page, 3, R.id.lstBookmarks).getCount());
        // contents: the book's table of contents, one entry a part
        page.tocButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ExpandableListView toc = ((Fragment) page.tabFragments.get(4)).getView().findViewById(R.id.lstToc);
        // The book's table of contents has three parts, one group each.
        assertEquals(3, toc.getExpandableListAdapter().getGroupCount());
    }
}
