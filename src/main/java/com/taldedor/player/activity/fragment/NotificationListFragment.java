/*
 * Shows the locally stored notifications whose time has already come in a list, and lets the user
 * open one or delete one. onAttach keeps the host activity, and onCreateView wires the list and
 * buttons before calling loadNotifications. loadNotifications reads the rows, flags and saves any
 * with a notify value of 0, then hands the list to showNotifications, which builds a fresh adapter
 * over it. A tap maps the row position back into that same list and swaps in a
 * NotificationContentFragment. A long press opens a delete menu for that position.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.library.ui.ShelfListAdapter;
import app.net.ApiRequests;
import app.data.db.NotificationDownloadDao;

import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.widget.ActionMenu;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public class NotificationListFragment extends Fragment
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

	public View rootView;
	public Activity activity;
	/**
	 * Raw list of Notification objects, replaced on each loadNotifications call; onItemClick
	 * indexes it directly, so it must be the same list the adapter shows.
	 */
	public ArrayList notifications;
	public ListView listView;
	public TextView emptyView;
	public ImageView loadingView;
	public ImageView updateButton, backButton;
	public ShelfListAdapter adapter;

	public boolean firstLoad = true;

	@Override
	public void onClick(View v) {

		// Compared by identity against the views found in onCreateView; this fragment is the click
		// listener for only these two buttons.
		if (v == updateButton) {
			// Sends AppSettings' stored last notification id with two handler objects; the list on
			// screen is not reloaded by this method.
			ApiRequests.fetchNotifications(
					new RequestHandler(this, 5),
					AppSettings.getInstance().getNotificationLastId(),
					new androidx.appcompat.view.menu.ApiStateListener(this, 23));

		} else if (v == backButton) {
			activity.onBackPressed();
		}
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent,
							final View view, final int position, long id) {

		// The position is valid for this list because showNotifications gave the adapter this same
		// list.
		Notification notification = (Notification) notifications.get(position);

		Fragment fragment = new NotificationContentFragment();
		Bundle bundle = new Bundle();
		// Only the id is passed, under the key "notification_id".
		bundle.putInt("notification_id", notification.getId());
		fragment.setArguments(bundle);

		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Argument order is enter, exit, pop-enter, pop-exit, so pressing Back reverses the slide.
		fragmentTransaction.setCustomAnimations(
				R.anim.slide_in_left,
				R.anim.slide_out_right,
				R.anim.slide_in_right,
				R.anim.slide_out_left
		);
		fragmentTransaction.replace(R.id.lytFragmentContainer, fragment, null);
		// Keeps the replaced list on the back stack, so Back returns here and onCreateView runs
		// again, reloading the list.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	@Override
	public final boolean onItemLongClick(final AdapterView<?> parent,
								   final View view, final int position, final long id) {

		// The menu is anchored to the pressed row, and its listener gets the row position so the
		// delete acts on that entry.
		ActionMenu actionMenu = new ActionMenu(view);
		actionMenu.setLayout(R.layout.qa_download_mgr);
		actionMenu.addItem(R.id.btnDelete, R.id.txtDelete);
		actionMenu.onItemClickListener = new NotificationDeleteClickListener(this, position);
		actionMenu.show(5, -5);
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	@Override
	public final void onAttach(Activity activity) {

		super.onAttach(activity);
		// Kept for the adapter context and for onBackPressed; onAttach runs before onCreateView,
		// so it is set before either use.
		this.activity = activity;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		if (container == null) {
			// With no parent container there is no UI to build, and loadNotifications is not run.
			return null;
		}

		rootView = inflater.inflate(R.layout.frg_notification_list, container, false);
		listView = rootView.findViewById(R.id.lstNotification);
		emptyView = rootView.findViewById(R.id.txtEmpty);
		loadingView = rootView.findViewById(R.id.imgLoading);
		updateButton = rootView.findViewById(R.id.btnUpdate);
		backButton = rootView.findViewById(R.id.btnBack);
		ImageView popupButton = rootView.findViewById(R.id.btnPopup);
		TextView actionBarText = rootView.findViewById(R.id.txtActionBar);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setCacheColorHint(0);
		// The list then shows emptyView by itself whenever the adapter has no rows.
		listView.setEmptyView(emptyView);
		updateButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		if (AppSettings.getInstance().isCustomLanguageGroup()) {
			backButton.setRotation(180);
		}

		popupButton.setOnClickListener(new NotificationFilterClickListener(this));

		PersianUtils.applyDefaultFont(rootView);

		loadNotifications();
		return rootView;
	}

	public final void loadNotifications() {

		// Every element is cast to Notification below and in onItemClick.
		notifications = NotificationDownloadDao.getNotificationsBeforeNow();
		if (notifications.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			for (Object notification : notifications) {
				// A notification with notify 0 gets changeNotifyStatus and is written back, so the
				// change persists past this screen; entries with any other value are left alone.
				if (((Notification) notification).getNotify() == 0) {
					((Notification) notification).changeNotifyStatus();
					NotificationDownloadDao.updateNotification(((Notification) notification));
				}
			}
		}
		// Called even for an empty list, so the adapter is still replaced.
		showNotifications(notifications);
	}

	public final void showNotifications(final ArrayList notifications) {

		// A new adapter is built on each load, and its fields are then set directly;
		// invalidateViews forces visible rows to redraw.
		adapter = new ShelfListAdapter(activity, R.layout.row_notification, notifications, 1);
		adapter.context = activity;
		adapter.items = notifications;
		adapter.obj = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_logo, activity.getTheme());
		listView.setAdapter(adapter);
		listView.invalidateViews();
	}

}
