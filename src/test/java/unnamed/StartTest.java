/*
 * Starts the midlet from scratch and waits for screen state 100. It answers with the right soft
 * key, which turns sound on, then waits for the game canvas and state -2.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import transit.Midlet;

public class StartTest {
    @Test
    public void splashSoundQuestionLoadingThenTitle() throws Exception {
        GameDriver.start();
        assertTrue("sound question", GameDriver.awaitState(100));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertTrue(Midlet.feedback.soundOn);
        assertTrue("hand-over to the title", GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return Midlet.currentScreen == Midlet.GAMECANVAS;
            }
        }));
        assertTrue(GameDriver.awaitState(-2));
    }
}
