/*
 * Holds static screen size and position fields and one shared Random; randomInt returns 0 up to
 * i-1 for positive i.
 */
package unnamed;

import java.util.Random;

public final class Screen {
	public static int width;
	public static int height;
	public static int maxWidth = 128;
	public static int maxHeight = 128;
	public static int centerY;
	public static int centerX;
	public static int contentX;
	public static int contentY;
	public static Random random = new Random();

	public static int randomInt(int i) {
		return Math.abs(random.nextInt() % i);
	}
}
