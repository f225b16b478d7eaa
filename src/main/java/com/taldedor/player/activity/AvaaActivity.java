/*
 * Base activity that other screens extend. It applies the language from AppSettings on create,
 * resume and configuration change, and gives shared click handling for back, home and profile
 * buttons. It passes all-granted or all-denied permission results to AppUtils.permissionCallback,
 * shows a reusable connection-error dialog, and tints drawables with a colour resource.
 */
package com.taldedor.player.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import app.dialog.MessageDialog;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.UserSession;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Locale;

public class AvaaActivity extends AppCompatActivity implements View.OnClickListener
{
    public static final int   DEFAULT_VALUE = 0;
    /**
     * Kept between calls to showConnectionError, so a dialog already on screen is reused and not
     * stacked.
     */
    public                 MessageDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any content is set; subclasses call setContentView after super.onCreate,
        // as AboutUsActivity does.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        applyLocale(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplied on resume and on configuration change so that the chosen app language replaces
        // the locale the system configuration brings back.
        applyLocale(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        applyLocale(this);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();

        // grantResults is read with the same index, so it must be at least as long as permissions.
        for (int i = 0; i < permissions.length; i++)
        {
            switch (grantResults[i])
            {
                case PackageManager.PERMISSION_DENIED:
                    denied.add(permissions[i]);
                    break;
                case PackageManager.PERMISSION_GRANTED:
                    granted.add(permissions[i]);
                    break;
            }
        }

        // Only an all-granted or all-denied result reaches a callback. With three permissions, two
        // granted and one denied, neither branch runs. An empty request matches both branches, so
        // both callbacks fire with empty lists.
        if (granted.size() == permissions.length)
        {
            ArrayList<String> grantedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++)
                grantedPermissions.add(permissions[i]);
            AppUtils.permissionCallback.onItemsRemoved(grantedPermissions);
        }

        if (denied.size() == permissions.length)
        {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++)
                deniedPermissions.add(permissions[i]);
            AppUtils.permissionCallback.onSelectionChanged(deniedPermissions, false);
        }
    }

    @Override
    public void onClick(View who)
    {
        if (who.getId() == R.id.btnBack)
        {
            this.finish();
        }
        else if (who.getId() == R.id.btnHome)
        {
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP finishes any activities above an existing HomeActivity in the task, so
            // they do not pile up on the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (who.getId() == R.id.btnProfile)
        {
            // The profile button opens the login screen when no user is logged in.
            if (UserSession.isLoggedOut())
                startActivity(new Intent(this, LoginActivity.class));
            else
                startActivity(new Intent(AvaaActivity.this, ProfileActivity.class));
        }
    }

    public static void applyLocale(Context context)
    {
        Locale locale;
        // Values 1, 2 and 3 map to fa, ar and en. Any other value reaches throw null and raises
        // NullPointerException, so the setting must hold one of these three.
        switch (AppSettings.getInstance().getLanguage())
        {
            case 1:
                locale = new Locale("fa");
                break;
            case 2:
                locale = new Locale("ar");
                break;
            case 3:
                locale = new Locale("en");
                break;
            default:
                throw null;
        }
        // Sets the JVM default locale and updates both this context's resources and the
        // application context's, so strings resolved through either use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        PlayerApp.context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public final void showConnectionError()
    {
        // A new dialog is built only when none exists or the previous one is no longer showing.
        // Otherwise showRegular is called again on the existing one.
        if ((dialog == null) || !dialog.isShowing())
        {
            String strMessage = getString(R.string.public_err_connection);
            dialog = new MessageDialog(this, R.style.dialog);
            dialog.cancelable = true;
            dialog.message = strMessage;
            // Both buttons use SettingsClickListener and are told apart by 0 (positive) and 1
            // (negative).
            dialog.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.player_lbl_enabale_gprs, new SettingsClickListener(this, 0));
            dialog.setButtonFromResource(DialogInterface.BUTTON_NEGATIVE, R.string.player_lbl_wifi, new SettingsClickListener(this, 1));
        }
        dialog.showRegular();
    }

    public final void tintDrawable(@Nullable Drawable drawable, int colorChange)
    {
        if (drawable == null)
            return;
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // that share the same constant state.
        drawable = drawable.mutate();
        if (drawable == null)
            return;
        drawable = DrawableCompat.wrap(drawable);
        // SRC_IN keeps the drawable's alpha shape and fills it with the colour resolved from the
        // colorChange resource id.
        drawable.setTintMode(PorterDuff.Mode.SRC_IN);
        drawable.setTint(ContextCompat.getColor(this, colorChange));
    }
}
