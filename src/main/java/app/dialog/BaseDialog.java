/*
 * Base for the app's dialogs. Both show paths call the framework show first, which creates the
 * dialog's content on its first showing, and then apply a font file to the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import com.taldedor.player.utils.PersianUtils;

public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
        PersianUtils.applyFontToDialog(this, "IRANSansMobile.ttf");
    }

    /**
     * Works like show but applies a different font file. It is final, so subclasses that want this
     * font route their show here, as MessageDialog does.
     */
    public final void showRegular() {
        super.show();
        PersianUtils.applyFontToDialog(this, "IRANYekanMobileRegular.ttf");
    }
}
