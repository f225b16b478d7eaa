/*
 * A thread that fetches one byte range of a download into its own part file, appending to what is
 * already there so an interrupted part resumes. DownloadTask fills the public fields before start,
 * joins the thread, then reads resultCode and error. 5 means the range finished or was already
 * complete, 3 a failed request or I/O error, and 9 a range the server refuses twice or an
 * oversized body on a later segment.
 */
package app.download;

import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.Download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class SegmentDownloader extends Thread
{
    public Download download;
    public int resultCode;
    public ProgressNotifier listener;
    public int index;
    public IOException error;

    @Override
    public final void run()
    {
        HttpURLConnection urlConnection = null;
        try
        {
            // Example: size 1000 with 5 segments gives a block of 200, so index 0 asks for 0-199,
            // index 1 for 200-399, and the last, index 4, for 800-1000, its end being the size
            // itself. Integer division puts any remainder into the last range: size 1003 gives the
            // last range 800-1003.
            int blockSize = download.getSize() / DownloadManager.segmentCount;
            int startAt = index * blockSize;
            int endAt;

            File file = DownloadManager.getPartFile(download, index);

            if (index < DownloadManager.segmentCount - 1)
                endAt = (index + 1) * blockSize - 1;
            else endAt = download.getSize();

            URL url = new URL(download.downloadUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("UserAgent", AppSettings.getInstance().getUserAgent());
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);

            // Calculate the downloaded bytes and save the new starting point
            if (file.exists())
                startAt += file.length();

            if (startAt <= endAt && startAt < download.getSize())
            {
                // Set range
                String range = "bytes=" + startAt + "-" + endAt;
                urlConnection.setRequestProperty("Range", range);

                urlConnection.setDoInput(true);
                urlConnection.connect();

                // Wrong range specified
                int code = urlConnection.getResponseCode();
                // On 416 the request is retried once with an open-ended range and 20-second
                // timeouts; a second 416 ends the segment with 9.
                if (code == 416)
                {
                    urlConnection.disconnect();

                    urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("UserAgent", AppSettings.getInstance().getUserAgent());
                    urlConnection.setConnectTimeout(20000);
                    urlConnection.setReadTimeout(20000);

                    // Set range
                    range = "bytes=" + startAt + "-";
                    urlConnection.setRequestProperty("Range", range);
                    urlConnection.setDoInput(true);
                    urlConnection.connect();

                    code = urlConnection.getResponseCode();
                    if (code == 416)
                    {
                        resultCode = 9;
                        urlConnection.disconnect();
                        return;
                    }
                }

                // Any reply outside 200-299 fails the segment with 3.
                if (code < HttpURLConnection.HTTP_OK || code > 299)
                {
                    resultCode = 3;
                    urlConnection.disconnect();
                    return;
                }
                else
                {
                    // File structure has changed
                    if (urlConnection.getContentLength() > endAt - startAt + 1)
                    {
                        if (index != 0)
                        {
                            resultCode = 9;
                            urlConnection.disconnect();
                            return;
                        }
                        else
                        {
                            download.setProgress(0);
                            file.delete();
                        }
                    }

                    int b;
                    InputStream networkInputStream = urlConnection.getInputStream();
                    InputStream in = new BufferedInputStream(networkInputStream);
                    FileOutputStream out = new FileOutputStream(file, true);
                    try
                    {
                        byte[] buf = new byte[1024];

                        // The interrupt flag is checked before each read, so pause and cancel take
                        // effect only after the read in progress returns.
                        while (!isInterrupted() &&
                                (b = in.read(buf)) != -1)
                        {
                            out.write(buf, 0, b);
                            // The download object is shared by all segment threads; the listener
                            // forwards this progress only when its throttle allows.
                            download.addProgress(b);
                            if (listener != null)
                                listener.run();
                        }

                        out.flush();
                    }
                    finally
                    {
                        try
                        {
                            out.close();
                        }
                        catch (IOException ignored)
                        {
                        }
                        networkInputStream.close();
                    }
                }
            }
            // An interrupted segment keeps resultCode -1, and its partial part file stays on disk
            // for the next attempt.
            if (!isInterrupted())
                resultCode = 5;
        }
        catch (final MalformedURLException e)
        {
            e.getMessage();
            resultCode = 3;
        }
        catch (final IOException e)
        {
            // The IOException is kept in error for DownloadTask to copy into lastError.
            // MalformedURLException is caught first, so a bad URL leaves error null.
            if (urlConnection != null)
                urlConnection.disconnect();

            e.getMessage();
            this.error = e;
            resultCode = 3;
        }
    }
}
