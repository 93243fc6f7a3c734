/*
 * Animates the trip between two stages. A trail of dots grows from the selected stage's waypoint
 * toward the target's, one dot per 800 ms tick, while a road scrolls under the player and random
 * vehicles pass. start stores both stage numbers, and reset derives the step vector and step count
 * from them, so both must hold 1 to 4 before reset runs. When the trail is complete, finishLevel
 * loads the target level and returns to the main canvas.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import transit.Midlet;

public final class PlayCanvas extends FullCanvas {

	private byte stepIndex;
	private byte stepCount;
	private int scrollX;
	private int baseY;
	private int playerY;
	private int groundY;
	private boolean moving;
	private boolean introPending;
	private IntervalTimer timer;
	public static byte targetStage;
	private byte offsetY;
	private byte frameIndex;
	private int tileIndex;
	private byte animKind;
	private boolean running;
	private int stepX;
	private int stepY;
	private Point[] waypoints;
	private int targetX;
	private int playerX;
	private int targetY;
	private boolean goingLeft;
	public static byte selectedStage;

	private byte pose;

	public PlayCanvas() {
		reset();
	}

	public final void reset() {
		prepare();
		stepIndex = 0;
		scrollX = -LevelMap.tileSize;
		baseY = Screen.height - 50;
		playerY = baseY + 5;
		groundY = playerY;
		moving = false;
		introPending = true;
		running = true;
		if (timer == null) {
			timer = new IntervalTimer(800);
		} else {
			timer.setInterval(800);
		}
		if (waypoints == null) {
			waypoints = new Point[4];
			waypoints[0] = new Point(Screen.centerX + 37, 34);
			waypoints[1] = new Point(Screen.centerX - 5, 52);
			waypoints[2] = new Point(Screen.centerX + 9, 79);
			waypoints[3] = new Point(Screen.centerX - 4, 79);
		}
		// Example: selected 1 and target 2 give stepX = (centerX+37)-(centerX-5) = 42 and stepY =
		// 34-52 = -18. Since stepX > 0, goingLeft is false. stepCount is 42/10 = 4, and the steps
		// become 10 and -4, because integer division truncates toward zero.
		stepX = waypoints[selectedStage - 1].x
				- waypoints[targetStage - 1].x;
		stepY = waypoints[selectedStage - 1].y
				- waypoints[targetStage - 1].y;
		if (stepX > 0) {
			goingLeft = false;
		} else {
			goingLeft = true;
		}
		if (goingLeft) {
			frameIndex = 2;
			targetX = 40;
		} else {
			frameIndex = 6;
			targetX = Screen.width - 40;
		}
		// The longer axis sets the count, so each dot moves about 10 pixels along it. At least one
		// delta must be 10 or more in size, or stepCount is 0 in the division below.
		if (Math.abs(stepX) > Math.abs(stepY)) {
			stepCount = (byte) Math.abs(stepX / 10);
		} else {
			stepCount = (byte) Math.abs(stepY / 10);
		}
		stepIndex = 0;
		stepX /= stepCount;
		stepY /= stepCount;
		if (Midlet.feedback.soundOn) {
			SoundPlayer.playSound((byte) 6, (byte) -1);
		}
	}

	private static void prepare() {
		Vehicle.loadSprites();
		Assets.loadImage((byte) 4);
	}

	public static void start(byte selectedId, byte targetId,
			int posX, int posY, int w, int h) {
		targetStage = targetId;
		selectedStage = selectedId;
		Midlet.setScreen(Midlet.PLAYCANVAS);
	}

	private static void finishLevel() {
		// World.load reads the target city's actors only while loading (state -1).
		Midlet.screenState = -1;
		GameSaveManager.currentLevel.load(targetStage);
		GameSaveManager.copySaveSlots();
		GameSaveManager.updateSlot(targetStage);
		GameSaveManager.applyLoadedState();
		// The player is put on the tile numbered by the selected stage. That same number also
		// becomes LevelMap.startSpeed, which the loop below compares with each obstacle kind.
		GameSaveManager.gameCore.moveToTile(selectedStage);
		Midlet.setScreen(Midlet.MAINCANVAS);
		Midlet.screenState = 0;
		LevelMap.startSpeed = selectedStage;
		// Put back the saved tiles of the obstacles that belong to this stage or a filled slot
		for (byte i = 0; i < GameSaveManager.currentLevel.tileMap.obstacleCount; i++) {
			if (GameSaveManager.currentLevel.tileMap.obstacles[i].kind == LevelMap.startSpeed
					|| GameSaveManager.hasFilledSlot(GameSaveManager.currentLevel.tileMap.obstacles[i].kind)) {
				// obstacleTileBackup holds six entries per obstacle: a tile value and its two grid
				// indices, twice over. Obstacle 2 uses entries 12 to 17.
				GameSaveManager.currentLevel.tileMap.tileGrid[LevelMap.obstacleTileBackup[i
						* 6 + 1]][LevelMap.obstacleTileBackup[i * 6 + 2]] = LevelMap.obstacleTileBackup[i * 6];
				GameSaveManager.currentLevel.tileMap.tileGrid[LevelMap.obstacleTileBackup[i
						* 6 + 4]][LevelMap.obstacleTileBackup[i * 6 + 5]] = LevelMap.obstacleTileBackup[i * 6 + 3];
			}
		}
	}

	/**
	 * Dot i sits i steps from the selected waypoint, shifted by 2 and 1 pixels. With stepCount 4
	 * it draws five dots, the last about 40 left and 16 down of the start, near the target. The
	 * finish test runs before the tick, so the final dot is drawn in the frame that finishes.
	 */
	private void drawTrail(Graphics g) {
		g.setClip(0, 0, Screen.width, Screen.centerY);
		for (int i = 0; i <= stepIndex; i++) {
			g.drawRect(waypoints[selectedStage - 1].x
					- ((stepX * i) + 2),
					waypoints[selectedStage - 1].y
							- ((stepY * i) + 1),
					2, 2);
		}
		if (stepIndex >= stepCount) {
			running = false;
			finishLevel();
		}
		if (timer.checkElapsed()) {
			stepIndex++;
		}
	}

	/**
	 * Runs only while introPending, so only on the first paint after reset. Each of the four
	 * stages gets a label from string ids 25 to 28, and the selected and target stages also get a
	 * red dot.
	 */
	private void drawTargets(Graphics g) {
		if (introPending) {
			g.setColor(0xff0000);
			for (int i = 0; i < waypoints.length; i++) {
				if (i + 1 == targetStage
						|| i + 1 == selectedStage) {
					g.setClip(0, 0, Screen.width,
							Screen.centerY);
					g.fillArc(
							waypoints[i].x
									- 5,
							waypoints[i].y
									- 3, 6, 6,
							0, 360);
				}
				if (i == 2) {
					offsetY = 6;
				} else {
					offsetY = 0;
				}
				Assets.font.drawText(g,
						StringTable.getString(25 + i),
						waypoints[i].x + offsetY,
						waypoints[i].y - offsetY,
						(byte) 4);
			}
		}
	}

	/**
	 * Fills the screen with road tile 3, with one extra column and row so that the scrollX shift
	 * leaves no gap, and then centres image 4 at the top.
	 */
	private void drawBackground(Graphics g) {

		if (introPending) {
			g.setClip(0, 0, Screen.width, Screen.height);
			for (int x = 0; x <= Screen.width / LevelMap.tileSize
					+ 1; x++) {
				for (int y = 0; y <= Screen.height
						/ LevelMap.tileSize + 1; y++) {
					g.drawImage(
							GameSaveManager.currentLevel.tileMap.roadTiles[3],
							x * LevelMap.tileSize + scrollX, y
									* LevelMap.tileSize, 0);
				}
			}
			g.drawImage(Assets.images[4],
					Screen.width / 2, 5,
					Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Draws the road strip at baseY, starting one tile left of scrollX and continuing until a tile
	 * lies past the right edge. Then it draws the player at the fixed targetX and, if one is
	 * moving, the passing vehicle.
	 */
	private void drawPlayer(Graphics g) {
		tileIndex = 0;
		g.setClip(0, 0, Screen.width, Screen.height);
		for (; (tileIndex - 2)
				* LevelMap.tileSize < Screen.width; tileIndex++) {
			g.drawImage(
					GameSaveManager.currentLevel.tileMap.roadTiles[0],
					(tileIndex - 1)
							* LevelMap.tileSize
							+ scrollX,
					baseY, 0);
			g.drawImage(
					GameSaveManager.currentLevel.tileMap.edgeTiles[0],
					(tileIndex - 1)
							* LevelMap.tileSize
							+ scrollX,
					baseY, 0);
			g.drawImage(
					GameSaveManager.currentLevel.tileMap.edgeTiles[1],
					(tileIndex - 1)
							* LevelMap.tileSize
							+ scrollX,
					baseY
							+ LevelMap.tileSize,
					Graphics.BOTTOM
							| Graphics.LEFT);
		}

		GameSaveManager.gameCore.currentSprite.paintClipped(g, targetX, playerY,
				pose, true);

		if (moving) {
			switch (animKind) {
			case 0:
				Vehicle.sprite1.drawClipped(g, playerX,
						targetY, frameIndex, false);
				break;

			case 1:
				Vehicle.sprite2.drawClipped(g, playerX,
						targetY, frameIndex, false);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The vehicle enters at the right edge and moves 4 pixels per frame toward the player at x 40.
	 * Once it is within 80 pixels of the left edge and in the player's lane (targetY == groundY),
	 * the player steps down 4 pixels a frame into the other lane; otherwise the player climbs back
	 * to groundY. The vehicle is dropped once it is wholly off the left edge.
	 */
	private void scrollLeft() {
		pose = 4;
		if (moving) {
			if (playerX - 80 < 0) {
				if (playerY < groundY
						+ (Vehicle.sprite1.frameSize.y / 2) - 4
						&& targetY == groundY) {
					playerY += 4;
					pose = 5;
				}
			} else if (playerY > groundY) {
				playerY -= 4;
				pose = 3;
			}
			playerX -= 4;
			if (playerX < -(Vehicle.sprite1.frameSize.x / 2)) {
				moving = false;
			}
		} else if (playerY > groundY) {
			playerY -= 4;
			pose = 3;
		}
		scrollX -= 5;
		if (scrollX < -LevelMap.tileSize) {
			scrollX = 0;
		}
	}

	/**
	 * Mirror of scrollLeft: the vehicle enters from the left toward the player at width - 40, and
	 * the road moves right, wrapping from above 0 back to -tileSize.
	 */
	private void scrollRight() {
		pose = 12;
		if (moving) {
			if (playerX + 80 > Screen.width) {
				if (targetY == groundY
						&& playerY < groundY
								+ (Vehicle.sprite1.frameSize.y / 2) - 4) {
					playerY += 4;
					pose = 11;
				}
			} else if (playerY > groundY) {
				playerY -= 4;
				pose = 13;
			}
			playerX += 4;
			if (playerX > Screen.width) {
				moving = false;
			}
		} else if (playerY > groundY) {
			playerY -= 4;
			pose = 13;
		}
		scrollX += 5;
		if (scrollX > 0) {
			scrollX = -LevelMap.tileSize;
		}
	}

	/**
	 * With no vehicle on screen, picks a random sprite and a random lane: either the player's lane
	 * or half a vehicle height lower, less 4 pixels. The vehicle starts just past the edge it
	 * enters from.
	 */
	private void updateMotion() {
		if (!moving) {
			animKind = (byte) Screen.randomInt(2);
			moving = true;
			if (Screen.randomInt(2) == 0) {
				targetY = groundY;
			} else {
				targetY = groundY
						+ (Vehicle.sprite1.frameSize.y / 2) - 4;
			}

			if (goingLeft) {
				playerX = Screen.width;
			} else {
				playerX = -(Vehicle.sprite1.frameSize.x / 2);
			}
		}
		if (goingLeft) {
			scrollLeft();
		} else {
			scrollRight();
		}
	}

	@Override
	public final void paint(Graphics g) {
		// running turns false once drawTrail finishes the level, which stops all further painting
		// here.
		if (running) {
			updateMotion();
			drawBackground(g);
			drawTargets(g);
			if (introPending) {
				MainCanvas.atExit = false;
				introPending = false;
			}
			drawTrail(g);
			drawPlayer(g);
		}
	}
}
