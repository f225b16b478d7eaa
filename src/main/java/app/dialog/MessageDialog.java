/*
 * General alert with a title, a message and up to three buttons. Callers store each button's text
 * and listener through setButton or setButtonFromResource before the first show, because onCreate
 * reads them once. A button whose text is null stays as the layout defines it. A button with text
 * is made visible and given its listener. show always goes through showRegular, so this dialog
 * gets the regular font file.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

public final class MessageDialog extends BaseDialog {
    public String title;
    public String message;
    public TextView titleView;
    public TextView messageView;
    public TextView neutralButton;
    public TextView negativeButton, positiveButton;
    public View.OnClickListener neutralListener;
    public View.OnClickListener negativeListener;
    public View.OnClickListener positiveListener;
    public String neutralText, positiveText, negativeText;
    public boolean cancelable;

    public MessageDialog(Activity a, String t, String m) {
        super(a, R.style.dialog);
        cancelable = true;
        title = t;
        message = m;
    }
    /**
     * Unlike the three-argument constructor, this one lets the caller stop outside touches from
     * closing the dialog.
     */
    public MessageDialog(Activity a, String t, String m,boolean cancelable) {
        super(a, R.style.dialog);
        title = t;
        message = m;
        this.cancelable = cancelable;
    }

    /**
     * title and message stay null and cancelable stays false, so outside touches don't close the
     * dialog unless the fields are set before onCreate.
     */
    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Resolves the label through the application context's resources, then stores it just as
     * setButton does.
     */
    public final void setButtonFromResource(int which, int textResId, View.OnClickListener listener) {
        setButton(which, PlayerApp.context.getString(textResId), listener);
    }

    /**
     * which takes the DialogInterface button constants, and any other value stores nothing. A
     * second call for the same button replaces its text and listener.
     */
    public final void setButton(int which, String text, View.OnClickListener listener) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            positiveText = text;
            positiveListener = listener;
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            negativeText = text;
            negativeListener = listener;
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            neutralText = text;
            neutralListener = listener;
        }
    }

    @Override
    public final void show() {
        showRegular();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.shadow_dialog);
        setContentView(R.layout.dlg_alert);
        setCanceledOnTouchOutside(cancelable);

        titleView = (TextView) findViewById(R.id.txtTitle);
        LinearLayout lytTitle = (LinearLayout) findViewById(R.id.lytTitle);
        messageView = (TextView) findViewById(R.id.txtMessage);
        neutralButton = (TextView) findViewById(R.id.btnNeutral);
        negativeButton = (TextView) findViewById(R.id.btnNegative);
        positiveButton = (TextView) findViewById(R.id.btnPositive);
        // When StringUtils.isEmpty reports the title empty, a fixed notice label is shown instead.
        if (!StringUtils.isEmpty(title))
            titleView.setText(title);
        else
            titleView.setText(R.string.public_lbl_notice);
        messageView.setText(message);

        // Text set with a null listener still shows the button, but leaves it without a click
        // handler.
        if (positiveText != null) {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(positiveListener);
        }
        if (negativeText != null) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setOnClickListener(negativeListener);
        }
        if (neutralText != null) {
            neutralButton.setText(neutralText);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(neutralListener);
        }
    }
}
