/*
 * Shows a message with up to two optional buttons. setButton only stores a label and a listener
 * for each button. onCreate, which runs when the dialog is first shown, reads those stored values,
 * so buttons must be set before showing. A button that was never set gets no text, visibility
 * change or listener here.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

public final class ErrorDialog extends BaseDialog
{
	public TextView messageView;
	public TextView negativeLabel;
	public TextView positiveLabel;
	public ColorButtonLayout negativeButton;
	public ColorButtonLayout positiveButton;

	public final String message;
	public String negativeText;
	public String positiveText;
	/**
	 * Always true from the constructor, so a touch outside closes the dialog.
	 */
	public final boolean cancelable;

	public View.OnClickListener negativeListener;
	public View.OnClickListener positiveListener;

	public ErrorDialog(final Activity activity, final String message)
	{
		super(activity, R.style.dialog);

		this.message = message;
		this.cancelable = true;
	}

	/**
	 * buttonNo is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and any other value is
	 * ignored. The label is looked up from resourceId at once through PlayerApp.context. A second
	 * call for the same button replaces the earlier label and listener.
	 */
	public final void setButton(final int buttonNo, final int resourceId, final View.OnClickListener listener)
	{
		final String text = PlayerApp.context.getString(resourceId);
		if (buttonNo == DialogInterface.BUTTON_POSITIVE)
		{
			positiveText = text;
			positiveListener = listener;
		}
		else if (buttonNo == DialogInterface.BUTTON_NEGATIVE)
		{
			negativeText = text;
			negativeListener = listener;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_basket_error);
		setCanceledOnTouchOutside(cancelable);

		messageView = findViewById(R.id.txtMessage);

		negativeLabel = findViewById(R.id.txtBtnNegative);
		positiveLabel = findViewById(R.id.txtBtnPositive);
		negativeButton = findViewById(R.id.btnNegative);
		positiveButton = findViewById(R.id.btnPositive);

		messageView.setText(message);
		if (positiveText != null)
		{
			positiveLabel.setText(positiveText);
			positiveButton.setVisibility(View.VISIBLE);
			// The caller's listener is attached directly, so closing the dialog on click is up to
			// that listener.
			positiveButton.setOnClickListener(positiveListener);
		}
		if (negativeText != null)
		{
			negativeLabel.setText(negativeText);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setOnClickListener(negativeListener);
		}
	}
}
