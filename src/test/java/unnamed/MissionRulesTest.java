package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import transit.Midlet;

public class MissionRulesTest {
    /**
     * A first run that times out starts again; a mission that times out later is not counted;
     * touching an armed actor starts that actor's own mission.
     */
    @Test
    public void timeOutsAndArmedActors() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        World city = GameSaveManager.currentLevel;

        MissionDriver.touch(1);
        assertEquals(0, city.script.sceneIndex);
        MissionDriver.runOutOfTime();
        // the first run begins again at once, with its intro
        assertTrue(GameDriver.awaitState(11));
        assertTrue(Portal.showing);
        assertEquals(0, city.script.sceneIndex);
        PlayDriver.closeMessage();
        MissionDriver.finish();
        assertFalse(GameSaveManager.newGame);

        int money = Player.money;
        MissionDriver.touch(2);
        assertTrue(Portal.showing);
        assertEquals(2, city.script.sceneIndex);
        // off the actor, onto the empty ring road
        GameSaveManager.gameCore.position.x = 3 * LevelMap.tileSize + 10;
        GameSaveManager.gameCore.updateHitbox();
        MissionDriver.runOutOfTime();
        assertFalse(Portal.showing);
        assertEquals(0, GameSaveManager.stateFlags[2]);
        assertEquals(0, GameSaveManager.bonusCount);
        assertEquals(1, GameSaveManager.collectedCount);
        assertEquals(money, Player.money);
        assertEquals(0, Midlet.screenState);
    }
}
