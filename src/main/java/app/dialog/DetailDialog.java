/*
 * Shows a detail with a title, a message, an optional icon and actions. Callers set the public
 * fields before the first show, because onCreate reads them once to fill and wire the views.
 * editable switches between an edit box and a plain text view, and both hold the message. Confirm
 * and delete clicks go to the given listeners when these are set, and otherwise to this dialog's
 * onClick.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.player.activity.fragment.AnnotateDeleteListener;
import com.taldedor.player.activity.fragment.AnnotateSaveListener;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

public final class DetailDialog extends BaseDialog implements View.OnClickListener {
    public final Context context;
    public String title = "";
    public String message = "";
    public String confirmText = "";
    public String neutralText = "";
    public TextView titleView, messageView, neutralView, confirmView;
    public ImageView deleteIcon, icon;
    public int iconRes = 0;
    public ColorButtonLayout neutralButton, confirmButton;
    public EditText editText;
    public AnnotateSaveListener confirmListener = null;
    public AnnotateDeleteListener deleteListener = null;
    public boolean editable=false;
    public boolean hideActions=false;

    public DetailDialog(Context a) {
        super(a, R.style.dialog);
        context = a;
    }

    /**
     * Only the neutral button dismisses. Confirm or delete clicks that fall back to this listener
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(neutralButton)) {
            dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_detail);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
        // The width is 300 dp converted to pixels for this context, and the height wraps the
        // content.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = AppUtils.dpToPx(context, 300.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        LinearLayout lytContainer = (LinearLayout) findViewById(R.id.lytContainer);
        icon = (ImageView) findViewById(R.id.imgIcon);
        deleteIcon = (ImageView) findViewById(R.id.imgDelete);
        titleView = (TextView) findViewById(R.id.txtTitle);
        messageView = (TextView) findViewById(R.id.txtText);
        neutralView = (TextView) findViewById(R.id.txtNeutral);
        confirmView = (TextView) findViewById(R.id.txtConfirm);
        editText = (EditText) findViewById(R.id.edtText);
        neutralButton = (ColorButtonLayout) findViewById(R.id.btnNeutral);
        confirmButton = (ColorButtonLayout) findViewById(R.id.btnConfirm);

        // A null or empty title keeps the text set in the layout.
        if (title != null && !title.equals(""))
            titleView.setText(title);

        if (message!=null && !message.equals("")) {
            // append adds to whatever the box already holds. Both views get the message, so
            // whichever one editable makes visible shows it.
            editText.append(message);
                messageView.setText(message);
        }
        if(!editable){
            editText.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);

        }else {
            editText.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        }

        // hideActions hides delete and confirm and leaves both without listeners. The neutral
        // button stays visible and still dismisses.
        if(hideActions){
            deleteIcon.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }else {
            // confirmText, neutralText and title start as empty strings, and empty keeps the
            // layout's label. Setting confirmText or neutralText to null would fail on equals.
            if (!confirmText.equals(""))
                confirmView.setText(confirmText);

            if (confirmListener != null)
                confirmButton.setOnClickListener(confirmListener);
            else
                confirmButton.setOnClickListener(this);

            if (deleteListener != null)
                deleteIcon.setOnClickListener(deleteListener);
            else
                deleteIcon.setOnClickListener(this);
        }
        // An iconRes of 0 or less keeps the layout's icon.
        if (iconRes > 0)
            icon.setImageResource(iconRes);

        if (!neutralText.equals(""))
            neutralView.setText(neutralText);
        neutralButton.setOnClickListener(this);

    }

}
