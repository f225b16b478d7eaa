/*
 * Deletes one notification when the delete button or delete label of its menu is clicked. It drops
 * the item from the fragment's list, deletes its database row and its stored body file, and
 * reloads the list if a row was removed.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;

import app.callbacks.AppDatabase;
import app.data.db.NotificationDownloadDao;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.Notification;

import ir.ac.samt.bookreader.R;

import java.io.File;

public final class NotificationDeleteClickListener implements View.OnClickListener {

    public final NotificationListFragment fragment;

    public final int position;

    public NotificationDeleteClickListener(NotificationListFragment notificationListFragment, int i) {
        this.fragment = notificationListFragment;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDelete || view.getId() == R.id.txtDelete) {
            NotificationListFragment notificationListFragment = this.fragment;
            // position was fixed when the listener was built, so it must still index the same item
            // in notifications.
            Notification notification = (Notification) notificationListFragment.notifications.get(this.position);
            notificationListFragment.notifications.remove(notification);
            AppDatabase.open();
            // The row must match both the current user filter and the id; deleted counts the rows
            // removed.
            int deleted = AppDatabase.database.delete("notification", NotificationDownloadDao.userFilter() + " and id= ?", new String[]{String.valueOf(notification.getId())});
            File file = new File(PlayerApp.getSamtaDir(), "Messages");
            if (!file.exists()) {
                file.mkdirs();
            }
            // For a notification with id 42, the body lives in Messages/body42 under the app
            // directory.
            File file2 = new File(file, "body" + notification.getId());
            if (file2.exists()) {
                file2.delete();
            }
            if (deleted != 0) {
                notificationListFragment.adapter.notifyDataSetChanged();
                notificationListFragment.loadNotifications();
            }
        }
    }
}
