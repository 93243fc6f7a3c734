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
}
