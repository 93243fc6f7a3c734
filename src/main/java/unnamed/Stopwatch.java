/*
 * Measures time in milliseconds in one of two modes and formats it as minutes and seconds. With
 * countDown set, the value grows from start. Without it, started is placed elapsed ms in the
 * future, so the value shrinks to zero and stays there. pause stores the current value, and resume
 * shifts started so counting carries on from it.
 */
package unnamed;

import java.util.Date;

public final class Stopwatch {
	public Stopwatch(boolean countdown, int initial) {
		this.elapsed = initial;
		this.countDown = countdown;
		this.started = new Date();
		this.startedFlag = false;
		this.paused = false;
	}

	public final int getElapsedMillis() {
		if (!this.startedFlag) {
			return this.elapsed;
		} else {
			int time;
			if (this.paused) {
				time = this.elapsed;
			} else {
				// Example without countDown: with initial 5000, time is -3000 at 2000 ms after
				// start, so 3000 is returned; once time turns positive, 0 is returned.
				time = (int) (System.currentTimeMillis() - this.started.getTime());
				if (!this.countDown && time > 0) {
					return 0;
				}
			}

			return Math.abs(time);
		}
	}

	public final int getElapsedSeconds() {
		if (!this.startedFlag) {
			return this.elapsed / 1000;
		} else {
			return Math.abs(this.getElapsedMillis() / 1000);
		}
	}

	public final void resume() {
		if (this.paused) {
			if (this.startedFlag) {
				if (this.countDown) {
					this.started.setTime(System.currentTimeMillis() - (long) this.elapsed);
				} else {
					this.started.setTime(System.currentTimeMillis() + (long) this.elapsed);
				}
			}

			this.paused = false;
		}

	}

	public final void pause() {
		if (!this.paused) {
			this.elapsed = this.getElapsedMillis();
			this.paused = true;
		}

	}

	public final void start() {
		this.startedFlag = true;
		if (this.countDown) {
			// With countDown set, start counts from zero whatever initial value was given.
			this.started = new Date(System.currentTimeMillis());
		} else {
			this.started = new Date(System.currentTimeMillis() + (long) this.elapsed);
		}

	}

	public final String getFormattedTime() {
		return formatTime(this.getElapsedSeconds());
	}

	private static String formatTime(int seconds) {
		StringBuffer s = new StringBuffer();
		s.append(seconds / 60);
		s.append(":");
		int rem = seconds % 60;
		// For example, 125 seconds gives "2:05".
		if (rem < 10) {
			s.append("0");
		}

		s.append(rem);
		return s.toString();
	}

	public boolean countDown;
	public boolean paused;
	private boolean startedFlag;
	private int elapsed;
	private Date started;
}
