/*
 * Pops up a list of options in a RecyclerView. Callers set items and itemClickListener before
 * showing. The first onCreate builds a MoreDialogAdapter and hands it both fields. A later
 * onCreate, with an adapter already present, only notifies that adapter of changes. When there are
 * no items, the list is hidden. onClick does nothing.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.utils.PersianUtils;

import app.library.ui.MoreDialogAdapter;
import app.library.ui.PositionCallback;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class MoreDialog extends BaseDialog implements View.OnClickListener {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public MoreDialogAdapter adapter;
    public PositionCallback itemClickListener;
    public ArrayList items;

    public MoreDialog(Context context) {
        super(context);

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_more);
        getWindow().setBackgroundDrawableResource(R.drawable.shadow_dialog);
        // Both window dimensions wrap the content, and setAttributes applies the change to the
        // window.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        recyclerView = (RecyclerView) findViewById(R.id.rcyMore);
        // A null or empty items list hides the list and creates no adapter.
        if (items != null && items.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // An existing adapter is only notified. Its items and listener are not replaced by the
            // current field values.
            if (adapter == null) {
                layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setHasFixedSize(false);
                recyclerView.setLayoutManager(layoutManager);
                MoreDialogAdapter moreAdapter = new MoreDialogAdapter();
                moreAdapter.items = items;
                moreAdapter.listener = itemClickListener;
                adapter = moreAdapter;
                recyclerView.setAdapter(moreAdapter);
            } else adapter.notifyDataSetChanged();
        } else
            recyclerView.setVisibility(View.GONE);

        PersianUtils.applyFontToDialog(this, "IRANYekanMobileMedium.ttf");

    }

}
