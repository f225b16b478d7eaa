package androidx.emoji2.text;

import app.net.ApiResponseListener;

/**
 * Reports a failed font request with its status code to the request's listener.
 */
public final class RequestFailedTask implements Runnable {
    public final Object callback;
    public final int statusCode;

    public RequestFailedTask(Object callback, int statusCode) {
        this.callback = callback;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        ((ApiResponseListener) callback).requestFailed(statusCode, "");
    }
}
