/*
 * Lists plain string items in a "more" dialog. Each row's title is wired to a
 * PositionClickListener that holds this adapter and the row position, and the adapter's
 * PositionCallback field is kept alongside for the selection.
 */
package app.library.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class MoreDialogAdapter extends RecyclerView.Adapter
{
	public PositionCallback listener;
	public ArrayList items;

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_more_dialog, parent, false);

		MoreRowViewHolder holder = new MoreRowViewHolder(itemView);
		holder.titleText = itemView.findViewById(R.id.txtTitle);
		holder.divider = itemView.findViewById(R.id.divider);

		// The font is applied once, when the row view is created, not on every bind.
		PersianUtils.applyFontRecursive(itemView, "IRANYekanMobileMedium.ttf");

		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
	{
		MoreRowViewHolder rowHolder = (MoreRowViewHolder) holder;

		String item = (String) items.get(position);
		// The divider is hidden only on the last row, so it separates items without trailing below
		// the list.
		if (items.size() < 1 || position == items.size() - 1)
			rowHolder.divider.setVisibility(View.GONE);
		else
			rowHolder.divider.setVisibility(View.VISIBLE);

		rowHolder.titleText.setText(item);

		// The listener captures the position at bind time. A row bound again gets a new listener
		// with its new position.
		rowHolder.titleText.setOnClickListener(new PositionClickListener(this, position));
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}
}
