/*
 * Shows a server document in a WebView, picked by type. Type 1 requests terms and type 2 requests
 * privacy, both with the viewer id as a query parameter. Type 3 requests an attribution agreement.
 * Each request goes through ApiClient.get with a LoadingAnimator tied to this dialog and an
 * ApiCallback. Any other type sends no request, but the close button is wired in every case.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.Button;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ActionClickListener;
import com.taldedor.player.activity.AvaaActivity;
import com.taldedor.player.activity.fragment.LoadingAnimator;

import app.tasks.ApiCallback;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONException;

public final class TermsDialog extends BaseDialog {
    public final int type;
    public WebView webView;
    public static String lastUrl = "";

    public TermsDialog(Context context, int t) {
        super(context);
        type = t;

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(1);
        setContentView(R.layout.dlg_terms_condition);
        setCancelable(true);
        webView = findViewById(R.id.wbvTermsAndConditions);
        Button closeButton = findViewById(R.id.btnClose);
        // The locale is applied before the close label is read, so the label comes from that
        // locale's resources.
        AvaaActivity.applyLocale(getContext());
        closeButton.setText(getContext().getResources().getString(R.string.public_lbl_close));
        ApiCallback callback = new ApiCallback(this, 7);
        if (type == 1) {
            LoadingAnimator animator = new LoadingAnimator(this);
            // The segment list comes from a helper given "1". The resource name with the viewer id
            // is appended after it.
            ArrayList<String> segments = android.support.v4.media.a_2.w("1");
            segments.add("terms?viewer_id=" + AppSettings.getInstance().getViewerId());
            ApiClient.get(animator, segments, callback);
        } else if (type == 2) {
            LoadingAnimator animator = new LoadingAnimator(this);
            ArrayList<String> segments = android.support.v4.media.a_2.w("2");
            segments.add("privacy?viewer_id=" + AppSettings.getInstance().getViewerId());
            ApiClient.get(animator, segments, callback);
        } else if(type == 3) {
            LoadingAnimator animator = new LoadingAnimator(this);
            // This list is built by hand with the segments 2, attribution and agreement, and
            // carries no viewer id.
            ArrayList<String> segments = new ArrayList<>();
            segments.add("2");
            segments.add("attribution");
            segments.add("agreement");
            ApiClient.get(animator, segments, callback);
        }

        closeButton.setOnClickListener(new ActionClickListener(TermsDialog.this, 6));
    }
}
