package com.taldedor.player.utils;

/**
 * Callback notified through {@link #start} and {@link #stop} when an operation begins and ends.
 */
public interface StartStopListener {
    /**
     * start marks the beginning of the operation, before any result is known.
     */
    public void start();
    public void stop();
}
