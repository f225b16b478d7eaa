/*
 * Callback for a load: a result object, or an error message.
 */
package app.net;

public interface LoadCallback {
    void onError(String message);

    void onSuccess(Object result);
}
