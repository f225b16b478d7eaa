/*
 * AsyncTask that runs a Runnable off the UI thread, with an optional StartStopListener and an
 * optional completion Runnable called on the UI thread. The order is start in onPreExecute, then
 * the work in the background, then stop followed by onDone. Exceptions thrown by the work or by
 * onDone are swallowed, so onDone still runs after a failed work step.
 */
package com.taldedor.player;

import android.os.AsyncTask;

import com.taldedor.player.utils.StartStopListener;

public final class ProgressRunnableTask extends AsyncTask
    {
        public final StartStopListener listener;
        public final Runnable          work;
        public final Runnable          onDone;

        public ProgressRunnableTask(StartStopListener startStopListener, Runnable first, Runnable second)
        {
            listener = startStopListener;
            work = first;
            onDone = second;
        }

        @Override
        public final Object doInBackground(Object[] prms)
        {
            try
            {
                // A null work throws NullPointerException, which is caught here; the task then
                // completes as if the work had run.
                this.work.run();
            }
            catch (Exception ignored)
            {

            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result)
        {
            if (listener != null)
                listener.stop();
            if (onDone != null)
            {
                try
                {
                    onDone.run();
                }
                catch (Exception ignored)
                {

                }
            }

        }

        @Override
        public final void onPreExecute()
        {
            if (listener != null)
                listener.start();
        }
    }
