package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FirstRunSaveTest {
    /**
     * A first run begun at an armed actor saves that actor done; a city counts as won on the
     * Cities screen only when all its missions are done.
     */
    @Test
    public void firstRunAtAnArmedActorIsSavedAndTheCityIsNotYetWon() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        MissionDriver.touch(2);
        assertEquals(2, GameSaveManager.currentLevel.script.sceneIndex);
        MissionDriver.finish();
        SaveStore store = new SaveStore("1");
        byte[] flags = store.readRecord(11);
        store.close();
        assertEquals(1, flags[0]);
        assertEquals(0, flags[1]);
        assertEquals(1, flags[2]);

        PlayDriver.saveAndQuit();
        TitleDriver.select(10);
        assertTrue(GameDriver.awaitState(4));
        assertEquals(StringTable.getString(104) + " ", GameCanvas.lines[1]);
    }
}
