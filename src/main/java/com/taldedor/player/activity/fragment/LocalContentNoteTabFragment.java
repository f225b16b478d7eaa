/*
 * Shows the current product's notes in a list and lets the user edit a note, mark it for deletion,
 * undo that, or open it. Deleting and undoing only change the note's action and dirty flag in
 * memory. saveChanges later writes every dirty note through UserDataStore and clears the reader's
 * annotation cache. Tapping a note works out its page, then either returns it to the calling
 * activity or starts reading there, depending on the isDialog extra.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.DelayedTask;

import app.library.ui.ShelfListAdapter;
import app.data.db.UserDataStore;
import app.dialog.DetailDialog;
import app.reader.BookContent;

import com.taldedor.player.activity.LocalContentDetailActivity;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public class LocalContentNoteTabFragment extends AvaaFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	public ArrayList<Annotate> lstNotes;
	public ListView lstNotes_list;
	public ShelfListAdapter lstNotes__adapter;

	public LocalContentNoteTabFragment() {

	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container or no current product, no view is built and lstNotes stays null, so
		// saveChanges then returns false.
		if (container == null || LocalContentDetailActivity.currentProduct == null) {
			return null;
		}
		View view = inflater.inflate(R.layout.frg_local_content_notes, container, false);
		lstNotes_list = (ListView) view.findViewById(R.id.lstNotes);
		lstNotes_list.setCacheColorHint(0);
		lstNotes_list.setOnItemClickListener(this);
		lstNotes = UserDataStore.getAnnotations(LocalContentDetailActivity.currentProduct.getProductId(), 1, false);
		lstNotes__adapter = new ShelfListAdapter(getActivity(), lstNotes, this);
		lstNotes_list.setAdapter(lstNotes__adapter);
		TextView noResult = (TextView) view.findViewById(R.id.txtEmpty);
		lstNotes_list.setEmptyView(noResult);
		PersianUtils.applyFontRecursive(noResult, "IRANYekanMobileMedium.ttf");
		return view;
	}

	/**
	 * The dialog opens editable and seeded with the note's text. Saving and deleting are handed to
	 * AnnotateSaveListener and AnnotateDeleteListener, which receive the note, the dialog and the
	 * caller's runnable.
	 */
	public static void showNoteDialog(Activity activity, final Annotate note, final Runnable listener) {
		DetailDialog d = new DetailDialog(activity);
		d.title = activity.getString(R.string.product_lbl_note);
		d.iconRes = R.drawable.note;
		d.editable = true;
		d.confirmText = activity.getString(R.string.public_lbl_save);
		d.neutralText = activity.getString(R.string.public_lbl_cancel);
		d.message = note.text;

		d.confirmListener = new AnnotateSaveListener(note, d, listener);

		d.deleteListener = new AnnotateDeleteListener(note, d, listener);
		d.show();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Annotate annotate = lstNotes.get(position);
		// A note already marked for deletion is restored to ADD instead of being opened, and its
		// dirty flag stays set.
		if ("DELETE".equals(annotate.action)) {
			annotate.action = "ADD";
			lstNotes__adapter.notifyDataSetChanged();
			return;
		}
		BookContent manager = LocalContentDetailActivity.reader;
		// Notes with version 1 or higher store a location that the open reader converts to a page.
		// Older notes, or any note when no reader is open, use the stored page cast to int.
		int page = annotate.version >= 1 && manager != null ?
				manager.pageFromLocation(annotate.page)
				: (int) annotate.page;
		Intent intent;
		intent = new Intent();
		intent.putExtra("pageIndex", page);
		intent.putExtra("sentenceIndex", annotate.startSentence);

		// When the host activity was opened as a picker, the target goes back as its result and
		// the activity finishes; otherwise reading starts at the target.
		if (getActivity().getIntent().getBooleanExtra("isDialog", false)) {
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		} else {
			if (manager != null) {
				intent.putExtra("bookType", manager.type);
			}
			LocalContentDetailActivity.currentProduct.startReading(getActivity(), intent);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.imgDelete) {
			// The row's tag must hold its list position as an Integer, or this cast fails.
			int position = (Integer) view.getTag();
			Annotate annotate = lstNotes.get(position);
			annotate.action = "DELETE";
			annotate.isDirty = true;
			lstNotes__adapter.notifyDataSetChanged();
		} else if (view.getId() == R.id.imgEdit) {
			int position = (Integer) view.getTag();
			showNoteDialog(getActivity(), lstNotes.get(position), new DelayedTask(this, 8));
		} else if (view.getId() == R.id.imgUndo) {
			int position = (Integer) view.getTag();
			Annotate annotate = lstNotes.get(position);
			// isDirty keeps the value the delete gave it, so saveChanges still writes this note,
			// now with action ADD.
			annotate.action = "ADD";
			lstNotes__adapter.notifyDataSetChanged();

		}
	}

	@Override
	public final boolean saveChanges() {
		if (lstNotes != null) {
			boolean isDirty = false;
			for (Annotate note : lstNotes) {
				if (note.isDirty) {
					UserDataStore.updateAnnotation(note);
					isDirty = true;
				}
			}
			// Returns true only when at least one note was written, after clearing the cache if a
			// reader is open.
			if (isDirty) {
				BookContent reader = LocalContentDetailActivity.reader;
				if (reader != null)
					reader.clearAnnotationCache();
				return true;
			}
		}
		return false;
	}
}
