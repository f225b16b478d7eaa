package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;

import analytics.AnalyticsTracker;

import background.DelayedScheduler;

import billing.PurchaseInfo;
import billing.PurchaseStatus;

import com.taldedor.player.activity.ForwardingCallback;
import com.taldedor.player.activity.PaymentGatewayActivity;
import com.yandex.metrica.ConfigurationJobService;
import com.yandex.metrica.impl.ob.P6;

import common.WorkItemCallback;
import common.WorkRecord;

import constraints.ConstraintTracking;

import coroutinecontext.EmptyContext;

import coroutines.Dispatcher;
import coroutines.EventLoop;
import coroutines.ExceptionHandling;
import coroutines.Job;
import coroutines.QueuedTask;

import executor.SerialExecutor;

import fonts.FontCallback;

import foreground.ForegroundDispatcher;

import functions.ValueConsumer;

import limits.BoundedDispatcher;

import logging.Logger;

import app.reader.PageContent;

import app.reader.highlight.ReadPageView;

import recreation.RecreationHelper;
import recreation.RecreationLifecycleCallbacks;

import timing.TimedTask;

import updates.AppUpdater;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * One Runnable for many small posted jobs, picked by kind. Each kind casts target and argument to
 * its own types, so a mismatch throws ClassCastException inside run().
 */
public final class RunnableTask implements Runnable {

    public final int kind;
    public final Object target;
    public Object argument;

    public RunnableTask(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * This constructor stores its first object in argument and its second in target, the reverse
     * of the other one. The boolean only selects this overload.
     */
    public RunnableTask(Object obj, int i, Object obj2, boolean z) {
        this.kind = i;
        this.argument = obj;
        this.target = obj2;
    }

    private final void refreshIfShowing() {
        // This is an identity check. A post that arrives after the view has switched to other
        // content does nothing.
        if (((ReadPageView) this.target).content == ((PageContent) this.argument)) {
            synchronized ("") {
                ((ReadPageView) this.target).requestLayout();
                ((ReadPageView) this.target).invalidate();
            }
        }
    }

    private final void trackConstraints() {
        // Only running work that has constraints is tracked. Null or unconstrained work returns
        // without taking the lock.
        WorkRecord workRecord = ((ForegroundDispatcher) this.target).workManager.processor.getRunningWorkSpec((String) this.argument);
        if (workRecord == null || !workRecord.hasConstraints()) {
            return;
        }
        // Both maps are filled under one lock, so a work spec and its tracking job are always
        // stored together under the same generational id.
        synchronized (((ForegroundDispatcher) this.target).lock) {
            ((ForegroundDispatcher) this.target).workSpecById.put(AppUpdater.generationalId(workRecord), workRecord);
            ForegroundDispatcher foregroundDispatcher = (ForegroundDispatcher) this.target;
            Job job = ConstraintTracking.listen(foregroundDispatcher.constraintsTracker, workRecord,
                    (Dispatcher) foregroundDispatcher.taskExecutor.dispatcher, foregroundDispatcher);
            ((ForegroundDispatcher) this.target).trackedWorkSpecs.put(AppUpdater.generationalId(workRecord), job);
        }
    }

    @Override
    public final void run() {
        int iteration = 0;
        switch (kind) {
            case 0: {
                // Enlarges the touch area of the password toggle by 100px on each side
                Rect localRect = new Rect();
                RegisterFragment registerFragment = (RegisterFragment) this.target;
                // getHitRect gives bounds in the parent's coordinates, so argument must be the
                // view the toggle's coordinates are relative to.
                registerFragment.passwordToggle.getHitRect(localRect);
                localRect.top -= 100;
                localRect.left -= 100;
                localRect.bottom += 100;
                localRect.right += 100;
                ((View) this.argument).setTouchDelegate(new TouchDelegate(localRect, registerFragment.passwordToggle));
                return;
            }
            case 1: {
                ConfigurationJobService service = (ConfigurationJobService) this.target;
                JobParameters params = (JobParameters) this.argument;
                try {
                    // Drains the job queue until dequeueWork returns null. Items with no intent,
                    // or no handler for their action, are completed at once. Handled items are
                    // completed through WorkItemCallback. Any Throwable ends the job and asks for
                    // a reschedule.
                    while (true) {
                        JobWorkItem item = params.dequeueWork();
                        if (item == null) {
                            return;
                        }
                        Intent intent = item.getIntent();
                        if (intent != null) {
                            P6 handler = (P6) service.c.get(intent.getAction());
                            if (handler != null) {
                                service.a.a(handler, intent.getExtras(), new WorkItemCallback(service, params, item, 5));
                                continue;
                            }
                            params.completeWork(item);
                            continue;
                        }
                        params.completeWork(item);
                    }
                } catch (Throwable th) {
                    service.jobFinished(params, true);
                }
                return;
            }
            case 2:
                refreshIfShowing();
                return;
            case 3: {
                androidx.appcompat.view.menu.g_2 holder = (androidx.appcompat.view.menu.g_2) this.argument;
                Typeface typeface = (Typeface) this.target;
                FontCallback callback = (FontCallback) holder.b;
                // With no callback the retrieved typeface is dropped.
                if (callback != null) {
                    callback.onFontRetrieved(typeface);
                }
                return;
            }
            case 4:
                ((ValueConsumer) this.argument).accept(this.target);
                return;
            case 5: {
                Logger logger = Logger.get();
                String tag = DelayedScheduler.TAG;
                WorkRecord workRecord = (WorkRecord) this.argument;
                logger.debug(tag, "Scheduling work " + workRecord.id);
                ((DelayedScheduler) this.target).scheduler.schedule(workRecord);
                return;
            }
            case 6: {
                androidx.appcompat.view.menu.f_2 result = (androidx.appcompat.view.menu.f_2) this.target;
                ForwardingCallback forwardingCallback = (ForwardingCallback) result.c;
                // Only the first purchase and the first status are read, so both lists must be
                // non-empty. Code 0 returns RESULT_OK (-1) with the purchase JSON and signature.
                // Anything else returns RESULT_CANCELED (0). The activity finishes either way.
                PurchaseInfo purchase = (PurchaseInfo) ((ArrayList) result.b).get(0);
                PurchaseStatus status = (PurchaseStatus) ((ArrayList) this.argument).get(0);
                Activity activity = (PaymentGatewayActivity) forwardingCallback.target;
                if (status.code == 0) {
                    AnalyticsTracker.getInstance().track(3);
                    Intent intent = new Intent();
                    intent.putExtra("original_json", purchase.originalJson);
                    intent.putExtra("signature", purchase.signature);
                    activity.setResult(-1, intent);
                } else {
                    activity.setResult(0);
                }
                activity.finish();
                return;
            }
            case 7:
                ((EventLoop) this.target).enqueue((QueuedTask) this.argument);
                return;
            case 8:
                ((EventLoop) this.argument).enqueueTimed((TimedTask) this.target);
                return;
            case 9:
                trackConstraints();
                return;
            case 10:
                ((RecreationLifecycleCallbacks) this.argument).activity = this.target;
                return;
            case 11:
                ((Application) this.argument).unregisterActivityLifecycleCallbacks((RecreationLifecycleCallbacks) this.target);
                return;
            case 12: {
                Object token = this.target;
                Object activityThread = this.argument;
                try {
                    // The variant that takes a reason string is preferred. The two-argument
                    // performStop is used only when that lookup is null.
                    Method performStopWithReason = RecreationHelper.performStopWithReason;
                    if (performStopWithReason != null) {
                        performStopWithReason.invoke(activityThread, token, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        RecreationHelper.performStop.invoke(activityThread, token, Boolean.FALSE);
                    }
                } catch (RuntimeException runtimeException) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown. Every other failure, including reflection errors, is only logged.
                    if (runtimeException.getClass() == RuntimeException.class && runtimeException.getMessage() != null
                            && runtimeException.getMessage().startsWith("Unable to stop")) {
                        throw runtimeException;
                    }
                } catch (Throwable th) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
                }
                return;
            }
            case 13: {
                // Runs queued tasks, yielding back to the dispatcher after 16 tasks when it asks for it
                BoundedDispatcher boundedDispatcher = (BoundedDispatcher) this.target;
                Dispatcher dispatcher = boundedDispatcher.dispatcher;
                // A task that throws goes to handleException and does not stop the loop. A null
                // next task ends the loop. Past 16 tasks the loop keeps going unless the
                // dispatcher needs a dispatch. When it yields, argument already holds the next
                // task, so re-dispatching this same runnable loses nothing.
                do {
                    try {
                        ((Runnable) this.argument).run();
                    } catch (Throwable th) {
                        ExceptionHandling.handleException(EmptyContext.INSTANCE, th);
                    }
                    Runnable runnable = boundedDispatcher.nextTask();
                    if (runnable == null) {
                        return;
                    }
                    this.argument = runnable;
                } while (++iteration < 16 || !dispatcher.isDispatchNeeded(boundedDispatcher));
                dispatcher.dispatch(boundedDispatcher, this);
                return;
            }
            default:
                try {
                    ((Runnable) this.target).run();
                } finally {
                    // scheduleNext is in finally, so the serial executor moves on even when the
                    // task throws. The exception still propagates.
                    synchronized (((SerialExecutor) this.argument).lock) {
                        ((SerialExecutor) this.argument).scheduleNext();
                    }
                }
                return;
        }
    }
}
