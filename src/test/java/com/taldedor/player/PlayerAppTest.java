package com.taldedor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import ir.ac.samt.bookreader.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerAppTest {

    @Test
    public void refusedSignatureShowsToastAndEndsTheProcessFiveSecondsLater() {
        // the signature was computed from the host's certificate and refused by the native check
        assertNotNull(PlayerApp.getPackageSignature());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_err_package_is_not_valid),
                ShadowToast.getTextOfLatestToast());
        // the clock has not moved since the app's onCreate posted its end
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis()).plusSeconds(5),
                shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
    }
}
