/*
 * Click listener bound to one MessageDialog that closes that dialog when clicked. Every code from
 * 0 to 15 and the default branch dismiss the dialog; code 12 also halts the login code countdown
 * stored statically on LoginCodeFragment.
 */
package com.taldedor.player;

import android.view.View;

import com.taldedor.player.activity.fragment.LoginCodeFragment;

import app.dialog.MessageDialog;

public final class DialogDismissListener implements View.OnClickListener
{
    /**
     * Selects the branch in onClick; any value other than 12, including values outside 0 to 15,
     * leads only to a dismiss.
     */
    public final int     code;
    public final MessageDialog instance;

    public DialogDismissListener(final MessageDialog dialog, final int code)
    {
        this.code = code;
        this.instance = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        switch (code)
        {
            case 0:
                instance.dismiss();
                break;
            case 1:
                instance.dismiss();
                break;
            case 2:
                instance.dismiss();
                break;
            case 3:
                instance.dismiss();
                break;
            case 4:
                instance.dismiss();
                break;
            case 5:
                instance.dismiss();
                break;
            case 6:
                instance.dismiss();
                break;
            case 7:
                instance.dismiss();
                break;
            case 8:
                instance.dismiss();
                break;
            case 9:
                instance.dismiss();
                break;
            case 10:
                instance.dismiss();
                break;
            case 11:
                instance.dismiss();
                break;
            case 12:
                // The dialog is dismissed before the countdown is touched. The countdown is read
                // from a static field, so this stops whichever countdown that field currently
                // holds, not one tied to this dialog.
                instance.dismiss();
                // stop the login code countdown
                SkimTimer countdown = LoginCodeFragment.countdown;
                // Clearing the owner and removing queued messages with what 1 stops further
                // ticks; isPaused marks the countdown as stopped.
                countdown.owner = null;
                countdown.handler.removeMessages(1);
                countdown.isPaused = true;
                break;
            case 13:
                instance.dismiss();
                break;
            case 14:
                instance.dismiss();
                break;
            case 15:
                instance.dismiss();
                break;
            default:
                instance.dismiss();
                break;
        }
    }
}
