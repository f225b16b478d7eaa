/*
 * Shows a search box, plus an optional panel of server-defined filters (spinner, text field or
 * radio group), and opens the shop list activity with the search text and a filter query. Filter
 * definitions live in the shared FilterStore list. If that list is absent and showAdvanced is set,
 * onCreate requests it and the StartStopListener callbacks show a wait indicator and then call
 * buildFilters. buildFilters inflates one row per usable filter in list order, and collectQuery
 * walks those rows in the same order. It formats each chosen value into the row's query template
 * and writes the choice back into the shared FilterData. That write-back is what makes the panel
 * start expanded on the next opening when any filter differs from its default.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.tasks.ApiCallback;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.EditorActionHandler;
import com.taldedor.player.activity.ShopListActivity;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.data_access.structure.FilterData;
import com.taldedor.player.data_access.structure.FilterOption;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import filter.FilterStore;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class FilterDialog2 extends BaseDialog implements StartStopListener, View.OnClickListener
{
  /**
   * Can be set before or after creation; setSearchText keeps it in sync with the field once it
   * exists.
   */
  public String initialSearch;
  public TextView titleView;
  public EditText searchInput;
  public ColorButtonLayout cancelButton;
  public ColorButtonLayout confirmButton;
  public TextView advancedToggle;
  /**
   * Controls whether the toggle is shown and whether onCreate fetches missing filter definitions.
   */
  public boolean showAdvanced;
  public LinearLayout filterContainer;
  /**
   * Zero-based tab; the filter request sends tabIndex + 1, so tab 0 is requested as tab=1.
   */
  public int tabIndex;
  public final Activity activity;
  /**
   * Position in the FilterStore list matching the row collectQuery is visiting; reset to 0 at the
   * start of each top-level walk.
   */
  public int filterIndex = 0;
  /**
   * Optional caller-supplied Intent reused for the launch; when null, a new ShopListActivity
   * Intent is built.
   */
  public Intent intent;
  public ImageView waitIndicator;

  public FilterDialog2(Activity activity)
  {
    super(activity, R.style.dialog);
    this.activity = activity;
  }

  @Override
  public final void onClick(View v)
  {

    // Every button hides the keyboard before dismissing, so it does not stay up over the activity.
    if (v.equals(cancelButton))
    {
      hideKeyboard();
      dismiss();
    }
    else if (v.equals(confirmButton))
    {
      hideKeyboard();
      dismiss();

      // The filter panel's visibility, not showAdvanced, decides whether filters are applied.
      if (filterContainer.getVisibility() == View.VISIBLE)
      {
        collectQuery(null);
      }
      else
      {
        // Plain-search launch: only search_text is sent and the stored filters are reset, so the
        // cached selections do not carry over.
        Intent intent = this.intent;
        if (intent == null)
          intent = new Intent(activity, ShopListActivity.class);

        String s;
        if (searchInput != null)
          s = searchInput.getText().toString().trim();
        else
          s = "";

        intent.putExtra("search_text", s.toString());
        intent.setFlags(603979776);

        FilterStore filterStore = FilterStore.getInstance();
        filterStore.reset();

        activity.startActivity(intent);
      }

    }
    else if (v.equals(advancedToggle))
    {
      if (filterContainer.getVisibility() == View.VISIBLE)
      {
        filterContainer.setVisibility(View.GONE);
      }
      else
      {
        filterContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * With no focused view there is no window token to hide the keyboard with, so the window's soft
   * input mode is changed instead.
   */
  public final void hideKeyboard()
  {
    if(getCurrentFocus() == null)
    {
      getWindow().setSoftInputMode(3);
    }
    else
    {
      ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  @Override
  public final void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dlg_filter_form);
    setCanceledOnTouchOutside(true);
    titleView = (TextView) findViewById(R.id.txtTitle);
    filterContainer = (LinearLayout) findViewById(R.id.lytFilterElements);
    advancedToggle = (TextView) findViewById(R.id.txtAdvacneSearch);
    confirmButton = (ColorButtonLayout) findViewById(R.id.btnConfirm);
    cancelButton = (ColorButtonLayout) findViewById(R.id.btnCancel);
    searchInput = (EditText) findViewById(R.id.edtSearch);

    // Prefills and selects the whole text, so typing replaces the previous search.
    if (!StringUtils.isEmpty(initialSearch)) {
      searchInput.setText(initialSearch);
      searchInput.setSelectAllOnFocus(true);
      searchInput.setSelection(0, initialSearch.length());
    }

    searchInput.requestFocus();
    // A synthetic down/up tap at (0,0) focuses the field as a real touch would.
    searchInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
    searchInput.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    searchInput.setOnEditorActionListener(new EditorActionHandler(this, 5));

    confirmButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    advancedToggle.setOnClickListener(this);
    advancedToggle.setVisibility(showAdvanced ? View.VISIBLE : View.GONE);
    // Filter definitions are fetched only once per FilterStore lifetime. While the request runs,
    // the toggle is hidden; stop() restores it and builds the rows.
    if (FilterStore.getInstance().filters == null) {
      if (showAdvanced) {
        int tab = tabIndex;
        ApiCallback apiCallback = new ApiCallback(this, 5);
        RequestHandler requestHandler = new RequestHandler(this, 14);
        ArrayList params = android.support.v4.media.a_2.w("3");
        // For example, tab 0 and shop 9 give "shop?id=9&tab=1&filters=1".
        params.add("shop?id=" + AppSettings.getInstance().getShopId() + "&tab=" + (tab + 1) + "&filters=1");
        ApiClient.get(apiCallback, params, requestHandler);
        advancedToggle.setVisibility(View.GONE);
      }
    } else {
      buildFilters();
    }

    // The panel starts expanded only if some cached filter's selected value differs from
    // FilterData's default for it.
    filterContainer.setVisibility(FilterStore.getInstance().filters != null && FilterStore.getInstance().filters.stream().filter(x-> ! x.getSelectedValue().equals(FilterData.getDefaultValue(x)) ).count() > 0  ? View.VISIBLE : View.GONE);
  }

  @Override
  public final void onStart() {
    super.onStart();
    Window window = getWindow();
    // Width is 90% of the screen, for example 1080 px gives 972.
    window.setLayout((int) (0.9 * AppUtils.getScreenWidth()), -2);
    window.setSoftInputMode(4);
  }

  /**
   * Before onCreate the text is only stored; onCreate applies it later.
   */
  public final void setSearchText(String initialSearch)
  {
    this.initialSearch = initialSearch;
    if(searchInput != null && !StringUtils.isEmpty(initialSearch)){
      searchInput.setText(initialSearch);
      searchInput.setSelectAllOnFocus(true);
      searchInput.setSelection(0, initialSearch.length());
    }

  }

  @Override
  public final void show()
  {
    super.show();
    // Runs after super.show(), because the first show creates the dialog and sets titleView.
    PersianUtils.applyFontRecursive(titleView, "IRANYekanMobileLight.ttf");
  }

  /**
   * Rebuilds the panel from scratch from the FilterStore list. Types 1 and 3 without data and
   * unknown types add no row, and collectQuery skips the same entries to stay aligned.
   */
  public final void buildFilters() {
    filterContainer.removeAllViews();
    Activity activity = this.activity;

    LayoutInflater layoutInflater = LayoutInflater.from(activity);
    ArrayList<FilterData> dataList = FilterStore.getInstance().filters != null ? FilterStore.getInstance().filters : new ArrayList<>();
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.setMargins(0, 25, 0, 0);
    Iterator iterator = dataList.iterator();
    while (iterator.hasNext()) {
      FilterData filterData = (FilterData) iterator.next();
      View inflatedView;
      LinearLayout linearLayout;
      TextView textView;
      EditText editText;
      Iterator innerIterator;
      switch (filterData.getType()) {
        case 1:
          if (filterData.hasData()) {
            inflatedView = layoutInflater.inflate(R.layout.advance_search_spiner, null);
            inflatedView.setLayoutParams(layoutParams);
            Spinner spinner = (Spinner) inflatedView.findViewById(R.id.spinAdvanceSearchValue);

            ArrayAdapter adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, filterData.getOptions());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adapter);
            spinner.setSelection(filterData.getSelectedId());
            // The tag is the filter's query template; collectQuery later formats the chosen option
            // id into it.
            spinner.setTag(filterData.getQuery());
            ((TextView) inflatedView.findViewById(R.id.txtAdvanceSearchTitle)).setText(filterData.getTitle());
            filterContainer.addView(inflatedView);
            break;
          }
          break;
        case 2:
          inflatedView = layoutInflater.inflate(R.layout.advance_search_text, null);
          inflatedView.setLayoutParams(layoutParams);
          linearLayout = filterContainer;

          textView = (TextView) inflatedView.findViewById(R.id.txtAdvanceSearchTitle);
          editText = (EditText) inflatedView.findViewById(R.id.edtAdvanceSearchValue);

          textView.setText(filterData.getTitle() + " : ");
          // Restores the last entered value saved by collectQuery.
          editText.setText(filterData.getSelectedValue());
          editText.setMaxLines(1);
          editText.setHint(filterData.getTitle());
          editText.setTag(filterData.getQuery());
          linearLayout.addView(inflatedView);
          break;
        case 3:
          if (filterData.hasData()) {
            inflatedView = layoutInflater.inflate(R.layout.advance_search_radio, null);
            inflatedView.setLayoutParams(layoutParams);
            ((TextView) inflatedView.findViewById(R.id.txtAdvanceSearchTitle)).setText(filterData.getTitle());
            RadioGroup radioGroup = (RadioGroup) inflatedView.findViewById(R.id.rgAdvanceSearch);
            radioGroup.setGravity(AppSettings.getInstance().isCustomLanguageGroup() ? Gravity.RIGHT : Gravity.LEFT);
            innerIterator = filterData.getOptions().iterator();
            while (innerIterator.hasNext()) {
              FilterOption filterOption = (FilterOption) innerIterator.next();
              RadioButton radioButton;
              radioButton = new RadioButton(activity);
              radioButton.setLayoutParams(layoutParams);
              radioButton.setText(filterOption.getTitle());
              radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
              // Each option button carries its option id, which becomes the value in the query;
              // "-1" marks an option that adds nothing.
              radioButton.setTag(filterOption.getId());
              radioButton.setTextColor(getContext().getResources().getColor(R.color.NightDark));
              radioGroup.addView(radioButton);
              // The saved selection is matched by option title, not id, because collectQuery
              // stores the checked button's text.
              if (filterOption.getTitle().equals(filterData.getSelectedValue())) {
                radioButton.setChecked(true);
              }
            }
            radioGroup.setTag(filterData.getQuery());
            filterContainer.addView(inflatedView);
          }
          break;
        default:
          break;
      }
      // Applied on every loop pass, so rows added earlier are reprocessed.
      PersianUtils.applyFontRecursive(filterContainer, "IRANYekanMobileLight.ttf");
    }
  }

  /**
   * Called with null to start at the panel, reset filterIndex and launch the activity. It calls
   * itself on each row layout and returns only that row's query fragment.
   */
  public final String collectQuery(ViewGroup viewGroup)
  {
    boolean isRecursive = viewGroup != null;
    int startIndex;
    if (isRecursive)
    {
      startIndex = 0;
    }
    else
    {
      filterIndex = 0;
      viewGroup = filterContainer;
      startIndex = 0;
    }

    int childrenCount = viewGroup.getChildCount();
    ArrayList<FilterData> filters = FilterStore.getInstance().filters != null ? FilterStore.getInstance().filters : new ArrayList<>();
    String id;
    String selectedRadio;
    String value;
    String query = "";
    for (; startIndex < childrenCount; ++startIndex)
    {
      View view = viewGroup.getChildAt(startIndex);
      Spinner spinner = null;
      // Read for every child; for spinner and text rows it is the query template, and title views
      // give null, which is unused.
      selectedRadio = (String) view.getTag();
      // Advances past spinner and radio filters that have no data, since buildFilters created no
      // row for them.
      while (filterIndex < filters.size() && (filters.get(filterIndex).getType() == 1 || filters.get(filterIndex).getType() == 3) && !filters.get(filterIndex).hasData())
        ++filterIndex;

      // A view counts only when its widget type matches the current filter's type; title TextViews
      // match no branch and are ignored.
      if ((view instanceof Spinner) && filters.get(filterIndex).getType() == 1)
      {
        spinner = (Spinner)((view instanceof Spinner) ? (Spinner) view : null);
        FilterOption filterOption = (FilterOption) spinner.getSelectedItem();
        id = filterOption.getId();
        // Option id "-1" adds no term, but the position and title are still saved so reopening
        // shows the same choice.
        if (!id.matches("-1"))
        {
          query = android.support.v4.media.a_2.u(query, "&").append(String.format(selectedRadio, id)).toString();
        }

        filters.get(filterIndex).setSelectedId(spinner.getSelectedItemPosition());
        filters.get(filterIndex).setSelectedValue(filterOption.getTitle());
        ++filterIndex;
      }
      else if ((view instanceof EditText) && filters.get(filterIndex).getType() == 2)
      {
        value = ((EditText) view).getText().toString();
        // An empty text field adds no term but still clears the saved value.
        if (!value.matches(""))
        {
          query = android.support.v4.media.a_2.u(query , "&").append(String.format(selectedRadio, value)).toString();
        }

        filters.get(filterIndex).setSelectedValue(value);
        ++filterIndex;

      }
      else if ((view instanceof RadioGroup) && filters.get(filterIndex).getType() == 3)
      {
        RadioGroup radioGroup = (RadioGroup) view;
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // With nothing checked, no button is found; the filter keeps its old saved value, but
        // filterIndex still advances.
        RadioButton rb = findViewById(selectedId);
        if (rb != null)
        {
          selectedRadio = (String) rb.getTag();
          if (!selectedRadio.matches("-1"))
            query = android.support.v4.media.a_2.u(query , "&").append(String.format((String) view.getTag(), selectedRadio)).toString();

          filters.get(filterIndex).setSelectedValue(rb.getText().toString());
        }
        ++filterIndex;
      }
      else if (view instanceof ViewGroup)
      {
        // Row layouts are ViewGroups, so this recursion reaches the actual spinner, field or radio
        // group inside each row.
        String recursiveQuery = collectQuery((ViewGroup) view);
        if (!StringUtils.isEmpty(recursiveQuery))
          query = android.support.v4.media.a_2.D(query, "&", recursiveQuery);
      }
    }

    // Drops the first character of the assembled query when it is longer than one character.
    if (query.length() > 1)
    {
      query = query.substring(1);
    }

    if (isRecursive)
    {
      return query;
    }
    else
    {
      Intent intent = this.intent;
      Context context = activity;
      if (intent == null)
      intent = new Intent(context, ShopListActivity.class);

      if (searchInput != null) {
        value = searchInput.getText().toString().trim();
      }
      else
      {
        value = "";
      }

      intent.putExtra("search_text", value.toString());
      // Sends the filter query beside the search text; the target activity must read both extras.
      intent.putExtra("query", query.trim());
      intent.setFlags(603979776);
      context.startActivity(intent);
      return query;
    }
  }

  /**
   * Called while the filter definitions load; the indicator is looked up here because it is only
   * needed then.
   */
  @Override
  public final void start()
  {
    waitIndicator = findViewById(R.id.prgWait);
    AnimationDrawable animationDrawable = (AnimationDrawable) waitIndicator.getDrawable();
    animationDrawable.start();
    waitIndicator.setVisibility(View.VISIBLE);
  }

  @Override
  public final void stop()
  {
    // Loading finished: hides the indicator, restores the toggle per showAdvanced and builds the
    // rows from the now-filled store.
    waitIndicator.setVisibility(View.GONE);
    advancedToggle.setVisibility(showAdvanced ? View.VISIBLE : View.GONE);
    buildFilters();
  }

}
