/*
 * Holds a type and up to four arguments, and runs one of three jobs; what each field holds depends
 * on type. Type 0 posts third to a Handler every three seconds until the login fragment is
 * resending or destroyed, then posts fourth only if resending ended the loop. Type 1 forwards an
 * upstream-discarded media event to a listener. Any other type cancels a work item in every
 * scheduler and then schedules the list again.
 */
package com.taldedor.player.activity.fragment;

import android.os.Handler;

import androidx.work.Configuration;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;

import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class PendingTask implements Runnable {

    public final int type;

    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public PendingTask(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    @Override
    public final void run() {
        int i = this.type;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (i) {
            case 0:
                try {
                    LoginCodeUserSendFragment loginCodeUserSendFragment = (LoginCodeUserSendFragment) first;
                    Handler handler = (Handler) second;
                    ActivationCodeTimeoutTask activationCodeTimeoutTask = (ActivationCodeTimeoutTask) third;
                    ActivationCodeTimeoutTask activationCodeTimeoutTask2 = (ActivationCodeTimeoutTask) fourth;
                    Pattern pattern = LoginCodeUserSendFragment.NUMBER_PATTERN;
                    // resending is cleared first, so a flag left over from an earlier round does
                    // not end this loop at once.
                    loginCodeUserSendFragment.resending = false;
                    boolean resending;
                    while (true) {
                        resending = loginCodeUserSendFragment.resending;
                        if (resending || loginCodeUserSendFragment.destroyed) {
                            break;
                        }
                        handler.post(activationCodeTimeoutTask);
                        // The sleep blocks whichever thread runs this task, so UI work goes
                        // through the handler. An interrupt ends the loop with no final post.
                        Thread.sleep(3000L);
                    }
                    if (resending) {
                        handler.post(activationCodeTimeoutTask2);
                    }
                    return;
                } catch (InterruptedException unused) {
                    return;
                }
            case 1:
                ((MediaSourceEventListener) second).onUpstreamDiscarded(((MediaSourceEventListener.EventDispatcher) first).windowIndex, (MediaSource.MediaPeriodId) third, (MediaLoadData) fourth);
                return;
            default:
                List list = (List) first;
                WorkGenerationalId workItemId = (WorkGenerationalId) second;
                Configuration configuration = (Configuration) third;
                WorkDatabase workDatabase = (WorkDatabase) fourth;
                Iterator it = list.iterator();
                // Each scheduler drops this work spec id before Schedulers.schedule runs over the
                // same list with the given configuration and database.
                while (it.hasNext()) {
                    ((Scheduler) it.next()).cancel(workItemId.getWorkSpecId());
                }
                Schedulers.schedule(configuration, workDatabase, list);
                return;
        }
    }
}
