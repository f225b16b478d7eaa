package com.taldedor.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The host's part of an installed app: its signing certificate, which Android gives every
 * installed app and Robolectric leaves out. Registered for the tests and the start in
 * robolectric.properties. The certificate is a fixed test one; the native stand-in refuses every
 * signature, so the app's check still fails.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {
    /** A fixed certificate (DER bytes, hex); the replacement server derives its keys from the same. */
    public static final String CERTIFICATE_HEX = "308201a53082010ea003020102020101300d06092a864886f70d01010b0500301a3118301606035504030c0f626f6f6b2d7265616465722d74657374";

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        PackageInfo info = super.getPackageInfo(packageName, flags);
        if ((flags & PackageManager.GET_SIGNING_CERTIFICATES) != 0 && info.signingInfo == null) {
            info.signingInfo = new SigningInfo();
            shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature(CERTIFICATE_HEX)});
        }
        if ((flags & PackageManager.GET_SIGNATURES) != 0 && info.signatures == null)
            info.signatures = new Signature[]{new Signature(CERTIFICATE_HEX)};
        return info;
    }
}
