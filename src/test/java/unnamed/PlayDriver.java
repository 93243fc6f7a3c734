package unnamed;

import javax.microedition.lcdui.Canvas;

import transit.Midlet;

/** Moves about a game in play. */
public final class PlayDriver {
    /** Opens the pause menu and runs its entry; the list moves with DOWN, FIRE runs the entry. */
    public static void pauseMenu(int entry) throws Exception {
        // after a menu message the pause flag is still set, and the first press only clears it
        for (int i = 0; i < 3 && Midlet.screenState != 1; i++) {
            GameDriver.key(GameDriver.LEFT_SOFT);
        }
        for (int i = 0; i < 10 && menuSelected() != entry; i++) {
            GameDriver.key(GameDriver.action(Canvas.DOWN));
        }
        if (menuSelected() != entry) {
            throw new AssertionError("pause entry " + entry + " not offered");
        }
        GameDriver.key(GameDriver.action(Canvas.FIRE));
    }

    public static byte menuSelected() throws Exception {
        java.lang.reflect.Field f = MainCanvas.class.getDeclaredField("menu");
        f.setAccessible(true);
        return ((Menu) f.get(GameDriver.canvas())).selected;
    }

    public static void saveAndQuit() throws Exception {
        pauseMenu(7);
        if (!GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return Midlet.currentScreen == Midlet.GAMECANVAS && Midlet.screenState == -2
                        && GameCanvas.menu != null;
            }
        })) {
            throw new AssertionError("not back on the title");
        }
    }

    /** Puts the car, standing still, over the given area: the next frame finds it there. */
    public static void placeOn(Hitbox area) {
        Player car = GameSaveManager.gameCore;
        car.position.x = area.topLeft.x - 4;
        car.position.y = area.topLeft.y - 4;
        car.updateHitbox();
    }

    /** Reads the message box to its end with the right soft key, and not a message that follows. */
    public static void closeMessage() throws Exception {
        for (int i = 0; i < 8 && Midlet.screenState == 11; i++) {
            boolean closed = GameDriver.press(GameDriver.RIGHT_SOFT, new GameDriver.Condition() {
                public boolean holds() {
                    return !MainCanvas.messageBox.visible;
                }
            });
            Thread.sleep(100);
            GameDriver.release(GameDriver.RIGHT_SOFT);
            Thread.sleep(100);
            if (closed) {
                return;
            }
        }
    }

    /** Back to driving from the pause menu, which the base also opens, with the left soft key. */
    public static void resume() throws Exception {
        for (int i = 0; i < 4 && Midlet.screenState != 0; i++) {
            GameDriver.key(GameDriver.LEFT_SOFT);
        }
    }

    /**
     * Turns the north-south lights red and sets the car rolling down road 9 a few pixels short of
     * the junction on the given row.
     */
    public static void runRedLight(int row) {
        Player car = GameSaveManager.gameCore;
        LevelMap.animFrame = 0;
        GameSaveManager.currentLevel.tileMap.trafficTimer.setInterval(7000);
        car.facing = 8;
        car.position.x = 9 * LevelMap.tileSize + 10;
        car.position.y = row * LevelMap.tileSize - 30;
        car.updateHitbox();
        car.speed = 3;
    }
}
