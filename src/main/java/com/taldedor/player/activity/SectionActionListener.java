/*
 * Routes app events, identified by the int code i, to the screen or fragment held in target, with
 * kind fixing which one it is. A drawer screen, shelf screen and profile fragment refresh their
 * parts for the matching codes and always report the event handled; a shop fragment refreshes its
 * basket badge only for code 1 and reports handled only then.
 */
package com.taldedor.player.activity;

import android.view.View;

import com.taldedor.player.activity.fragment.ProfileFragment;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.utils.UserSession;

import app.events.ActionListener;
import app.net.ApiRequests;

import ir.ac.samt.bookreader.R;

public final class SectionActionListener implements ActionListener {
    public final int kind;
    public final Object target;

    public SectionActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEvent(int i, Object obj) {
        Object target = this.target;
        int kind = this.kind;
        switch (kind) {
            case 0: {
                DrawerActivity activity = (DrawerActivity) target;
                int balance = DrawerActivity.DEFAULT_MODE;
                // Code 2 reloads only the avatar; code 3 only the credit; codes 0 and 1 update the
                // logout button and reload both.
                if (i == 2) {
                    activity.loadAvatar();
                }
                if (i == 3) {
                    activity.updateCredit();
                } else if (i == 0 || i == 1) {
                    View logout = activity.findViewById(R.id.btnLogout);
                    if (logout != null) {
                        // The logout button is hidden (GONE, 8) when logged out and shown
                        // (VISIBLE, 0) otherwise.
                        logout.setVisibility(UserSession.isLoggedOut() ? 8 : 0);
                    }
                    activity.loadAvatar();
                    activity.updateCredit();
                }
                return true;
            }
            case 1: {
                ShelfActivity activity = (ShelfActivity) target;
                int checked = ShelfActivity.DEFAULT_TYPE;
                // The shelves are reloaded for every event code.
                activity.reloadShelves();
                return true;
            }
            case 2: {
                ProfileFragment fragment = (ProfileFragment) target;
                if (i == 1 || i == 0) {
                    fragment.updateUi();
                } else if (i == 2) {
                    fragment.loadAvatar();
                } else if (i == 3) {
                    // Code 3 fetches the credit afresh, with the fragment's request handler
                    // receiving the reply.
                    ApiRequests.requestCredit(null, new RequestHandler(fragment, 6));
                }
                return true;
            }
            default: {
                boolean shownBefore = false;
                ShopFragment fragment = (ShopFragment) target;
                if (i == 1) {
                    fragment.updateBasketBadge();
                    shownBefore = true;
                }
                return shownBefore;
            }
        }
    }

}
