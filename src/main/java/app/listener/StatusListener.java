/*
 * Callback contract for reporting either an error with an int and text, or a plain message.
 */
package app.listener;

public interface StatusListener {
    void onError(int i, String str);

    void onMessage(String str);
}
