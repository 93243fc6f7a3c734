/*
 * Reports, at most once per interval, that the interval has passed since the last true result or
 * the last setInterval, and reports nothing while unarmed or paused.
 */
package unnamed;

import java.util.Date;

public final class IntervalTimer {
	public IntervalTimer(int interval) {
		this.interval = interval;
		this.lastTime = new Date(System.currentTimeMillis());
		this.armed = true;
	}

	public final boolean checkElapsed() {
		if (armed && !paused) {
			long current = System.currentTimeMillis();
			if (this.lastTime.getTime() + (long) interval <= current) {
				// The next interval counts from this check, not from the missed deadline, so a
				// late check pushes later ones back.
				this.lastTime.setTime(System.currentTimeMillis());
				return true;
			}

			return false;
		} else {
			return false;
		}
	}

	public final void setInterval(int interval) {
		this.interval = interval;
		this.lastTime.setTime(System.currentTimeMillis());
		this.armed = true;
	}

	private int interval;
	private Date lastTime;
	public boolean armed;
	public boolean paused;
}
