package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.chart.AppValueFormatter;
import app.dialog.MessageDialog;
import app.net.ApiRequests;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.taldedor.player.data_access.structure.User;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Affiliate revenue report: total and unpaid revenue as pie charts (one slice per key of the
 * server's map), daily revenue and daily installs as line charts, and the install counts. Pull to
 * refresh asks again. A user without a bank account (sheba) is asked to add one.
 */
public class RevenueActivity extends AvaaActivity {

    /** The views the report fills (RevenueResponseHandler writes into them). */
    public static final class Binding {
        public RefreshLayout refreshLayout;
        public View errorView;
        public TextView errorText;
        public View totalGroup, monthGroup, dailyGroup, installGroup;
        public PieChart totalChart, monthChart;
        public LineChart dailyChart, installChart;
        public TextView totalText, monthText, dailyText, installText, totalHint, monthHint;
        public TextView accountText;
        public ImageView loadingImage;
        public View loadingContainer;
    }

    /** Dates of the daily charts come as "yyyy-MM-dd"; one formatter per thread. */
    public final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return (SimpleDateFormat) new ResourceProvider(1).invoke();
        }
    };

    public User user;
    private Binding binding;
    /** The loading animation while the profile or the report is on its way. */
    private final RevenueLoadingController loading = new RevenueLoadingController(this);

    public final Binding getBinding() {
        return binding;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_revenue);
        Binding b = new Binding();
        b.refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        b.errorView = findViewById(R.id.lytError);
        b.errorText = findViewById(R.id.txtError);
        b.totalGroup = findViewById(R.id.lytTotalRevenue);
        b.monthGroup = findViewById(R.id.lytMonthRevenue);
        b.dailyGroup = findViewById(R.id.lytDailyRevenue);
        b.installGroup = findViewById(R.id.lytDailyInstall);
        b.totalChart = findViewById(R.id.chartTotalRevenue);
        b.monthChart = findViewById(R.id.chartMonthRevenue);
        b.dailyChart = findViewById(R.id.chartDailyRevenue);
        b.installChart = findViewById(R.id.chartDailyInstall);
        b.totalText = findViewById(R.id.txtTotalRevenue);
        b.monthText = findViewById(R.id.txtMonthRevenue);
        b.dailyText = findViewById(R.id.txtDailyRevenue);
        b.installText = findViewById(R.id.txtDailyInstall);
        b.totalHint = findViewById(R.id.txtTotalRevenueHint);
        b.monthHint = findViewById(R.id.txtMonthRevenueHint);
        b.accountText = findViewById(R.id.txtAccount);
        b.loadingImage = findViewById(R.id.imgLoading);
        b.loadingContainer = findViewById(R.id.lytLoading);
        binding = b;

        findViewById(R.id.btnBack).setOnClickListener(this);
        b.refreshLayout.setOnRefreshListener(layout -> loadReport());
        PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");

        // The profile tells whether the account is set; the report fills the charts.
        ApiRequests.fetchProfile(loading, new RevenueResponseHandler(this, 1));
        loadReport();
    }

    public final void loadReport() {
        ApiRequests.sendRequest(loading, new RevenueResponseHandler(this, 0));
        binding.refreshLayout.finishRefresh(1000);
    }

    /** Fills a pie chart with one slice per key of pairs; values are shown as percentages. */
    public static void setupChart(RevenueActivity activity, PieChart chart, JSONObject pairs, String l) {
        ArrayList<PieEntry> entries = new ArrayList<>();
        if (pairs != null) {
            Iterator<String> keys = pairs.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                float value = (float) pairs.optDouble(key, 0);
                if (value != 0)
                    entries.add(new PieEntry(value, key));
            }
        }
        PieDataSet dataSet = new PieDataSet(entries, l);
        RevenueAxisFormatter formatter = new RevenueAxisFormatter();
        formatter.setData(new DecimalFormat("###,###,##0.0"));
        formatter.setHost(chart);
        dataSet.setValueFormatter(formatter);
        chart.setUsePercentValues(true);
        chart.setContentDescription(l);
        chart.setData(new PieData(dataSet));
    }

    /** The section title followed by the chart's total, e.g. "Total revenue: 12,500". */
    public static String formatRevenue(String title, float total) {
        return title + ": " + PersianUtils.toLocalDigits(new DecimalFormat("###,###,###").format(total));
    }

    /**
     * Fills a line chart with the map's values in date order (the keys are dates); formatter, when
     * given, formats the point values.
     */
    public final void loadChart(LineChart chart, JSONObject json, String title, AppValueFormatter formatter) {
        TreeMap<String, Float> points = new TreeMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                points.put(key, (float) json.optDouble(key, 0));
            }
        }
        ArrayList<Entry> entries = new ArrayList<>();
        JSONArray labels = new JSONArray();
        for (String key : points.keySet()) {
            entries.add(new Entry(entries.size(), points.get(key)));
            labels.put(key);
        }
        LineDataSet dataSet = new LineDataSet(entries, title);
        dataSet.setValueFormatter(formatter != null ? formatter : new RevenueAxisFormatter(labels, this));
        chart.setContentDescription(title);
        chart.setData(new LineData(dataSet));
    }

    /**
     * The user has no bank account (sheba) yet: revenue can't be paid, so a notice offers to add
     * one.
     */
    public static void updateAccount(RevenueActivity host) {
        MessageDialog dialog = new MessageDialog(host, host.getString(R.string.public_lbl_notice),
                host.getString(R.string.revenue_msg_no_account));
        dialog.setButtonFromResource(-1, R.string.public_lbl_confirm, new MultiActionClickListener(dialog, host));
        dialog.show();
    }

    /**
     * Shows the payout account: the sheba of data (or of the user) when there is one; without one
     * the profile opens, where it can be entered.
     */
    public final void showAccountDetail(Object data) {
        String sheba = null;
        if (data instanceof JSONObject && !((JSONObject) data).isNull("sheba"))
            sheba = ((JSONObject) data).optString("sheba", null);
        if (sheba == null && user != null)
            sheba = user.sheba;
        if (sheba != null && !sheba.isEmpty()) {
            binding.accountText.setVisibility(View.VISIBLE);
            binding.accountText.setText(PersianUtils.toLocalDigits(sheba));
        } else {
            startActivity(new Intent(this, ProfileActivity.class));
        }
    }

}
