/*
 * Opens a one-entry ActionMenu beside the filter button of NotificationListFragment; the entry
 * switches between the unread and all views. Its click goes to ActionClickListener mode 2.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;
import android.widget.TextView;

import com.taldedor.player.activity.ActionClickListener;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.widget.ActionMenu;

import ir.ac.samt.bookreader.R;

public final class NotificationFilterClickListener implements View.OnClickListener {

    public final NotificationListFragment fragment;

    public NotificationFilterClickListener(NotificationListFragment notificationListFragment) {
        this.fragment = notificationListFragment;
    }

    @Override
    public void onClick(View view) {
        ActionMenu actionMenu = new ActionMenu(view);
        TextView textView = (TextView) actionMenu.inflate(R.layout.qa_menu_basket).findViewById(R.id.txtEnterCode);
        NotificationListFragment notificationListFragment = this.fragment;
        // While firstLoad is true the entry offers the unread view; otherwise it offers the all
        // view.
        if (notificationListFragment.firstLoad) {
            textView.setText(notificationListFragment.getResources().getString(R.string.notification_unread));
        } else {
            textView.setText(notificationListFragment.getString(R.string.notification_all));
        }
        actionMenu.setClickableIds(R.id.txtEnterCode);
        actionMenu.clickListener = new ActionClickListener(notificationListFragment, 2);
        // The -13 dp offset is converted to pixels, so the shift scales with screen density.
        actionMenu.show(AppUtils.dpToPxDefault(-13), 0);
    }
}
