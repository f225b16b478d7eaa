/*
 * Builds a two-level table of contents from the open reader's metadata and sends the chosen
 * entry's page and heading number back to the caller or into the reader. Entries with versionMinor
 * 1 become groups, and the entries that follow each one become its children, so the input order
 * decides the grouping. Child clicks always navigate. Group clicks navigate only when the group
 * has no children, and otherwise let the list expand or collapse it.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.library.ui.TocAdapter;
import app.reader.IndexDescriptor;

import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalContentTOCTabFragment extends AvaaFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	public TocAdapter tocAdapter;

	public LocalContentTOCTabFragment() {}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null || LocalContentDetailActivity.currentProduct == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.frg_local_content_toc, container, false);

		// Only currentProduct is checked above, so reader must already be set, and toc
		// must be an ArrayList for this cast.
		ArrayList<IndexDescriptor> indices = (ArrayList<IndexDescriptor>) LocalContentDetailActivity.reader.metadata.toc;
		ArrayList<IndexDescriptor> chapters = new ArrayList<IndexDescriptor>();
		// zoh holds the children gathered since the last group, and zoha maps groups to those
		// lists. Entries before the first level-1 entry are collected but dropped, because
		// chapters is still empty when the next group replaces zoh.
		ArrayList<IndexDescriptor> zoh = null;
		HashMap<IndexDescriptor, List<IndexDescriptor>> zoha = new HashMap<IndexDescriptor, List<IndexDescriptor>>();
		// Level 1 entries become groups; the entries after them become their children
		for (IndexDescriptor item : indices) {
			if (item.versionMinor == 1) {
				// The pending list is stored before chapters.add and before zoh is replaced, so
				// the children seen so far end up in zoha before a fresh list starts.
				if (zoh != null && zoh.size() > 0 && chapters.size() > 0)
					zoha.put((IndexDescriptor) android.support.v4.media.a_2.g(chapters, 1), zoh);
				chapters.add(item);
				zoh = new ArrayList<IndexDescriptor>();
			} else {
				if (zoh == null)
					zoh = new ArrayList<IndexDescriptor>();
				zoh.add(item);
			}
		}
		// Inside the loop a list is stored only when the next group begins, so the children after
		// the last group are stored here.
		if (zoh != null && zoh.size() > 0 && chapters.size() > 0)
			zoha.put((IndexDescriptor) android.support.v4.media.a_2.g(chapters, 1), zoh);
		ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.lstToc);
		listView.setGroupIndicator(null);

		FragmentActivity activity = getActivity();
		tocAdapter = new TocAdapter();
		tocAdapter.activity = activity;
		tocAdapter.groups = chapters;
		tocAdapter.childrenByGroup = zoha;
		TocAdapter adapter = tocAdapter;
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		listView.setOnGroupClickListener(this);

		// If the metadata has no level-1 entries, chapters stays empty and the list shows this
		// text instead.
		TextView noResult = (TextView) view.findViewById(R.id.txtEmpty);
		listView.setEmptyView(noResult);
		PersianUtils.applyFontRecursive(noResult, "IRANYekanMobileMedium.ttf");
		return view;
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		IndexDescriptor item = tocAdapter.getChild(groupPosition, childPosition);

		Intent intent = new Intent();
		// versionMajor counts from 1 and pageIndex from 0: versionMajor 5 gives pageIndex 4.
		intent.putExtra("pageIndex", item.versionMajor - 1);
		intent.putExtra("headingNumber", item.revision);
		if (getActivity().getIntent().getBooleanExtra("isDialog", false)){
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			// reader must be set here, as onCreateView also requires.
			intent.putExtra("bookType", LocalContentDetailActivity.reader.type);
			LocalContentDetailActivity.currentProduct.startReading(getActivity(), intent);
		}

		return true;
	}

	@Override
	public final boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		IndexDescriptor item = (IndexDescriptor) tocAdapter.groups.get(groupPosition);

		// Every group comes from an entry with versionMinor 1, so this test turns on whether the
		// group has children. Returning false lets ExpandableListView expand or collapse the
		// group, while the path below consumes the click after navigating.
		if (item.versionMinor == 1 && tocAdapter.getChildrenCount(groupPosition) > 0)
			return false;

		Intent intent = new Intent();
		intent.putExtra("pageIndex", item.versionMajor - 1);
		intent.putExtra("headingNumber", item.revision);
		if (getActivity().getIntent().getBooleanExtra("isDialog", false)){
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			intent.putExtra("bookType", LocalContentDetailActivity.reader.type);
			LocalContentDetailActivity.currentProduct.startReading(getActivity(), intent);
		}

		return true;
	}
}
