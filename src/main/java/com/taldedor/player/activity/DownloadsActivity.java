/*
 * Lists the stored downloads, reloads them each time the screen resumes, and listens for download
 * events only while the screen is in the foreground. onResume calls pauseAll on
 * DownloadManager.instance, rebuilds the list from NotificationDownloadDao, and registers
 * dataListener with AnalyticsTracker.downloads; onPause unregisters that same listener. A tap
 * opens either the stored product or its shop page, depending on the download's status. A long
 * press offers a delete action for that row, and the remove-all button asks for confirmation
 * first.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.library.ui.DownloadsAdapter;
import app.data.db.LocalProductDao;
import app.data.db.NotificationDownloadDao;
import app.dialog.MessageDialog;
import app.download.DownloadManager;
import analytics.AnalyticsTracker;

import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.Download;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.widget.ActionMenu;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public class DownloadsActivity extends AvaaActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Raw list of Download objects from the last loadDownloads call, shared with the adapter.
     */
    public ArrayList downloads;
    public DownloadsAdapter adapter;

    public ListView listView;
    public ImageView removeAllButton;

    /**
     * Created on first use in onPause or onResume, so the listener that is unregistered is the
     * same instance that was registered.
     */
    public ProgressListener dataListener;

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == removeAllButton) {
            // The Yes button hands the dialog to ClearDownloadsListener, and No only dismisses it.
            MessageDialog dlg = new MessageDialog(DownloadsActivity.this, PersianUtils.getShapedResourceText(R.string.public_lbl_notice),
                    PersianUtils.getShapedResourceText(R.string.delete_item_total));
            dlg.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    PersianUtils.getShapedResourceText(R.string.public_lbl_yes),
                    new ClearDownloadsListener(this, dlg));
            dlg.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    PersianUtils.getShapedResourceText(R.string.public_lbl_no),
                    new DismissDialogListener(dlg));
            dlg.showRegular();
        } else {
            switch (view.getId()) {
                case R.id.btnBack:
                    finish();
                    break;
            }
        }
    }

    /**
     * Each call replaces the list and adapter outright, then scrolls to the first download whose
     * status is 1. If no download has that status, the list keeps the adapter's default position.
     */
    public final void loadDownloads() {
        downloads = new NotificationDownloadDao().getDownloads();
        DownloadsAdapter newAdapter = new DownloadsAdapter(this,
                R.layout.row_download, downloads);
        // The adapter also receives the activity and the list through its fields, set right after
        // construction.
        newAdapter.activity = this;
        newAdapter.downloads = downloads;
        adapter = newAdapter;
        listView.setAdapter(adapter);
        for (int i = 0; i < downloads.size(); i++) {
            Download download = (Download) downloads.get(i);
            if (download.status == 1) {
                listView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_downloads_list);
        PersianUtils.applyDefaultFont(getWindow().getDecorView());
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
        removeAllButton = (ImageView) findViewById(R.id.btnRemoveAll);
        if (AppSettings.getInstance().isCustomLanguageGroup())
            btnBack.setRotation(180);
        btnBack.setOnClickListener(this);
        removeAllButton.setOnClickListener(this);
        PersianUtils.applyFontRecursive(txtTitle, "IRANYekanMobileMedium.ttf");
        listView = (ListView) findViewById(R.id.lstDownloads);
        // A cache color hint of 0 is transparent, so scrolling does not paint a solid background
        // behind the rows.
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        TextView empty = (TextView) findViewById(R.id.txtEmpty);
        // txtEmpty is shown instead of the list whenever the adapter has no rows.
        listView.setEmptyView(empty);
    }

    @Override
    public final void onPause() {
        super.onPause();
        AnalyticsTracker renderer = AnalyticsTracker.downloads;
        if (dataListener == null)
            dataListener = new ProgressListener(this, 0);
        renderer.unregister(dataListener);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // pauseAll runs before the list is read, and registration comes after loading, for event
        // codes 1, 3, 2, 4 and 0.
        DownloadManager.instance.pauseAll();
        loadDownloads();
        AnalyticsTracker renderer = AnalyticsTracker.downloads;
        if (dataListener == null)
            dataListener = new ProgressListener(this, 0);
        renderer.register(dataListener, 1, 3, 2, 4, 0);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
        Object item = parent
                .getAdapter().getItem(position);
        if (item instanceof Download) {
            Download download = (Download) item;
            // Status 5 opens the stored product. Local products of the current user or of user id
            // 0 are listed newest first, and each one with the download's productId is set as
            // currentProduct and starts the detail screen.
            if (download.getStatus() == 5) {
                ArrayList<LocalProduct> downloaded = new LocalProductDao().queryProducts("user_id in ('" + UserSession.getUserId() + "','0')", "create_date DESC", null, null);
                for (LocalProduct aProduct : downloaded) {
                    if (aProduct.getProductId() == download.productId) {
                        LocalContentDetailActivity.currentProduct = aProduct;
                        startActivity(new Intent(this, LocalContentDetailActivity.class));
                    }
                }
            } else {
                // Any other status opens the shop page for contentId. FLAG_ACTIVITY_CLEAR_TOP
                // reuses a running instance of that screen in the task and closes the screens
                // above it.
                Intent intent = new Intent(this, ShopContentDetailActivity.class);
                intent.putExtra("contentId", download.contentId);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent,
                                   View view, int position, long id) {

        // The menu's delete controls report to DownloadDeleteListener with this row's position.
        // Returning true consumes the long press, so onItemClick does not also fire.
        ActionMenu actionMenu = new ActionMenu(view);
        actionMenu.setLayout(R.layout.qa_download_mgr);
        actionMenu.setClickIds(R.id.btnDelete, R.id.txtDelete);
        actionMenu.listener = new DownloadDeleteListener(this, position);
        actionMenu.show(5, -5);
        return true;
    }
}
