// Stand-in for the floating-layout library (io.hamed.floatinglayout), which is not served by the
// Maven repositories reachable here. A service that shows the layout named by the
// "extra_layout_resource" extra in an overlay window at "extra_location_x"/"extra_location_y",
// lets the user drag it, and tells the "extra_receiver" ResultReceiver when the view is shown.
package io.hamed.floatinglayout.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import io.hamed.floatinglayout.FloatingResult;

public class FloatingService extends Service {

	/** The window's view while the service runs; read by FloatingResult. */
	public static View floatingView;

	private WindowManager windowManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null)
			return START_NOT_STICKY;
		removeView();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.START;
		params.x = intent.getIntExtra("extra_location_x", 0);
		params.y = intent.getIntExtra("extra_location_y", 100);
		final View view = LayoutInflater.from(this).inflate(intent.getIntExtra("extra_layout_resource", 0), null);
		view.setOnTouchListener(new View.OnTouchListener() {
			private int startX, startY;
			private float touchX, touchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = params.x;
						startY = params.y;
						touchX = event.getRawX();
						touchY = event.getRawY();
						return true;
					case MotionEvent.ACTION_MOVE:
						params.x = startX + (int) (event.getRawX() - touchX);
						params.y = startY + (int) (event.getRawY() - touchY);
						windowManager.updateViewLayout(view, params);
						return true;
					default:
						return false;
				}
			}
		});
		windowManager.addView(view, params);
		floatingView = view;
		ResultReceiver receiver = intent.getParcelableExtra("extra_receiver");
		if (receiver != null)
			receiver.send(FloatingResult.RESULT_VIEW_CREATED, null);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		removeView();
		super.onDestroy();
	}

	private void removeView() {
		if (floatingView != null && windowManager != null)
			windowManager.removeView(floatingView);
		floatingView = null;
	}
}
