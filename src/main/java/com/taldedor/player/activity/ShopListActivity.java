/*
 * Shows a paged list of shop content in a RecyclerView, driven by intent extras and the shared
 * FilterStore. onCreate and onNewIntent reset the query fields, call readIntentExtras, then
 * loadContent(true), which clears the list, redraws the search label, blocks further loads and
 * sends a ShopApi request with this activity as the ApiResponseListener. requestCompleted advances
 * pageIndex and passes the parsed rows to appendItems, which builds the adapter on the first page
 * and appends on later ones; requestFailed re-allows loading and can open login. showLayout
 * renders a band layout from a response instead of the paged list, and the subclasses override
 * readIntentExtras and loadContent to fetch by group, person, subject or tag.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.FilterData;
import com.taldedor.player.data_access.structure.ShopBand;
import com.taldedor.player.data_access.structure.ShopBandEmpty;
import com.taldedor.player.data_access.structure.ShopLayout;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;

import app.dialog.FilterDialog2;
import app.library.ui.ShopBandAdapter;
import app.library.ui.ShopListAdapter;
import app.net.ApiResponseListener;
import app.net.ShopApi;
import app.callbacks.AppDatabase;
import filter.FilterStore;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * start and stop, from StartStopListener, show and hide the animated loading image.
 */
public class ShopListActivity extends AvaaActivity implements StartStopListener, ApiResponseListener {

    /**
     * loadContent compares pageIndex with this value to choose between passing the activity itself
     * or null as the first ShopApi argument.
     */
    public static final int INITIAL_PAGE = 0;

    public String listTitle = "";
    /**
     * Incremented once per successful response in requestCompleted and reset to INITIAL_PAGE by
     * every loadContent(true).
     */
    public int pageIndex;
    /**
     * Set when a page comes back with no rows; cleared again by a reset load.
     */
    public boolean endReached = false;
    /**
     * False while a request is in flight; requestCompleted and requestFailed both set it back to
     * true, and the refresh button is ignored while it is false.
     */
    public boolean loadAllowed = true;
    /**
     * Taken from the "content_list_request_params" extra and passed unchanged to ShopApi.
     */
    public String requestParams = "";
    /**
     * query comes from the intent or from a RESULT_OK result; mainQuery, when non-empty, is joined
     * in front of it with "&", so "a=1" and "b=2" give "a=1&b=2".
     */
    public String query = "", mainQuery = null;
    public String searchText = "";
    public ContentType contentType;
    public int tabIndex;
    /**
     * When true, loadContent calls requestMyContent instead of requestContentList.
     */
    public boolean searchMyContent = false;

    /**
     * The subclasses set this to false before super.onCreate; onClick uses it to decide whether
     * the filter dialog opens in advanced mode.
     */
    public boolean filterEnabled = true;
    // views
    public ImageView btnRefresh, btnBack, btnSearch;
    public RecyclerView lstContents;
    public ImageView imgLazyLoading;
    public LinearLayout lytError;
    public TextView txtError, txtSearchText;
    // adapters etc.
    public ShopListAdapter adapter;
    /**
     * Null means no page has loaded yet, which makes appendItems build a new adapter; after that
     * it is the same list the adapter was built with, so addAll followed by a notify shows the new
     * rows.
     */
    public ArrayList items;
    public LinearLayoutManager layoutManager;

    /**
     * Defaults to "-1" until an "id" extra replaces it.
     */
    public String id = "-1";

    /**
     * Builds the label from the selected filters, the list title and the search text, and switches
     * the search icon and the label's click handling to match.
     */
    public final void refreshSearchLabel() {
        /** Show filters*/
        StringBuilder sbFilterText = new StringBuilder();
        ArrayList temp = FilterStore.getInstance().filters;
        if (temp == null) {
            temp = new ArrayList();
        }
        for (Object t1 : temp ) {
            FilterData data = (FilterData) t1;
            // A filter counts only when its selected value is non-empty and its selected id is
            // positive.
            if (data.getSelectedValue() != null && !"".equals(data.getSelectedValue()) && data.getSelectedId() > 0) {
                sbFilterText.append(" - ").append(data.getSelectedValue());
            }
        }

        if (!listTitle.isEmpty()) {
            sbFilterText.append(" - ").append(listTitle);
        }
        // Each part was prefixed with " - ", so substring(2) strips the first " -"; filters "A"
        // and "B" give " - A - B", then " A - B". Text of three characters or fewer is treated as
        // empty.
        StringBuilder filterTextBig = new StringBuilder(sbFilterText.length() > 3 ? sbFilterText.substring(2) : "");

        // With neither search text nor filters, the grey magnifier is shown and the label is
        // hidden and given an EmptyClickListener.
        if (searchText.isEmpty() && filterTextBig.toString().isEmpty()) {
            btnSearch.setImageResource(R.drawable.ic_magnifying_glass_gery);
            txtSearchText.setVisibility(View.INVISIBLE);
            txtSearchText.setText("");
            txtSearchText.setOnClickListener(new EmptyClickListener());
            return;
        }
        // The label below is the search text, then " - " only when both the search text and the
        // filter text are present, then the filter text.
        txtSearchText.setVisibility(View.VISIBLE);

        // Show text
        String textToShow = q.EnumCodes.builder(q.EnumCodes.builder(new StringBuilder("")
                .append(!searchText.isEmpty() ? searchText : "")
                .toString())
                .append(searchText.isEmpty() || filterTextBig.toString().isEmpty() ? "" : " - ")
                .toString())
                .append(!filterTextBig.toString().isEmpty() ? filterTextBig.toString() : "")
                .toString();
        txtSearchText.setText(textToShow);
        // The marquee scrolls only on a single-line view that is selected, which is why the
        // following lines set both.
        txtSearchText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        txtSearchText.setSingleLine(true);

        txtSearchText.setMarqueeRepeatLimit(5);
        txtSearchText.setSelected(true);


        txtSearchText.setOnClickListener(new ActionClickListener(this, 1));
    }

    /**
     * Any request code with RESULT_OK reloads from the first page, including the return from the
     * login screen started with 8008; a result intent, when present, supplies the new query.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                query = data.getStringExtra("query");
            }
            loadContent(true);
        }
    }

    /**
     * Resets the FilterStore singleton, whose filters refreshSearchLabel reads, so they do not
     * carry over to the next list.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        FilterStore.getInstance().reset();
    }

    /**
     * Refresh reloads from the first page unless a request is still pending; the search button
     * opens FilterDialog2 with the tab index, current intent and search text, in advanced mode
     * only when filterEnabled is true.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btnRefresh) {
            if (!loadAllowed) {
                return;
            }
            loadContent(true);
        } else if (v == btnSearch) {
            FilterDialog2 filterDialog = new FilterDialog2(this);
            if (filterEnabled) {
                filterDialog.showAdvanced = true;
            }
            filterDialog.tabIndex = tabIndex;
            filterDialog.intent = getIntent();
            filterDialog.setSearchText(searchText);
            filterDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run before the resets below, because they write to txtSearchText and
        // btnSearch.
        setContentView(R.layout.act_shop_list);
        // Bind views
        bindViews();

        // The back arrow is turned 180 degrees when AppSettings reports a custom language group.
        if (AppSettings.getInstance().isCustomLanguageGroup()) {
            btnBack.setRotation(180);
        }
        // Reset variables
        contentType = ContentType.Unknown;
        query = "";
        searchText = "";
        txtSearchText.setText("");
        btnSearch.setImageResource(R.drawable.ic_magnifying_glass_gery);
        listTitle = "";

        // mainQuery is read only here and is not reset in onNewIntent, so it keeps the value from
        // the first intent.
        mainQuery = this.getIntent().getStringExtra("main_query");

        // Read intent extras
        readIntentExtras();
        // Load content
        loadContent(true);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Bind views
        bindViews();
        // Reset variables
        contentType = ContentType.Unknown;
        query = "";
        searchText = "";
        txtSearchText.setText("");
        btnSearch.setImageResource(R.drawable.ic_magnifying_glass_gery);
        listTitle = "";
        // Read intent extras
        readIntentExtras();
        // Load content
        loadContent(true);
    }

    @Override
    public final void requestCompleted(JSONObject response) {
        pageIndex++;
        loadAllowed = true;
        try {
            ArrayList temp = AppDatabase.parseItems(response.getJSONArray("data"));
            appendItems(temp);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
        // The error panel is shown whenever no rows have been loaded at all, whether or not
        // parsing succeeded.
        if (items == null || items.isEmpty()) {
            lytError.setVisibility(View.VISIBLE);
            txtError.setText(getString(R.string.public_msg_list_empty));
        } else {
            lytError.setVisibility(View.GONE);
        }
    }

    @Override
    public final void requestFailed(int errorId, String errorDescription) {
        if (!AppUtils.isNetworkConnected()) {
            showConnectionError();
        }
        PlayerApp.showToast(Toast.LENGTH_SHORT, errorDescription);
        loadAllowed = true;
        if (items == null || items.isEmpty()) {
            lytError.setVisibility(View.VISIBLE);
            txtError.setText(getString(R.string.public_msg_list_empty));
        }
        // if unAuthorized show auth dialog
        if (errorId == 401) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivityForResult(i, 8008);
        }
    }

    /**
     * Setting items to null makes the next appendItems rebuild the adapter; removing the scroll
     * listeners detaches the one added for the old list.
     */
    public final void clearItems() {
        items = null;
        lstContents.clearOnScrollListeners();
    }

    @Override
    public final void start() {
        imgLazyLoading.setVisibility(View.VISIBLE);
        // The loading image's background must be an AnimationDrawable, otherwise the cast throws
        // ClassCastException.
        AnimationDrawable animation = (AnimationDrawable) imgLazyLoading.getBackground();
        animation.start();
    }

    @Override
    public final void stop() {
        imgLazyLoading.setVisibility(View.GONE);
    }

    /**
     * Looks up the views from act_shop_list and applies a font to the whole activity.
     */
    public final void bindViews() {
        imgLazyLoading = (ImageView) findViewById(R.id.imgLazyLoading);
        lstContents = (RecyclerView) findViewById(R.id.lstContents);
        txtSearchText = (TextView) findViewById(R.id.txtSearchText);
        lytError = (LinearLayout) findViewById(R.id.lytError);
        txtError = (TextView) findViewById(R.id.txtError);
        ImageView imgFilterIcon = (ImageView) findViewById(R.id.imgFilterIcon);
        btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
        btnSearch = (ImageView) findViewById(R.id.btnShowSearch);
        btnBack = (ImageView) findViewById(R.id.btnBack);

        PersianUtils.applyFontToActivity(this, "IRANYekanMobileMedium.ttf");
    }

    /**
     * Falls back to "-1" when id is null.
     */
    public final String getShopId() {
        return id != null ? id : "-1";
    }

    /**
     * Only extras that are present overwrite the current fields, except searchMyContent, which is
     * always reset to the extra or false; a missing "tab_index" value reads as 0.
     */
    public void readIntentExtras() {
        if (this.getIntent().hasExtra("id")) {
            id = this.getIntent().getStringExtra("id");
        }
        if (this.getIntent().hasExtra("query")) {
            query = this.getIntent().getStringExtra("query");
        }
        if (this.getIntent().hasExtra("content_list_title")) {
            listTitle = this.getIntent().getStringExtra("content_list_title");
        }
        if (this.getIntent().hasExtra("content_list_request_params")) {
            requestParams = this.getIntent().getStringExtra("content_list_request_params");
        }
        if (this.getIntent().hasExtra("search_text")) {
            searchText = this.getIntent().getStringExtra("search_text");
        }
        if (this.getIntent().hasExtra("content_type")) {
            contentType = (ContentType) this.getIntent().getSerializableExtra("content_type");
        }
        if (this.getIntent().hasExtra("tab_index")) {
            tabIndex = this.getIntent().getIntExtra("tab_index", 0);
        }
        searchMyContent = getIntent().getBooleanExtra("searchMyContent", false);
    }

    /**
     * Reads the extra directly rather than the searchText field, returning "" when the key is
     * absent; the subclasses use this for their requests.
     */
    public final String getSearchText() {
        if (this.getIntent().hasExtra("search_text")) {
            return this.getIntent().getStringExtra("search_text");
        }
        return "";
    }

    /**
     * An empty page marks the end: with nothing loaded the list's adapter is removed and the error
     * text set, otherwise the adapter's footer is turned on and position items.size() is notified,
     * and in both cases the scroll listeners are removed.
     */
    public final void appendItems(ArrayList temp) {
        if (temp.isEmpty()) {
            // Set items reached the end
            endReached = true;
            // If no items exist show error text
            if (items == null) {
                txtError.setText(getString(R.string.public_msg_list_empty));
                lstContents.setAdapter(null);
            } else {
                // Noting to append, but show footer
                if (adapter != null) {
                    adapter.showFooter = true;
                    adapter.notifyItemRemoved(items.size());
                }
            }
            // Clear on scroll listeners
            lstContents.clearOnScrollListeners();
            return;
        }
        // First page: the parsed list becomes items and is shared with a new ShopListAdapter, and
        // a ListScrollListener is attached after clearing any old listener.
        if (items == null) {
            items = temp;
            adapter = new ShopListAdapter(this, temp);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            lstContents.setHasFixedSize(false);
            lstContents.setLayoutManager(layoutManager);
            lstContents.setAdapter(adapter);
            // Attach scroll listener
            lstContents.clearOnScrollListeners();
            lstContents.addOnScrollListener(new androidx.recyclerview.widget.ListScrollListener(this, 1));
        } else {
            // Later pages extend the shared list; with 20 rows present and 20 new ones the adapter
            // is told that 20 items were inserted at position 20.
            int currentSize = items.size();
            items.addAll(temp);
            // Notify we have some items appended
            adapter.notifyItemRangeInserted(currentSize, temp.size());
        }
    }

    /**
     * Renders the first entry of data.layout as bands through ShopBandAdapter; an empty layout
     * array or a JSON error falls back to loadContent(false), and a response without a "layout"
     * key changes nothing.
     */
    public final void showLayout(JSONObject response) {
        try {
            JSONObject data = response.getJSONObject("data");
            // Check to see if the response contains 'layout'
            if (data.has("layout")) {
                JSONArray layoutArray = data.getJSONArray("layout");
                JSONObject layout = null;
                if (layoutArray.length() > 0) {
                    layout = layoutArray.getJSONObject(0);
                }
                if (layout != null) {
                    ShopLayout shopLayout = new ShopLayout(layout.optString("title"), layout.optJSONArray("layout"));
                    if (shopLayout != null) {
                        // Get bands
                        ArrayList<ShopBand> data2 = shopLayout.getBands();
                        // A layout with no bands hides the loading image and shows the empty-list
                        // message instead.
                        if (data2 == null || data2.isEmpty()) {
                            imgLazyLoading.setVisibility(View.GONE);
                            lytError.setVisibility(View.VISIBLE);
                            txtError.setText(getString(R.string.public_msg_list_empty));
                            return;
                        } else {
                            lytError.setVisibility(View.GONE);
                        }
                        // Stop progress indicator
                        imgLazyLoading.setVisibility(View.GONE);
                        // Empty bands of sizes 60 and 80 are added before the first band and after
                        // the last.
                        data2.add(0, new ShopBandEmpty(60));
                        data2.add(new ShopBandEmpty(80));
                        // Apply adapter
                        ShopBandAdapter shopBandAdapter = new ShopBandAdapter(this, data2);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        lstContents.setLayoutManager(layoutManager);
                        // Paging touch slop makes the list need a longer drag before it starts
                        // scrolling.
                        lstContents.setScrollingTouchSlop(RecyclerView.TOUCH_SLOP_PAGING);
                        lstContents.setHasFixedSize(false);
                        lstContents.setAdapter(shopBandAdapter);
                        return;
                    }
                } else {
                    // Array contain no items
                    loadContent(false);
                }
            }
        } catch (JSONException e) {
            e.getMessage();
            loadContent(false);
        }
    }

    /**
     * A reset returns to the first page and clears the list; every call redraws the label and
     * blocks further loads until a response or failure arrives.
     */
    public void loadContent(boolean reset) {
        if (reset) {
            endReached = false;
            pageIndex = INITIAL_PAGE;
            // Clear items
            clearItems();
        }
        refreshSearchLabel();
        // Stop loading
        loadAllowed = false;
        String fullQuery = query;
        // Example: mainQuery "a=1" and query "b=2" send "a=1&b=2"; an empty mainQuery sends query
        // unchanged.
        if (!StringUtils.isEmpty(mainQuery))
            fullQuery = mainQuery + "&" + query;
        String temp = requestParams;
        if (searchMyContent) {
            // Only the first page passes the activity as the first argument; later pages pass
            // null. contentType is sent as its ordinal.
            ShopApi.requestMyContent(pageIndex == INITIAL_PAGE ? ShopListActivity.this : null, pageIndex, temp, searchText, fullQuery, contentType.ordinal(), ShopListActivity.this);
        } else {
            ShopApi.requestContentList(pageIndex == INITIAL_PAGE ? ShopListActivity.this : null, pageIndex, temp, searchText, fullQuery, 0, contentType.ordinal(), ShopListActivity.this);
        }
    }
}
