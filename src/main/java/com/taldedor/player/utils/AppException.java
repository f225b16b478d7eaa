/*
 * Checked exception that carries only a detail message for callers to report.
 */
package com.taldedor.player.utils;

public final class AppException extends Exception {
    public AppException(String detailMessage) {
        super(detailMessage);
    }
}
