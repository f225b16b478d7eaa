/*
 * Static slots for a shared null-built AppSettings and a settable current one.
 */
package coroutine;

import com.taldedor.player.AppSettings;

public abstract class AppHolder
{
    public static final AppSettings empty = new AppSettings(null, null, null);
    public static AppSettings current;
}
