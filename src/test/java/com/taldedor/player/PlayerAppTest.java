package com.taldedor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        assertEquals(Duration.ofSeconds(5), shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
    }
}
