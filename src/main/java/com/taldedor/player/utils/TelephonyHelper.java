package com.taldedor.player.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Device identity read through TelephonyManager, including the vendor-specific dual-SIM methods
 * (getDeviceIdGemini, getDeviceIdDs, ...) that take a slot index. PlayerApp.getDeviceId keeps the
 * result in instance.
 */
public final class TelephonyHelper {
    public static TelephonyHelper instance;
    public String deviceId;

    /** Calls the named TelephonyManager method with the slot; AppException when it is missing or fails. */
    public static String getStringBySlot(Context context, String methodName, int slot) throws AppException {
        Object result = invokeBySlot(context, methodName, slot);
        return result == null ? null : result.toString();
    }

    public static int getIntBySlot(Context context, String methodName, int slot) throws AppException {
        Object result = invokeBySlot(context, methodName, slot);
        if (result == null)
            throw new AppException(methodName);
        return Integer.parseInt(result.toString());
    }

    private static Object invokeBySlot(Context context, String methodName, int slot) throws AppException {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method method = telephony.getClass().getMethod(methodName, int.class);
            return method.invoke(telephony, slot);
        } catch (Exception e) {
            throw new AppException(methodName);
        }
    }
}
