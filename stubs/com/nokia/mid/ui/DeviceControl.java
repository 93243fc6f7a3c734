package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibrator is a
 * device, so this plain stand-in does not vibrate.
 */
public class DeviceControl {
	public static void startVibra(int freq, long duration) {
	}
}
