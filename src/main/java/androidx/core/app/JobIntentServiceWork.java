package androidx.core.app;

/**
 * Reaches JobIntentService's package-private work queue for the app's own processor
 * (com.taldedor.player.utils.DownloadTask, types other than 0, 1 and 2).
 */
public final class JobIntentServiceWork {
    private JobIntentServiceWork() {
    }

    /** Hands each queued work item to onHandleWork and completes it; returns when none is left. */
    public static void drain(JobIntentService service) {
        JobIntentService.GenericWorkItem work;
        while ((work = service.dequeueWork()) != null) {
            service.onHandleWork(work.getIntent());
            work.complete();
        }
    }

    /** Tells the service that its processor is done. */
    public static void finished(JobIntentService service) {
        service.processorFinished();
    }
}
