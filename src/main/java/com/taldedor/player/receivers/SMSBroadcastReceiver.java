package com.taldedor.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import com.taldedor.player.activity.fragment.LoginCodeRequestCallback;

/**
 * Gets the login SMS that the SMS Retriever (started by the mobile login form) caught, and hands
 * it to the code screen on show, which takes the code out of it.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	/** The code screen that is attached now, or null. */
	public static LoginCodeRequestCallback listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
			return;
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;
		Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
		if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
			String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
			if (message != null && listener != null)
				listener.applyCodeHint(message);
		}
	}
}
