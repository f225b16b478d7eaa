/*
 * A single callback object whose kind field (a) picks what each interface method does and how the
 * owner (b) is cast. start and stop show and hide a screen's loading image. requestCompleted and
 * requestFailed handle API replies for the basket, orders, shop lists, transactions,
 * notifications, profile and registration, writing results into the owner's fields. perform drives
 * a ViewPager2 accessibility action, and DeleteSuccess reloads the library's recent list. Each
 * method handles only its own set of kinds; any other kind falls through to a default that does
 * nothing.
 */
package androidx.appcompat.view.menu;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.viewpager2.widget.ViewPager2;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import app.data.db.NotificationDownloadDao;
import app.json.JsonListParser;
import app.library.ui.OrderListAdapter;
import app.net.ApiRequests;
import app.net.ApiResponseListener;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.activity.BasketActivity;
import com.taldedor.player.activity.BasketAddClickListener;
import com.taldedor.player.activity.BasketClearClickListener;
import com.taldedor.player.activity.BasketProductClickListener;
import com.taldedor.player.activity.ContactUsActivity;
import com.taldedor.player.activity.MediaPlayerActivity;
import com.taldedor.player.activity.OrderActivity;
import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.activity.ShopListActivity;
import com.taldedor.player.activity.TransactionActivity;
import com.taldedor.player.activity.fragment.LocalContentCommentFragment;
import com.taldedor.player.activity.fragment.NotificationListFragment;
import com.taldedor.player.activity.fragment.ProfileFragment;
import com.taldedor.player.activity.fragment.RegisterFragment;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.activity.fragment.ShopProductItem;
import com.taldedor.player.activity.fragment.SubjectsFragment;
import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.data_access.structure.Order;
import com.taldedor.player.data_access.structure.Transaction;
import com.taldedor.player.data_access.structure.User;
import com.taldedor.player.utils.StartStopListener;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's merged listener: kind selects the role, b is the object it works for.
 */
public final class ApiStateListener implements StartStopListener, ApiResponseListener, AccessibilityViewCommand, app.dialog.DeleteCallback {
	/**
	 * The kind and the owner's type must match: a method that reaches a kind's branch casts b, and
	 * a mismatched owner throws ClassCastException there.
	 */
	public final int a;
	public final Object b;

	public ApiStateListener(Object owner, int kind) {
		this.a = kind;
		this.b = owner;
	}

	/** Shows a loading image and runs its frame animation, if it has one. */
	private static void showLoading(View view) {
		// A null view is ignored, so an owner whose image lookup returns null gets no failure.
		if (view == null)
			return;
		view.setVisibility(View.VISIBLE);
		// The animation may sit on the background or on the image's own drawable, so both are
		// checked and either one is started.
		Drawable background = view.getBackground();
		if (background instanceof AnimationDrawable)
			((AnimationDrawable) background).start();
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof AnimationDrawable)
			((AnimationDrawable) ((ImageView) view).getDrawable()).start();
	}

	/** kinds 8 to 10: the basket screen behind the click listener that made the request. */
	private static BasketActivity basketOf(ApiStateListener listener) {
		// Called only from the kind 8 to 10 branches; the default case is kind 10, so any other
		// kind reaching it would be cast as a BasketClearClickListener.
		switch (listener.a) {
			case 8:
				return ((BasketProductClickListener) listener.b).activity;
			case 9:
				return ((BasketAddClickListener) listener.b).activity;
			default:
				return ((BasketClearClickListener) listener.b).activity;
		}
	}

	private static void hideLoading(View view) {
		if (view != null)
			view.setVisibility(View.GONE);
	}


	/** kind 5: the accessibility "next page" action of a ViewPager2 (TaggedHolder type 3). */
	@Override
	public final boolean perform(android.view.View view, AccessibilityViewCommand.CommandArguments arguments) {
		// Runs for whatever kind this is and always returns true, so the action counts as handled
		// even when user input is disabled and the page stays put.
		ViewPager2 pager = (ViewPager2) ((app.callbacks.TaggedHolder) b).owner;
		if (pager.isUserInputEnabled())
			pager.setCurrentItem(pager.getCurrentItem() + 1, true);
		return true;
	}

	@Override
	public final void start() {
		switch (a) {
			case 11:
				// The contact form is busy (subjects loading or message sending).
				showLoading(((ContactUsActivity) b).loadingImage);
				return;
			case 13:
				// The player is buffering.
				showLoading(((MediaPlayerActivity) b).pageLoadingImage);
				return;
			case 17:
				// The image is looked up by id on each call; a missing view gives null, which
				// showLoading and hideLoading both accept.
				showLoading(((ShopContentDetailActivity) b).findViewById(R.id.imgPageLoading));
				return;
			case 21:
				((LocalContentCommentFragment) b).loading = true;
				// The loading flag is set here, but stop does not reset it.
				showLoading(((LocalContentCommentFragment) b).loadingIndicator);
				return;
			case 26:
				showLoading(((ShopFragment) b).loadingImage);
				return;
			case 27:
				showLoading(((ShopProductItem) b).loadingImage);
				return;
			case 28:
				showLoading(((SubjectsFragment) b).loadingImage);
				return;
			default:
				return;
		}
	}

	@Override
	public final void stop() {
		switch (a) {
			case 11:
				hideLoading(((ContactUsActivity) b).loadingImage);
				return;
			case 13:
				hideLoading(((MediaPlayerActivity) b).pageLoadingImage);
				return;
			case 17:
				hideLoading(((ShopContentDetailActivity) b).findViewById(R.id.imgPageLoading));
				return;
			case 21:
				hideLoading(((LocalContentCommentFragment) b).loadingIndicator);
				return;
			case 26:
				hideLoading(((ShopFragment) b).loadingImage);
				return;
			case 27:
				hideLoading(((ShopProductItem) b).loadingImage);
				return;
			case 28:
				hideLoading(((SubjectsFragment) b).loadingImage);
				return;
			default:
				return;
		}
	}

	@Override
	public final void requestCompleted(JSONObject response) {
		switch (a) {
			case 8:
			case 9:
			case 10:
				// A product was added to or taken out of the basket: the basket is read again.
				basketOf(this).refreshBasket();
				return;
			case 14: {
				// One page of orders: appended, and more are asked for only after a full page.
				OrderActivity activity = (OrderActivity) b;
				// Cleared before parsing, so a failed parse still lets the screen ask for another
				// page.
				activity.loading = false;
				try {
					JSONArray data = new JSONArray(response.getString("data"));
					for (int i = 0; i < data.length(); i++)
						activity.orders.add(Order.parse(data.getJSONObject(i)));
					// Five rows mark a full page. For example, 5 rows gives hasMore true and 3
					// rows gives false. If parsing throws, pageIndex stays put, but the rows
					// parsed so far remain in orders.
					activity.hasMore = data.length() >= 5;
					activity.pageIndex++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The adapter is built on the first reply, and later pages only notify it. context
				// and layoutResId are also set on it after construction.
				if (activity.ordersAdapter == null) {
					OrderListAdapter adapter = new OrderListAdapter(activity, R.layout.row_order, activity.orders);
					adapter.context = activity;
					adapter.layoutResId = R.layout.row_order;
					activity.ordersAdapter = adapter;
					activity.ordersList.setAdapter(adapter);
				} else
					activity.ordersAdapter.notifyDataSetChanged();
				return;
			}
			case 18:
			case 19:
				((ShopListActivity) b).requestCompleted(response);
				return;
			case 20: {
				TransactionActivity activity = (TransactionActivity) b;
				ArrayList transactions = new ArrayList();
				try {
					// data is the list, or the user object carrying it as "transactions".
					JSONObject user = response.optJSONObject("data");
					// optJSONObject gives null when data is not an object, for example a string
					// holding the array; that text is then parsed as the list.
					JSONArray data = user != null ? user.getJSONArray("transactions") : new JSONArray(response.getString("data"));
					for (int i = 0; i < data.length(); i++)
						transactions.add(Transaction.parse(data.getJSONObject(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Rows parsed before a JSONException are still shown; a failure at the start
				// leaves an empty list.
				activity.transactions = transactions;
				TransactionActivity.populate(activity);
				return;
			}
			case 23: {
				// New notifications: stored (an existing row keeps its local notify and status),
				// the last id remembered, and the list shown again.
				NotificationListFragment fragment = (NotificationListFragment) b;
				try {
					ArrayList<Notification> items = JsonListParser.parseNotifications(response.getString("data"));
					// The stored id is the floor, so the saved value never goes back. For example,
					// stored 40 and items 41, 43, 42 give 43.
					int lastId = AppSettings.getInstance().getNotificationLastId();
					for (Notification item : items) {
						lastId = Math.max(lastId, item.getId());
						Notification stored = NotificationDownloadDao.getNotification(item.getId());
						if (stored != null) {
							// Taking notify and status from the stored row keeps the local state
							// across a refresh.
							item.setNotify(stored.getNotify());
							item.setStatus(stored.getStatus());
							NotificationDownloadDao.updateNotification(item);
						} else {
							NotificationDownloadDao.insertNotification(item);
						}
					}
					// Not reached when the data fails to parse, so the last id keeps its old value
					// then.
					AppSettings.getInstance().setNotificationLastId(lastId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A fragment without a view is not reloaded; the rows are stored in either case.
				if (fragment.getView() != null)
					fragment.loadNotifications();
				return;
			}
			case 24: {
				// The profile: shown in the main panel, and the credit asked for.
				ProfileFragment fragment = (ProfileFragment) b;
				try {
					User user = User.parse(response.getJSONObject("data"));
					ProfileFragment.currentUser = user;
					// The trimmed full name falls back to the username when both parts are empty;
					// a first name alone shows without a trailing space.
					String name = (user.firstName + " " + user.lastName).trim();
					fragment.userNameView.setText(name.isEmpty() ? user.username : name);
					fragment.phoneView.setText(user.mobile);
					fragment.emailView.setText(user.email);
					fragment.errorLayout.setVisibility(View.GONE);
					fragment.mainLayout.setVisibility(View.VISIBLE);
					// The credit is requested only after the profile parsed and was shown.
					ApiRequests.requestCredit(null, new RequestHandler(fragment, 6));
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure the error layout shows, but the main layout keeps
					// whatever visibility it had.
					fragment.errorLayout.setVisibility(View.VISIBLE);
				}
				return;
			}
			case 25: {
				// Registered: the message is shown and the user goes on to log in.
				RegisterFragment fragment = (RegisterFragment) b;
				PlayerApp.showToast(1, response.optString("msg"));
				Intent intent = new Intent(fragment.activity, LoginActivity.class);
				// CLEAR_TOP finishes the activities above an existing login screen instead of
				// stacking a new one on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				fragment.activity.startActivity(intent);
				return;
			}
			default:
				return;
		}
	}

	@Override
	public final void requestFailed(int code, String message) {
		switch (a) {
			case 8:
			case 9:
			case 10:
				// A failed basket change shows the server's message, and the basket is not read
				// again.
				basketOf(this).showNoticeDialog(message);
				return;
			case 14:
				((OrderActivity) b).loading = false;
				PlayerApp.showToast(0, message);
				return;
			case 18:
			case 19:
				((ShopListActivity) b).requestFailed(code, message);
				return;
			case 20:
				PlayerApp.showToast(0, message);
				return;
			case 23:
				PlayerApp.showToast(0, message);
				return;
			case 24: {
				ProfileFragment fragment = (ProfileFragment) b;
				fragment.mainLayout.setVisibility(View.GONE);
				fragment.errorLayout.setVisibility(View.VISIBLE);
				PlayerApp.showToast(0, message);
				return;
			}
			case 25:
				// The failure message is shown in a confirm dialog with an empty title.
				PlayerApp.showConfirmDialog(((RegisterFragment) b).activity, "", message);
				return;
			default:
				return;
		}
	}

	/**
	 * kind 22: a product deleted from the library's recent list (b is the list's
	 * LocalItemLongClickListener): the list loads again. A failed delete leaves it as it was.
	 */
	@Override
	public final void DeleteSuccess() {
		// Other kinds ignore a successful delete.
		if (a == 22)
			((com.taldedor.player.activity.fragment.LocalItemLongClickListener) b).fragment.refreshRecentItems();
	}

	@Override
	public final void DeleteFailed() {
	}
}
