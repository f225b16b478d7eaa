/*
 * Shows the user's transaction history. onCreate binds the list, total, empty and loading views,
 * and onPostResume requests the transactions each time the screen resumes. populate fills the list
 * from the transactions field and shows their summed price, so that list must be set before
 * populate is called.
 */
package com.taldedor.player.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.library.ui.ShelfListAdapter;
import com.taldedor.player.ApiClient;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.Transaction;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.droid4you.util.cropimage.ResponseHelper;
import androidx.appcompat.view.menu.ApiStateListener;

import ir.ac.samt.bookreader.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;

public class TransactionActivity extends AvaaActivity {

    public ListView transactionList;
    public ArrayList transactions;
    public TextView totalText;
    public TextView emptyText;
    public ImageView loadingImage;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_transaction);
        transactionList = (ListView) findViewById(R.id.lstTransaction);
        totalText = (TextView) findViewById(R.id.txtTotal);
        TextView actionBarTitle = (TextView) findViewById(R.id.txtActionBar);
        emptyText = (TextView) findViewById(R.id.txtEmpty);
        loadingImage = (ImageView) findViewById(R.id.imgLoading);
        // A transparent cache color hint avoids a solid background while scrolling, and the empty
        // view stands in whenever the adapter has no rows.
        transactionList.setCacheColorHint(0);
        transactionList.setEmptyView(emptyText);
        PersianUtils.applyFontToActivity(this, "IRANYekanMobileMedium.ttf");
    }

    public static void populate(TransactionActivity activity) {
        ShelfListAdapter adapter = new ShelfListAdapter(activity, R.layout.row_transaction, activity.transactions, 3);
        // Dates are formatted as year-month-day in Iran time. The zone is set after the format is
        // handed to the adapter, which still works because the adapter holds the same object.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        adapter.obj = format;
        adapter.context = activity;
        adapter.items = activity.transactions;
        format.setTimeZone(TimeZone.getTimeZone("Iran"));
        activity.transactionList.setAdapter(adapter);
        // Prices are summed as doubles, so the shown total is String.valueOf of a double, for
        // example 1500.0; an empty list shows 0.0.
        double total = 0.0;
        for (Object t : activity.transactions) {
            total += ((Transaction) t).price;
        }
        activity.totalText.setText(StringUtils.formatPairs(activity.getString(R.string.profile_lbl_transaction_credit_remained), "price", String.valueOf(total)));
        PersianUtils.applyFontRecursive(activity.totalText, "IRANSansMobile.ttf");
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();
        // The request runs on every resume, not just once, so returning to the screen refreshes
        // the list.
        ResponseHelper callback = new ResponseHelper(this, 29);
        ApiStateListener errorCallback = new ApiStateListener(this, 20);
        ArrayList params = android.support.v4.media.a_2.x("1", "user?transactions=1");

        try {
            if (false) {
                throw (JSONException) null;
            }
            ApiClient.get(callback, params, errorCallback);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
            Handler handler = PlayerApp.mainHandler;
        }
    }
}
