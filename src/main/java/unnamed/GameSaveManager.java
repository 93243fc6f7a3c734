/*
 * Runs one play session from static state: it builds the level and player spawn, keeps per-level
 * progress flags, and copies them between a numbered record store and a "temp" store. Store "1"
 * (or the slot named by pendingSlot) holds the player header in records 1, 2 and 4–9. Level flags
 * sit in records 11–14 and signal flags in 15–18. The temp store mirrors the level flags in
 * records 1–4 and the signal flags in 5–8. The expected order is restoreGame, then
 * buildDisplayTexts (which allocates the flag arrays and zeroes temp), then updateState, which
 * loads or saves the slot and reapplies tiles.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import transit.Midlet;

/**
 * Level n (1 to 4) maps to store record 10+n for actor flags and 14+n for signal flags; for
 * example level 2 uses records 12 and 16, and temp records 2 and 6.
 */
public final class GameSaveManager {

    /**
     * Done actors that are not armed; readSlot and updateSlot count them, and updateState compares
     * the total with the unarmed actor count.
     */
    public static byte collectedCount;
    /**
     * Done actors that are armed.
     */
    public static byte bonusCount;
    /**
     * Number of armed actors in the current level, counted whether or not they are done.
     */
    public static byte flaggedCount;
    /**
     * Number of signal flags equal to 1 in secondaryFlags.
     */
    public static byte secondaryCount;

    /**
     * Summed by countMarks, which never resets it, so each call adds to the previous total.
     */
    public static byte markTotal = 0;

    public static World currentLevel;

    public static Camera missionArrow;

    /**
     * Four strings per actor i: text at 4i, formatted time at 4i+1, reward at 4i+2 and the done
     * flag as "true"/"false" at 4i+3.
     */
    public static String[] displayTexts;

    public static boolean paused;
    public static Player gameCore;
    public static boolean needsInit;

    /**
     * Chooses whether readSlot takes position and facing from the store and then writes the
     * saveAll snapshot back into it.
     */
    public static boolean hasSavedPosition = false;

    public static int originX;
    public static int originY;

    /**
     * Snapshot of the store header taken by saveAll before it overwrites the store; readSlot
     * writes it back when hasSavedPosition is set.
     */
    private static int savedCameraX;
    private static int savedCameraY;
    private static int savedTimer;
    private static int savedScore;
    private static int savedRound;

    private static byte savedMode;
    private static byte savedSubMode;
    private static byte savedFlagByte;
    private static byte savedMusic;

    /**
     * Countdown of the running script captured by saveAll and reattached by readSlot.
     */
    private static Stopwatch savedSprite;

    /**
     * Scene index of the running script, captured only while Portal.showing is true.
     */
    private static int savedIndex;
    private static boolean wasEnabled;

    /**
     * -1 starts a new game on level 1; any other value names the record store that restoreGame and
     * updateState load from.
     */
    public static byte pendingSlot = -1;

    /**
     * One byte per actor of the current level, 1 when done. Entry 0 is also read by readSlot to
     * decide newGame.
     */
    public static byte[] stateFlags;

    /**
     * One byte per tile-map signal; 1 means the signal is removed by applyLoadedState.
     */
    public static byte[] secondaryFlags;

    /**
     * Buffer sized like secondaryFlags; markCompleted copies into it before storing.
     */
    private static byte[] tempFlags;

    /**
     * Set by restoreGame, readSlot and resetLevel; endGame and markCompleted branch on it.
     */
    public static boolean newGame;

    /**
     * The player and units are ticked through tickLevel before the world updates, so the world
     * sees this frame's positions.
     */
    public static void updateGame() {
        tickLevel();
        currentLevel.update();
    }

    /**
     * Builds currentLevel from the level byte (record 7) of the pending slot, or level 1 when none
     * is pending. It then derives the player origin from the level's exit cell and resets the
     * player there.
     */
    public static void restoreGame() {
        if (pendingSlot != -1) {
            try {
                SaveStore sessionStorage = new SaveStore(String.valueOf(pendingSlot));

                newGame = false;
                // Only the level id is read here; the rest of the slot is loaded later by
                // updateState through readSlot.
                currentLevel = new World(sessionStorage.readByte(7));

                sessionStorage.close();
            } catch (Exception _ex) {
                newGame = true;

                _ex.printStackTrace();
            }
        } else {
            newGame = true;

            currentLevel = new World((byte) 1);
        }

        // The exit cell in pixels plus the sprite offset; for example cell (3,5) with tileSize 16
        // and offset (2,4) gives origin (50,84).
        originX = (currentLevel.tileMap.exitCell.x * LevelMap.tileSize)
                + gameCore.currentSprite.offset.x;
        originY = (currentLevel.tileMap.exitCell.y * LevelMap.tileSize)
                + gameCore.currentSprite.offset.y;

        gameCore.resetPosition();

        currentLevel.tileMap.updateVisibleRange();
    }

    public static void initUi() {
        needsInit = false;

        if (missionArrow == null) missionArrow = new Camera();
    }

    /**
     * Zeroes the counters, allocates stateFlags, secondaryFlags, tempFlags and displayTexts for
     * the current level, then fills four texts per actor from that actor's script.
     */
    public static void buildDisplayTexts() {
        collectedCount = 0;
        bonusCount = 0;
        flaggedCount = 0;

        stateFlags = new byte[currentLevel.actorCount];

        secondaryFlags = new byte[currentLevel.tileMap.signals.length];
        tempFlags = new byte[currentLevel.tileMap.signals.length];

        displayTexts = new String[4 * currentLevel.actorCount];

        for (byte i = 0; i <= currentLevel.actorCount - 1; i++) {
            if (currentLevel.actors[i].armed) flaggedCount++;

            // Each call loads the actor's script into currentLevel.script, which the next four
            // lines read.
            World.startScript(currentLevel.actors[i].levelIndex, currentLevel.levelId, i);

            displayTexts[4 * i + 0] = StringTable.getString(currentLevel.script.textId);
            displayTexts[4 * i + 1] = "" + " " + currentLevel.script.countdown.getFormattedTime();
            displayTexts[4 * i + 2] = "" + currentLevel.script.reward;
            displayTexts[4 * i + 3] = "" + currentLevel.actors[i].done;
        }

        // Clears the temp store so that levels not yet saved read as zero flags.
        resetTempFile();
    }

    /**
     * Loads the pending slot, or writes slot 1 when saving is enabled. It then reopens obstacles
     * whose kind has any progress and resets the player on a new game.
     */
    public static void updateState() {
        if (pendingSlot != -1) {
            restoreSlot(pendingSlot);

        } else if (saveEnabled) {
            saveSlot((byte) 1);
        }

        // The obstacle restore is flagged once all unarmed actors are collected; for example 6
        // actors with 2 armed need 4 collected.
        if (collectedCount >= (stateFlags.length - flaggedCount)) {

            LevelMap.obstacleNeedsRestore = true;

        }

        // obstacleTileBackup holds six bytes per obstacle: tile value, row, column, then a second
        // value, row and column. Obstacle 2 therefore uses entries 12 to 17, and both cells are
        // written back into tileGrid.
        for(byte i = 0; i < currentLevel.tileMap.obstacleCount; i++) {


            if(hasFilledSlot(currentLevel.tileMap.obstacles[i].kind)) {
                currentLevel.tileMap.tileGrid
                        [LevelMap.obstacleTileBackup[i * 6 + 1]]
                        [LevelMap.obstacleTileBackup[i * 6 + 2]] =
                        LevelMap.obstacleTileBackup[i * 6];

                currentLevel.tileMap.tileGrid
                        [LevelMap.obstacleTileBackup[i * 6 + 4]]
                        [LevelMap.obstacleTileBackup[i * 6 + 5]] =
                        LevelMap.obstacleTileBackup[i * 6 + 3];
            }
        }

        // Only a fresh start refills energy and fuel and clears the mission.
        if (pendingSlot == -1) resetLevel();
    }

    /**
     * Reads the level record 10+kind from store "1" and reports whether any entry from index 1 on
     * equals 1.
     */
    public static boolean hasFilledSlot(byte obstacleCell) {
        SaveStore playerRecords = new SaveStore(String.valueOf(1));

        // A kind of 1 to 4 maps to level records 11 to 14.
        byte[] recordData = playerRecords.readRecord(
                10 +
                        (obstacleCell));

        boolean hasFilledSlot = false;

        for (byte i = 1; i < recordData.length; i++) {

            if (recordData[i] == 1) {
                hasFilledSlot = true;
            }

        }

        playerRecords.close();
        return hasFilledSlot;
    }

    /**
     * Returns the four bytes at offset slotIndex*4 of /players.dat; slot 2, for example, reads
     * bytes 8 to 11. Bytes not reached stay 0 if an exception is caught.
     */
    public static byte[] readPlayerRecord(byte slotIndex) {
        byte[] result = new byte[4];

        try {
            InputStream in = Midlet.instance.getClass().getResourceAsStream("/players.dat");

            in.skip(slotIndex * 4);

            // At the end of the stream read() returns -1, which is stored as the byte -1.
            for (byte i = 0; i < result.length; i++)
                result[i] = (byte) in.read();

            in.close();

        } catch (Exception ex) {


            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Drops the current flags and restarts through loadSlot with no slot, which is a new game.
     */
    public static void clearLevelData() {
        stateFlags = null;

        secondaryFlags = null;

        loadSlot((byte) -1);
    }

    /**
     * Records the slot and switches to the main canvas with initialisation pending. The slot
     * itself is read later by restoreGame and updateState.
     */
    public static void loadSlot(byte slotIndex) {
        Midlet.screenState = -1;

        GameSaveManager.pendingSlot = slotIndex;

        GameCanvas.hasSave = true;

        MainCanvas.initPending = true;

        paused = false;
        Player.gameOver = false;

        Midlet.setScreen(Midlet.MAINCANVAS);

        GameCanvas.releaseResources();
    }

    /**
     * readSlot must fill stateFlags and secondaryFlags before applyLoadedState writes them into
     * the actors and signals.
     */
    private static void restoreSlot(byte slotIndex) {

        readSlot(slotIndex);

        applyLoadedState();
    }

    /**
     * Copies level records 11–18 of store "1" into temp records 1–8, keeping the same level order.
     */
    public static void copySaveSlots() {
        SaveStore dynamicuserRecords = new SaveStore("" + 1);
        SaveStore tempUserRecords = new SaveStore("" + "temp");

        for (byte i = 1; i <= 4; i++) {
            byte[] level = dynamicuserRecords.readRecord(
                    10 + i);

            byte[] levelSecondary = dynamicuserRecords.readRecord(
                    10 + i
                            + 4);

            tempUserRecords.setRecord(i, level);
            tempUserRecords.setRecord(i + 4, levelSecondary);
        }

        dynamicuserRecords.close();
        tempUserRecords.close();
    }

    /**
     * Writes all temp level records back into store "1". For levelId it first copies them into
     * arrays sized for the current level and recounts all four counters from them.
     */
    public static void updateSlot(int levelId) {

        SaveStore dynamicuserRecords = new SaveStore("" + 1);
        SaveStore tempUserRecords = new SaveStore("" + "temp");

        for (int i = 1; i <= 4; i++) {

            if (i == levelId) {

                byte[] tempUserData = tempUserRecords.readRecord(i);
                byte[] tempUserSecondaryData = tempUserRecords.readRecord(i + 4);

                // The arrays take the current level's sizes; the copy loops below fill them from
                // the temp data.
                stateFlags = new byte[currentLevel.actorCount];
                secondaryFlags = new byte[currentLevel.tileMap.signals.length];

                for (byte p = 0; p < tempUserData.length; p++)
                    stateFlags[p] = tempUserData[p];

                for (byte u = 0; u < tempUserSecondaryData.length; u++)
                    secondaryFlags[u] = tempUserSecondaryData[u];

                dynamicuserRecords.setRecord(10
                        + i, stateFlags);
                dynamicuserRecords.setRecord(10
                        + i + 4, secondaryFlags);

                flaggedCount = 0;
                collectedCount = 0;
                bonusCount = 0;
                secondaryCount = 0;

                // Done armed actors count as bonus and done unarmed ones as collected, matching
                // readSlot.
                for (byte s = 0; s < stateFlags.length; s++) {
                    if (stateFlags[s] == 1) {
                        if (currentLevel.actors[s].armed) {
                            bonusCount++;
                        } else {
                            collectedCount++;
                        }
                    }
                }

                for (byte s = 0; s < secondaryFlags.length; s++) {
                    if (secondaryFlags[s] == 1) {
                        secondaryCount++;
                    }
                }

                for (byte t = 0; t <= currentLevel.actorCount - 1; t++) {
                    if (currentLevel.actors[t].armed) flaggedCount++;
                }

            } else {
                // Other levels are copied unchanged from temp.
                byte[] tempUserData = tempUserRecords.readRecord(i);
                byte[] tempUserSecondaryData = tempUserRecords.readRecord(i + 4);
                dynamicuserRecords.setRecord(10
                        + i, tempUserData);

                dynamicuserRecords.setRecord(10
                        + i + 4, tempUserSecondaryData);

            }
        }

        dynamicuserRecords.close();
        tempUserRecords.close();
    }

    /**
     * Counts entries equal to 1 in the last three bytes of each of the four level records of store
     * "1".
     */
    public static void countMarks() {
        SaveStore userRecords = new SaveStore("" + 1);

        byte[] data;

        for(int i = 1; i <= 4; i++) {
            data = userRecords.readRecord(i + 10);

            // only the last three entries of each level record count as marks
            for(byte j = (byte)(data.length - 3); j < data.length; j++) {
                if(data[j] == 1) markTotal++;
            }
        }

    }

    /**
     * Skipped when a saved position is restored. Otherwise each actor's done flag follows
     * stateFlags, and signals flagged 1 are set to null so they disappear.
     */
    public static void applyLoadedState() {
        if (!hasSavedPosition) {

            for (int i = 0; i < stateFlags.length; i++) {
                currentLevel.actors[i].done = (stateFlags[i] != 0);

            }

            for (int i = 0; i < secondaryFlags.length; i++) {
                if (secondaryFlags[i] == 1) {
                    currentLevel.tileMap.signals[i] = null;
                }
            }

        }
    }

    /**
     * When true, updateState saves slot 1 and markCompleted writes progress to store "1".
     */
    public static boolean saveEnabled;
    /**
     * Filled by saveAll with the script's stepIndex.
     */
    public static byte savedLevelId;
    /**
     * Written to and read from record 9 of the store.
     */
    public static byte savedValue;

    /**
     * An empty store gets 18 zero records so that the indexed reads and writes up to record 18
     * find a record.
     */
    private static void initRecordFile(SaveStore session) {
        if (session.count() == 0) {
            for (int i = 1; i <= 18; i++) {
                session.writeByte((byte) 0);
            }

        }
    }

    /**
     * Snapshots store "1"'s header and the running script into the saved fields. It then
     * overwrites the header with the live player state, so a following readSlot with
     * hasSavedPosition reloads the live state and restores the snapshot.
     */
    public static void saveAll() {
        SaveStore sessionStorage = new SaveStore(String.valueOf(1));

        savedCameraX = sessionStorage.readInt(1);
        savedCameraY = sessionStorage.readInt(2);
        savedTimer = sessionStorage.readInt(4);
        savedScore = sessionStorage.readInt(5);
        savedRound = sessionStorage.readInt(6);
        savedMode = sessionStorage.readByte(7);
        savedSubMode = sessionStorage.readByte(8);
        savedFlagByte = sessionStorage.readByte(9);

        // Facing is kept in memory only; readSlot copies it back into the player.
        savedMusic = gameCore.facing;

        wasEnabled = Portal.showing;
        savedLevelId = currentLevel.script.stepIndex;
        savedSprite = currentLevel.script.countdown;

        if (Portal.showing) {
            savedIndex = currentLevel.script.sceneIndex;
        }

        sessionStorage.writeIntAt(1, gameCore.position.x);
        sessionStorage.writeIntAt(2, gameCore.position.y);

        sessionStorage.writeIntAt(4, Player.money);
        sessionStorage.writeIntAt(5, gameCore.energy);
        sessionStorage.writeIntAt(6, gameCore.fuel);

        sessionStorage.writeByteAt(7, currentLevel.levelId);
        sessionStorage.writeByteAt(8, gameCore.ticketCount);
        sessionStorage.writeByteAt(9, savedValue);

        for (int r = 1; r <= 4; r++) {
            sessionStorage.readRecord(10 + r);
        }

         sessionStorage.close();
    }

    /**
     * Marks actor obstacleCell done in displayTexts and, when saving is enabled, writes the header
     * and the current level's actor and signal records to store "1".
     */
    public static void markCompleted(byte obstacleCell) {
        // The index is 4*obstacleCell+3, the done slot; cell 2 gives 11.
        displayTexts[(obstacleCell * 3) + 3 + obstacleCell] = "" + true;

        if (saveEnabled) {

            SaveStore sessionRecords = new SaveStore(String.valueOf(1));

            sessionRecords.writeIntAt(4, Player.money);
            sessionRecords.writeIntAt(5, gameCore.energy);
            sessionRecords.writeIntAt(6, gameCore.fuel);

            sessionRecords.writeByteAt(7, currentLevel.levelId);
            sessionRecords.writeByteAt(8, gameCore.ticketCount);
            sessionRecords.writeByteAt(9, savedValue);

            // On a new game, entry 0 of all four level records is set to 1. readSlot reads that
            // entry to clear newGame, and hasFilledSlot skips it. The completed entry is set too.
            if(newGame) {

                byte[] level;

                for(int i = 1; i <= 4; i++) {
                    level = sessionRecords.readRecord(10 + i);

                    level[0] = 1;
                    if (i == currentLevel.levelId) level[obstacleCell] = 1;

                    sessionRecords.setRecord(10 + i, level);
                }

                newGame = false;
            } else {
                byte[] levelLoadedData = sessionRecords.
                        readRecord(10 + currentLevel.levelId);

                levelLoadedData[obstacleCell] = 1;

                sessionRecords.setRecord(10 + currentLevel.levelId, levelLoadedData);
            }

            // The signal flags are copied into tempFlags, and that buffer is what gets stored.
            for (byte i = 0; i < currentLevel.tileMap.signals.length; i++) {

                tempFlags[i] = secondaryFlags[i];

            }

            // Level 2, for example, stores its signal flags in record 16.
            sessionRecords.setRecord(10 + currentLevel.levelId + 4,
                    tempFlags);

            sessionRecords.close();

        }
    }

    /**
     * Writes the header into the named store, creating its 18 records first if needed. The current
     * level's records come from the live flags and the others from temp.
     */
    private static void saveSlot(byte slotIndex) {

        SaveStore dynamicUserRecords = new SaveStore(String.valueOf(slotIndex));

        initRecordFile(dynamicUserRecords);

        dynamicUserRecords.writeIntAt(1, gameCore.position.x);
        dynamicUserRecords.writeIntAt(2, gameCore.position.y);

        dynamicUserRecords.writeIntAt(4, Player.money);
        dynamicUserRecords.writeIntAt(5, gameCore.energy);
        dynamicUserRecords.writeIntAt(6, gameCore.fuel);

        dynamicUserRecords.writeByteAt(7, currentLevel.levelId);
        dynamicUserRecords.writeByteAt(8, gameCore.ticketCount);
        dynamicUserRecords.writeByteAt(9, savedValue);

        SaveStore tempStateRecords = new SaveStore(String.valueOf("temp"));

        for (int r = 1; r <= 4; r++) {
            if (currentLevel.levelId == r) {

                dynamicUserRecords.setRecord(10 + r, stateFlags);

                dynamicUserRecords.setRecord(10 + r + 4, secondaryFlags);

            } else {
                dynamicUserRecords.setRecord(10 + r, tempStateRecords.readRecord(r));

                dynamicUserRecords.setRecord(10 + r + 4, tempStateRecords.readRecord(r + 4));
            }
        }

        tempStateRecords.close();
        dynamicUserRecords.close();
    }

    /**
     * Loads a slot's header into the player, mirrors all level records into temp and takes the
     * current level's flags into stateFlags and secondaryFlags. It then updates displayTexts and
     * the counters, and finally restores any saveAll snapshot and running script.
     */
    private static void readSlot(byte slotIndex) {
        SaveStore sessionData = new SaveStore(String.valueOf(slotIndex));

        // An empty store leaves all state untouched.
        if (sessionData.count() == 0) {
            sessionData.close();
            return;
        }

        if (hasSavedPosition) {
            gameCore.position.x = sessionData.readInt(1);
            gameCore.position.y = sessionData.readInt(2);

            gameCore.facing = savedMusic;
        }

        gameCore.updateHitbox();

        Player.money = sessionData.readInt(4);

        gameCore.moneyText = "" + "$ " + Player.money;
        gameCore.energy = sessionData.readInt(5);
        gameCore.fuel = sessionData.readInt(6);

        currentLevel.levelId = sessionData.readByte(7);

        gameCore.ticketCount = sessionData.readByte(8);

        // The temp copy lets saveSlot and updateSlot later rewrite the other levels unchanged.
        SaveStore tempStateRecords = new SaveStore("" + "temp");

        for (int i = 1; i <= 4; i++) {

            tempStateRecords.setRecord(i, sessionData.readRecord(i
                    + 10));

            tempStateRecords.setRecord(i + 4, sessionData.readRecord(
                    i + 10 + 4));

            if (currentLevel.levelId == i) {

                stateFlags = sessionData.readRecord(i + 10);

                secondaryFlags = sessionData.readRecord(i + 10 + 4);

            }

        }

        // The counters are only incremented here; buildDisplayTexts is what zeroes them.
        // displayTexts must hold four entries per flag.
        for (byte i = 0; i < stateFlags.length; i++) {

            if (i == 0) {
                if (stateFlags[i] == 1) {
                    newGame = false;
                } else if (stateFlags[i] == 0) {
                    newGame = true;
                }
            }

            if (stateFlags[i] == 1) {
                displayTexts[(i * 4) + 3] = "" + true;

                if (currentLevel.actors[i].armed) {
                    bonusCount++;
                } else {
                    collectedCount++;
                }
            } else {
                displayTexts[(i * 4) + 3] = "" + false;
            }
        }

        for (byte i = 0; i < secondaryFlags.length; i++) {
            if (secondaryFlags[i] == 1) {
                secondaryCount++;
            }
        }

        tempStateRecords.close();

        // Writes back the header that saveAll captured before it overwrote the store.
        if (hasSavedPosition) {

            sessionData.writeIntAt(1, savedCameraX);
            sessionData.writeIntAt(2, savedCameraY);
            sessionData.writeIntAt(4, savedTimer);
            sessionData.writeIntAt(5, savedScore);
            sessionData.writeIntAt(6, savedRound);
            sessionData.writeByteAt(7, savedMode);
            sessionData.writeByteAt(8, savedSubMode);
            sessionData.writeByteAt(9, savedFlagByte);
        }

        Portal.showing = wasEnabled;

        // Restarts the script of actor savedIndex and gives it the saved countdown, so the timer
        // continues from where it was paused.
        if (wasEnabled && hasSavedPosition) {

            World.startScript(currentLevel.actors[savedIndex].levelIndex, currentLevel.levelId, 0);

            currentLevel.script.begin();

            currentLevel.script.countdown = savedSprite;
            currentLevel.script.countdown.resume();

        }

        // Read after the header has been restored, so it takes the snapshot's byte when one was
        // written.
        savedValue = sessionData.readByte(9);

        sessionData.close();

    }

    /**
     * Writes zero to temp positions 1 to 8, creating them first if the store is empty.
     */
    private static void resetTempFile() {
        SaveStore temporaryData = new SaveStore("" + "temp");

        if (temporaryData.count() == 0) {
            for (int i = 1; i <= 8; i++) {

                temporaryData.writeByte((byte) 0);
            }

        } else {
            for (int i = 1; i <= 8; i++) {

                temporaryData.writeByteAt(i, (byte) 0);
            }

        }

        temporaryData.close();
    }

    /**
     * A new game only selects screen 10. Otherwise gameOver is set and a 4000 stopwatch is
     * started for screen 3.
     */
    public static void endGame() {
        if (newGame) {
            Midlet.screenState = 10;
            return;
        }

        Player.gameOver = true;
        Midlet.screenState = 3;

        MainCanvas.needsRedraw = true;
        MainCanvas.progressTracker = new Stopwatch(false, 4000);
        MainCanvas.progressTracker.start();
    }

    /**
     * Flips paused, pausing or resuming the mission countdown. Both directions mark the tile map
     * for redraw.
     */
    public static void togglePause() {

        if (paused) {

            paused = false;

            // The timer exists only while a mission script runs, so both checks guard the resume.
            if (Portal.showing && currentLevel.script.countdown != null) {
                currentLevel.script.countdown.resume();
            }

            Midlet.screenState = 0;

        } else {
            // Sounds 0 to 5 are released only when sound is on, and the current screen must be a
            // MainCanvas for initMenu.
            if (Midlet.feedback.soundOn) {
                SoundPlayer.releaseSounds(new int[] {0, 1, 2, 3, 4, 5});
            }

            ((MainCanvas) Midlet.screens[Midlet.currentScreen]).initMenu();
            paused = true;

            if (Portal.showing && currentLevel.script.countdown != null) {
                currentLevel.script.countdown.pause();
            }

            MainCanvas.requestRedraw();
        }

        currentLevel.tileMap.needsRedraw = true;

    }

    /**
     * The player moves first so units initialised afterwards see its new position.
     */
    public static void tickLevel() {
        gameCore.update();

        currentLevel.initUnits();
    }

    /**
     * Drawing order puts the player over the level and the semaphores over both.
     */
    public static void render(Graphics graphics) {
        currentLevel.render(graphics);

        gameCore.render(graphics);

       currentLevel.tileMap.drawSemaphores(graphics);
    }

    /**
     * The timer is placed five font widths from the right edge; a width of 240 with 8-pixel glyphs
     * gives x = 200.
     */
    public static void drawHud(Graphics graphics) {
        if (Portal.showing)
            Assets.font.drawText(graphics,
                    currentLevel.script.countdown.getFormattedTime(),
                    Screen.width - 5 * Assets.font.size.x, 5, (byte) 4);
    }

    /**
     * Energy and fuel are refilled, tickets cleared, no mission runs and the start counts as new.
     */
    private static void resetLevel() {
        gameCore.energy = gameCore.maxEnergy;
        gameCore.fuel = gameCore.maxFuel;
        gameCore.ticketCount = 0;

        Portal.showing = false;

        gameCore.reset();

        newGame = true;
    }

}
