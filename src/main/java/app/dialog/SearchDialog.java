/*
 * Shows a simple search prompt with a title, an input field and caller-supplied confirm and cancel
 * handlers. The caller sets title, initialText and both listeners before the first show, because
 * onCreate reads them once. Every show re-focuses the field with a synthetic tap.
 */
package app.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

public final class SearchDialog extends BaseDialog
{
  /**
   * Attached to the buttons in onCreate only; assigning them after the first show has no effect on
   * the buttons.
   */
  public View.OnClickListener cancelListener;
  public View.OnClickListener confirmListener;
  public String title;
  public TextView titleView;
  public EditText searchInput;
  public String initialText;

  public SearchDialog(FragmentActivity fragmentActivity)
  {
    super(fragmentActivity, R.style.dialog);
  }

  @Override
  public final void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dlg_search);
    setCanceledOnTouchOutside(true);
    titleView = findViewById(R.id.txtTitle);
    // A null title keeps the layout's own text.
    if (title != null)
    {
      titleView.setText(title);
    }
    searchInput = findViewById(R.id.edtSearch);
    searchInput.requestFocus();
    searchInput.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
            MotionEvent.ACTION_DOWN, 0, 0, 0));
    searchInput.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
            MotionEvent.ACTION_UP, 0, 0, 0));
    if (initialText != null)
    {
      searchInput.setText(initialText);
      searchInput.setSelectAllOnFocus(true);
      // Selecting the whole prefilled text lets typing replace it.
      searchInput.setSelection(0, initialText.length());
    }
    ((ColorButtonLayout) findViewById(R.id.btnCancel)).setOnClickListener(cancelListener);
    ((ColorButtonLayout) findViewById(R.id.btnConfirm)).setOnClickListener(confirmListener);
  }

  @Override
  public final void show()
  {
    super.show();
    PersianUtils.applyFontRecursive(titleView, "IRANYekanMobileLight.ttf");
    // Repeated on each show, because onCreate's focus tap happens only on the first creation.
    searchInput.requestFocus();
    searchInput.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
            MotionEvent.ACTION_DOWN, 0, 0, 0));
    searchInput.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
            MotionEvent.ACTION_UP, 0, 0, 0));
  }
}
