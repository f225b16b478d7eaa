/*
 * Shows a list of subjects and opens the subject listing screen for the one tapped. The caller
 * sets activity and subjects after construction and before showing, because onCreate iterates
 * subjects and onItemClick reads the activity's intent. The close image uses a DismissListener.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldedor.player.activity.ShopListSubjectActivity;
import com.taldedor.player.data_access.structure.Subject;

import app.library.ui.CategoryListAdapter;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class SubjectListDialog extends BaseDialog implements AdapterView.OnItemClickListener
{
	public Activity activity;
	public ArrayList subjects;

	public SubjectListDialog(final Context context, final int theme)
	{
		super(context, theme);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_subject_list);
		setCanceledOnTouchOutside(true);

		final TextView title = findViewById(R.id.txtTitle);
		final ImageView imgDismiss = findViewById(R.id.imgDismiss);
		title.setText(getContext().getString(R.string.product_lbl_subjects));

		imgDismiss.setOnClickListener(new DismissListener(this));
		final ListView subjectList = findViewById(R.id.lstSubject);
		subjectList.setOnItemClickListener(this);

		// Subject with id 1 is left out of the list
		final ArrayList listSubjects = new ArrayList();
		// subjects must be set before this runs, and every entry is cast to Subject.
		for (final Object obj : subjects)
		{
			Subject subject = (Subject) obj;
			if (subject.id != 1)
				listSubjects.add(subject);
		}

		// The adapter gets the filtered copy, so list positions do not match indexes in the
		// subjects field.
		final CategoryListAdapter adapter = new CategoryListAdapter(getContext(), 1, listSubjects);
		subjectList.setAdapter(adapter);
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent listActivity = new Intent(getContext(), ShopListSubjectActivity.class);
		// The item is read back from the adapter, so position refers to the filtered list; the id
		// is sent as a string.
		listActivity.putExtra("id", String.valueOf(((Subject) parent.getAdapter().getItem(position)).id));
		listActivity.putExtra("content_list_title", ((Subject) parent.getAdapter().getItem(position)).title);
		// A referrer extra on the host activity's intent is copied to the new screen.
		if (activity.getIntent().hasExtra("referrer"))
			listActivity.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));

		getContext().startActivity(listActivity);
		dismiss();
	}
}
