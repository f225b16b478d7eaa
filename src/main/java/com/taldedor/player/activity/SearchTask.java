/*
 * Searches every page of the open book on a background thread and streams the results to
 * SearchActivity page by page. doInBackground normalizes the keyword and then publishes one list
 * per page, which is empty when that page throws. This lets onProgressUpdate count pages for the
 * progress bar and finish the search once the count reaches the page total. Setting cancelled
 * stops the loop after the current page. onPostExecute drops the activity reference, so later
 * updates are ignored.
 */
package com.taldedor.player.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import app.reader.BookContent;
import app.reader.ContentType2;
import app.reader.PageContent;
import app.reader.SearchEngine;

import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class SearchTask extends AsyncTask<String, List, String>
{
	public boolean cancelled;
	public SearchActivity activity;

	@Override
	public final String doInBackground (String... keywords)
	{
		LinkedList result;
	  int pageCount, pageDigit = 0;
	  boolean isPdf;

		String keyword = keywords[0];
		BookContent bookContent = SearchActivity.instanceRef;

		if (bookContent != null)
		{
	    // The keyword is lower-cased, Arabic kaf and yeh are replaced by their Persian forms, and
	    // characters that StringUtils.isIgnored marks are dropped.
	    keyword = keyword.toLowerCase(Locale.US);
	    keyword = keyword.replace('ك', 'ک');
	    keyword = keyword.replace('ي', 'ی');
	    StringBuilder builder = new StringBuilder();
	    for (char ch : keyword.toCharArray())
	    {
	      if (!StringUtils.isIgnored(ch))
	        builder.append(ch);
	    }
	    keyword = builder.toString();

			pageCount = bookContent.getPageCount();
	    // PDF and EPUB books are searched through their loaded document. Any other type, and a
	    // document that is still loading, go through the page's SearchEngine entries.
	    isPdf = ((bookContent.type == ContentType2.Pdf || bookContent.type == ContentType2.Epub) && bookContent.document != null && !bookContent.loading);

			while (pageDigit < pageCount)
			{
				try
				{
	        result = new LinkedList();
					if (isPdf)
					{
	          new PageContent(bookContent, bookContent.document.loadPage (pageDigit), pageDigit).findText (keyword, pageDigit, result);
					}
					else
					{
	          int offset = 0;
	          for (Object e : Collections.unmodifiableList ((ArrayList) bookContent.createAudioRequest (pageDigit).preferences))
	            offset = ((SearchEngine) e).search (keyword, pageDigit, offset, result);
	        }

					if (this.cancelled)
					{
						return null;
					}
	        else
					{
	          this.publishProgress (result);
					}
				}
				catch (Exception e) {
	        e.getMessage ();
	        e.fillInStackTrace ();
	        if (!this.cancelled)
	          this.publishProgress (new LinkedList ());
				}
        pageDigit++;
			}
		}

		return null;
	}

	@Override
	public final void onPostExecute (String result) {
		super.onPostExecute (result);
		this.activity = null;
	}

	@Override
	public final void onProgressUpdate (List... values)
	{
		List result = values[0];

		if (this.activity == null)
			return;
		BookContent bookContent = SearchActivity.instanceRef;
		if (bookContent == null)
			return;

		SearchActivity a = this.activity;
		a.progressValue++;
		// For example, with 12 pages the third update gives 3 / 12 * 100 = 25 %; progressValue
		// must start at 0 for each search.
		float percent = (float) a.progressValue / (float) bookContent.getPageCount() * 100f;
		a.progressText.setText (PersianUtils.reshapeText (((int) percent) + " %"));

		SearchActivity.searchResults.addAll (result);
		a.progressBar.setProgress ((int) percent);
		a.resultAdapter.notifyDataSetChanged();

		// n / n is exactly 1.0, so this holds on the last page. A book with no pages never
		// publishes and never reaches this point.
		if (percent == 100f)
		{
			a.searchTask = null;
			a.resultList.setEnabled (true);
			a.waitPanel.setVisibility(View.GONE);
			a.setSearchMode(0);
		}
	}
}
