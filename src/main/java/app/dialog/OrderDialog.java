/*
 * Lists search orders as tappable rows, using the same dlg_solr layout as the filter dialog with
 * its button row hidden. onCreate adds one row per SearchOrder in list order and shows a check
 * image on the orders marked checked. Each row gets a MultiActionClickListener built with this
 * dialog and that order, so taps are handled there and not in this class.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.PostedTask;
import androidx.fragment.app.FragmentActivity;

import com.taldedor.player.activity.MultiActionClickListener;
import com.taldedor.player.data_access.structure.SearchOrder;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class OrderDialog extends BaseDialog
{
	public final FragmentActivity activity;
	public final ArrayList orders;
	public LinearLayout container;
	public PostedTask backPressedCallback;

	public OrderDialog(final FragmentActivity activity, final ArrayList orders)
	{
		super(activity, R.style.dialog);

		this.activity = activity;
		this.orders = orders;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.shadow_dialog);
		setContentView(R.layout.dlg_solr);
		setCanceledOnTouchOutside(true);

		container = findViewById(R.id.lytFilterElements);
		TextView title = findViewById(R.id.txtTitle);
		title.setText(R.string.public_lbl_orders);
		// Hidden because this dialog has no confirm or cancel step; rows act on their own.
		findViewById(R.id.lytButtons).setVisibility(View.GONE);

		// With a null or empty list the container keeps whatever the layout holds and is only made
		// visible.
		if (orders != null && orders.size() != 0)
		{
			container.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(activity);
			LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mlp.setMargins(0, 25, 0, 0);
			for (final Object obj : orders)
			{
				SearchOrder searchOrder = (SearchOrder) obj;
				View checkBoxView = inflater.inflate(R.layout.advance_order_checkbox, null);
				checkBoxView.setLayoutParams(mlp);
				TextView txtTitle = checkBoxView.findViewById(R.id.txtTitle);
				txtTitle.setText(searchOrder.getTitle());
				ImageView imgCheck = checkBoxView.findViewById(R.id.imgCheck);
				// INVISIBLE rather than GONE keeps the image's space in every row.
				imgCheck.setVisibility(searchOrder.isChecked() ? View.VISIBLE : View.INVISIBLE);
				checkBoxView.setOnClickListener(new MultiActionClickListener(15, this, searchOrder));
				container.addView(checkBoxView);
			}
		}
		container.setVisibility(View.VISIBLE);
	}

	@Override
	public final void show()
	{
		showRegular();
	}
}
