/*
 * Wraps a throwable raised in a callback together with an integer callback identifier, and exposes
 * that throwable through getCause.
 */
package db.sqlite;

public final class CallbackException extends RuntimeException {

    public final int callbackName;
    public final Throwable cause;

    public CallbackException(Throwable cause, int callbackName) {
        super(cause);
        com.google.android.gms.gcm.a_2.o(callbackName, "callbackName");
        this.callbackName = callbackName;
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return this.cause;
    }
}
