/*
 * Runs one mission read from a level's .mss resource. The resource has a header (a looping flag, a
 * stopwatch duration in seconds, a reward and a text id), then a list of steps, each with an
 * optional message. begin makes the first or saved step current and points the mission arrow at
 * it. handleInput moves on when the hitbox meets the current step, and passing the last step calls
 * advance, which pays the reward and updates the save counters. Only the step whose lifetime
 * equals the current level id reacts and is drawn.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import transit.Midlet;

public final class Script {

	public byte stepIndex;
	public int sceneIndex;
	public Stopwatch countdown;
	public int reward;
	public int bonus;
	public int delay;
	public boolean looping;
	public int textId;
	public int sceneLength;
	private String[] texts;
	public Tile[] steps;
	public static boolean paused;
	private String label = StringTable.getString(17);

	public Script(int sceneIndex) {
		this.sceneIndex = sceneIndex;
		GameSaveManager.currentLevel.actors[this.sceneIndex].done = false;
		stepIndex = 0;
	}

	public final Tile currentStep() {
		return steps[stepIndex];
	}

	public final void handleInput(Hitbox hb) {
		if (steps[stepIndex].lifetime == GameSaveManager.currentLevel.levelId) {
			if (hb.intersects(steps[stepIndex].area)) {
				if (texts[stepIndex] != null) {
					MainCanvas.messageBox.setText(texts[stepIndex]);
					Midlet.screenState = 11;
					MainCanvas.needsRedraw = true;
				}
				stepIndex++;
				// After the last step, advance runs and the method returns before steps[stepIndex]
				// would be read past the end.
				if (stepIndex >= steps.length) {
					if (Midlet.feedback.soundOn) {
						SoundPlayer.playSound((byte) 5, (byte) 1);
					}
					advance();
					return;
				}
				if (Midlet.feedback.soundOn) {
					SoundPlayer.playSound((byte) 4, (byte) 1);
				}
				steps[stepIndex].lifetime = GameSaveManager.currentLevel.levelId;
				GameSaveManager.missionArrow.worldPos.x = steps[stepIndex].position.x;
				GameSaveManager.missionArrow.worldPos.y = steps[stepIndex].position.y;
			}
		}
	}

	public final void load(int textId, byte levelId, int actorIndex) {
		readScript(textId, levelId, actorIndex, true);
	}

	/**
	 * Layout after the skip: a looping byte, a seconds short (times 1000 for the stopwatch), a
	 * reward short, sceneLength big-endian, the field textId little-endian, a step count, then
	 * nine bytes per step ending in a big-endian short. For bytes 1 then 2, sceneLength reads 258
	 * but textId would read 513.
	 */
	private void readScript(int textId, byte levelId, int actorIndex,
			boolean bCheckFlag) {
		this.sceneIndex = actorIndex;
		try {
			InputStream inputstream;
			// The first argument is the byte offset of this script in the level file
			(inputstream = getClass().getResourceAsStream(
					"/" + levelId + ".mss")).skip(textId);

			looping = inputstream.read() > 0;

			countdown = new Stopwatch(false,
					LevelMap.readShort(inputstream) * 1000);

			reward = LevelMap.readShort(inputstream);

			sceneLength = inputstream.read() << 8 | inputstream.read();
			this.textId = inputstream.read() | inputstream.read() << 8;

			steps = new Tile[inputstream.read()];
			texts = new String[steps.length];
			for (int i = 0; i < steps.length; i++) {
				steps[i] = new Tile(inputstream.read(), inputstream.read(),
						(byte) inputstream.read(), (byte) inputstream.read(),
						(byte) inputstream.read() > 0,
						(byte) inputstream.read(), inputstream.read() << 8
								| inputstream.read());

				texts[i] = StringTable.getString(steps[i].kind);
			}

			// Only load passes true, so the countdown starts after every step has been read.
			if (bCheckFlag) {
				countdown.start();
			}
			inputstream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * In a new game it shows the label, marks game over and waits for a tap without touching the
	 * counters. Otherwise a looping mission still counts its actor, as advance does, before the
	 * label is shown.
	 */
	private void onStepBlocked() {
		Portal.showing = false;
		if (GameSaveManager.newGame) {
			MainCanvas.messageBox.setText(label);
			MainCanvas.gameOverPending = true;
			Midlet.screenState = 11;
			MainCanvas.needsRedraw = true;

			GameSaveManager.currentLevel.tileMap.awaitingTap = true;
			return;
		}

		if (looping) {
			GameSaveManager.stateFlags[sceneIndex] = 1;
			if (GameSaveManager.currentLevel.actors[sceneIndex].armed) {
				GameSaveManager.bonusCount++;
			} else {
				GameSaveManager.collectedCount++;
			}
		}
		MainCanvas.messageBox.setText(label);
		Midlet.screenState = 11;
		MainCanvas.needsRedraw = true;
	}

	private void advance() {
		GameSaveManager.currentLevel.actors[sceneIndex].done = true;
		Player.money += reward;
		GameSaveManager.gameCore.moneyText = (new StringBuffer())
				.append("$ ").append(Player.money).toString();
		Portal.showing = false;
		GameSaveManager.stateFlags[sceneIndex] = 1;
		if (GameSaveManager.currentLevel.actors[sceneIndex].armed) {
			GameSaveManager.bonusCount++;
		} else {
			GameSaveManager.collectedCount++;
		}
		GameSaveManager.markCompleted((byte) sceneIndex);
		if (GameSaveManager.newGame) {
			GameSaveManager.newGame = false;
		}
		// Example: 5 actors with flaggedCount 1 set showWinMessage at 4 collected. At 5, that test
		// fails and showLoseMessage is set instead.
		if (GameSaveManager.collectedCount >= GameSaveManager.currentLevel.actors.length
				- GameSaveManager.flaggedCount) {
			if (GameSaveManager.collectedCount == GameSaveManager.currentLevel.actors.length
					- GameSaveManager.flaggedCount) {
				MainCanvas.showWinMessage = true;
				LevelMap.obstacleNeedsRestore = true;
			}
			if (GameSaveManager.collectedCount == GameSaveManager.currentLevel.actors.length) {
				MainCanvas.showLoseMessage = true;
			}
		}
	}

	/**
	 * Must follow load, since it indexes steps. A saved position resumes at savedLevelId as the
	 * step index and skips the intro text.
	 */
	public final void begin() {
		Portal.showing = true;
		if (GameSaveManager.hasSavedPosition) {
			stepIndex = GameSaveManager.savedLevelId;
		} else {
			stepIndex = 0;
		}
		GameSaveManager.missionArrow.worldPos.x = steps[stepIndex].position.x;
		GameSaveManager.missionArrow.worldPos.y = steps[stepIndex].position.y;
		if (!GameSaveManager.hasSavedPosition) {
			MainCanvas.messageBox.setText(StringTable.getString(textId));
			Midlet.screenState = 11;
			MainCanvas.needsRedraw = true;
		}
		steps[stepIndex].lifetime = GameSaveManager.currentLevel.levelId;
	}

	public final void render(Graphics g) {
		// Below one elapsed second on countdown, the mission takes the onStepBlocked path instead
		// of drawing.
		if (countdown.getElapsedSeconds() < 1) {
			onStepBlocked();
			return;
		}
		if (steps[stepIndex].lifetime == GameSaveManager.currentLevel.levelId) {
			steps[stepIndex].draw(g);
		}
	}
}
