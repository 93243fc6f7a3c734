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
        park();
        if (!GameDriver.awaitState(1)) {
            throw new AssertionError("no base menu at state " + Midlet.screenState);
        }
    }

    /** From the base's pause menu, starts the list's entry (1-based) and reads its intro. */
    public static void fromList(int entry) throws Exception {
        toBase();
        PlayDriver.pauseMenu(1);
        if (!GameDriver.awaitState(9)) {
            throw new AssertionError("no mission list");
        }
        for (int i = 1; i < entry; i++) {
            GameDriver.key(GameDriver.action(javax.microedition.lcdui.Canvas.DOWN));
        }
        GameDriver.key(GameDriver.action(javax.microedition.lcdui.Canvas.FIRE));
        if (!GameDriver.awaitState(11)) {
            throw new AssertionError("no intro");
        }
        PlayDriver.closeMessage();
    }

    /** Drives from the map's edge cell into the exit beyond it, in the given facing. */
    public static void driveOut(int col, int row, int facing) throws Exception {
        Player car = GameSaveManager.gameCore;
        car.facing = (byte) facing;
        car.position.x = col * LevelMap.tileSize + 12;
        car.position.y = row * LevelMap.tileSize + 12;
        car.updateHitbox();
        car.speed = 3;
        if (!GameDriver.awaitState(11)) {
            throw new AssertionError("no travel question");
        }
    }

    /** Puts the car, standing still, on the base. */
    public static void park() {
        Player car = GameSaveManager.gameCore;
        car.speed = 0;
        car.resetPosition();
        car.updateHitbox();
    }

    /** A new game in which the first run and then the list's second mission win city 1. */
    public static void winFirstCity() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        touch(1);
        finish();
        fromList(2);
        finish();
    }
}
