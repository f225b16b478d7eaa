/*
 * Handles the clicks on the shop detail screen, with action choosing the behaviour: toggling the
 * favorite mark, opening a list of similar items, showing a rating popup, submitting the rating
 * from that popup, and showing the subject list. Favorite changes are saved in the local favorite
 * store first and sent to the server only for logged-in users. The rating popup stores its button
 * layout and rating bar on the activity, and its button is wired back to this class with action 3,
 * which reads that rating bar when submitting.
 */
package com.taldedor.player.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldedor.player.ApiClient;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.Content;
import com.taldedor.player.data_access.structure.Favorite;
import com.taldedor.player.data_access.structure.Subject;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.widget.ActionMenu;
import com.taldedor.player.widget.ColorButtonLayout;

import cache.DrawableLruCache;
import app.callbacks.AppDatabase;
import app.data.db.UserDataStore;
import app.dialog.SubjectListDialog;
import app.net.ShopApi;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopDetailClickListener implements View.OnClickListener {
    public final int action;
    public final ShopContentDetailActivity activity;

    public ShopDetailClickListener(ShopContentDetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ShopContentDetailActivity activity = this.activity;
        int action = this.action;
        switch (action) {
            case 0: {
                // The flag and icon flip at once, before any null check, so the mark changes even
                // when no content is loaded yet.
                activity.favorite = !activity.favorite;
                if (activity.favorite) {
                    activity.favoriteImage.setImageResource(R.drawable.ic_tag_done);
                } else {
                    activity.favoriteImage.setImageResource(R.drawable.ic_tag_plus);
                }
                Content content = activity.content;
                if (content == null) {
                    return;
                }
                // An existing local record for this content is updated in place; otherwise a new
                // record is added.
                if (UserDataStore.hasFavorite(content.getId())) {
                    Favorite favorite = UserDataStore.getFavorite(activity.content.getId());
                    favorite.state = activity.favorite ? 1 : 0;
                    AppDatabase.open();
                    ContentValues favoriteValues = new ContentValues();
                    favoriteValues.put("content_id", favorite.contentId);
                    favoriteValues.put("user_id", favorite.userId);
                    favoriteValues.put("state", favorite.state);
                    // Rows are matched by this content id and by the user id stored in the
                    // existing record, not the current session's id.
                    String selection = "content_id = " + favorite.contentId + " AND user_id = ?";
                    AppDatabase.database.update("favorite", favoriteValues, selection,
                            new String[]{String.valueOf(favorite.userId)});
                } else {
                    Favorite favorite2 = new Favorite();
                    favorite2.contentId = activity.content.getId();
                    favorite2.state = activity.favorite ? 1 : 0;
                    if (!UserSession.isLoggedOut()) {
                        favorite2.userId = UserSession.getUserId();
                    } else {
                        favorite2.userId = "";
                    }
                    UserDataStore.addFavorite(favorite2);
                }
                // Logged-out users keep the change only locally; no request is sent.
                if (UserSession.isLoggedOut()) {
                    return;
                }
                long contentId = activity.content.getId();
                boolean isFavorite = activity.favorite;
                androidx.core.view.OwnerlessCallback callback = new androidx.core.view.OwnerlessCallback(13);
                DrawableLruCache cache = ShopApi.contentCache;
                ArrayList<String> paths = new ArrayList<>();
                // The request targets the path segments "2" and "favorite" with the content id as
                // the id parameter.
                paths.add("2");
                paths.add("favorite");
                try {
                    JSONObject params = new JSONObject();
                    params.put("id", contentId);
                    // Unmarking sends a DELETE and marking sends a POST, both to the same path.
                    if (!isFavorite) {
                        ApiClient.delete(null, paths, params, callback);
                        return;
                    }
                    ApiClient.post(null, paths, params, null, callback);
                    return;
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                    Handler mainHandler = PlayerApp.mainHandler;
                }
                return;
            }
            case 1: {
                int zero = ShopContentDetailActivity.zero;
                Intent intent = new Intent(activity, ShopListActivity.class);
                if (activity.getIntent().hasExtra("referrer")) {
                    intent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));
                }
                // The title wraps the content name, e.g. a name X gives the similar_title text
                // followed by " ( X ) "; this needs activity.content to be loaded.
                intent.putExtra("content_list_title",
                        activity.getString(R.string.similar_title) + " ( " + activity.content.getName() + " ) ");
                intent.putExtra("content_list_request_params", "kind=similar_v2&content_id=" + activity.contentId);
                activity.startActivity(intent);
                return;
            }
            case 2: {
                int zonePrice = ShopContentDetailActivity.zero;
                ActionMenu popup = new ActionMenu(view);
                View aView = popup.inflate(R.layout.popup_rating_new_shop_act);
                // The popup's button layout and rating bar are kept on the activity so action 3
                // can read the chosen rating.
                activity.basketButtonLayout = (ColorButtonLayout) aView.findViewById(R.id.btnPopup);
                activity.basketButtonLayout.setDefaultBackgroundResource(activity.selectorRes);
                activity.basketButtonLayout.setAlternateBackgroundResource(activity.pressedRes);
                // The popup button is wired to a new listener with action 3, which submits the
                // rating.
                popup.clickListener = new ShopDetailClickListener(activity, 3);
                popup.bindClick(R.id.btnPopup);
                activity.ratingBar = (RatingBar) aView.findViewById(R.id.rtbUserRatePop);

                // A negative own rating starts the bar at 5; e.g. -1 shows 5 while 3.5 shows 3.5.
                float rating = activity.content.getMyRate() < 0.0F ? 5.0F : activity.content.getMyRate();
                activity.ratingBar.setRating(rating);
                TextView txtViewCount = (TextView) aView.findViewById(R.id.txtViewCount);
                String string = String.valueOf(activity.content.getVisitCount());
                // Counts are shown with localized digits.
                String displayed = PersianUtils.toLocalDigits(string);
                txtViewCount.setText(displayed);
                TextView txtRateCount = (TextView) aView.findViewById(R.id.txtRateCount);
                String string1 = String.valueOf(activity.content.getRateCount());
                string1 = PersianUtils.toLocalDigits(string1);
                txtRateCount.setText(string1);

                TextView commentCount = (TextView) aView.findViewById(R.id.txtCommentCount);
                com.droid4you.util.cropimage.ResponseHelper handler = new com.droid4you.util.cropimage.ResponseHelper(commentCount, 26);
                // The comment count is filled in later by the reviews request's response handler,
                // bound to the comment-count view.
                ShopApi.requestReviews(null, activity.content.getId(), 0, 0, handler);
                popup.show(AppUtils.dpToPxDefault(-80), AppUtils.dpToPxDefault(5));
                return;
            }
            case 3: {
                int zonePrice = ShopContentDetailActivity.zero;
                // Only the popup's submit button reacts; other views bound to this listener do
                // nothing.
                if (view.getId() == R.id.btnPopup) {

                    if (UserSession.isLoggedOut()) {
                        // Logged-out users are sent to the login screen and nothing is submitted.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    } else {
                        // The rating is truncated to an int, so 3.5 stars are sent as 3; ratingBar
                        // must already be set by action 2.
                        int rating = (int) activity.ratingBar.getRating();
                        ShopContentDetailCallback handler = new ShopContentDetailCallback(activity, 0);
                        ShopApi.submitRate(activity.content.getId(), rating, handler);
                    }
                }
                return;
            }
            default: {
                int lev = ShopContentDetailActivity.zero;
                // Every action other than 0 to 3 opens the subject list dialog with the content's
                // subjects, so content must be loaded.
                ArrayList<Subject> lastSl = activity.content.getSubjects();
                SubjectListDialog sListDialog = new SubjectListDialog(activity, R.style.dialog);
                new ArrayList<>();
                sListDialog.activity = activity;
                sListDialog.subjects = lastSl;
                sListDialog.show();
                return;
            }
        }
    }
}
