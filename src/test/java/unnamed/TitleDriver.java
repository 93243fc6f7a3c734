package unnamed;

import javax.microedition.lcdui.Canvas;

/** Moves about the title menu. */
public final class TitleDriver {
    /** Waits until the title map has stopped scrolling; until then the title takes no key. */
    public static void awaitStill() throws Exception {
        GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return !GameSaveManager.currentLevel.tileMap.scrolling;
            }
        });
    }

    /** Presses the key seven times and lists the entries it passes, the first one included. */
    public static String cycle(int gameAction) throws Exception {
        StringBuffer seen = new StringBuffer().append(GameCanvas.menu.selected);
        for (int i = 0; i < 7; i++) {
            GameDriver.key(GameDriver.action(gameAction));
            seen.append(' ').append(GameCanvas.menu.selected);
        }
        return seen.toString();
    }

    /** Moves to the entry and selects it with the right soft key. */
    public static void select(int entry) throws Exception {
        awaitStill();
        for (int i = 0; i < 12 && GameCanvas.menu.selected != entry; i++) {
            GameDriver.key(GameDriver.action(Canvas.RIGHT));
        }
        if (GameCanvas.menu.selected != entry) {
            throw new AssertionError("entry " + entry + " not offered");
        }
        GameDriver.key(GameDriver.RIGHT_SOFT);
    }

    /** From the title: New game, the vehicle picked with RIGHT, confirmed, the question answered. */
    public static void newGame(int vehicle, int answer) throws Exception {
        select(1);
        java.lang.reflect.Field picked = GameCanvas.class.getDeclaredField("selectedIndex");
        picked.setAccessible(true);
        for (int i = picked.getByte(GameDriver.canvas()); i % 5 != vehicle; i++) {
            GameDriver.key(GameDriver.action(Canvas.RIGHT));
        }
        GameDriver.key(GameDriver.RIGHT_SOFT);
        if (answer != 0) {
            if (!GameDriver.awaitState(6)) {
                throw new AssertionError("no overwrite question");
            }
            GameDriver.key(answer);
        }
        if (!GameDriver.awaitState(0)) {
            throw new AssertionError("no play");
        }
    }
}
