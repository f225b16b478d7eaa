/*
 * Lists the current product's highlights on a tab of LocalContentDetailActivity. Each row has
 * delete and undo buttons that only mark the item. The marks stay in memory until saveChanges
 * writes every dirty annotation through UserDataStore and clears the reader's annotation cache.
 * Tapping a row marked for deletion undoes the mark. Tapping any other row opens the highlight's
 * page and sentence, either as the activity result in dialog mode or in a new reading session.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.utils.PersianUtils;

import app.data.db.UserDataStore;
import app.library.ui.ShelfListAdapter;
import app.reader.BookContent;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalContentHighlightTabFragment extends AvaaFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    public ListView highlightList;
    public ArrayList highlights;
    public ShelfListAdapter highlightAdapter;

    public LocalContentHighlightTabFragment() {
    }

    @Override
    public final boolean saveChanges() {
        // Returns whether any annotation was written. A null or empty list returns false and
        // leaves the reader's cache alone.
        boolean changed = false;
        if (this.highlights != null && this.highlights.size() > 0) {
            for (Iterator i = this.highlights.iterator(); i.hasNext(); ) {
                Annotate a = (Annotate) i.next();
                if (a.isDirty) {
                    changed = true;
                    UserDataStore.updateAnnotation(a);
                }
            }
            if (changed && LocalContentDetailActivity.reader != null)
                LocalContentDetailActivity.reader.clearAnnotationCache();
        }
        return changed;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgDelete) {
            int pos = (int) v.getTag();
            Annotate annotate = (Annotate) highlights.get(pos);
            annotate.action = "DELETE";
            annotate.isDirty = true;
            highlightAdapter.notifyDataSetChanged();
        } else if (v.getId() == R.id.imgUndo) {
            int pos = (int) v.getTag();
            Annotate annotate = (Annotate) highlights.get(pos);
            annotate.action = "ADD";
            annotate.isDirty = false;
            highlightAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No view is built without a container or a current product.
        if (container == null || LocalContentDetailActivity.currentProduct == null)
            return null;
        View mView = inflater.inflate(R.layout.frg_local_content_highlights, container, false);
        highlightList = mView.findViewById(R.id.lstHighlights);
        highlightList.setCacheColorHint(Color.TRANSPARENT);
        highlightList.setOnItemClickListener(this);
        this.highlights = UserDataStore.getAnnotations(LocalContentDetailActivity.currentProduct.getProductId(), 0, false);
        this.highlightAdapter = new ShelfListAdapter(getActivity(), this.highlights, this);
        this.highlightList.setAdapter(this.highlightAdapter);
        this.highlightAdapter.notifyDataSetChanged();
        TextView emptyView = mView.findViewById(R.id.txtEmpty);
        highlightList.setEmptyView(emptyView);
        PersianUtils.applyFontRecursive(emptyView, "IRANYekanMobileMedium.ttf");
        return mView;
    }

    @Override
    public final void onItemClick(AdapterView flingAdapterView, View arg1, int arg2, long arg3) {
        Annotate annotate = (Annotate) highlights.get(arg2);
        // Tapping a row marked DELETE works like the undo button.
        if ("DELETE".equals(annotate.action)) {
            annotate.action = "ADD";
            annotate.isDirty = false;
            highlightAdapter.notifyDataSetChanged();
        } else {
            BookContent reader = LocalContentDetailActivity.reader;
            Annotate a = (Annotate) highlights.get(arg2);
            // Version 1 or later stores a location, which the reader turns into a page. Older
            // highlights, or any highlight when there is no reader, use page cast to int, so a
            // stored 12 opens page 12.
            int page = a.version >= 1 && reader != null ? reader.pageFromLocation(a.page) : (int) a.page;

            Intent intent = new Intent();
            intent.putExtra("pageIndex", page);
            intent.putExtra("sentenceIndex", a.startSentence);

            // In dialog mode the activity returns RESULT_OK and finishes. Otherwise reading
            // starts, with bookType added only when a reader exists, and this activity stays open.
            if (getActivity().getIntent().getBooleanExtra("isDialog", false)) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                if (reader != null)
                    intent.putExtra("bookType", reader.type);
                LocalContentDetailActivity.currentProduct.startReading(getActivity(), intent);
            }
        }
    }
}
