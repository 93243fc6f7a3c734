package unnamed;

import transit.Midlet;

/** Plays a running mission's steps by putting the car on each in turn. */
public final class MissionDriver {
    /** Touches the actor and reads the mission's intro. */
    public static void touch(int actor) throws Exception {
        PlayDriver.placeOn(GameSaveManager.currentLevel.actors[actor].body.area);
        if (!GameDriver.awaitState(11)) {
            throw new AssertionError("no intro");
        }
        PlayDriver.closeMessage();
    }

    /** Reaches every step of the running mission, reading each step's text. */
    public static void finish() throws Exception {
        Script script = GameSaveManager.currentLevel.script;
        while (Portal.showing) {
            PlayDriver.placeOn(script.currentStep().area);
            if (!GameDriver.awaitState(11)) {
                throw new AssertionError("no step text");
            }
            PlayDriver.closeMessage();
        }
    }

    /** Leaves the running mission one second: the next frame finds its time up. */
    public static void runOutOfTime() throws Exception {
        Stopwatch countdown = new Stopwatch(false, 500);
        countdown.start();
        GameSaveManager.currentLevel.script.countdown = countdown;
        if (!GameDriver.awaitState(11)) {
            throw new AssertionError("no time-out");
        }
        if (!StringTable.getString(17).equals("1#0" + MainCanvas.messageBox.lines[0])) {
            throw new AssertionError(MainCanvas.messageBox.lines[0]);
        }
        PlayDriver.closeMessage();
    }

    /** Stops the car at the base, where the pause menu opens. */
    public static void toBase() throws Exception {
        Player2 car = GameSaveManager.gameCore;
        car.speed = 0;
        car.resetPosition();
        car.updateHitbox();
        if (!GameDriver.awaitState(1)) {
            throw new AssertionError("no base menu at state " + Midlet.savedScreen);
        }
    }
}
