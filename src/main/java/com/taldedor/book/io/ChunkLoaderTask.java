/*
 * Runs one RemoteBookReader network call on an executor thread, so a main-thread caller can wait
 * on get(). Mode 0 fills a caller's block buffer, and other modes return the content length.
 */
package com.taldedor.book.io;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;

public final class ChunkLoaderTask extends AsyncTask {
    // 0 loads a block, any other value fetches the content length
    public final int mode;

    public ChunkLoaderTask(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (mode) {
            case 0:
                IOException error = null;
                try {
                    // Params come in this order: block number, buffer, channel, URL. The buffer is
                    // filled in place, so the caller reads the block from its own array once get()
                    // returns.
                    RemoteBookReader.fetchBlock(
                            (Long)params[0],
                            (byte[])params[1],
                            (FileChannel)params[2],
                            (URL)params[3]
                    );
                } catch (IOException e) {
                    error = e;
                }
                // doInBackground cannot throw a checked exception, so the result is null on
                // success and the IOException on failure. The caller rethrows it.
                return error;
            default:
                long length;
                try {
                    length = RemoteBookReader.fetchLength(((URL[])params)[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                    // -1 is the failure value; getLength turns it into an IOException.
                    length = -1;
                }
                return length;
        }
    }
}
