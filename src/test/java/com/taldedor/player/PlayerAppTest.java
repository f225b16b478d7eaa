/*
 * Checks two app-wide behaviours under Robolectric. One test covers a start whose package
 * signature is refused: it must show the error toast and queue the process-ending task five
 * seconds ahead on the main looper. The other checks that no string in the values file shows only
 * its own resource name turned into words. The first test walks the main looper's pending messages
 * by reflection; the second parses strings.xml from the source tree and resolves each name through
 * the app's Resources.
 */
package com.taldedor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import ir.ac.samt.bookreader.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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
        // MessageQueue keeps pending messages as a singly linked list headed by mMessages and
        // chained through Message.next. Both private fields are opened so the loop can visit every
        // queued message without running any.
        Field first = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        first.setAccessible(true);
        next.setAccessible(true);
        // The clock has not been advanced, so uptimeMillis() still equals its value at onCreate
        // and the ending task must have when = now + 5000. Once any message matches, ends stays
        // true.
        for (Message m = (Message) first.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
            ends |= m.getCallback() instanceof AppMaintenanceTask && ((AppMaintenanceTask) m.getCallback()).taskId == 0
                    && m.getWhen() == SystemClock.uptimeMillis() + 5000;
        assertTrue(ends);
    }

    @Test
    public void noStringShowsItsNameInWords() throws Exception {
        // each value the app shows, compared with its name in words, whole or without "player_"
        Resources res = RuntimeEnvironment.getApplication().getResources();
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/res/values/strings.xml")).getElementsByTagName("string");
        List<String> named = new ArrayList<>();
        for (int i = 0; i < strings.getLength(); i++) {
            String name = ((Element) strings.item(i)).getAttribute("name");
            // For example, player_err_package_is_not_valid becomes "player err package is not
            // valid" and is also tried as "err package is not valid". The value is lower-cased
            // with one trailing period or colon removed before comparing.
            String words = name.replace('_', ' ').toLowerCase(Locale.ROOT);
            String value = res.getString(res.getIdentifier(name, "string", "ir.ac.samt.bookreader"))
                    .replaceFirst("[.:]$", "").toLowerCase(Locale.ROOT);
            if (value.equals(words) || value.equals(words.replaceFirst("^player ", "")))
                named.add(name + " -> " + value);
        }
        // Comparing with an empty list makes a failure print every offending name -> value pair.
        assertEquals(new ArrayList<String>(), named);
    }
}
