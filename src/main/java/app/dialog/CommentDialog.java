/*
 * Collects a rating and a written review for a product and sends them through ShopApi. onCreate
 * builds the views at once when content is already set. Otherwise it asks ShopApi to load the
 * product's content, with a wait dialog and a RatingCallback. initViews reads content's own rate,
 * so content must be set before it runs. mode picks the layout: above zero shows the fixed text in
 * place of the rating bar, and otherwise shows the rating bar starting from the user's earlier
 * rate.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.OwnerlessCallback;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import app.tasks.ApiCallback;
import app.net.ShopApi;

import ir.ac.samt.bookreader.R;

public final class CommentDialog extends BaseDialog implements View.OnClickListener {
    public final Activity activity;
    public final LocalProduct product;
    public ShopContent content;
    public EditText reviewEdit;
    public RatingBar ratingBar;
    public ColorButtonLayout confirmButton, negativeButton;
    public final String text;
    public String reviewText;
    public TextView staticTextView;
    public final int mode;

    /**
     * content starts null, and onCreate checks it to choose between building the views now and
     * loading the content first. text is shown only when mode is above zero.
     */
    public CommentDialog(Activity a, LocalProduct localProduct, int mode,String text) {
        super(a, R.style.dialog);
        activity = a;
        this.product = localProduct;
        this.text = text;
        this.mode = mode;
    }


    public final void initViews() {
        LinearLayout lytContainer = (LinearLayout) findViewById(R.id.lytContainer);
        reviewEdit = (EditText) findViewById(R.id.edtText);
        negativeButton = (ColorButtonLayout) findViewById(R.id.btnNegative);
        confirmButton = (ColorButtonLayout) findViewById(R.id.btnConfirm);
        staticTextView = (TextView) findViewById(R.id.staticText);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);

        // Only one of the static text and the rating bar is visible at a time, and the confirm
        // logic later checks the bar's visibility to decide whether a rate is sent.
        if (mode > 0) {
            staticTextView.setText(text);
            staticTextView.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
        }
        else {
            ratingBar.setVisibility(View.VISIBLE);
            // A stored rate of 0 or less counts as none, so the bar starts at 5. A stored rate of
            // 3.5 starts the bar at 3.5.
            ratingBar.setRating(content.getMyRate() > 0 ? content.getMyRate() : 5f);
            staticTextView.setVisibility(View.GONE);
        }

        PersianUtils.applyFontToDialog(this, "IRANSansMobile.ttf");

        confirmButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        setContentView(R.layout.dlg_comment);
        // With neither content nor product set, no views are found and no listeners are attached.
        if (content != null) {
            initViews();
        } else if (product != null)
            ShopApi.loadProductContent(activity, product, PlayerApp.createWaitDialog(activity), new RatingCallback(this));
    }

    @Override
    public void onClick(View v) {
        if (v.equals(negativeButton)) {
            dismiss();
        } else if (v.equals(confirmButton)) {
            reviewText = reviewEdit.getText().toString();

            // An empty review with a zero rating is refused with a toast. The dialog then stays
            // open.
            if (reviewText.length() == 0 && ratingBar.getRating() == 0) {
                PlayerApp.showLongToast(R.string.product_lbl_fill_review_required);
                return;

            } else if (content != null) {
                // A rate is sent only when the bar is shown, above zero, and different from the
                // stored rate. content's rate is updated before the request is sent.
                if (ratingBar.getVisibility() == View.VISIBLE && ratingBar.getRating() > 0 && ratingBar.getRating() != content.getMyRate()) {
                    content.setMyRate(ratingBar.getRating());
                    // The cast drops the fraction, so a rating of 4.5 is sent as 4.
                    ShopApi.submitRate(content.getId(), (int) ratingBar.getRating(), new RatingCallback(this));
                }
                // The review is sent independently of the rate and carries mode along, so one
                // confirm can send both requests.
                if (reviewText.length() != 0) {
                    OwnerlessCallback d = new OwnerlessCallback(17);
                    ShopApi.submitReview(d, content.getId(), reviewText, mode, new ApiCallback(
                            this, 6));
                }
            }
            // Runs after every confirm path except the refused one, including the one where
            // content is null.
            dismiss();
        }
    }
}
