package unnamed;

import javax.microedition.lcdui.Canvas;

import transit.Midlet;

/** Moves about a game in play. */
public final class PlayDriver {
    /** Opens the pause menu and runs its entry; the list moves with DOWN, FIRE runs the entry. */
    public static void pauseMenu(int entry) throws Exception {
        if (Midlet.savedScreen != 1) {
            GameDriver.key(GameDriver.LEFT_SOFT);
        }
        GameDriver.awaitState(1);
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
                return Midlet.currentScreen == Midlet.GAMECANVAS && Midlet.savedScreen == -2
                        && GameCanvas.menu != null;
            }
        })) {
            throw new AssertionError("not back on the title");
        }
    }
}
