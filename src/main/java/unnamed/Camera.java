/*
 * Places a blinking arrow that points toward worldPos relative to the current level's camera. Each
 * draw runs updateScroll first, which clamps the arrow's screen spot and picks arrow frame 0–7 or
 * the hidden value 8. It then runs checkHide, which hides the arrow when it sits on the target
 * itself. The static offsets hold the camera position minus the screen center and are shared by
 * every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Camera {
    public Point worldPos;
    public Point screenPos;
    /**
     * Lowest y the arrow may use: screen height less the height of image 5 in Assets.images.
     */
    private int maxY = Screen.height - Assets.images[5].getHeight();
    /**
     * Frame index passed to drawClipped; 8 means hidden.
     */
    public int state;
    private byte tick;
    public static int offsetX;
    public static int offsetY;

    public Camera() {
        Assets.loadArrows();
        worldPos = new Point(0, 0);
        screenPos = new Point(0, 0);
        offsetY = Screen.height - 30;
        offsetX = Screen.width - 30;
    }

    private void updateScroll() {
        // The arrow is placed only while Portal.showing is set and the current step's lifetime
        // equals the level id. Otherwise it is hidden and the frame choice is skipped.
        if (Portal.showing
                && GameSaveManager.currentLevel.currentStep().lifetime
                == GameSaveManager.currentLevel.levelId) {
            // Uses the offsets from the previous call (the constructor's values on the first
            // call), because they are recomputed only below.
            screenPos.x = worldPos.x - offsetX;
            screenPos.y = worldPos.y - offsetY;
            if (screenPos.x < 0) {
                screenPos.x = 0;
            } else if (screenPos.x > Screen.width
                    - (Assets.arrowsSheet.frameSize.x / 2)) {
                screenPos.x = Screen.width - (Assets.arrowsSheet.frameSize.x / 2);
            }
            // The top clamp is 18 pixels; the right and bottom clamps stop half an arrow frame
            // short of their limits.
            if (screenPos.y < 18) {
                screenPos.y = 18;
            } else if (screenPos.y > maxY
                    - (Assets.arrowsSheet.frameSize.y / 2)) {
                screenPos.y = maxY - (Assets.arrowsSheet.frameSize.y / 2);
            }
        } else {
            state = 8;
            return;
        }
        offsetX = GameSaveManager.currentLevel.tileMap.cameraPos.x - Screen.centerX;
        offsetY = GameSaveManager.currentLevel.tileMap.cameraPos.y - Screen.centerY;
        // Target inside the horizontal span of the view: frame 4 if it is at or below the camera's
        // y, frame 0 if it is above.
        if (worldPos.y >= GameSaveManager.currentLevel.tileMap.cameraPos.y) {
            if (worldPos.x >= offsetX
                    && worldPos.x <= offsetX + Screen.width - 10) {
                state = 4;
                return;
            }
        } else {
            if (worldPos.x >= offsetX
                    && worldPos.x <= offsetX + Screen.width - 10) {
                state = 0;
                return;
            }
        }
        // Otherwise the side picks the set: right of the camera gives 3, 2 or 1 from low to high
        // on screen, left gives 5, 6 or 7.
        if (worldPos.x >= GameSaveManager.currentLevel.tileMap.cameraPos.x) {
            if (worldPos.y >= offsetY + maxY) {
                state = 3;
            } else if (worldPos.y >= offsetY) {
                state = 2;
            } else {
                state = 1;
            }
        } else {
            if (worldPos.y >= offsetY + maxY) {
                state = 5;
            } else if (worldPos.y >= offsetY) {
                state = 6;
            } else {
                state = 7;
            }
        }
    }

    private void checkHide() {
        // Hides the arrow when it lies within 10 pixels, on both axes, of the target's on-screen
        // point.
        if (screenPos.x <= worldPos.x - offsetX + 10
                && screenPos.x + 10 >= worldPos.x - offsetX
                && screenPos.y <= worldPos.y - offsetY + 10
                && screenPos.y + 10 >= worldPos.y - offsetY) {
            state = 8;
        }
    }

    public final void draw(final Graphics graphics) {
        // The byte counter wraps around, so the arrow blinks: shown only while it is negative.
        tick += 16;
        updateScroll();
        checkHide();
        // Sixteen steps of 16 make one cycle: the eight frames with tick 0..112 skip drawing, and
        // the eight with -128..-16 draw.
        if (tick >= 0) {
            return;
        }
        if (state == 8) {
            return;
        }
        Assets.arrowsSheet.drawClipped(graphics,
                screenPos.x, screenPos.y, (byte) state, false);
    }
}
