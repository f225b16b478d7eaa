/*
 * Shows one stored notification, chosen by the notification_id argument, either full screen or as
 * a sized box in dialog mode. showNotification loads it from NotificationDownloadDao, updates one
 * with status 0 in the database, the counter and the receiver, then routes the body. A body
 * starting with "http" closes this screen and hands its first line to ActivityWebViewClient; plain
 * text goes to a TextView, and anything else to a WebView loaded against the app's assets. The
 * refresh button appears for an online notification while the network is down, and it simply runs
 * showNotification again.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.taldedor.player.AppSettings;
import com.taldedor.player.activity.ActivityWebViewClient;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.data_access.structure.Notification;
import com.taldedor.player.receivers.NotificationReceiver;
import com.taldedor.player.utils.PersianUtils;

import counter.NotificationCounter;
import app.data.db.NotificationDownloadDao;

import ir.ac.samt.bookreader.R;

public class NotificationContentFragment extends Fragment implements View.OnClickListener {

    public AvaaActivity activity;
    public View view;
    public WebView webView;
    public TextView titleView;
    public TextView bodyView;
    public ImageView backButton;
    public ImageView refreshButton;
    public int notificationId;
    public View bodyLayout;

    public final void showNotification() {
        // A missing notification leaves every view as it was.
        Notification notification = NotificationDownloadDao.getNotification(notificationId);
        if (notification != null) {
            // Status 0 moves to 2 once: the record is saved, the counter updated and the receiver
            // told, so later calls skip this block.
            if (notification.getStatus() == 0) {
                notification.changeReadingStatus(2);
                NotificationDownloadDao.updateNotification(notification);
                NotificationCounter.instance.update(0);
                NotificationReceiver.markAsRead(notification.getId());
            }
            titleView.setText(notification.getSubject());
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setSingleLine(true);
            titleView.setMarqueeRepeatLimit(5);
            titleView.setSelected(true);
            String body = notification.getBody();
            // All three are hidden first, so a repeat call from refresh shows only the one the
            // body calls for.
            webView.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            if (body != null) {
                ActivityWebViewClient webViewClient = new ActivityWebViewClient(this, 1);
                // This also matches "https". Only the text before the first newline is used, so a
                // URL line followed by a description line opens just the URL.
                if (body.startsWith("http")) {
                    // The screen is left before the link is handled, so nothing of a link body is
                    // shown here.
                    activity.onBackPressed();
                    String url;
                    if (!body.contains("\n")) {
                        url = body;
                    } else {
                        url = body.substring(0, body.indexOf("\n"));
                    }
                    webViewClient.shouldOverrideUrlLoading(webView, url);
                } else {
                    // Treated as plain text only if HTML parsing leaves it unchanged after
                    // trimming. "Hello" goes to the TextView, while "<b>Hi</b>" or "a &amp; b" go
                    // to the WebView. Parsing collapses newlines to spaces, so multi-line plain
                    // text also lands in the WebView.
                    if (body.trim().equals(Html.fromHtml(body).toString().trim())) {
                        bodyLayout.setVisibility(View.VISIBLE);
                        bodyView.setText(body);
                        PersianUtils.applyDefaultFont(bodyView);
                    } else {
                        // The refresh button is shown over the WebView, which still loads the
                        // body.
                        if (notification.isOnline() && !com.taldedor.player.utils.AppUtils.isNetworkConnected()) {
                            refreshButton.setVisibility(View.VISIBLE);
                        }
                        webView.setVisibility(View.VISIBLE);
                        webView.setWebViewClient(webViewClient);
                        webView.getSettings().setAllowFileAccess(false);
                        webView.getSettings().setAllowFileAccessFromFileURLs(false);
                        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.loadDataWithBaseURL("file:///android_asset/", body, "text/html", "UTF-8", "");
                    }
                }
            }
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AvaaActivity) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, final Bundle savedInstanceState) {
        if (parent == null)
            return null;

        // The dialogMode extra is read and then cleared on the intent, so only the first view
        // created for this intent uses dialog mode.
        boolean dialogMode = false;
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            dialogMode = intent.getBooleanExtra("dialogMode", false);
            intent.putExtra("dialogMode", false);
        }

        view = inflater.inflate(R.layout.frg_notification_content, parent, false);

        if (dialogMode) {
            view.findViewById(R.id.lytMain).setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
            ViewGroup.LayoutParams lp = view.findViewById(R.id.lytBox).getLayoutParams();
            int screenWidth = com.taldedor.player.utils.AppUtils.getScreenWidth();
            int screenHeight = com.taldedor.player.utils.AppUtils.getScreenHeight();
            Rect rectangle = new Rect();
            Window window = getActivity().getWindow();
            // The top of the visible frame is taken as the status bar height and subtracted from
            // the content view's top to get the title bar height.
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;
            int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int titleBarHeight = contentViewTop - statusBarHeight;
            // In portrait the box is 80% of the width and 70% of the height left after the title
            // bar; in landscape it is 50% and 90%. For 1080x1920 with a 120 title bar that gives
            // 864 by 1260; for 1920x1080 with none it gives 960 by 972. lp is the view's own
            // params object, so the sizes take effect at its first layout.
            if (screenWidth < screenHeight) {
                lp.width = (int) (screenWidth * 0.8);
                lp.height = (int) ((screenHeight - titleBarHeight) * 0.7);
            } else {
                lp.width = (int) (screenWidth * 0.5);
                lp.height = (int) ((screenHeight - titleBarHeight) * 0.9);
            }

            View btnClose = view.findViewById(R.id.btnClose);
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(this);
        }

        View v = view.findViewById(R.id.btnBack);
        // When the layout has no back button, backButton stays null.
        if (v != null) {
            backButton = (ImageView) v;
            backButton.setOnClickListener(this);

            if (AppSettings.getInstance().isCustomLanguageGroup()) {
                // The back arrow is mirrored when AppSettings reports a custom language group.
                backButton.setRotation(180);
            }
        }

        titleView = view.findViewById(R.id.txtActionBar);
        webView = view.findViewById(R.id.wbvBody);
        bodyView = view.findViewById(R.id.txtBody);
        bodyLayout = view.findViewById(R.id.lytBody);
        refreshButton = view.findViewById(R.id.btnRefresh);
        refreshButton.setOnClickListener(this);

        final Bundle bundle = getArguments();
        // Without arguments, or with id 0, the screen is left at once, though the inflated view is
        // still returned.
        if (bundle == null || bundle.getInt("notification_id") == 0) {
            this.activity.onBackPressed();
        } else {
            notificationId = bundle.getInt("notification_id");
            showNotification();
        }
        PersianUtils.applyDefaultFont(view);

        return view;
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView == backButton)
            activity.onBackPressed();
        else if (clickedView == refreshButton) {
            // When offline an error is shown, but the notification is still redrawn, which brings
            // the refresh button back for an online one.
            if (!com.taldedor.player.utils.AppUtils.isNetworkConnected())
                activity.showConnectionError();

            showNotification();
        } else if (clickedView.getId() == R.id.btnClose) {
            activity.finish();
        }
    }

}
