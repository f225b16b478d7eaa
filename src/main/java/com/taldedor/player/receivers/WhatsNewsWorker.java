/*
 * Background WorkManager job that runs one non-forced sync. It reports success whatever happened,
 * so WorkManager never retries it.
 */
package com.taldedor.player.receivers;

import android.content.Context;

import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class WhatsNewsWorker extends Worker {
    public WhatsNewsWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final Result doWork() {
        WhatsNewsReceiver.syncWhatsNews(getApplicationContext(), false);
        return Result.success();

    }
}
