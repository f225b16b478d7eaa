package com.taldedor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import ir.ac.samt.bookreader.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerAppTest {

    @Test
    public void refusedSignatureShowsToastAndEndsTheProcessFiveSecondsLater() throws Exception {
        // the signature was computed from the host's certificate and refused by the native check
        assertNotNull(PlayerApp.getPackageSignature());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.player_err_package_is_not_valid),
                ShadowToast.getTextOfLatestToast());
        // the clock has not moved since the app's onCreate posted its end: task 0, 5 s later
        boolean ends = false;
        Field first = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        first.setAccessible(true);
        next.setAccessible(true);
        for (Message m = (Message) first.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
            ends |= m.getCallback() instanceof AppMaintenanceTask && ((AppMaintenanceTask) m.getCallback()).taskId == 0
                    && m.getWhen() == SystemClock.uptimeMillis() + 5000;
        assertTrue(ends);
    }
}
