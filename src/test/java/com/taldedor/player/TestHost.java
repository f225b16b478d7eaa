package com.taldedor.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.math.BigInteger;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * What the tests share: the replacement shop server, started once with the signature that the
 * app computes from the host's certificate, and a wait that lets background requests answer on
 * the main looper without moving its clock (each start ends 5 s later on that clock).
 */
public final class TestHost {
    private TestHost() {
    }

    public static void startServer() {
        ShopServer.ensureStarted(ShopServer.signatureOf(new BigInteger(HostPackageManager.CERTIFICATE_HEX, 16).toByteArray()));
    }

    /** Runs the main looper's due tasks until the condition holds, for at most 10 s of real time. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }
}
