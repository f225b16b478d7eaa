/*
 * Searches the shop catalogue for a typed word under four tabs (contents, brands, subjects, tags)
 * and shows the matches in a paged list, with separate views for an empty query, no matches and no
 * connection. onCreateView reads extra search params, filters and sort orders from the host
 * activity's intent, wires the tab, filter and sort buttons, then runs an empty search that only
 * shows the typing prompt. search builds the request URL from the current tab, page and sort
 * order. requestCompleted appends each page to the shared results list and calls showResults,
 * which either builds the adapter or refreshes it. Tabs stay unclickable while a request is in
 * flight and are re-enabled by showResults or requestFailed.
 */
package com.taldedor.player.activity.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.library.ui.SearchAdapter;
import app.dialog.FilterDialog;
import app.dialog.OrderDialog;
import app.net.ApiResponseListener;

import com.taldedor.player.ApiClient;
import com.taldedor.player.ApiRequestTask;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ActivityResultConsumer;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.InputWatcher;
import com.taldedor.player.data_access.structure.FilterData;
import com.taldedor.player.data_access.structure.SearchModel;
import com.taldedor.player.data_access.structure.SearchOrder;
import com.taldedor.player.data_access.structure.SearchType;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment implements View.OnClickListener, ApiResponseListener {

    /**
     * isIdle is cleared when a request goes out and set again when it completes or fails;
     * reachedEnd is set once a page returns fewer than 20 items.
     */
    public boolean isIdle, reachedEnd;
    /**
     * page counts pages already received and sets the skip offset (page * 20). selectedTab indexes
     * both tabButtons and SearchType.values(), so it must stay in step with searchType; onClick
     * updates both together.
     */
    public int page, selectedTab = SearchType.include_contents.ordinal();

    public View rootView;
    public String searchParams;
    public SearchType searchType = SearchType.include_contents;
    public EditText searchInput;
    /**
     * Parsed from the intent's filter JSON. The filter button is shown only when this list is
     * non-empty and the first tab is selected.
     */
    public final ArrayList<FilterData> filters = new ArrayList<>();
    /**
     * The first checked order that has non-empty request params becomes the sort parameter.
     * Replaced wholesale when the intent carries sort JSON.
     */
    public ArrayList<SearchOrder> sortOrders = new ArrayList<>();
    public ImageView loadingIcon, sortButton, filterButton, emptyImage;
    /**
     * Each slot's index matches a SearchType ordinal, so a tab's position maps directly to its
     * search type.
     */
    public final TextView[] tabButtons = new TextView[SearchType.values().length];
    public TextView emptyText;
    public LinearLayout emptyLayout, connectionLayout;
    public final Handler handler = new Handler();
    public RecyclerView resultsList;
    public LinearLayoutManager layoutManager;
    /**
     * This same list is given to the adapter as its items. Appending to it and notifying updates
     * the list in place. Clearing it requires dropping the adapter as well.
     */
    public final ArrayList<SearchModel> results = new ArrayList<>();
    public SearchAdapter resultsAdapter;
    public final androidx.activity.DelayedTask pendingAction = new androidx.activity.DelayedTask(this, 9);
    /** The last request sent; a new query cancels it so its late answer is never shown. */
    public ApiRequestTask request;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.frg_social_serach, container, false);

        resultsList = rootView.findViewById(R.id.rcyMainSearch);
        searchInput = rootView.findViewById(R.id.edtSearch);
        loadingIcon = rootView.findViewById(R.id.imgLoading);
        emptyText = rootView.findViewById(R.id.txtEmpty);
        emptyLayout = rootView.findViewById(R.id.lytEmpty);
        emptyImage = rootView.findViewById(R.id.imgEmpty);
        connectionLayout = rootView.findViewById(R.id.lytConnection);
        filterButton = rootView.findViewById(R.id.btnFilters);
        sortButton = rootView.findViewById(R.id.btnSort);

        tabButtons[0] = rootView.findViewById(R.id.btnContent);
        tabButtons[1] = rootView.findViewById(R.id.btnBrands);
        tabButtons[2] = rootView.findViewById(R.id.btnSubjects);
        tabButtons[3] = rootView.findViewById(R.id.btnTags);

        // Marks the starting tab (the include_contents ordinal) as active. onClick later reverses
        // this with the gray colour when the tab changes.
        tabButtons[selectedTab].setSelected(true);
        tabButtons[selectedTab].setTextColor(getContext().getResources().getColor(R.color.White));

        for (TextView tabButton : tabButtons) {
            tabButton.setOnClickListener(this);
        }
        filterButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new InputWatcher(this, 5));

        // Each extra falls back to null when the fragment has no activity.
        String title = getActivity() == null ? null : getActivity().getIntent().getStringExtra("title");
        searchParams = getActivity() == null ? null : getActivity().getIntent().getStringExtra("searchParams");
        String filtersDataJson = getActivity() == null ? null : getActivity().getIntent().getStringExtra("searchFilters");

        // The list is cleared before parsing, so the intent's filters replace any earlier ones. A
        // JSONException part-way through keeps the entries parsed before it.
        if (!StringUtils.isEmpty(filtersDataJson)) {
            try {
                JSONArray jsonArray = new JSONArray(filtersDataJson);
                filters.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    FilterData filterData = FilterData.parse(jsonArray.getJSONObject(i));
                    filters.add(filterData);
                }
            } catch (JSONException ex) {
                ex.getMessage();
                ex.fillInStackTrace();
            }
        }

        String sortOrdersDataJson = getActivity() == null ? null : getActivity().getIntent().getStringExtra("searchOrders");
        if (!StringUtils.isEmpty(sortOrdersDataJson)) {
            sortOrders = new Gson().fromJson(sortOrdersDataJson, new TypeToken<ArrayList<SearchOrder>>() {
            }.getType());

            // Gson can return null rather than a list, so an empty list is substituted to keep the
            // later isEmpty checks from throwing.
            if (sortOrders == null) {
                sortOrders = new ArrayList<>();
            }
        }

        resultsList.addOnScrollListener(new androidx.recyclerview.widget.ListScrollListener(this, 2));

        if (AppSettings.getInstance().isCustomLanguageGroup()) {
            rootView.findViewById(R.id.btnBack).setRotation(180);
        }

        // The filter and sort buttons are hidden when there is nothing to choose from. onClick
        // recomputes this visibility per tab.
        if (filters.isEmpty()) {
            filterButton.setVisibility(View.GONE);
        }
        if (sortOrders.isEmpty()) {
            sortButton.setVisibility(View.GONE);
        }

        PersianUtils.applyFontRecursive(rootView, "IRANYekanMobileMedium.ttf");

        // With newQuery true the state is reset. Because the query is empty, no request is sent
        // and showResults displays the typing prompt.
        search("", true);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by id first; any other view with a tag is a tab. A tab's tag must
        // parse as an integer equal to its tabButtons index, or parseInt throws.
        if (v.getId() == R.id.btnFilters) {
            FilterDialog dialog = new FilterDialog(getActivity(), filters);
            dialog.callback = new ActivityResultConsumer(this, 2);
            dialog.showRegular();

        } else if (v.getId() == R.id.btnSort) {
            OrderDialog dialog = new OrderDialog(getActivity(), sortOrders);
            dialog.backPressedCallback = new androidx.activity.PostedTask(this, 17);
            dialog.showRegular();

        } else if (v.getTag() != null) {
            final int tag = Integer.parseInt(v.getTag().toString());

            // The old tab's items and adapter are dropped before switching, so they never show
            // under the new tab.
            results.clear();
            resultsList.setAdapter(null);
            resultsAdapter = null;
            tabButtons[selectedTab].setSelected(false);
            tabButtons[selectedTab].setTextColor(ContextCompat.getColor(PlayerApp.context, R.color.color_text_gray_dark_1));
            selectedTab = tag;
            tabButtons[selectedTab].setSelected(true);
            tabButtons[selectedTab].setTextColor(ContextCompat.getColor(PlayerApp.context, R.color.White));

            // Filters and sort only apply to the first tab; search likewise adds extra params and
            // sort only when selectedTab is 0.
            filterButton.setVisibility(!filters.isEmpty() && selectedTab == 0 ? View.VISIBLE : View.GONE);
            sortButton.setVisibility(!sortOrders.isEmpty() && selectedTab == 0 ? View.VISIBLE : View.GONE);
            // For example, tag "2" selects SearchType.values()[2] and re-runs the current text
            // under that type as a fresh query.
            searchType = SearchType.values()[selectedTab];
            search(searchInput.getText().toString(), true);
        }
    }

    public final void showResults() {
        // Builds an HTML font tag whose colour attribute is the integer returned by getColor,
        // wrapping a fixed label. It is used as the format argument for both the hint and the
        // empty-state text.
        String colorHex = "<font color='" + ContextCompat.getColor(PlayerApp.context, R.color.red) + "'>" + " همه آثار" + "</font>";
        searchInput.setHint(StringUtils.formatResource(R.string.first_search_lbl, colorHex));
        PersianUtils.applyFontRecursive(searchInput, "IRANYekanMobileMedium.ttf");

        // Re-enables the tabs that search disabled while its request was pending.
        for (TextView tabButton : tabButtons) {
            tabButton.setClickable(true);
        }

        if (results.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            // An empty input shows the typing prompt and icon. Non-empty input with no results
            // shows the not-found text.
            boolean txt = searchInput.getText().toString().equals("");
            emptyImage.setImageResource(txt ? R.drawable.ic_type : R.drawable.ic_empty);
            emptyText.setText(txt ? StringUtils.formatResource(R.string.search_type_lbl, colorHex) : getContext().getString(R.string.search_not_found_lbl));
            PersianUtils.applyFontRecursive(emptyText, "IRANYekanMobileMedium.ttf");

        } else {
            emptyLayout.setVisibility(View.GONE);

            // A null adapter means a fresh query or tab, so a new adapter and layout manager are
            // installed. Otherwise the shared list has grown by a page and a full refresh is
            // enough.
            if (resultsAdapter == null) {
                resultsAdapter = new SearchAdapter();
                resultsAdapter.isComplete = false;
                resultsAdapter.items = results;
                resultsAdapter.context = getContext();
                resultsAdapter.searchType = searchType;
                // a short first page means there is nothing more to load
                if (results.size() < 20) {
                    resultsAdapter.isComplete = true;
                }

                layoutManager = new LinearLayoutManager(getContext());
                resultsList.setHasFixedSize(false);
                resultsList.setLayoutManager(layoutManager);
                resultsList.setAdapter(resultsAdapter);
            } else {
                resultsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * With newQuery true the paging state is reset and any pending request is cancelled. With
     * false, page and results are kept, so the next page is appended. When offline, only the
     * connection view is shown and nothing else changes.
     */
    public final void search(String query, boolean newQuery) {
        if (!AppUtils.isNetworkConnected()) {
            connectionLayout.setVisibility(View.VISIBLE);
        } else {
            if (newQuery) {
                reachedEnd = false;
                page = 0;
                // A cancelled task calls neither requestCompleted nor its listener's stop, so the
                // loading icon is hidden here.
                if (request != null) {
                    request.cancel(false);
                    request.listener.stop();
                }

                // resultsList can be null if this runs before onCreateView has found the views.
                results.clear();
                resultsAdapter = null;
                if (resultsList != null) {
                    resultsList.setAdapter(null);
                }
                // The filter icon is tinted red when the first tab has extra search params in
                // effect, otherwise gray.
                boolean searchProps = selectedTab == 0 && !StringUtils.isEmpty(searchParams);

                if (getActivity() != null) {
                    ((AvaaActivity) getActivity()).tintDrawable(filterButton.getDrawable(), searchProps ? R.color.red : R.color.gray_normal);
                }
            }

            connectionLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);

            // Tabs stay disabled until showResults or requestFailed, so the tab cannot change
            // under an in-flight request.
            for (TextView v : tabButtons) {
                v.setClickable(false);
            }

            isIdle = false;
            Log.e("test", "3");
            String orderParams = null;

            // The loop stops at the first checked order with params, so at most one sort value is
            // sent.
            if (!sortOrders.isEmpty() && selectedTab == 0) {
                for (SearchOrder order : sortOrders) {
                    if (order.isChecked() && !StringUtils.isEmpty(order.getRequestParams())) {
                        orderParams = order.getRequestParams();
                        break;
                    }
                }
            }

            // An empty query sends no request and goes straight to showResults.
            if (!StringUtils.isEmpty(query)) {
                RequestHandler requestHandler = new RequestHandler(this, 7);
                String extraParams = selectedTab == 0 ? searchParams : null;
                ArrayList requestArgs = android.support.v4.media.a_2.w("4");
                // results are fetched in pages of 20
                StringBuilder url = new StringBuilder("search?shop_id=");
                url.append(AppSettings.getInstance().getShopId());
                url.append("&word=");
                url.append(Uri.encode(query));
                url.append("&");
                url.append(searchType.name());
                url.append("=1&skip=");
                // On page 2 this gives skip=40&top=20. A full first-tab URL reads
                // search?shop_id=<id>&word=<encoded>&include_contents=1&skip=0&top=20. Uri.encode
                // escapes spaces and non-ASCII characters in the word.
                url.append(page * 20);
                url.append("&top=20");
                // extraParams is appended unencoded, so it must already be in key=value query
                // form.
                if (!StringUtils.isEmpty(extraParams)) {
                    url.append("&");
                    url.append(extraParams);
                }
                if (!StringUtils.isEmpty(orderParams)) {
                    url.append("&sort=");
                    url.append(orderParams);
                }
                requestArgs.add(url.toString());
                // Kept so the next fresh query can cancel it.
                request = ApiClient.get(requestHandler, requestArgs, this);
            } else {
                showResults();
            }
        }
    }

    @Override
    public final void requestCompleted(JSONObject jsonObject) {
        // page advances before parsing, so it moves on even when the JSON turns out to be
        // malformed.
        page++;
        isIdle = true;

        try {
            // The response key is the type name without its prefix. For example, include_contents
            // reads data.contents.docs. The local results array shadows the field, which is
            // reached as this.results.
            String query = searchType.name().replace("include_", "");
            JSONObject dataObject = jsonObject.getJSONObject("data").getJSONObject(query);
            JSONArray results = dataObject.getJSONArray("docs");

            int count = results.length();

            // Fewer than 20 docs marks the last page. The adapter is notified of a removal at the
            // position just past its existing items, before the new docs are appended.
            if (count < 20) {
                reachedEnd = true;
                if (resultsAdapter != null) {
                    resultsAdapter.isComplete = true;
                    resultsAdapter.notifyItemRemoved(this.results.size());
                }
            }

            Gson gson = new Gson();
            for (int i = 0; i < count; i++) {
                SearchModel model = gson.fromJson(results.getJSONObject(i).toString(), SearchModel.class);
                this.results.add(model);
            }

        } catch (JSONException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
            PlayerApp.showToast(0, ex.getMessage());
        }

        showResults();
    }

    /**
     * page and existing results are left unchanged, so the same page can be requested again. The
     * not-found view appears only when nothing has loaded yet.
     */
    @Override
    public final void requestFailed(int i, String msg) {
        PlayerApp.showToast(0, msg);
        isIdle = true;

        if (results.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.drawable.ic_empty);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(PlayerApp.context.getResources().getString(R.string.search_not_found_lbl));
        }

        for (TextView v : tabButtons) v.setClickable(true);
    }
}
