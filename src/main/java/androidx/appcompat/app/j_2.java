package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.taldedor.player.SkimTimer;

/**
 * The tick handler of a SkimTimer: message 1 is one tick. A paused timer drops the tick; otherwise
 * the time left is reported (or the timer finishes) and the next tick is sent, at most one interval
 * later.
 */
public final class j_2 extends Handler {
	public final SkimTimer timer;

	public j_2(SkimTimer timer) {
		super(Looper.getMainLooper());
		this.timer = timer;
	}

	@Override
	public void handleMessage(Message msg) {
		synchronized (timer) {
			if (timer.isPaused)
				return;
			long left = timer.targetTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				timer.finish();
			} else {
				long tickStart = SystemClock.elapsedRealtime();
				timer.onTick(left);
				// The next tick comes one interval after this one began, or at the end when less
				// than an interval is left.
				long delay = Math.min(left, timer.interval) - (SystemClock.elapsedRealtime() - tickStart);
				if (delay < 0)
					delay = 0;
				// onTick may have stopped the timer.
				if (!timer.isPaused)
					sendMessageDelayed(obtainMessage(1), delay);
			}
		}
	}
}
