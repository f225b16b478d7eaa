// Stand-in for the AppMetrica SDK (com.yandex.android:mobmetricalib), which is not served by the
// Maven repositories reachable here. Only the members the app calls.
// The listener is whatever the caller registers; nothing here needs its type.
package com.yandex.metrica.uiaccessor;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class FragmentLifecycleCallback extends FragmentManager.FragmentLifecycleCallbacks {

	public final Object listener;

	public final Activity activity;

	public FragmentLifecycleCallback(Object listener, Activity activity) {
		this.listener = listener;
		this.activity = activity;
	}
}
