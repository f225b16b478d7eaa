/*
 * Asks whether to delete a local product and, optionally, its file. Yes reads the checkbox, asks
 * the product to delete itself, reports the boolean result to the optional DeleteCallback, and
 * then dismisses. No only dismisses. message can be set before the first show to replace the
 * layout's text.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

public final class FileDeleteDialog extends BaseDialog implements View.OnClickListener {
    public final LocalProduct product;
    public final DeleteCallback callback;
    public final String placeholder = "";
    public String message = "";
    public TextView messageView, pathView;
    public CheckBox deleteFileCheck;
    public ColorButtonLayout noButton;
    public ColorButtonLayout yesButton;

    public FileDeleteDialog(Context context, LocalProduct lp, DeleteCallback cb) {
        super(context, R.style.dialog);
        product = lp;
        callback = cb;
    }

    @Override
    public void onClick(View v) {
        if (v == noButton)
            dismiss();
        else if (v == yesButton) {
            // The checkbox decides whether the file is removed along with the product.
            final boolean deleteFile = deleteFileCheck.isChecked();
            // true calls DeleteSuccess and false calls DeleteFailed. With a null callback nothing
            // is reported, but the dialog still closes.
            if (product.deleteProduct(deleteFile)) {
                if (callback != null)
                    callback.DeleteSuccess();
            } else {
                if (callback != null)
                    callback.DeleteFailed();
            }
            dismiss();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_file_delete);
        setCancelable(true);
        deleteFileCheck = (CheckBox) findViewById(R.id.chkDeleteFile);
        messageView = (TextView) findViewById(R.id.txtMessage);
        pathView = (TextView) findViewById(R.id.txtPath);
        noButton = (ColorButtonLayout) findViewById(R.id.btnNo);
        yesButton = (ColorButtonLayout) findViewById(R.id.btnYes);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);

        if (!placeholder.equals("")) {

        }
        // An empty message keeps the layout's own text.
        if (!message.equals("")) {
            messageView.setText(message);
        }
        deleteFileCheck.setOnCheckedChangeListener(new com.google.android.material.chip.a_2(FileDeleteDialog.this, 1));
        // The path text is filled in but starts hidden.
        pathView.setVisibility(View.GONE);
        pathView.setText(product.getPath());
    }
}
