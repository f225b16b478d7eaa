/*
 * Base for screens with a side navigation drawer. setContentView nests the screen's own layout
 * inside a DrawerLayout, which stays locked closed until setupDrawer unlocks it and wires its
 * buttons to onClick. The drawer sits on the right when isCustomLanguageGroup is set and on the
 * left otherwise. The back button, the menu key and the menu button each toggle or close the
 * drawer before any other handling. eventListener is registered with AnalyticsTracker in onCreate
 * and unregistered in onDestroy, and loadAvatar and updateCredit refresh the drawer header from
 * UserSession.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.callbacks.TaggedHolder;
import analytics.AnalyticsTracker;
import app.net.ApiRequests;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.utils.ui.AvatarTransformation;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import ir.ac.samt.bookreader.R;

/**
 * base class for any activity that has navigation drawer
 */
public abstract class DrawerActivity extends AvaaActivity {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    /**
     * activity root view
     */
    public DrawerLayout drawerLayout;
    /**
     * The lytMenu panel inside drawerLayout. Every open, close and isDrawerOpen call uses it, so
     * setContentView must set it before any of them run.
     */
    public View drawerView;
    /**
     * listener for session, avatar and credit updates
     */
    public final SectionActionListener eventListener = new SectionActionListener(this, 0);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for event codes 0 to 3, and removed in onDestroy before the superclass
        // teardown.
        AnalyticsTracker.getInstance().register(eventListener, 0, 1, 2, 3);
    }

    @Override
    public void onDestroy() {
        AnalyticsTracker.getInstance().unregister(eventListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and closes. Only when the drawer is closed does the
        // keyboard hide and the normal back action run.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView, true);
            return;
        }
        PlayerApp.hideKeyboard(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // drawerLayout.findViewById searches the whole tree, main content included, so while the
        // drawer is open any click on a view whose id is found there closes it.
        if (drawerLayout != null) {
            if (view.getId() == R.id.btnMenu && !drawerLayout.isDrawerOpen(drawerView))
                drawerLayout.openDrawer(drawerView);
            else if (drawerLayout.isDrawerOpen(drawerView) && drawerLayout.findViewById(view.getId()) != null)
                drawerLayout.closeDrawer(drawerView, true);
        }
        if (view.getId() == R.id.imgAvatar)
            startActivity(new Intent(this, ProfileActivity.class));
        else if(view.getId() == R.id.btnBasket) {
            Intent intent;
            // Logged-out users are sent to login, with extras for the description and the button
            // text, instead of to the basket.
            if (UserSession.isLoggedOut()) {
                intent = new Intent(this, LoginActivity.class);
                intent.putExtra("description", getString(R.string.player_msg_login_description));
                intent.putExtra("submitText", getString(R.string.player_lbl_login_button));
            } else {
                intent = new Intent(this, BasketActivity.class);
            }
            startActivity(intent);
        }
        // The superclass handles every click last, after the drawer and these two buttons.
        super.onClick(view);
    }

    /**
     * modifies superclass behaviour of {@link KeyEvent#KEYCODE_MENU} and {@link KeyEvent#KEYCODE_BACK} to consider drawer layout
     */
    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer and is consumed whenever drawerLayout exists. The back
        // key is consumed only when it closes an open drawer.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(drawerView))
                    drawerLayout.closeDrawer(drawerView, true);
                else
                    drawerLayout.openDrawer(drawerView);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView)) {
                drawerLayout.closeDrawer(drawerView, true);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * instead of using regular content view enabling method, enables drawer layout as root view
     *
     * @param layoutResID resource id of activity main layout
     */
    @Override
    public final void setContentView(int layoutResID) {
        // The drawer shell is inflated first. The screen's own layout goes into its
        // lytMainContainer frame, and the shell becomes the real content view.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.act_home_menu, null);
        if (drawerLayout == null)
            return;
        // Locked closed so the drawer cannot be swiped open before setupDrawer runs. The lock and
        // the panel's layout gravity use the same side, so both refer to the same drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, AppSettings.getInstance().isCustomLanguageGroup() ? Gravity.RIGHT : Gravity.LEFT);
        FrameLayout frame = (FrameLayout) drawerLayout.findViewById(R.id.lytMainContainer);
        drawerView = drawerLayout.findViewById(R.id.lytMenu);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerView.getLayoutParams();
        params.gravity = AppSettings.getInstance().isCustomLanguageGroup() ? Gravity.RIGHT : Gravity.LEFT;
        getLayoutInflater().inflate(layoutResID, frame, true);
        super.setContentView(drawerLayout);
    }

    /**
     * The empty body skips the superclass restore, so saved view state is not reapplied when the
     * screen is recreated.
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Opens the drawer for use: swiping unlocks, every button in it and the menu button report to
     * onClick, the logout button shows only while logged in, and the avatar and credit load.
     */
    public final void setupDrawer() {
        // Does nothing until setContentView has built the drawer. Calling it again re-registers
        // the listeners and rereads the login state for the logout button, the avatar and the
        // credit.
        if (drawerLayout == null)
            return;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        View menuButton = findViewById(R.id.btnMenu);
        if (menuButton != null)
            menuButton.setOnClickListener(this);
        int[] ids = {R.id.imgAvatar, R.id.btnBasket, R.id.btnDashboardContactUs, R.id.btnDashboardNews,
                R.id.btnDownloadManager, R.id.btnOrders, R.id.btnBookCode, R.id.btnSettings, R.id.btnSend,
                R.id.btnAbout, R.id.btnLogout};
        for (int id : ids) {
            View item = drawerView.findViewById(id);
            if (item != null)
                item.setOnClickListener(this);
        }
        View logout = drawerView.findViewById(R.id.btnLogout);
        if (logout != null)
            logout.setVisibility(UserSession.isLoggedOut() ? View.GONE : View.VISIBLE);
        loadAvatar();
        updateCredit();
    }

    /**
     * loads profile photo in navigation drawer
     */
    public final void loadAvatar() {
        ImageView imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            VectorDrawableCompat unknown = VectorDrawableCompat.create(getResources(), R.drawable.ic_avatar_unknown, getTheme());
            if (UserSession.isLoggedOut()) {
                imgAvatar.setImageDrawable(unknown);
            } else {
                // Logged-in users get the logo_link image from preferences, drawn through
                // AvatarTransformation. The unknown avatar shows while it loads and if it fails.
                BitmapRequestBuilder<String, Bitmap> builder = Glide.with(PlayerApp.context)
                        .load(UserSession.getPreferences().getString("logo_link", ""))
                        .asBitmap()
                        .placeholder(unknown)
                        .error(unknown)
                        .transform(new AvatarTransformation(this));
                // Keying Glide's cache on the avatar update date makes it load the image again
                // once the date changes, instead of reusing a stored copy.
                if (UserSession.getAvatarUpdateDate() != null && UserSession.getAvatarUpdateDate() != "")
                    builder.signature(new StringSignature(UserSession.getAvatarUpdateDate()));
                builder.into(imgAvatar);
            }
        }
    }

    public final void updateCredit() {
        View lytCredit = findViewById(R.id.lytCredit);
        TextView txtCredit = (TextView) findViewById(R.id.txtUserCredit);
        // Both views must exist in the current layout. Logged-out users have the credit row
        // hidden; for other users getCredit fills it through a TaggedHolder that carries both
        // views.
        if (lytCredit != null && txtCredit != null) {
            if (UserSession.isLoggedOut()) {
                lytCredit.setVisibility(View.GONE);
            } else {
                ApiRequests.getCredit(null, new TaggedHolder(this, lytCredit, txtCredit, 4));
            }
        }
    }
}
