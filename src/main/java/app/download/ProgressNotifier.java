/*
 * Forwards segment progress to the owning DownloadTask. Mode 0 publishes status 1 directly through
 * the task; any other mode is a per-segment wrapper that calls the task's mode-0 notifier only
 * when more than 1000 ms have passed since the last forwarded update, tracked in the task's shared
 * timestamp.
 */
package app.download;

import java.util.Date;

public final class ProgressNotifier implements Runnable
{
    public final int mode;
    public final DownloadTask task;

    public ProgressNotifier(final DownloadTask task, final int mode)
    {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                DownloadTask.publishRunningProgress(task);
                break;

            default:
                // Throttle progress updates to at most one per second
                long milis = new Date().getTime();
                if (milis - task.lastUpdateTime > 1000)
                {
                    task.lastUpdateTime = milis;
                    task.progressNotifier.run();
                }
                break;
        }
    }
}
