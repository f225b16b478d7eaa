/*
 * Holds three untyped slots (owner, primary, secondary) whose contents depend on the constructor
 * and type code, and each method casts them to what its own use expects, so calling a method on a
 * holder built for another use fails with a ClassCastException or NullPointerException. The uses
 * are completing a job work item, exposing content URIs with a clip description, keeping a sorted
 * curve of positions and periods, posting lifecycle events through a Handler, syncing ViewPager2
 * page accessibility actions, and showing credit from an API response.
 */
package app.callbacks;

import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.ClipDescription;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.viewpager2.widget.ViewPager2;
import androidx.work.impl.WorkDatabase_Impl;

import com.taldedor.player.activity.DrawerActivity;
import com.taldedor.player.activity.fragment.RunnableTask;
import com.taldedor.player.data_access.structure.CreditModel;
import com.taldedor.player.utils.PersianUtils;
import com.droid4you.util.cropimage.ResponseHelper;
import com.yandex.metrica.ConfigurationJobService;

import ir.ac.samt.bookreader.R;

import java.util.Arrays;
import java.util.concurrent.Executor;

import app.net.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaggedHolder implements ApiResponseListener {
    /**
     * Type code; the constructors shown set 0, 2, 3 and 6, the four-argument one takes it from its
     * caller, and toString formats only code 7 specially.
     */
    public final int type;
    /**
     * In the curve methods secondary holds the sorted positions, primary the periods and owner an
     * accumulated-value array; in postRunnable owner holds the pending runnable.
     */
    public Object owner;
    public Object primary;
    public Object secondary;

    public TaggedHolder(int type) {
        this.type = type;
    }

    /**
     * Throws an Error instead of returning on API level 29 and above, so callers stop before code
     * meant only for earlier levels.
     */
    public static void assertPreApi29() {
        if (Build.VERSION.SDK_INT >= 29) {
            throw new UnsupportedClassVersionError("This function can only be used for API Level < 29.");
        }
    }

    /**
     * Completes the secondary work item on the primary job parameters and only then hands the
     * parameters to a RunnableTask on the AsyncTask pool; any Throwable, including one from
     * completeWork, is swallowed, so the task is not started when completion fails.
     */
    public void a() {
        JobParameters params = (JobParameters) this.primary;
        try {
            params.completeWork((JobWorkItem) this.secondary);
            ConfigurationJobService service = (ConfigurationJobService) this.owner;
            Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
            RunnableTask task = new RunnableTask(1, service, params);
            executor.execute(task);
        } catch (Throwable e) {
            // failures while completing the work item are ignored
        }
    }

    /**
     * For the type 6 constructor primary is the content URI, owner the link URI and secondary the
     * clip description.
     */
    public Uri getContentUri() {
        return (Uri) this.primary;
    }

    public void requestPermission() {
    }

    public Uri getLinkUri() {
        return (Uri) this.owner;
    }

    public ClipDescription getDescription() {
        return (ClipDescription) this.secondary;
    }

    public Object getInputContentInfo() {
        return null;
    }

    /**
     * Inserts a position and period pair keeping positions sorted; an equal existing position ends
     * up after the new pair. The search runs before the arrays grow, because copyOf pads with 0.0
     * and would break the sort order.
     */
    public void insertPoint(double pos, float period) {
        int size = ((float[]) this.primary).length + 1;
        int loc = Arrays.binarySearch((double[]) this.secondary, pos);
        if (loc < 0) {
            loc = -loc - 1;
        }
        this.secondary = Arrays.copyOf((double[]) this.secondary, size);
        this.primary = Arrays.copyOf((float[]) this.primary, size);
        // The accumulated-value array is replaced with zeros of the new length.
        this.owner = new double[size];
        // Shifts the tail right by one to open slot loc; for positions {0.0, 1.0} inserting 0.5
        // gives loc 1, then {0.0, 1.0, 1.0} after the shift and {0.0, 0.5, 1.0} after the store.
        System.arraycopy(this.secondary, loc, this.secondary, loc + 1, (size - loc) - 1);
        System.arraycopy(this.primary, loc, this.primary, loc + 1, (size - loc) - 1);
        ((double[]) this.secondary)[loc] = pos;
        ((float[]) this.primary)[loc] = period;
    }

    /**
     * Clamps pos to [0, 1], finds the stored positions around it, and adds the integral of the
     * linearly interpolated period from the lower position up to pos onto owner's value at that
     * lower index.
     */
    public double evaluateCurve(double pos) {
        if (pos < 0.0d) {
            pos = 0.0d;
        } else if (pos > 1.0d) {
            pos = 1.0d;
        }
        int outputPos = Arrays.binarySearch((double[]) this.secondary, pos);
        // An exact hit at index 0 returns 0.0 and at any later index returns 1.0.
        if (outputPos > 0) {
            return 1.0d;
        }
        if (outputPos != 0) {
            // A negative result encodes insertion point ip as -ip-1, so after negation largerIndex
            // is ip and smallerIndex ip-1. Example: positions {0, 1}, periods {2, 2}, owner {0,
            // 0}, pos 0.5: search gives -2, slope 0, result 0 + 0 + 0.5 * 2 = 1.0.
            outputPos = -outputPos;
            int largerIndex = outputPos - 1;
            float baseY = ((float[]) this.primary)[largerIndex];
            int smallerIndex = outputPos - 2;
            float header = ((float[]) this.primary)[smallerIndex];
            double offset2 = ((double[]) this.secondary)[smallerIndex];
            double recipThisLen = (baseY - header) / (((double[]) this.secondary)[largerIndex] - offset2);
            return (recipThisLen * ((pos * pos) - (offset2 * offset2))) / 2.0d + (((double[]) this.owner)[smallerIndex] + ((pos - offset2) * (header - (recipThisLen * offset2))));
        }
        return 0.0d;
    }

    /**
     * Treats the curve value as a fraction of a full turn, so 0.25 maps to sin(pi/2) = 1.
     */
    public double evaluateSine(double pos) {
        return Math.sin(evaluateCurve(pos) * 6.283185307179586d);
    }

    /**
     * A runnable stored by an earlier call is removed from the handler and run at once, so events
     * reach the registry in call order; the new event is then posted at the front of the queue and
     * kept in owner.
     */
    public void postRunnable(final Lifecycle.Event r) {
        Runnable mWrappedRunnable = (Runnable) this.owner;
        if (mWrappedRunnable != null) {
            ((Handler) this.secondary).removeCallbacks(mWrappedRunnable);
            mWrappedRunnable.run();
        }
        final LifecycleRegistry registry = (LifecycleRegistry) this.primary;
        this.owner = (Runnable) () -> registry.handleLifecycleEvent(r);
        ((Handler) this.secondary).postAtFrontOfQueue((Runnable) this.owner);
    }

    /**
     * Reads the slots set by the ViewPager2 constructor: owner is the pager, primary the next-page
     * command and secondary the previous-page command.
     */
    public void syncPagerArrows() {
        ResponseHelper previousPageCommand = (ResponseHelper) secondary;
        androidx.appcompat.view.menu.ApiStateListener nextPageCommand = (androidx.appcompat.view.menu.ApiStateListener) primary;
        ViewPager2 adapter = (ViewPager2) owner;
        // All four page actions are cleared first so actions left from an earlier item, count or
        // orientation do not linger.
        ViewCompat.removeAccessibilityAction(adapter, android.R.id.accessibilityActionPageLeft);
        ViewCompat.removeAccessibilityAction(adapter, android.R.id.accessibilityActionPageRight);
        ViewCompat.removeAccessibilityAction(adapter, android.R.id.accessibilityActionPageUp);
        ViewCompat.removeAccessibilityAction(adapter, android.R.id.accessibilityActionPageDown);
        // Page actions are added back only when there is an adapter, a non-zero item count and
        // user input is enabled.
        if (adapter.getAdapter() != null) {
            int itemCount = adapter.getAdapter().getItemCount();
            if (itemCount != 0 && adapter.isUserInputEnabled()) {
                if (adapter.getOrientation() == 0) {
                    // left and right swap meaning in right-to-left layouts
                    boolean isRtl = adapter.getLayoutDirection() == 1;
                    int nextAction = isRtl ? android.R.id.accessibilityActionPageLeft : android.R.id.accessibilityActionPageRight;
                    int previousAction = isRtl ? android.R.id.accessibilityActionPageRight : android.R.id.accessibilityActionPageLeft;
                    // Next is offered only while the current item is below the last index, and
                    // previous only while it is above zero.
                    if (adapter.getCurrentItem() < itemCount - 1) {
                        ViewCompat.replaceAccessibilityAction(adapter, new AccessibilityActionCompat(nextAction, null), null, nextPageCommand);
                    }
                    if (adapter.getCurrentItem() > 0) {
                        ViewCompat.replaceAccessibilityAction(adapter, new AccessibilityActionCompat(previousAction, null), null, previousPageCommand);
                        return;
                    }
                    return;
                }
                // Any orientation other than 0 uses down for next and up for previous, with no
                // layout-direction swap.
                if (adapter.getCurrentItem() < itemCount - 1) {
                    ViewCompat.replaceAccessibilityAction(adapter, new AccessibilityActionCompat(android.R.id.accessibilityActionPageDown, null), null, nextPageCommand);
                }
                if (adapter.getCurrentItem() > 0) {
                    ViewCompat.replaceAccessibilityAction(adapter, new AccessibilityActionCompat(android.R.id.accessibilityActionPageUp, null), null, previousPageCommand);
                }
            }
        }
    }

    @Override
    public void requestCompleted(JSONObject response) {
        TextView textView = (TextView) this.secondary;
        try {
            JSONObject data = response.getJSONObject("data");
            // The primary view is shown before the entries are parsed, so a JSONException inside
            // the loop leaves it visible with its earlier text.
            if (data.has("credit")) {
                ((View) this.primary).setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                for (int index = 0; index < data.getJSONArray("credit").length(); index++) {
                    CreditModel creditModel = CreditModel.parse(data.getJSONArray("credit").getJSONObject(index));
                    if (creditModel.getFinalCredit() != 0.0d) {
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        // Id 0 is divided by 10 and labelled with the currency string read through
                        // the DrawerActivity in owner, so 50000 is formatted as 5000.0 with that
                        // label; other ids use their raw amount and their own name.
                        if (creditModel.getId() == 0) {
                            builder.append(PersianUtils.formatCurrency(creditModel.getFinalCredit() / 10.0d, ((DrawerActivity) owner).getString(R.string.payment_lbl_currency)));
                        } else {
                            builder.append(PersianUtils.formatCurrency(creditModel.getFinalCredit(), creditModel.getName()));
                        }
                    }
                }
                // An empty credit array and one whose entries are all zero both show the
                // zero-price text.
                if (builder.length() == 0) {
                    textView.setText(PersianUtils.getZeroPriceText());
                } else {
                    textView.setText(builder.toString());
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void requestFailed(int requestCode, String errorDescription) {
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 7:
                return "pos =" + Arrays.toString((double[]) this.secondary) + " period=" + Arrays.toString((float[]) this.primary);
            default:
                return super.toString();
        }
    }

    /**
     * Stores the slots as given with the caller's type code; requestCompleted expects owner to be
     * a DrawerActivity, primary a View and secondary a TextView.
     */
    public TaggedHolder(ContextWrapper orientationBackup, Object primaryValue, Object memInfo, int colorBackground) {
        this.type = colorBackground;
        this.owner = orientationBackup;
        this.primary = primaryValue;
        this.secondary = memInfo;
    }

    /**
     * Type 2: the registry is created for the given service and the Handler binds to the calling
     * thread's Looper, which must therefore exist.
     */
    public TaggedHolder(LifecycleService lifecycleOwner) {
        type = 2;
        primary = new LifecycleRegistry(lifecycleOwner);
        secondary = new Handler();
    }

    public TaggedHolder(WorkDatabase_Impl database) {
        this.type = 0;
        this.primary = database;
    }

    /**
     * Type 6: the argument order differs from the slots, as the link URI goes to owner.
     */
    public TaggedHolder(Uri pluginUri, ClipDescription description, Uri delegate) {
        this.type = 6;
        this.primary = pluginUri;
        this.secondary = description;
        this.owner = delegate;
    }

    /**
     * Type 3: both commands are built with this holder and are later registered as the next and
     * previous page accessibility commands.
     */
    public TaggedHolder(ViewPager2 adapter) {
        this.type = 3;
        this.owner = adapter;
        this.primary = new androidx.appcompat.view.menu.ApiStateListener(this, 5);
        this.secondary = new ResponseHelper(this, 10);
    }
}
