/*
 * Serves many click handlers from one class: selector picks the branch, and owner, payload and
 * holder are cast to whatever that branch needs, so the constructor arguments must match the
 * selector. Branches cover confirming a basket fallback, sending the user to a market page to rate
 * the app, adding a library shelf to the local database, leaving the login-code screen for a
 * top-sellers list, opening banner links, and routing a tapped shop item to a live-content
 * request, a content detail screen or a group list.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.LoginCodeFragment;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.data_access.structure.BannerItem;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.ShopItem;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.AdBannerHolder;

import app.callbacks.ApiErrorListener;
import app.callbacks.AppDatabase;
import app.callbacks.ListenerWrapper;
import app.data.db.DatabaseHelper;
import app.dialog.BaseDialog;
import app.dialog.MessageDialog;
import app.library.ui.BannerListHolder;
import app.library.ui.CommentViewHolder;
import app.library.ui.LoadingView;
import app.library.ui.ShopListAdapter;
import app.net.ShopApi;
import app.tasks.ApiCallback;

import ir.ac.samt.bookreader.R;

import java.util.regex.Pattern;

public final class MultiClickListener implements View.OnClickListener {
    public final int selector;
    public final Object owner;
    public final Object payload;
    public final Object holder;

    /**
     * Fixes selector at 3, the login-code branch, with the dialog in holder and the list title in
     * payload.
     */
    public MultiClickListener(LoginCodeFragment fragment, MessageDialog dialog, String s) {
        this.selector = 3;
        this.owner = fragment;
        this.payload = s;
        this.holder = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.selector) {

            case 0: {
                BasketActivity activity = (BasketActivity) owner;
                Dialog dialog = (MessageDialog) holder;
                // The payload is handed to the basket screen's fallback callback before the dialog
                // is closed.
                activity.fallbackCallback.accept(payload);
                dialog.dismiss();
                return;
            }

            case 1: {
                Context context = (HomeActivity) owner;
                AppSettings appSettings = (AppSettings) payload;
                Dialog dialog = (MessageDialog) holder;
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse(StringUtils.formatPairs("bazaar://details?id={0}", context.getPackageName())));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no application can handle the URI the start throws, and a toast is shown
                // instead of crashing.
                try {
                    context.startActivity(intent);
                } catch (Exception exception) {
                    PlayerApp.showToast(1, StringUtils.formatResourcePairs(new String[]{""}, R.string.player_err_market_not_installed));
                }
                // The isScoredBefore preference is set whether or not the market opened.
                appSettings.putPreference(Boolean.TRUE, "isScoredBefore");
                dialog.dismiss();
                return;
            }

            case 2: {
                ShelfActivity activity = (ShelfActivity) owner;
                EditText editText = (EditText) payload;
                Dialog dialog = (BaseDialog) holder;
                int type = ShelfActivity.DEFAULT_TYPE;
                String name = editText.getText().toString();
                // An empty name does nothing and leaves the dialog open.
                if (name.length() != 0) {
                    // The shared helper and writable database are created lazily on first use and
                    // then kept in AppDatabase for later callers.
                    if (AppDatabase.dbHelper == null) {
                        AppDatabase.dbHelper = new DatabaseHelper(PlayerApp.context, "taldeDorDB", null, 51);
                    }
                    if (AppDatabase.database == null) {
                        AppDatabase.database = AppDatabase.dbHelper.getWritableDatabase();
                    }
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    // insert returns -1 on failure, so the shelves reload only after a row was
                    // really added; the dialog closes either way.
                    if (AppDatabase.database.insert("library_category", null, values) != -1L) {
                        activity.reloadShelves();
                    }
                    dialog.dismiss();
                }
                return;
            }

            case 3: {
                LoginCodeFragment fragment = (LoginCodeFragment) owner;
                Dialog dialog = (MessageDialog) holder;
                String title = (String) payload;
                Pattern pattern = LoginCodeFragment.digitPattern;
                // The dialog is closed before the list screen starts, and the fragment's retry
                // task runs afterwards.
                dialog.dismiss();
                Intent intent = new Intent(fragment.getActivity(), ShopListActivity.class);
                intent.putExtra("content_list_title", title);
                // The list screen is asked for the kind=top_sell listing and shows payload as its
                // title.
                intent.putExtra("content_list_request_params", "kind=top_sell");
                fragment.startActivity(intent);
                fragment.retryTask.run();
                return;
            }

            case 4: {
                // In this branch the fields are used in a different order: owner is the banner
                // holder, payload the activity and holder the link string.
                RecyclerView.ViewHolder viewHolder = (AdBannerHolder) owner;
                Activity activity = (Activity) payload;
                String link = (String) holder;
                View itemView = viewHolder.itemView;
                // Errors from opening the link are reported through a listener bound to the
                // banner's item view.
                ShopUtils.openLink(activity, link, new ApiErrorListener(itemView));
                return;
            }

            case 5: {
                ShopListAdapter adapter = (ShopListAdapter) owner;
                BannerItem item = (BannerItem) payload;
                BannerListHolder bannerHolder = (BannerListHolder) holder;
                // The banner's own URL is opened from the adapter's activity.
                ShopUtils.openLink(adapter.activity, item.getUrl(), new ApiCallback(bannerHolder, 8));
                return;
            }

            case 6: {
                ShopListAdapter adapter = (ShopListAdapter) owner;
                ShopItem item0 = (ShopItem) payload;
                CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                // The adapter's activity must be a ShopListActivity here, or the cast fails.
                Activity content0 = (ShopListActivity) adapter.activity;
                // Live items are checked first, so in this branch a live item always goes to the
                // content request even if it also counts as a content item.
                if (item0.getTypeId() == ContentType.Live.ordinal()) {
                    int id = item0.getId();
                    ApiCallback baseCallback = new ApiCallback(commentViewHolder, 9);
                    ShopApi.requestContent(baseCallback, id, new ListenerWrapper(5, content0, baseCallback));
                } else if (item0.isContentItem()) {
                    Intent intent1 = new Intent(content0, ShopContentDetailActivity.class);
                    // The referrer extra is forwarded only when the current screen was started
                    // with one.
                    if (content0.getIntent().hasExtra("referrer")) {
                        intent1.putExtra("referrer", content0.getIntent().getStringExtra("referrer"));
                    }
                    intent1.putExtra("contentId", item0.getId());
                    content0.startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(content0, ShopListGroupActivity.class);
                    intent1.putExtra("content_list_title", item0.getName());
                    // The group id is sent as a String, unlike the int contentId used for detail
                    // screens.
                    intent1.putExtra("id", String.valueOf(item0.getId()));
                    content0.startActivity(intent1);
                }
                return;
            }

            default: {
                ShopListAdapter adapter = (ShopListAdapter) owner;
                ShopItem item1 = (ShopItem) payload;
                LoadingView contentBookCover = (LoadingView) holder;
                Activity context0 = adapter.activity;
                // Unlike branch 6, the live check sits inside the content-item check, so a live
                // item that is not a content item opens the group list here.
                if (item1.isContentItem()) {
                    if (item1.getTypeId() == ContentType.Live.ordinal()) {
                        int id = item1.getId();
                        // The live request's handler is bound to the book cover's loading view.
                        RequestHandler eventCommentsHandler = new RequestHandler(contentBookCover, 16);
                        ShopApi.requestContent(eventCommentsHandler, id, new ListenerWrapper(5, context0, eventCommentsHandler));
                    } else {
                        Intent intent2 = new Intent(context0, ShopContentDetailActivity.class);
                        if (context0.getIntent().hasExtra("referrer")) {
                            intent2.putExtra("referrer", context0.getIntent().getStringExtra("referrer"));
                        }
                        intent2.putExtra("contentId", item1.getId());
                        context0.startActivity(intent2);
                    }
                } else {
                    Intent intent2 = new Intent(context0, ShopListGroupActivity.class);
                    intent2.putExtra("content_list_title", item1.getName());
                    intent2.putExtra("id", String.valueOf(item1.getId()));
                    context0.startActivity(intent2);
                }
                return;
            }
        }
    }


    /**
     * General constructor; selector picks the branch in onClick and the three objects must have
     * the types that branch casts them to.
     */
    public MultiClickListener(Object obj, int type, Object item, Object holder) {
        this.selector = type;
        this.owner = obj;
        this.payload = item;
        this.holder = holder;
    }

}
