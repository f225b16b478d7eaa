/*
 * Static wrappers around newer platform APIs for text measurement parameters, job scheduling and
 * media session user info, which keeps references to those classes in this one place.
 * TextLayoutParams reaches the first two only behind an SDK 29 check.
 */
package text.bidi;

import android.app.job.JobInfo;
import android.media.session.MediaSessionManager;
import android.net.NetworkRequest;
import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class PlatformTextApi {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        // Returns the builder so callers can chain setters before passing it to buildParams.
        return new PrecomputedText.Params.Builder(paint);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    public static void applyImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void createRemoteUserInfo(int pid, int uid, String packageName) {
        new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static void applyRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }
}
