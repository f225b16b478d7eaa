/*
 * Asks the user for a discount code. The cancel and ok buttons use cancelListener and okListener.
 * onCreate wires these once, so callers set them before the first show. errorView and codeInput
 * are public fields that onCreate fills.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.BasketSubmitClickListener;
import com.taldedor.player.activity.DismissClickListener;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

public final class DiscountCodeDialog extends BaseDialog {
    public TextView errorView;
    public EditText codeInput;
    public DismissClickListener cancelListener;
    public BasketSubmitClickListener okListener;
    public String hint;

    public DiscountCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_discount_code);
        setCanceledOnTouchOutside(true);
        errorView = (TextView) findViewById(R.id.txtErrorDialog);
        codeInput = (EditText) findViewById(R.id.edtDiscountCode);
        // When a hint is set, it replaces the input's hint and a fixed toast is shown. Without a
        // hint, neither happens.
        if (hint != null) {
            codeInput.setHint(hint);
            PlayerApp.showToast(1, "لطفا کد را وارد کنید ");
        }
        ColorButtonLayout cancelButton = (ColorButtonLayout) findViewById(R.id.btnCancel);
        // A listener that is still null here leaves its button without a click handler.
        cancelButton.setOnClickListener(cancelListener);
        ColorButtonLayout ok = (ColorButtonLayout) findViewById(R.id.btnOk);
        ok.setOnClickListener(okListener);
    }


}
