/*
 * Reacts to focus changes on login input fields, with type choosing both the action and what
 * target holds. Types 0, 1 and 2 take a LoginCodeFragment, LoginFormFragmentEmail or
 * LoginFormFragmentMobile. When one of their fields gains focus, they post a task to the hosting
 * LoginActivity's scroll view. Any other type takes an array of EditText that share one soft
 * keyboard.
 */
package com.taldedor.player.activity.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.taldedor.player.activity.LoginActivity;

import java.util.regex.Pattern;

public final class FocusChangeHandler implements View.OnFocusChangeListener {

    public final int type;

    public final Object target;

    public FocusChangeHandler(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int i = this.type;
        Object obj = this.target;
        // target is cast according to type, so a handler built with a type that does not match its
        // target throws ClassCastException on the first focus change.
        switch (i) {
            case 0:
                LoginCodeFragment loginCodeFragment = (LoginCodeFragment) obj;
                Pattern pattern = LoginCodeFragment.digitPattern;
                // Losing focus does nothing. A fragment that is no longer attached returns null
                // from getActivity, so it is skipped.
                if (hasFocus && loginCodeFragment.getActivity() != null) {
                    LoginActivity loginActivity = (LoginActivity) loginCodeFragment.getActivity();
                    View view2 = loginActivity.scrollView;
                    if (view2 != null) {
                        // The 100 ms delay runs the task after this focus event has been handled
                        // rather than during it.
                        view2.postDelayed(new androidx.activity.PostedTask(loginActivity, 7), 100L);
                    }
                }
                break;
            case 1:
                LoginFormFragmentEmail loginFormFragmentEmail = (LoginFormFragmentEmail) obj;
                if (hasFocus && loginFormFragmentEmail.getActivity() != null) {
                    LoginActivity loginActivity2 = (LoginActivity) loginFormFragmentEmail.getActivity();
                    View view3 = loginActivity2.scrollView;
                    if (view3 != null) {
                        view3.postDelayed(new androidx.activity.PostedTask(loginActivity2, 7), 100L);
                    }
                }
                break;
            case 2:
                LoginFormFragmentMobile loginFormFragmentMobile = (LoginFormFragmentMobile) obj;
                if (hasFocus && loginFormFragmentMobile.getActivity() != null) {
                    LoginActivity loginActivity3 = (LoginActivity) loginFormFragmentMobile.getActivity();
                    View view4 = loginActivity3.scrollView;
                    if (view4 != null) {
                        view4.postDelayed(new androidx.activity.PostedTask(loginActivity3, 7), 100L);
                    }
                }
                break;
            default:
                // The keyboard stays while any field of the group has focus, and is hidden
                // once focus leaves them all.
                for (EditText editText : (EditText[]) obj) {
                    if (editText.hasFocus()) {
                        return;
                    }
                }
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
        }
    }
}
