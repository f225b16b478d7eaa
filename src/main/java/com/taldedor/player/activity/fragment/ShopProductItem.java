/*
 * Builds and drives the view for one product offered on a shop content detail screen. The caller
 * sets product, content, contentTitle, sizeInfo and detailActivity, then calls createView, which
 * inflates the layout, binds the widgets and calls updateButtons. updateButtons turns the
 * product's purchase flags and its download status into the purchased, readable, canDownload,
 * canStream, canSample and unavailable flags, then shows at most one action button. onClick,
 * onInfoClicked and handlePrimaryAction read those same flags to choose between reading the local
 * copy, fetching or resuming a download, buying, or showing a dialog. registerListener subscribes
 * a DownloadListener to AnalyticsTracker.downloads.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.DialogDismissListener;
import com.taldedor.player.AppMaintenanceTask;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.data_access.structure.Attribute;
import com.taldedor.player.data_access.structure.ContentType;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.data_access.structure.ProductState;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.data_access.structure.ShopProduct;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import app.callbacks.TaskListener;
import app.data.db.LocalProductDao;
import app.dialog.MessageDialog;
import app.dialog.MoreDialog;
import app.download.DownloadManager;
import listeners.ItemActionListener;

import analytics.AnalyticsTracker;

import ir.ac.samt.bookreader.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopProductItem implements View.OnClickListener {
    public ShopProduct product;
    public ShopContent content;
    public String contentTitle;

    // Views
    public View rootView;
    public TextView titleText;
    public TextView stateText;
    public TextView priceText;
    public TextView offPriceText;
    public TextView specsText;
    public TextView formatText;
    public TextView duplicateBuyText;
    public View separatorView;
    public ImageView backgroundImage;
    public LinearLayout buyButton;
    public LinearLayout optionsButton;
    public LinearLayout readButton;
    public LinearLayout notifyButton;
    public TextView buyLabel;
    public TextView optionsLabel;
    public TextView readLabel;
    public ImageView pauseButton;
    public ImageView resumeButton;
    public ImageView cancelButton;
    public ProgressBar downloadProgress;
    public ImageView loadingImage;

    /**
     * Builds up the spec line. createView calls length() on it and appends attribute values and
     * the file size, so the caller must set it to a string before createView.
     */
    public String sizeInfo;
    /**
     * These six flags are reset and recomputed on every updateButtons call, and the click paths
     * read them. purchased is also set for duplicated products, not only for bought ones.
     */
    public boolean purchased;
    public boolean readable;
    public boolean canDownload;
    public boolean canStream;
    public boolean canSample;
    public boolean unavailable;
    /**
     * Created on the first registerListener call and reused by later registrations.
     */
    public DownloadListener downloadListener;

    /**
     * Host activity used for resources, strings, dialogs and starting other activities.
     * createView, updateButtons and the click paths all dereference it.
     */
    public ShopContentDetailActivity detailActivity;

    /**
     * Returns null without inflating anything when no product is set. Otherwise content,
     * detailActivity and sizeInfo must already be assigned.
     */
    public final View createView(LayoutInflater inflater, ViewGroup root) {
        if (product == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.frg_shop_product, root, false);

        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        stateText = (TextView) rootView.findViewById(R.id.txtState);
        priceText = (TextView) rootView.findViewById(R.id.txtPrice);
        offPriceText = (TextView) rootView.findViewById(R.id.txtOffPrice);
        specsText = (TextView) rootView.findViewById(R.id.txtSpecs);
        formatText = (TextView) rootView.findViewById(R.id.txtNewFormat);
        LinearLayout downloadLayout = (LinearLayout) rootView.findViewById(R.id.lytDownload);
        separatorView = rootView.findViewById(R.id.viewSeprator);
        backgroundImage = (ImageView) rootView.findViewById(R.id.imgRoundedRectangle);
        duplicateBuyText = (TextView) rootView.findViewById(R.id.txtDuplicateBuy);

        buyButton = (LinearLayout) rootView.findViewById(R.id.btnBuy);
        optionsButton = (LinearLayout) rootView.findViewById(R.id.btnOptions);
        readButton = (LinearLayout) rootView.findViewById(R.id.btnRead);
        notifyButton = (LinearLayout) rootView.findViewById(R.id.btnNotify);
        pauseButton = (ImageView) rootView.findViewById(R.id.btnPause);
        resumeButton = (ImageView) rootView.findViewById(R.id.btnResume);
        cancelButton = (ImageView) rootView.findViewById(R.id.btnCancel);
        downloadProgress = (ProgressBar) rootView.findViewById(R.id.prgDownload);
        loadingImage = (ImageView) rootView.findViewById(R.id.imgProductLoading);
        buyLabel = (TextView) rootView.findViewById(R.id.txtBuy);
        readLabel = (TextView) rootView.findViewById(R.id.txtRead);
        optionsLabel = (TextView) rootView.findViewById(R.id.txtOptions);

        buyButton.setOnClickListener(this);
        readButton.setOnClickListener(this);
        notifyButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The info area has no field of its own, so onClick recognises it by view id and sends it
        // to onInfoClicked.
        rootView.findViewById(R.id.lytInfo).setOnClickListener(this);

        // Pauses every download in the DownloadManager singleton before updateButtons reads this
        // product's download status.
        DownloadManager.instance.pauseAll();
        // Must run after every view field above is bound, because it sets their visibility and
        // text.
        updateButtons();

        PersianUtils.applyDefaultFont(rootView);
        AppCompatActivity activity = detailActivity;
        ContentType contentType;
        ContentType[] types = ContentType.values();
        // A content type id outside the enum's range falls back to ContentType.Unknown instead of
        // indexing past the array.
        if (types.length > content.getContentTypeId())
            contentType = types[content.getContentTypeId()];
        else
            contentType = ContentType.Unknown;
        contentType.ordinal();

        // Set the appropriate drawables and colors to all the views
        resumeButton.setImageResource(R.drawable.ic_play_selected);
        cancelButton.setImageResource(R.drawable.ic_stop_square);
        downloadProgress.setProgressDrawable(activity.getResources().getDrawable(R.drawable.download_progress_bar_horizontal));
        backgroundImage.setBackground(activity.getResources().getDrawable(R.drawable.shape_rounded_rectangle));
        separatorView.setBackgroundColor(activity.getResources().getColor(R.color.app_color_trans));
        buyLabel.setTextColor(activity.getResources().getColor(R.color.app_color));
        readLabel.setTextColor(activity.getResources().getColor(R.color.app_color));
        optionsLabel.setTextColor(activity.getResources().getColor(R.color.app_color));

        // Prepare title, format and size info
        String formatInfo = "";
        ArrayList<Attribute> attributes = product.getAttributes();
        // An attribute with id 2 appends its value to sizeInfo, separated by a space. Ids 101 and
        // 136 each append " (value)" to formatInfo, so values A and B give " (A) (B)".
        for (int i = 0; i < attributes.size(); i++) {
            Attribute attr = attributes.get(i);
            switch (attr.id) {
                case 2:
                    if (sizeInfo.length() > 0)
                        sizeInfo += " ";
                    sizeInfo += attr.value;
                    break;
                case 101:
                case 136:
                    formatInfo += " (" + attr.value + ")";
            }
        }

        // Apply appropriate format and set title
        if (content.getContentTypeId() < ContentType.Movie.ordinal() && (StringUtils.isEmpty(contentTitle) || contentTitle.equals(content.getName())) && formatInfo.isEmpty()) {
            titleText.setText(ProductFormatType.getFormatName(product.getFormatId()));
            formatText.setVisibility(View.INVISIBLE);
        } else {
            formatText.setVisibility(View.VISIBLE);
            if (formatInfo.isEmpty()) {
                titleText.setText(contentTitle);
                formatText.setText(ProductFormatType.getFormatName(product.getFormatId()));
            } else {
                titleText.setText(ProductFormatType.getFormatName(product.getFormatId()));
                formatText.setText(formatInfo);
            }
        }

        // Horizontally scroll title text if very long
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSingleLine(true);
        titleText.setMarqueeRepeatLimit(5);
        titleText.setSelected(true);

        // Set price texts and apply effects
        rootView.findViewById(R.id.lytPrice).setVisibility(product.getPrice() == 0d ? View.GONE : View.VISIBLE);
        // canDownload comes from updateButtons above. When it is true, the bought label replaces
        // the price and any strike-through flag is cleared.
        if (canDownload) {
            priceText.setText(activity.getString(R.string.shop_lbl_bought));
            offPriceText.setVisibility(View.GONE);
            priceText.setPaintFlags(priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            priceText.setText(product.getPriceString());
            offPriceText.setVisibility(View.GONE);
            priceText.setPaintFlags(priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // With a discount, the original price is struck through in red and the final price is
            // shown beside it in green.
            if (product.hasDiscount()) {
                offPriceText.setText(product.getFinalPriceString());
                offPriceText.setVisibility(View.VISIBLE);
                priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                priceText.setTextColor(activity.getResources().getColor(R.color.red));
                offPriceText.setTextColor(activity.getResources().getColor(R.color.green));
            }
        }

        // Set size text
        if (product.getFileSize() > 0) {
            if (sizeInfo.length() > 0)
                sizeInfo += " ";
            sizeInfo += product.getSize();
        }
        if (StringUtils.isEmpty(sizeInfo)) {
            specsText.setVisibility(View.GONE);
        } else {
            specsText.setText(sizeInfo);
            specsText.setVisibility(View.VISIBLE);
        }

        // Set state text (if available)
        ProductState state = ProductState.get(product.getState());
        // Coming-soon, stopped and unavailable states show the state label in its own colour and
        // hide the buttons and both prices. This overrides what updateButtons showed earlier.
        if (state == ProductState.COMING_SOON || state == ProductState.STOP_PRODUCTION || state == ProductState.UNAVAILABLE) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(state.getName());
            stateText.setTextColor(state.getColor());
            rootView.findViewById(R.id.lytButtons).setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            offPriceText.setVisibility(View.GONE);
        } else {
            stateText.setVisibility(View.GONE);
        }

        // Apply fonts
        PersianUtils.applyDefaultFont(rootView);
        PersianUtils.applyFontRecursive(readButton, "IRANYekanMobileMedium.ttf");
        PersianUtils.applyFontRecursive(notifyButton, "IRANYekanMobileMedium.ttf");
        PersianUtils.applyFontRecursive(buyButton, "IRANYekanMobileMedium.ttf");
        PersianUtils.applyFontRecursive(optionsButton, "IRANYekanMobileMedium.ttf");
        return rootView;
    }

    //****************************************************
    // Interactions
    //****************************************************

    @Override
    public void onClick(View view) {
        Activity activity = detailActivity;
        // Dispatches by view: the info area by id, and the other controls by identity with the
        // fields bound in createView.
        if (view.getId() == R.id.lytInfo) {
            onInfoClicked();
        } else if (view == optionsButton) {
            showOptionsDialog();
        } else if (view == readButton) {
            startReading();
        } else if (view == resumeButton) {
            // Resume runs DownloadStartTask with mode 1 directly on the calling thread.
            new DownloadStartTask(this, 1).run();
        } else if (view == pauseButton) {
            // Pause and cancel run their tasks through PlayerApp.executeAsync, while cancel uses
            // DownloadStartTask with mode 0.
            PlayerApp.executeAsync(new androidx.appcompat.view.menu.ApiStateListener(this, 27), new AppMaintenanceTask(1), null);
        } else if (view == cancelButton) {
            PlayerApp.executeAsync(new androidx.appcompat.view.menu.ApiStateListener(this, 27), new DownloadStartTask(this, 0), null);
        } else if (view == buyButton) {
            // Buying is delegated to the product, with the same ApiStateListener callback used on
            // the other paths.
            product.buy(activity, new androidx.appcompat.view.menu.ApiStateListener(this, 27));
        } else if (view == notifyButton) {
            // A logged-out user is sent to the login screen, and no availability request is
            // posted.
            if (UserSession.isLoggedOut()) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            } else {
                androidx.appcompat.view.menu.ApiStateListener callback = new androidx.appcompat.view.menu.ApiStateListener(this, 27);
                long productId = product.getProductId();
                RequestHandler resultCallback = new RequestHandler(this, 8);
                ArrayList<String> path = new ArrayList<>();
                path.add("2");
                path.add("existing_inform");
                // JSONObject.put throws the checked JSONException, so the body is built inside the
                // try. If it fails, ApiClient.post is never reached.
                try {
                    JSONObject params = new JSONObject();
                    params.put("shop_id", AppSettings.getInstance().getShopId());
                    params.put("product_id", productId);
                    // Posts to the path segments "2" and "existing_inform", with the configured
                    // shop id and this product's id. RequestHandler receives the result.
                    ApiClient.post(callback, path, params, null, resultCallback);
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                }
            }
        }
    }

    /**
     * Picks one action in a fixed priority. It reads when a local copy is readable, and fetches
     * when streaming or sampling is possible. Otherwise it buys when purchased, starts
     * DownloadStartTask mode 1 when the resume button shows or canDownload is set, or falls back
     * to the not-available dialog.
     */
    public final void onInfoClicked() {
        if (readable) {
            startReading();
        } else if (canStream || canSample) {
            startDownload();
        } else if (purchased) {
            product.buy(detailActivity, new androidx.appcompat.view.menu.ApiStateListener(this, 27));
        } else if (resumeButton.getVisibility() == View.VISIBLE || canDownload) {
            new DownloadStartTask(this, 1).run();
        } else {
            showInsufficientDialog();
        }
    }

    /**
     * Offers skim and buy when the product is purchased and can be sampled. Otherwise it offers
     * download and online read when both downloading and streaming are possible. items is attached
     * to the dialog before being filled, and the dialog sees the additions through that same list.
     * In any other case it is still shown, with an empty list.
     */
    public final void showOptionsDialog() {
        final ArrayList<String> items = new ArrayList<>();
        final AppCompatActivity activity = detailActivity;
        MoreDialog dialog = new MoreDialog(activity);
        dialog.items = items;
        if (purchased && canSample) {
            items.add(activity.getResources().getString(R.string.shop_lbl_skim));
            items.add(activity.getResources().getString(R.string.shop_lbl_buy));
            dialog.itemClickListener = new ItemActionListener(this, dialog, 5);
        } else if (canStream && canDownload) {
            items.add(0, activity.getResources().getString(R.string.shop_lbl_download));
            items.add(1, activity.getResources().getString(R.string.shop_lbl_online_read));
            dialog.itemClickListener = new TaskListener(5, this, dialog);
        }
        dialog.show();
    }

    /**
     * Looks up the local copy by product id and starts reading only when both that copy and the
     * activity are non-null. Otherwise the click does nothing.
     */
    public final void startReading() {
        LocalProduct product = new LocalProductDao().getProduct(this.product.getProductId(), false);
        if (product != null && detailActivity != null)
            product.activateAndStartReading(detailActivity, null, new DeleteListener(this));
    }

    public final void startDownload() {
        try {
            // A malformed download link is only printed to the log, and no check task is started.
            URL url = new URL(product.getDownloadLink());
            // OnlineReadCheckTask receives this item and the parsed URL, and is started with
            // execute().
            new OnlineReadCheckTask(this, url).execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public final void showInsufficientDialog() {
        ShopContentDetailActivity activity = detailActivity;
        // A product in the READY state returns without a dialog, so the message appears only for
        // other states.
        if (ProductState.get(product.getState()) == ProductState.READY) {
            return;
        }

        MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.shop_err_insufficient_product4sell_existing), activity.getString(R.string.public_msg_this_book_not_available_for_sale), true);
        dialog.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.public_lbl_confirm, new DialogDismissListener(dialog, 14));
        dialog.showRegular();
    }

    /**
     * Can be called repeatedly because it first hides the button container and resets every flag,
     * then rebuilds the flags from the product and this product's current download status.
     */
    public final void updateButtons() {
        Context context = detailActivity;
        int downloadState = Download.getDownloadStatus(product.getProductId());

        // Reset the layout to default state first
        rootView.findViewById(R.id.lytButtons).setVisibility(View.GONE);
        purchased = false;
        readable = false;
        canDownload = false;
        canStream = false;
        canSample = false;
        unavailable = false;

        boolean canStartDownload = false;
        boolean isQueued = false;
        boolean isPaused = false;
        boolean isActive = false;
        boolean showDupBuyText = false;
        boolean showDownloadLayout = false;

        // Three exclusive cases: the product is already bought, it is a duplicate purchase, or it
        // is neither.
        if (product.isBuy()) {
            purchased = true;
            if (product.isSkimAllowed()) {
                // A new download can start only when no local copy exists and the status is 0, 3,
                // 4, 5, 7 or 9. Status 1 is treated as active, 2 as paused and 8 as queued.
                canStartDownload = !LocalProductDao.hasProduct(product.getProductId())
                        && (downloadState == 3
                        || downloadState == 0
                        || downloadState == 4
                        || downloadState == 7
                        || downloadState == 9
                        || downloadState == 5);
                isQueued = downloadState == 8;
                isPaused = downloadState == 2;
                isActive = downloadState == 1;
                showDownloadLayout = isActive || isPaused || isQueued;
                // readable means no download can start and none is running, paused or queued. For
                // example, status 6 gives readable true, and so does status 0 with a local copy
                // already stored.
                readable = !canStartDownload && !isPaused && !isActive && !isQueued;
            }
        } else if (product.isDuplicated()) {
            // A duplicated product counts as purchased, which later shows the buy button. It
            // displays the product's message only when that message is non-empty.
            showDupBuyText = purchased = true;
            if (!StringUtils.isEmpty(product.getMessage()))
                duplicateBuyText.setText(product.getMessage());
        } else {
            // Same status rules as the bought branch, applied to a product that is not bought but
            // is offered for download.
            if (product.isAvailableDownload()) {
                // Enable download/sample
                canStartDownload = !LocalProductDao.hasProduct(product.getProductId())
                        && (downloadState == 3
                        || downloadState == 0
                        || downloadState == 4
                        || downloadState == 7
                        || downloadState == 9
                        || downloadState == 5);
                isQueued = downloadState == 8;
                isPaused = downloadState == 2;
                isActive = downloadState == 1;
                showDownloadLayout = isActive || isPaused || isQueued;
                readable = !canStartDownload && !isPaused && !isActive && !isQueued;
            } else {
                // Offer the notify button if the product is coming soon or unavailable
                ProductState state = ProductState.get(product.getState());
                // When no download is offered, only the coming-soon and unavailable states set the
                // flag that shows the notify button.
                unavailable = (state == ProductState.COMING_SOON || state == ProductState.UNAVAILABLE);
            }
        }

        duplicateBuyText.setVisibility(showDupBuyText ? View.VISIBLE : View.GONE);
        // Pause and cancel show only while the download is active, and resume only while it is
        // paused.
        cancelButton.setVisibility(isActive ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(isActive ? View.VISIBLE : View.GONE);

        if (isPaused) {
            resumeButton.setVisibility(View.VISIBLE);
            if (isQueued)
                resumeButton.setEnabled(false);
            else
                resumeButton.setEnabled(true);
        } else {
            resumeButton.setVisibility(View.GONE);
        }

        // For a skim-allowed product, a startable download becomes a sample. Otherwise streaming
        // is enabled, and downloading as well unless the format is HTTP Live Streaming. For
        // example, a bought non-skim product with status 0, no local copy and a non-HLS format
        // gets canDownload and canStream.
        if (canStartDownload) {
            if (product.isSkimAllowed()) {
                canSample = true;
            } else {
                if (product.getFormatId() != ProductFormatType.HTTP_Live_Streaming.getId())
                    canDownload = true;
                canStream = true;
            }
        }

        // First hide all the buttons in the layout
        optionsButton.setVisibility(View.GONE);
        readButton.setVisibility(View.GONE);
        notifyButton.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);

        // Then show one of them based on the situation
        if ((canDownload && canStream) || (purchased && canSample)) {
            optionsButton.setVisibility(View.VISIBLE);
            boolean isDownload = canDownload;
            @StringRes int sampleOrDownloadRes = isDownload ? R.string.shop_lbl_download : R.string.shop_lbl_sample;
            String buttonText = context.getString(sampleOrDownloadRes);
            optionsLabel.setText(buttonText + "...");
        } else if (purchased) {
            buyButton.setVisibility(View.VISIBLE);
        } else if (readable) {
            readButton.setVisibility(View.VISIBLE);
        } else if (unavailable) {
            notifyButton.setVisibility(View.VISIBLE);
        }

        // The download layout will be visible only while a download is active, paused or queued
        rootView.findViewById(R.id.lytDownload).setVisibility(showDownloadLayout ? View.VISIBLE : View.GONE);

        // Lastly decide the visibility of the whole buttons' container
        View viewButtons = rootView.findViewById(R.id.lytButtons);
        // The container is shown whenever at least one flag is set, and stays hidden as at the
        // reset otherwise.
        if (canDownload || purchased || readable || canStream || canSample || unavailable) {
            viewButtons.setVisibility(View.VISIBLE);
        } else {
            viewButtons.setVisibility(View.GONE);
        }
    }

    /**
     * When canDownload is false and resume is hidden, it follows the same priority as
     * onInfoClicked for reading, fetching, buying or the dialog. Otherwise a file size above
     * 20000000 opens the options dialog, and anything smaller starts DownloadStartTask mode 1
     * directly. For example, 25000000 opens the dialog and 1000000 starts the task.
     */
    public final void handlePrimaryAction() {
        if (!canDownload && resumeButton.getVisibility() != View.VISIBLE) {
            if (readable)
                startReading();
            else if (canStream || canSample)
                startDownload();
            else if (purchased)
                product.buy(detailActivity, new androidx.appcompat.view.menu.ApiStateListener(this, 27));
            else
                showInsufficientDialog();
        } else {
            if (product.getFileSize() > 20000000)
                showOptionsDialog();
            else {
                new DownloadStartTask(this, 1).run();
            }
        }
    }

    //****************************************************
    // Download listeners
    //****************************************************

    public final void registerListener() {
        if (product.getFormatId() == ProductFormatType.VIDEO_FARAKETAB.getId()
                || product.getFormatId() == ProductFormatType.AUDIO_FARAKETAB2.getId()
                || product.getFormatId() == ProductFormatType.IMAGE_GALLERY_FARAKETAB.getId()) {
        }

        // Registers the single listener with AnalyticsTracker.downloads for event codes 0 to 4.
        AnalyticsTracker hub = AnalyticsTracker.downloads;
        if (downloadListener == null) {
            downloadListener = new DownloadListener(this);
        }
        hub.register(downloadListener, 0, 1, 2, 3, 4);
    }
}
