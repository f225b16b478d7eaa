/*
 * Shared click handler for many unrelated screens. The integer action picks a branch, and target
 * and argument carry whatever objects that branch casts them to. Each creator must pass the pair
 * its code expects, or the cast throws ClassCastException at click time. Branches cover dialog
 * buttons, floating player play/pause and full screen, shelf search, shop navigation to content,
 * person, tag and subject lists, local product item buttons, sort order choice and snackbar
 * actions.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.library.ui.SearchAdapter;
import app.library.ui.ShopListAdapter;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.LocalFragment;
import com.taldedor.player.activity.fragment.LocalItemLongClickListener;
import com.taldedor.player.activity.fragment.LocalProductInfoTabFragment;
import com.taldedor.player.activity.fragment.ProductInfoCallback;
import com.taldedor.player.activity.fragment.RequestHandler;
import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.Person;
import com.taldedor.player.data_access.structure.Publisher;
import com.taldedor.player.data_access.structure.SearchModel;
import com.taldedor.player.data_access.structure.SearchOrder;
import com.taldedor.player.data_access.structure.SearchType;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.DownloadTask;
import com.taldedor.player.utils.LabelItem;
import com.taldedor.player.utils.ShopUtils;
import com.google.android.material.snackbar.Snackbar;
import app.dialog.BaseDialog;
import app.dialog.FileDeleteDialog;
import app.dialog.MessageDialog;
import app.dialog.OrderDialog;
import app.dialog.SearchDialog;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import filter.FilterStore;
import sync.ProductSyncRequest;
import app.update.AppUpdater;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 16 have their own case; any other value takes the publisher branch at the end.
     */
    public final int action;
    /**
     * Usually the screen, adapter or listener that owns the clicked view. argument is usually the
     * dialog or data item, and both types depend on action.
     */
    public final Object target;
    public final Object argument;

    public MultiActionClickListener(int action, Object target, Object argument) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object argument = this.argument;
        Object target = this.target;
        switch (action) {
            case 0:
                {
                    // Starts downloading the app update
                    HomeActivity activity = (HomeActivity) target;
                    Dialog dialog = (MessageDialog) argument;
                    // Cancels the notification with id 22990505 when the updater holds a
                    // notification manager, then starts the download and closes the dialog.
                    NotificationManager notificationManager = AppUpdater.notificationManager;
                    if (notificationManager != null) {
                        notificationManager.cancel(22990505);
                    }
                    activity.startUpdateDownload();
                    dialog.dismiss();
                    return;
                }
            case 1:
                {
                    // Opens the system notification settings of the app
                    com.droid4you.util.cropimage.ResponseHelper callback = (com.droid4you.util.cropimage.ResponseHelper) target;
                    Dialog dialog = (MessageDialog) argument;
                    // The home activity is reached through the callback's target field.
                    Context context = (HomeActivity) callback.target;
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                    // On API 25 and lower the package is also given as a package: data URI,
                    // alongside the package extra.
                    if (Build.VERSION.SDK_INT <= 25) {
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                    }
                    context.startActivity(intent);
                    dialog.dismiss();
                    return;
                }
            case 2:
                {
                    FloatingPlayerController controller = (FloatingPlayerController) target;
                    ImageView playPauseButton = (ImageView) argument;
                    // Acts only once the controller is attached and has a player. It restarts the
                    // hide delay and lets the service apply play-when-ready, then redraws the icon
                    // from the service's isPlaying flag.
                    if (controller.service != null && controller.player != null) {
                        FloatingPlayerController.scheduleControllerHide();
                        controller.service.applyPlayWhenReady();
                        playPauseButton.setImageDrawable(androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(controller.resources,
                                controller.service.isPlaying.booleanValue() ? R.drawable.selector_pause : R.drawable.selector_play,
                                controller.theme));
                    }
                    return;
                }
            case 3:
                {
                    FloatingPlayerController controller = (FloatingPlayerController) target;
                    Context context = (MediaPlayerActivity) argument;
                    // Starts the service's content intent when it supplies one; with no intent the
                    // floating player is only stopped.
                    Intent intent = controller.service.createContentIntent();
                    if (intent != null) {
                        context.startActivities(new Intent[]{intent});
                    } else {
                        MediaPlayerActivity.stopFloatingPlayer();
                    }
                    return;
                }
            case 4:
                {
                    // Reached through the second constructor. It dismisses the dialog, then shows
                    // the account detail with a null argument.
                    Dialog dialog = (MessageDialog) argument;
                    RevenueActivity activity = (RevenueActivity) target;
                    dialog.dismiss();
                    activity.showAccountDetail(null);
                    return;
                }
            case 5:
                {
                    ShelfActivity activity = (ShelfActivity) target;
                    SearchDialog searchDialog = (SearchDialog) argument;
                    searchDialog.dismiss();
                    // The trimmed query is kept on the shelf screen and added to the title, and
                    // the shelves are reloaded. For example, input "  poems " gives the shelf
                    // label followed by " (poems)".
                    activity.searchQuery = searchDialog.searchInput.getText().toString().trim();
                    String title = android.support.v4.media.a_2.q(new StringBuilder()
                            .append(activity.getResources().getString(R.string.shelf_lbl)).append(" ("), activity.searchQuery,
                            ")");
                    activity.titleText.setText(title);
                    activity.reloadShelves();
                    return;
                }
            case 6:
                {
                    Context context = (ShopContentDetailActivity) target;
                    Person person = (Person) argument;
                    // The person's name becomes the list title and its numeric id is passed as a
                    // string.
                    Intent intent = new Intent(context, ShopListPersonActivity.class);
                    intent.putExtra("content_list_title", person.name);
                    intent.putExtra("id", String.valueOf(person.id));
                    context.startActivity(intent);
                    return;
                }
            case 7:
                {
                    Context context = (ShopContentDetailActivity) target;
                    LabelItem label = (LabelItem) argument;
                    // The list title is read from the clicked TextView's text rather than from the
                    // label item; the label's code is the id.
                    TextView labelView = (TextView) view;
                    Intent intent = new Intent(context, ShopListTagActivity.class);
                    intent.putExtra("content_list_title", labelView.getText());
                    intent.putExtra("id", label.code);
                    context.startActivity(intent);
                    return;
                }
            case 8:
                {
                    // Dispatches the action buttons of a local product item
                    LocalItemLongClickListener listener = (LocalItemLongClickListener) target;
                    LocalProduct product = (LocalProduct) argument;
                    LocalFragment fragment = listener.fragment;
                    // Each button is matched by either its icon id or its text id. Details,
                    // delete, download, view in store and sync are tried in that order, and a view
                    // with none of these ids does nothing.
                    if (view.getId() != R.id.btnDetails && view.getId() != R.id.txtDetails) {
                        if (view.getId() != R.id.btnDelete && view.getId() != R.id.txtDelete) {
                            if (view.getId() != R.id.btnDownload && view.getId() != R.id.txtDownload) {
                                if (view.getId() != R.id.btnViewInStore && view.getId() != R.id.txtViewInStore) {
                                    if (view.getId() == R.id.btnSync || view.getId() == R.id.txtSync) {
                                        // Sync shows a wait dialog on the fragment's activity and
                                        // hands RequestHandler code 1 to the request.
                                        new ProductSyncRequest(product, new RequestHandler(fragment, 1))
                                                .send(PlayerApp.createWaitDialog(fragment.getActivity()));
                                    }
                                } else {
                                    // View in store is left to LocalFragment.openContentDetail.
                                    LocalFragment.openContentDetail(fragment, product);
                                }
                            } else {
                                // Download opens the shop detail screen for this content and
                                // product with downloadAction set to true.
                                Intent intent = new Intent(fragment.getActivity(), ShopContentDetailActivity.class);
                                intent.putExtra("contentId", product.getContentId());
                                intent.putExtra("productId", product.getProductId());
                                intent.putExtra("downloadAction", true);
                                // An existing detail
                                // activity in the task is brought forward and the activities above
                                // it are closed.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                fragment.startActivity(intent);
                            }
                        } else {
                            // Delete asks for confirmation in a FileDeleteDialog whose listener
                            // points back to the long-click listener.
                            BaseDialog deleteDialog = new FileDeleteDialog(fragment.getActivity(), product,
                                    new androidx.appcompat.view.menu.ApiStateListener(listener, 22));
                            product.isOnline();
                            deleteDialog.show();
                        }
                    } else {
                        // Details calls the product's own viewDetail with code 5 and a null third
                        // argument.
                        product.viewDetail(fragment.getActivity(), 5, null);
                    }
                    return;
                }
            case 9:
                {
                    LocalProductInfoTabFragment fragment = (LocalProductInfoTabFragment) target;
                    Dialog dialog = (MessageDialog) argument;
                    // Syncs the info tab's product behind a wait dialog, with ProductInfoCallback
                    // given the reply. The message dialog is dismissed after send is called.
                    new ProductSyncRequest(fragment.product, new ProductInfoCallback(fragment))
                            .send(PlayerApp.createWaitDialog(fragment.getActivity()));
                    dialog.dismiss();
                    return;
                }
            case 10:
                {
                    ShopFragment fragment = (ShopFragment) target;
                    View contentView = (View) argument;
                    // With no network the activity shows its connection error and the error layout
                    // is made visible. Otherwise the shop is requested again for the given content
                    // view.
                    if (!AppUtils.isNetworkConnected()) {
                        ((AvaaActivity) fragment.getActivity()).showConnectionError();
                        fragment.errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        fragment.requestShop(contentView);
                    }
                    return;
                }
            case 11:
                {
                    Fragment fragment = (ShopFragment) target;
                    Dialog dialog = (MessageDialog) argument;
                    // Dismisses the dialog, then opens the login screen from the shop fragment.
                    dialog.dismiss();
                    fragment.startActivity(new Intent(fragment.getContext(), LoginActivity.class));
                    return;
                }
            case 12:
                // Hands the product, context and clicked view to LocalProduct's handler for the
                // not-activated dialog.
                LocalProduct.onUnActivatedDialogClick((LocalProduct) target, (Context) argument, view);
                return;
            case 13:
                // Opens the string argument as a link from the target activity.
                ShopUtils.openLink((Activity) target, (String) argument, null);
                return;
            case 14:
                ((View.OnClickListener) argument).onClick(view);
                ((Snackbar) target).dismiss();
                return;
            case 15:
                {
                    // Checks only the selected order and closes the dialog
                    OrderDialog orderDialog = (OrderDialog) target;
                    SearchOrder order = (SearchOrder) argument;
                    // Every order is unchecked before the chosen one is checked, so only the
                    // chosen order stays checked even if another was checked before.
                    ArrayList orders = orderDialog.orders;
                    int size = orders.size();
                    int i = 0;
                    while (i < size) {
                        Object item = orders.get(i);
                        i++;
                        ((SearchOrder) item).setChecked(false);
                    }
                    order.setChecked(true);
                    // With no focused view, the window's soft input mode is set to 3, the
                    // always-hidden state. Otherwise the keyboard is hidden through the focused
                    // view's window token.
                    if (orderDialog.getCurrentFocus() == null) {
                        orderDialog.getWindow().setSoftInputMode(3);
                    } else {
                        ((InputMethodManager) orderDialog.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(orderDialog.getCurrentFocus().getWindowToken(), 0);
                    }
                    // The dialog's callback, when set, runs before the dismiss, after the new
                    // checked state is in place.
                    androidx.activity.PostedTask onOrderSelected = orderDialog.backPressedCallback;
                    if (onOrderSelected != null) {
                        onOrderSelected.run();
                    }
                    orderDialog.dismiss();
                    return;
                }
            case 16:
                {
                    SearchAdapter adapter = (SearchAdapter) target;
                    SearchModel model = (SearchModel) argument;
                    Context context = adapter.context;
                    SearchType searchType = adapter.searchType;
                    // The adapter's search type picks the screen. Contents open the detail screen
                    // with the id parsed as an int, and a non-numeric id throws
                    // NumberFormatException. Subjects, tags and persons open their list screens
                    // with title and id as strings, and any other type does nothing.
                    if (searchType == SearchType.include_contents) {
                        int contentId = Integer.parseInt(model.getId());
                        Intent intent = new Intent(context, ShopContentDetailActivity.class);
                        intent.putExtra("contentId", contentId);
                        context.startActivity(intent);
                    } else if (searchType == SearchType.include_subjects) {
                        Intent intent = new Intent(context, ShopListSubjectActivity.class);
                        intent.putExtra("content_list_title", model.getTitle());
                        intent.putExtra("id", model.getId());
                        context.startActivity(intent);
                    } else if (searchType == SearchType.include_tags) {
                        Intent intent = new Intent(context, ShopListTagActivity.class);
                        intent.putExtra("content_list_title", model.getTitle());
                        intent.putExtra("id", model.getId());
                        context.startActivity(intent);
                    } else if (searchType == SearchType.include_persons) {
                        Intent intent = new Intent(context, ShopListPersonActivity.class);
                        intent.putExtra("content_list_title", model.getTitle());
                        intent.putExtra("id", model.getId());
                        context.startActivity(intent);
                    }
                    return;
                }
            default:
                {
                    ShopListAdapter adapter = (ShopListAdapter) target;
                    Publisher publisher = (Publisher) argument;
                    Activity activity;
                    // A publisher opens the person list screen, with its title and its id as a
                    // string.
                    Intent intent = new Intent(activity = adapter.activity, ShopListPersonActivity.class);
                    intent.putExtra("content_list_title", publisher.getTitle());
                    intent.putExtra("id", String.valueOf(publisher.getId()));
                    // The current screen's referrer extra is carried forward when present.
                    if (activity.getIntent().hasExtra("referrer")) {
                        intent.putExtra("referrer", activity.getIntent().getStringExtra("referrer"));
                    }
                    // The shared filter store is cleared just before the list screen starts.
                    FilterStore.getInstance().clear();
                    activity.startActivity(intent);
                    return;
                }
        }
    }

    /**
     * Fixes action 4, with the message dialog as argument and the revenue activity as target,
     * matching the casts in that branch.
     */
    public MultiActionClickListener(MessageDialog dialog, RevenueActivity activity) {
        action = 4;
        this.argument = dialog;
        target = activity;
    }
}
