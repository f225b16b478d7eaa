/*
 * Shows a text search over the open book's content and lists each match as a row that opens the
 * reader at that spot. A tap on the search button starts a SearchTask with the typed text and
 * shows a wait panel with a progress bar. searchMode switches the same button between starting and
 * cancelling a search. The query, the result list, the picked row and instanceRef are static, so a
 * later instance of this screen sees the last query and its results. The task and the list adapter
 * share the one list that getResults returns.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import app.reader.BookContent;
import app.reader.highlight.SelectionRange;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AvaaActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Set to the tapped row's position in onItemClick; being static, it outlives this activity.
	 */
	public static int selectedIndex;
	public static BookContent instanceRef;
	/**
	 * Created lazily by getResults; the same instance is handed to the adapter, so a clear or fill
	 * shows up after notifyDataSetChanged.
	 */
	public static ArrayList searchResults;
	public SearchTask searchTask;

	public ListView resultList;
	public androidx.appcompat.app.RowArrayAdapter resultAdapter;
	public TextView progressText;
	/**
	 * Static, so onCreate can put the last query back into the input box.
	 */
	public static String searchText;
	public int progressValue;
	/**
	 * 0 while idle, 1 while a search runs; onClick checks it to decide whether the search button
	 * starts or cancels.
	 */
	public int searchMode = 0;

	public ImageView searchButton;
	public EditText searchInput;
	public RelativeLayout waitPanel;
	public ProgressBar progressBar;

	/**
	 * Creates the list only on first use and returns that same instance afterwards, so every
	 * caller works on shared data.
	 */
	public static List getResults()
	{
		if (searchResults == null)
			searchResults = new ArrayList();
		return searchResults;
	}

	@Override
	public final void onBackPressed()
	{
		// A running task is flagged as cancelled before the screen closes.
		cancelSearch();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		if (v == searchButton && searchMode == 0)
		{
			searchText = searchInput.getText().toString();
			// Queries shorter than three characters are refused with a toast; for example "ab"
			// never starts a task.
			if (searchText.length() >= 3)
			{
				resultList.setEnabled(false);
				waitPanel.setVisibility(View.VISIBLE);
				// Old results are dropped and the list redrawn before the new search fills it.
				searchResults.clear();
				resultAdapter.notifyDataSetChanged();
				progressValue = 0;
				progressText.setText(PersianUtils.reshapeText("0 %"));
				progressBar.setProgress(0);
				progressBar.setSecondaryProgress(100);
				progressBar.setMax(100);
				setSearchMode(1);
				SearchTask task = new SearchTask();
				// The task gets its cancel flag and a back reference to this activity before
				// execute, which passes the query as the only argument.
				task.cancelled = false;
				task.activity = this;
				searchTask = task;
				task.execute(new String[]{searchText});
				PlayerApp.hideKeyboard(this);
			}
			else
			{
				PlayerApp.showToast(Toast.LENGTH_LONG, getString(R.string.public_msg_search_character_count_limit));
			}
		}
		else if (v == searchButton && searchMode == 1 /* Search in progress */)
		{
			cancelSearch();
		}
		else if (v.getId() == R.id.btnBack)
		{
			if (searchMode == 1)
				cancelSearch();
			finish();
		}
		else if (v.getId() == R.id.btnHome)
		{
			if (searchMode == 1)
				cancelSearch();
			finish();
		}
		else if (v.getId() == R.id.btnCancellSearch)
		{
			cancelSearch();
		}
		else
		{
			super.onClick(v);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);

		if (AppSettings.getInstance().isCustomLanguageGroup())
		{
			((ImageView) findViewById(R.id.btnBack)).setRotation(180f);
		}
		ImageView btnCancellSearch = (ImageView) findViewById(R.id.btnCancellSearch);
		progressBar = (ProgressBar) findViewById(R.id.circularProgressbar);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(100);
		progressBar.setMax(100);

		searchButton = (ImageView) findViewById(R.id.btnSearch);
		// بستن صفحه جستجو
		btnCancellSearch.setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.edtSearch);
		if (!StringUtils.isEmpty(searchText))
		{
			searchInput.setText(searchText);
		}
		else
		{
			// With no earlier query, focus goes to the empty input, and a task is posted to run
			// 100 ms later.
			searchInput.requestFocus();
			searchInput.postDelayed(new androidx.activity.PostedTask(this, 12), 100);
		}
		searchInput.setSelectAllOnFocus(true);
		// Puts the cursor after any restored text.
		searchInput.setSelection(searchInput.getText().length());
		searchInput.setOnKeyListener(new SearchKeyListener(this));

		resultList = (ListView) findViewById(R.id.lstResult);
		TextView labelEmpty = (TextView) findViewById(R.id.txtEmpty);
		progressText = (TextView) findViewById(R.id.txtProgress);
		waitPanel = (RelativeLayout) findViewById(R.id.panelWait);

		resultList.setCacheColorHint(0);
		List results = getResults();
		androidx.appcompat.app.RowArrayAdapter adapter = new androidx.appcompat.app.RowArrayAdapter(this, R.layout.row_search, results, 3);
		adapter.b = this;
		adapter.c = results;
		resultAdapter = adapter;
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(this);
		// The empty label is shown in place of the list whenever the result list has no rows.
		resultList.setEmptyView(labelEmpty);
		PersianUtils.applyFontToActivity(this, "IRANYekanMobileRegular.ttf");
	}

	@Override
	public final void onDestroy()
	{
		instanceRef = null;
		super.onDestroy();
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id)
	{
		// Rows are SelectionRange items; startOffset goes out as "pageIndex" and endOffset as
		// "sentenceIndex".
		SelectionRange sr = (SelectionRange) getResults().get(position);

		selectedIndex = position;

		Intent intent = new Intent(this, ReadActivity.class);
		intent.putExtra("pageIndex", sr.startOffset);
		intent.putExtra("sentenceIndex", sr.endOffset);
		// If a ReadActivity is already in the back stack, the activities above it are closed and
		// it gets the new intent, instead of a second copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * With a task present only its cancel flag is set, so rows found so far stay in the list; with
	 * no task the list is cleared. Either way the list is enabled again, the wait panel hidden and
	 * the mode reset to 0.
	 */
	public final void cancelSearch()
	{
		if (searchTask != null)
		{
			searchTask.cancelled = true;
		}
		else
		{
			searchResults.clear();
		}
		resultList.setEnabled(true);
		waitPanel.setVisibility(View.GONE);
		setSearchMode(0);
	}

	/**
	 * Also swaps the button icon: a magnifier in mode 0, a cross in any other mode.
	 */
	public final void setSearchMode(int mode)
	{
		searchMode = mode;
		// search mode :
		// 0 = normal (search button was pressed, now allow to press)
		// 1 = progress (process was started, allow to cancel)
		if (searchMode == 0)
		{
			searchButton.setImageResource(R.drawable.ic_magnifying_glass_gery);
			searchButton.invalidate();
		}
		else
		{
			searchButton.setImageResource(R.drawable.ic_cross);
			searchButton.invalidate();
		}
	}

}
