package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TitleMenuTest {
    /** Entries 0 (no save), 2 and 3 are never offered, nor the sound and vibration entries that do not apply. */
    @Test
    public void arrowsCycleTheEnabledEntriesOverCityOne() throws Exception {
        GameDriver.startToTitle(GameDriver.RIGHT_SOFT);
        assertEquals(1, GameSaveManager.currentLevel.levelId);
        TitleDriver.awaitStill();
        assertEquals(LevelMap.tileSize * 12, GameSaveManager.currentLevel.tileMap.cameraPos.x);
        assertEquals("1 4 5 8 9 10 11 1", TitleDriver.cycle(Canvas.RIGHT));
        assertEquals("1 11 10 9 8 5 4 1", TitleDriver.cycle(Canvas.LEFT));
        assertEquals("1 4 5 8 9 10 11 1", TitleDriver.cycle(Canvas.UP));
        assertEquals("1 11 10 9 8 5 4 1", TitleDriver.cycle(Canvas.DOWN));
    }
}
