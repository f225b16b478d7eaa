package androidx.appcompat.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.library.ui.ProductFormatInfo;
import app.library.ui.SelectableRowViewHolder;

import ir.ac.samt.bookreader.R;

import java.util.List;

/**
 * The app's merged list adapter; kind selects the rows. The two free fields hold the screen and
 * the row list (kind 2, the file browser: c the screen, b the ProductFormatInfo rows; kind 3, the
 * book search: b the screen, c the SelectionRange hits).
 */
public final class RowArrayAdapter extends ArrayAdapter {
	public final int a;
	public final int layoutResId;
	public Object b;
	public Object c;

	public RowArrayAdapter(Context context, int layoutResId, List items, int kind) {
		super(context, layoutResId, items);
		this.a = kind;
		this.layoutResId = layoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (a) {
			case 2: {
				// A folder (no format) shows only its name; a file of a known format can be ticked.
				ProductFormatInfo entry = (ProductFormatInfo) ((List) b).get(position);
				View row = convertView;
				SelectableRowViewHolder holder;
				if (row == null) {
					row = LayoutInflater.from((Context) c).inflate(layoutResId, parent, false);
					holder = new SelectableRowViewHolder();
					holder.titleView = (TextView) row.findViewById(R.id.txtTitle);
					holder.iconView = (ImageView) row.findViewById(R.id.imgIcon);
					holder.checkBox = (CheckBox) row.findViewById(R.id.chkSelected);
					row.setTag(holder);
				} else {
					holder = (SelectableRowViewHolder) row.getTag();
				}
				holder.titleView.setText(entry.name);
				holder.iconView.setImageResource(entry.format == null ? R.drawable.ic_library : R.drawable.ic_book);
				holder.checkBox.setVisibility(entry.format == null ? View.INVISIBLE : View.VISIBLE);
				holder.checkBox.setChecked(entry.available);
				return row;
			}
			case 3: {
				// SearchActivity (b the screen, c the shared result list): a hit shows its text and
				// the 1-based page it is on.
				app.reader.highlight.SelectionRange range = (app.reader.highlight.SelectionRange) ((List) c).get(position);
				View row = convertView != null ? convertView : LayoutInflater.from((Context) b).inflate(layoutResId, parent, false);
				((TextView) row.findViewById(R.id.txtSearchText)).setText(com.taldedor.player.utils.PersianUtils.reshapeText(range.text));
				((TextView) row.findViewById(R.id.txtPage)).setText(com.taldedor.player.utils.PersianUtils.reshapeText(
						((Context) b).getString(R.string.player_lbl_page) + " " + com.taldedor.player.utils.PersianUtils.toPersianNumber(range.startOffset + 1)));
				return row;
			}
			default:
				return super.getView(position, convertView, parent);
		}
	}
}
