/*
 * Holds the sound and vibration switches and one shared SoundPlayer; vibrate reaches the device
 * only while vibrationOn is set.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

public final class Feedback {
	public boolean soundOn = false;
	public boolean vibrationOn = false;
	public static SoundPlayer player = new SoundPlayer();
	
	public final void vibrate(int intensity, int time) {
		if (vibrationOn) DeviceControl.startVibra(intensity, time);
	}
}
