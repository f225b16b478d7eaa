/*
 * One click listener whose behaviour is chosen by the mode passed with its target, and the target
 * is cast to the type that mode expects. Mode 1 opens the filter dialog for a shop list, 3
 * refreshes a subjects fragment, 4 reloads a web view's current page, and 2 reloads a notification
 * list. Mode 0 dismisses a search dialog, 5 does nothing, and any other value dismisses a terms
 * dialog. A target of the wrong type for its mode fails the cast with a ClassCastException when
 * clicked.
 */
package com.taldedor.player.activity;

import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.NotificationListFragment;
import com.taldedor.player.activity.fragment.SubjectsFragment;

import app.callbacks.AppDatabase;
import app.data.db.NotificationDownloadDao;
import app.dialog.FilterDialog2;
import app.dialog.SearchDialog;
import app.dialog.TermsDialog;

import java.util.ArrayList;
import java.util.Date;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public ActionClickListener(Object object, int i) {
        this.mode = i;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 1:
                ShopListActivity shopListActivity = (ShopListActivity) this.target;
                int i = ShopListActivity.INITIAL_PAGE;
                FilterDialog2 pop = new FilterDialog2(shopListActivity);
                // The dialog takes the activity's filter flag and tab index before it is shown;
                // the intent and search text are set after show() returns.
                pop.showAdvanced = shopListActivity.filterEnabled;
                pop.tabIndex = shopListActivity.tabIndex;
                pop.show();
                pop.intent = shopListActivity.getIntent();
                pop.setSearchText(shopListActivity.searchText);
                return;
            case 3:
                ((SubjectsFragment) this.target).refresh();
                return;
            case 4:
                WebView webView = (WebView) this.target;
                webView.loadUrl(webView.getUrl());
                return;
            case 5:
                // Was MaterialDatePicker's own header-toggle handler, which material keeps private;
                // no view of the app uses this mode.
                return;
            case 2:
                NotificationListFragment localNotificationListFragment = (NotificationListFragment) this.target;
                // firstLoad decides which of the two loads runs, and each branch flips it, so
                // successive clicks alternate between the direct unread query and
                // getNotificationsBeforeNow.
                if (localNotificationListFragment.firstLoad) {
                    AppDatabase.open();
                    ArrayList notificationList = new ArrayList();
                    // The where clause joins the user filter with unread-only rows and a
                    // create_date no later than now, with the current time quoted as text in
                    // PlayerApp.dateFormat.
                    String selection = android.support.v4.media.a_2.u(NotificationDownloadDao.userFilter() + " and status_read = 0",
                            " and create_date <= '").append(PlayerApp.dateFormat.format(new Date())).append("'").toString();
                    Cursor cursor = AppDatabase.database.query("notification", new String[]{"id", "user_id", "subject", "body", "type", "status_read", "status_notify", "create_date", "big_pic_url"}, selection, null, null, null, null, null);
                    // On an empty result moveToFirst fails and isAfterLast is already true, so the
                    // loop adds nothing and an empty list is stored.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        notificationList.add(NotificationDownloadDao.toNotification(cursor));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    localNotificationListFragment.notifications = notificationList;
                    // An empty list makes the empty view visible, and it is still handed to
                    // showNotifications.
                    if (localNotificationListFragment.notifications.size() == 0) {
                        localNotificationListFragment.emptyView.setVisibility(View.VISIBLE);
                    }
                    localNotificationListFragment.showNotifications(localNotificationListFragment.notifications);
                    localNotificationListFragment.firstLoad = false;
                    return;
                } else {
                    localNotificationListFragment.notifications = NotificationDownloadDao.getNotificationsBeforeNow();
                    if (localNotificationListFragment.notifications.size() == 0) {
                        localNotificationListFragment.emptyView.setVisibility(View.VISIBLE);
                    }
                    localNotificationListFragment.showNotifications(localNotificationListFragment.notifications);
                    localNotificationListFragment.firstLoad = true;
                    return;
                }
            case 0:
                int index = ShelfActivity.DEFAULT_TYPE;
                ((SearchDialog) this.target).dismiss();
                return;
            // Every mode without a case, such as 6, treats the target as a TermsDialog.
            default:
                ((TermsDialog) this.target).dismiss();
        }
    }
}
