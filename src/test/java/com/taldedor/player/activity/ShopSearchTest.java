/*
 * Robolectric tests for the shop's search screen. They open it from the book tab, search across
 * its four result tabs, apply sort orders and filters, follow a list link that carries a search
 * word, and race two queries against a held network. Server data and the shared helpers for
 * starting home, awaiting and laying out come from ShopTest, and DownloadsTest provides the
 * executor hold. Text reaches the fragment through type, which waits out the one-second delay
 * before a search runs. Results are read through titles, which picks the field each tab displays.
 * The large screen qualifier sets the layout every test runs in.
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
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldedor.player.activity.fragment.SearchFragment;
import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.data_access.structure.SearchModel;

import app.dialog.FilterDialog;
import app.dialog.FilterDialog2;
import app.dialog.OrderDialog;
import app.dialog.SubjectListDialog;
import ir.ac.samt.bookreader.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w1000dp-h1600dp")
public class ShopSearchTest {

    @Before
    public void server() {
        // Reuses ShopTest's server setup, so these searches see the same shop data.
        new ShopTest().server();
    }

    /**
     * Maps each result to the text its tab shows. Contents and persons give their title, subjects
     * give the subject name and any other type gives the tag name, so every tab can be compared as
     * a plain list of strings.
     */
    static List<String> titles(SearchFragment search) {
        List<String> out = new ArrayList<>();
        for (SearchModel m : search.results)
            out.add(search.searchType == com.taldedor.player.data_access.structure.SearchType.include_contents
                    || search.searchType == com.taldedor.player.data_access.structure.SearchType.include_persons ? m.getTitle()
                    : search.searchType == com.taldedor.player.data_access.structure.SearchType.include_subjects ? m.getSubjectName() : m.getTagName());
        return out;
    }

    /** Types into the search box; the search runs a second after typing stops. */
    static void type(SearchFragment search, String text) throws Exception {
        search.searchInput.setText(text);
        // Advancing the main looper's clock a full second lets the delayed search fire. A shorter
        // wait would leave it pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void searchFromTheShopTabWithItsFourTabsAndAnEmptySearch() throws Exception {
        HomeActivity home = ShopTest.startHome();
        ShopFragment shop = ShopTest.shopTab(home);
        shop.getView().findViewById(R.id.imgSearchGlassBookTab).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopSearchActivity.class.getName(), open.getComponent().getClassName());
        ShopSearchActivity activity = Robolectric.buildActivity(ShopSearchActivity.class, open).setup().get();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frm);
        // the shop's filters and sort orders came with the front page
        assertEquals(4, search.filters.size());
        assertEquals(5, search.sortOrders.size());
        assertEquals(View.VISIBLE, search.filterButton.getVisibility());
        // nothing typed: the prompt
        assertEquals(View.VISIBLE, search.emptyLayout.getVisibility());

        type(search, "رستگار");
        ShopTest.await(() -> !search.results.isEmpty());
        assertTrue(titles(search).contains("باغ‌های خاموش"));
        // reachedEnd is true here because one page held every match for this word.
        assertTrue(search.reachedEnd);

        // The second tab lists persons and hides the filter button, since filters apply to
        // contents only.
        search.tabButtons[1].performClick();
        ShopTest.await(() -> !search.results.isEmpty());
        assertEquals(java.util.Collections.singletonList("مهرداد رستگار"), titles(search));
        assertEquals(View.GONE, search.filterButton.getVisibility());

        // The text is set without idling, so the delayed search has not run. The tab click must
        // search on its own.
        search.searchInput.setText("داستان");
        // a tab searches the typed text at once
        search.tabButtons[2].performClick();
        ShopTest.await(() -> !search.results.isEmpty());
        assertTrue(titles(search).contains("داستان کوتاه"));

        search.searchInput.setText("کلاسیک");
        search.tabButtons[3].performClick();
        ShopTest.await(() -> !search.results.isEmpty());
        assertEquals(java.util.Collections.singletonList("کلاسیک"), titles(search));
        // a tag opens its list
        ShopTest.layout(search.resultsList);
        search.resultsList.getChildAt(0).findViewById(R.id.lytItemView).performClick();
        Intent tag = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopListTagActivity.class.getName(), tag.getComponent().getClassName());
        // The tag's id is passed as a string extra.
        assertEquals("3", tag.getStringExtra("id"));

        // an empty search: nothing found
        type(search, "ناموجودترین");
        // A search with no matches never fills results, so the wait is on isIdle instead.
        ShopTest.await(() -> search.isIdle);
        assertTrue(search.results.isEmpty());
        assertEquals(View.VISIBLE, search.emptyLayout.getVisibility());
        assertEquals(activity.getString(R.string.search_not_found_lbl), search.emptyText.getText().toString());
    }

    @Test
    public void listLinkWithASearchWordShowsTheMatchingContents() throws Exception {
        // deliver routes the link path, with the word URL-encoded, to the activity it opens.
        Intent open = ShopTest.deliver("content/index.kind/free/search/" + android.net.Uri.encode("کوتاه"));
        assertEquals(ShopListActivity.class.getName(), open.getComponent().getClassName());
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class, open).setup().get();
        ShopTest.await(() -> list.endReached);
        // the free contents whose text has the word
        List<Integer> ids = new ArrayList<>();
        for (Object item : list.items) ids.add(((com.taldedor.player.data_access.structure.ShopItem) item).getId());
        // Only free contents whose text contains the word are listed, in this order.
        assertEquals(java.util.Arrays.asList(103, 104, 106, 108, 109), ids);
    }

    /** Opens the search screen from the shop's book tab and searches for the word. */
    static SearchFragment searchFromTheShop(String word) throws Exception {
        HomeActivity home = ShopTest.startHome();
        ShopTest.shopTab(home).getView().findViewById(R.id.imgSearchGlassBookTab).performClick();
        ShopSearchActivity activity = Robolectric.buildActivity(ShopSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frm);
        type(search, word);
        ShopTest.await(() -> search.isIdle && !search.results.isEmpty());
        return search;
    }

    @Test
    public void searchFiltersAndSortOrder() throws Exception {
        SearchFragment search = searchFromTheShop("کتاب");
        // the shop's default order: the newest first
        assertEquals("کتاب آینده", titles(search).get(0));
        // The count is kept so the reordered list can be checked to hold the same results.
        int all = search.results.size();

        // sort: the cheapest first
        search.sortButton.performClick();
        OrderDialog orders = (OrderDialog) ShadowDialog.getLatestDialog();
        android.widget.LinearLayout rows = orders.findViewById(R.id.lytFilterElements);
        assertEquals(5, rows.getChildCount());
        // The third row is sortOrders.get(2). Clicking it closes the dialog and moves the check
        // away from the default first order.
        rows.getChildAt(2).performClick();
        assertFalse(orders.isShowing());
        assertTrue(search.sortOrders.get(2).isChecked());
        assertFalse(search.sortOrders.get(0).isChecked());
        ShopTest.await(() -> search.isIdle && !search.results.isEmpty());
        assertEquals(all, search.results.size());
        // Under the cheapest-first order, the newest book moves to the last place.
        assertEquals("کتاب آینده", titles(search).get(all - 1));

        // filters: only free contents (a radio) in the PDF or EPUB formats (a checklist)
        search.filterButton.performClick();
        FilterDialog filters = (FilterDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, filters.filterContainer.getChildCount());
        // The third filter is a radio group and the second is a checklist. Children are picked by
        // index, so the dialog's order of filters and options must stay fixed.
        RadioGroup free = filters.filterContainer.getChildAt(2).findViewById(R.id.rgAdvanceSearch);
        ((android.widget.RadioButton) free.getChildAt(1)).setChecked(true);
        android.view.ViewGroup formats = filters.filterContainer.getChildAt(1).findViewById(R.id.rgAdvanceSearch);
        ((android.widget.CheckBox) formats.getChildAt(2)).setChecked(true);
        ((android.widget.CheckBox) formats.getChildAt(3)).setChecked(true);
        filters.confirmButton.performClick();
        // The checked formats become a comma-separated list and the radio becomes a filter clause;
        // the two are joined with &.
        assertEquals("format=6,10&filter=free||eq||1", search.searchParams);
        ShopTest.await(() -> search.isIdle && !search.results.isEmpty());
        List<String> found = titles(search);
        assertTrue(found.size() < all);
        assertTrue(found.containsAll(java.util.Arrays.asList("الفبای کودک", "تاریخ کوتاه کاغذ")));
        assertFalse(found.contains("کتاب آینده"));
    }

    @Test
    public void aNewQueryTypedBeforeTheLastAnswerShowsOnlyItsOwnResults() throws Exception {
        SearchFragment search = searchFromTheShop("کتاب");
        List<String> alone = titles(search);

        // a slow network: no answer comes before the user has typed on to the second query
        java.util.concurrent.ThreadPoolExecutor network = com.taldedor.player.ApiClient.executor;
        // The latch holds the network requests until it is counted down, so both queries are sent
        // before either answer arrives.
        java.util.concurrent.CountDownLatch slow = DownloadsTest.holdExecutor();
        type(search, "رستگار");
        type(search, "کتاب");
        slow.countDown();
        // The wait covers the running tasks, the queue and the fragment, so both answers have come
        // back before the check.
        ShopTest.await(() -> network.getActiveCount() == 0 && network.getQueue().isEmpty() && search.isIdle);
        ShopTest.idle();
        // The results must equal those of the first search alone. The stale answer for the earlier
        // word neither replaces them nor is appended, and the page, loading icon and tabs end up
        // as after a single search.
        assertEquals(alone, titles(search));
        assertEquals(1, search.page);
        assertEquals(View.GONE, search.loadingIcon.getVisibility());
        assertTrue(search.tabButtons[1].isClickable());
    }
}
