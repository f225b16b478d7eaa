package com.taldedor.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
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

    /**
     * A request straight to the server (as another device of the user would send it): path under
     * /fa_IR/, with the ticket when not null and the body when not null; the answer's text.
     */
    public static String http(String method, String path, String ticket, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ShopServer.BASE + "/fa_IR/" + path + (ticket == null ? "" : (path.contains("?") ? "&" : "?") + "_ticket_=" + ticket)).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes("UTF-8"));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
