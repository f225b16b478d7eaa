package app.callbacks;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.activity.ShopNavClickListener;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.StartStopListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResponseListener;
import app.net.LoadCallback;
import app.net.ShopApi;
import ir.ac.samt.bookreader.R;

/**
 * The app's merged holder and listener: each constructor sets up one role, chosen by its callers
 * (ShopApi, MediaPlayerActivity, ProductActionClickListener, TaskListener, ListenerWrapper).
 * Roles are added here with the members their callers use.
 */
public class FloatingConfig implements ApiResponseListener {
	// MediaPlayerActivity (kind 8): the floating player window. context is the activity that
	// opened it, point the saved window position (or null), callback the FloatingPlayerController
	// and intent the FloatingService intent (made on first use).
	public int kind;
	public boolean flag;
	public Object context, point, callback, intent;

	public FloatingConfig(int kind, boolean flag) {
		this.kind = kind;
		this.flag = flag;
	}

	// ShopContentDetailActivity (kind 17): the answer of the content page's "same group" band.
	// The band gets the group's name as title and opens the group's list; an empty or failed
	// answer hides it.
	public ShopContentDetailActivity detailActivity;
	public String groupId, groupName;
	public RecyclerView bandList;

	public FloatingConfig(ShopContentDetailActivity activity, String groupId, String groupName, RecyclerView list) {
		this.kind = 17;
		this.detailActivity = activity;
		this.groupId = groupId;
		this.groupName = groupName;
		this.bandList = list;
	}

	// ShopApi.loadProductContent (kind 1): a product known by its id alone. The answer gives its
	// content id, and the content is then loaded for the callback the usual way.
	public LocalProduct product;
	public StartStopListener cancellable;
	public LoadCallback loadCallback;

	public FloatingConfig(Context context, LocalProduct product, StartStopListener cancellable, LoadCallback callback) {
		this.kind = 1;
		this.context = context;
		this.product = product;
		this.cancellable = cancellable;
		this.loadCallback = callback;
	}

	@Override
	public void requestCompleted(JSONObject response) {
		if (kind == 1) {
			try {
				product.setContentId(response.getJSONObject("data").getInt("content_id"));
				ShopApi.loadProductContent((Context) context, product, cancellable, loadCallback);
			} catch (JSONException e) {
				loadCallback.onError(e.getLocalizedMessage());
			}
		}
		if (kind == 17) {
			ShopContentDetailActivity activity = detailActivity;
			try {
				ArrayList items = AppDatabase.parseItems(response.getJSONArray("data"));
				if (items.isEmpty()) {
					activity.relatedItems.setVisibility(View.GONE);
					return;
				}
				activity.relatedTitle.setText(groupName);
				activity.relatedItems.findViewById(R.id.lytHeaderContents).setOnClickListener(new ShopNavClickListener(activity, groupId, groupName, 0));
				activity.setupRecycler(bandList, items, activity);
			} catch (JSONException e) {
				activity.relatedItems.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void requestFailed(int code, String message) {
		if (kind == 1)
			loadCallback.onError(message);
		if (kind == 17)
			detailActivity.relatedItems.setVisibility(View.GONE);
	}
}
