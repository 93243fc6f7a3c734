/*
 * Holds one level: its tile map, the actors read from the level's .msi resource, the current
 * mission script and a pool of vehicles. load swaps maps and reads actors only while screenState
 * is -1. update advances the vehicles, keeps the map scrolled to the player or ahead of them, then
 * updates the map; render draws the map, then actors or script, then vehicles and nearby signals.
 * handleInput checks the exit cell, then passes touches to the script or to each pending actor.
 * initUnits must run before update or render, because both index the vehicle pool.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import transit.Midlet;

public final class World {

	/**
	 * Latch so the exit menu opens once per stop on the exit cell. It is cleared when the hitbox
	 * leaves the cell and on load.
	 */
	public boolean exitTriggered;
	public int moveDir;
	public int moveRange;
	public int slotIndex;
	public byte levelId;
	public LevelMap tileMap;
	public Script script;
	public Portal[] actors;
	public Vehicle[] units;
	public int actorCount;
	/**
	 * Cleared when a spawn is blocked; the remaining inactive units then skip spawning until the
	 * next update.
	 */
	public boolean canPlace;
	private static int unitIndex;
	private static int scanX;

	public final Tile currentStep() {
		return script.currentStep();
	}

	public World(byte levelId) {
		load(levelId);
	}

	public final void load(byte levelId) {
		// A set Script.paused is consumed here and keeps the mission display; otherwise loading
		// hides it.
		if (Script.paused) {
			Script.paused = false;
		} else {
			Portal.showing = false;
		}

		exitTriggered = false;

		// The LevelMap object is reused, and loading the same id again keeps its current state.
		if (tileMap == null) {
			tileMap = new LevelMap(levelId);
		} else if (levelId != this.levelId) {
			tileMap.loadLevel(levelId);
		}

		this.levelId = levelId;

		// Actors are read only when screenState is -1.
		if (Midlet.screenState == -1) {
			loadResource();
		}
	}

	/**
	 * Format: a count byte, then per actor three bytes, a flag byte (set when > 0) and a short. If
	 * the file is absent, the level has no actors.
	 */
	private void loadResource() {
		actorCount = 0;
		try {
			InputStream in;
			if ((in = getClass().getResourceAsStream("/" + levelId
					+ ".msi")) == null) {
				actors = new Portal[0];
				return;
			}
			actorCount = in.read();
			actors = new Portal[actorCount];
			for (int i = 0; i < actorCount; i++) {
				actors[i] = new Portal(in.read(), in.read(), in.read(),
						in.read() > 0, LevelMap.readShort(in), levelId);
			}
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
	}

	public static void startScript(int textId, byte levelId, int actorIndex) {
		// The Script object is reused, so its constructor (which marks the actor not done) runs
		// only for the first script. load resets sceneIndex every time.
		if (GameSaveManager.currentLevel.script == null) {
			GameSaveManager.currentLevel.script = new Script(actorIndex);
		}
		GameSaveManager.currentLevel.script.load(textId, levelId, actorIndex);
	}

	private void handleExit(Hitbox hb) {
		if (!GameSaveManager.newGame) {
			// Ignored in a new game. It fires only when the player is stopped and the main canvas
			// is showing. On another screen the latch is still set, so it does not retry until the
			// hitbox leaves the cell.
			if (hb.containsTile(tileMap.exitCell.x, tileMap.exitCell.y)) {
				if (GameSaveManager.gameCore.speed == 0 && !exitTriggered) {
					exitTriggered = true;

					if (Midlet.currentScreen == Midlet.MAINCANVAS) {
						MainCanvas.needsRedraw = true;
						MainCanvas.menuDirty = true;
						((MainCanvas) Midlet.screens[Midlet.currentScreen]).initMenu();
						Midlet.screenState = 1;
						return;
					}
				}
			} else {
				exitTriggered = false;
			}
		}
	}

	public final void handleInput(Hitbox hb) {
		handleExit(hb);
		// While a mission is showing, only the script gets touches. Otherwise, unless the game is
		// paused, each actor not done gets them along with its index.
		if (Portal.showing) {
			script.handleInput(hb);
			return;
		}

		if (!MainCanvas.isPaused) {
			for (int i = 0; i < actors.length; i++) {
				if (!actors[i].done) {
					actors[i].onTouch(hb, i);
				}
			}
		}
	}

	/**
	 * Scrolls to a point ahead of the player: the anchor plus speed times a vector for one of 16
	 * facings. Facing 0 is up and the facings turn clockwise (4 right, 8 down, 12 left); the two
	 * component sizes always sum to 20. Example: speed 3 and facing 1 give dx + 15 and dy - 45. A
	 * facing outside 0 to 15 leaves the map where it was.
	 */
	private static void moveCursor() {
		int dx = GameSaveManager.gameCore.position.x
				+ GameSaveManager.gameCore.currentSprite.offset.x;
		int dy = GameSaveManager.gameCore.position.y
				+ GameSaveManager.gameCore.currentSprite.offset.y;
		switch (GameSaveManager.gameCore.facing) {
		case 0:// '\0'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx, dy
					- GameSaveManager.gameCore.speed * 20);
			return;

		case 1:// '\001'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					+ GameSaveManager.gameCore.speed * 5, dy
					- GameSaveManager.gameCore.speed * 15);
			return;

		case 2:// '\002'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					+ GameSaveManager.gameCore.speed * 10, dy
					- GameSaveManager.gameCore.speed * 10);
			return;

		case 3:// '\003'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					+ GameSaveManager.gameCore.speed * 15, dy
					- GameSaveManager.gameCore.speed * 5);
			return;

		case 4:// '\004'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					+ GameSaveManager.gameCore.speed * 20, dy);
			return;

		case 5:// '\005'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					+ GameSaveManager.gameCore.speed * 15, dy
					+ GameSaveManager.gameCore.speed * 5);
			return;

		case 6:// '\006'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					+ GameSaveManager.gameCore.speed * 10, dy
					+ GameSaveManager.gameCore.speed * 10);
			return;

		case 7:// '\007'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					+ GameSaveManager.gameCore.speed * 5, dy
					+ GameSaveManager.gameCore.speed * 15);
			return;

		case 8:// '\b'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx, dy
					+ GameSaveManager.gameCore.speed * 20);
			return;

		case 9:// '\t'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					- GameSaveManager.gameCore.speed * 5, dy
					+ GameSaveManager.gameCore.speed * 15);
			return;

		case 10:// '\n'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					- GameSaveManager.gameCore.speed * 10, dy
					+ GameSaveManager.gameCore.speed * 10);
			return;

		case 11:// '\013'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					- GameSaveManager.gameCore.speed * 15, dy
					+ GameSaveManager.gameCore.speed * 5);
			return;

		case 12:// '\f'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					- GameSaveManager.gameCore.speed * 20, dy);
			return;

		case 13:// '\r'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					- GameSaveManager.gameCore.speed * 15, dy
					- GameSaveManager.gameCore.speed * 5);
			return;

		case 14:// '\016'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					- GameSaveManager.gameCore.speed * 10, dy
					- GameSaveManager.gameCore.speed * 10);
			return;

		case 15:// '\017'
			GameSaveManager.currentLevel.tileMap.scrollTo(dx
					- GameSaveManager.gameCore.speed * 5, dy
					- GameSaveManager.gameCore.speed * 15);
			return;
		}
	}

	public final void update() {
		updateUnits();
		if (GameSaveManager.gameCore != null
				&& Midlet.currentScreen == Midlet.MAINCANVAS
				&& Midlet.screenState != -1) {
			// The map centres on the player while needsInit is false and looks ahead through
			// moveCursor while it is true. Nothing scrolls while loading or when off the main
			// canvas.
			if (!GameSaveManager.needsInit) {
				GameSaveManager.currentLevel.tileMap.scrollTo(
						GameSaveManager.gameCore.position.x + GameSaveManager.gameCore.currentSprite.offset.x,
						GameSaveManager.gameCore.position.y + GameSaveManager.gameCore.currentSprite.offset.y);
			} else {
				moveCursor();
			}
		}
		tileMap.update();
	}

	private void updateUnits() {
		slotIndex = 0;
		canPlace = true;

		// count rises by one per update up to lane, so pool slots come into use one frame at a
		// time.
		if (Vehicle.count < Vehicle.lane) {
			Vehicle.count++;
		}

		for (unitIndex = 0; unitIndex < Vehicle.count; unitIndex++) {
			if (units[unitIndex].active) {
				units[unitIndex].update();
			}
		}

		for (unitIndex = 0; unitIndex < Vehicle.count; unitIndex++) {

			slotIndex = 0;
			if (units[unitIndex].active || !canPlace)
				continue;
			// When count exceeds lane and the last slot is inactive, that slot is retired instead
			// of spawned.
			if (unitIndex == Vehicle.count - 1 && Vehicle.count > Vehicle.lane) {
				Vehicle.count--;
				break;
			}

			// Pick a random edge of the visible area and a random free cell on it
			moveDir = Screen.randomInt(4);
			moveRange = Screen.randomInt(2);
			switch (moveDir) {
			case 0:
				// Left edge: the column just outside the view is scanned over the visible rows for
				// cells with value 14 or less, and the moveRange-th such cell is used. If the
				// visible cell beside it is above 14, spawning stops for this update; if no such
				// cell is reached, nothing is placed. Column 0 is never used because of the > 0
				// test.
				if (GameSaveManager.currentLevel.tileMap.firstCol - 1 > 0) {
					for (scanX = GameSaveManager.currentLevel.tileMap.firstRow; scanX < GameSaveManager.currentLevel.tileMap.lastRow; scanX++) {
						if (GameSaveManager.currentLevel.tileMap.tileGrid[GameSaveManager.currentLevel.tileMap.firstCol
								- 1][scanX] <= 14) {
							if (slotIndex == moveRange) {
								if (GameSaveManager.currentLevel.tileMap.tileGrid[GameSaveManager.currentLevel.tileMap.firstCol][scanX] > 14) {
									canPlace = false;
								} else {
									units[unitIndex]
											.place(
													GameSaveManager.currentLevel.tileMap.firstCol - 1,
													scanX,
													(byte) 2);
								}
								break;
							}
							slotIndex++;
						}
					}
				}
				break;
			// The other edges repeat this pattern: the right edge with direction 6, the top row
			// with 4 over the visible columns, and the bottom row with 0.
			case 1:
				if (GameSaveManager.currentLevel.tileMap.lastCol + 1 < GameSaveManager.currentLevel.tileMap.mapSize.x) {
					for (scanX = GameSaveManager.currentLevel.tileMap.firstRow; scanX < GameSaveManager.currentLevel.tileMap.lastRow; scanX++) {
						if (GameSaveManager.currentLevel.tileMap.tileGrid[GameSaveManager.currentLevel.tileMap.lastCol + 1][scanX] <= 14) {
							if (slotIndex == moveRange) {
								if (GameSaveManager.currentLevel.tileMap.tileGrid[GameSaveManager.currentLevel.tileMap.lastCol][scanX] > 14) {
									canPlace = false;
								} else {
									units[unitIndex]
											.place(
													GameSaveManager.currentLevel.tileMap.lastCol + 1,
													scanX,
													(byte) 6);
								}
								break;
							}
							slotIndex++;
						}
					}
				}
				break;
			case 2:
				if (GameSaveManager.currentLevel.tileMap.firstRow - 1 > 0) {
					for (scanX = GameSaveManager.currentLevel.tileMap.firstCol; scanX < GameSaveManager.currentLevel.tileMap.lastCol; scanX++) {
						if (GameSaveManager.currentLevel.tileMap.tileGrid[scanX][GameSaveManager.currentLevel.tileMap.firstRow - 1] <= 14) {
							if (slotIndex == moveRange) {
								if (GameSaveManager.currentLevel.tileMap.tileGrid[scanX][GameSaveManager.currentLevel.tileMap.firstRow] > 14) {
									canPlace = false;
								} else {
									units[unitIndex]
											.place(
													scanX,
													GameSaveManager.currentLevel.tileMap.firstRow - 1,
													(byte) 4);
								}
								break;
							}
							slotIndex++;
						}
					}
				}
				break;
			case 3:
				if (GameSaveManager.currentLevel.tileMap.lastRow + 1 < GameSaveManager.currentLevel.tileMap.mapSize.y) {
					for (scanX = GameSaveManager.currentLevel.tileMap.firstCol; scanX < GameSaveManager.currentLevel.tileMap.lastCol; scanX++) {
						if (GameSaveManager.currentLevel.tileMap.tileGrid[scanX][GameSaveManager.currentLevel.tileMap.lastRow + 1] <= 14) {
							if (slotIndex == moveRange) {
								if (GameSaveManager.currentLevel.tileMap.tileGrid[scanX][GameSaveManager.currentLevel.tileMap.lastRow] > 14) {
									canPlace = false;
								} else {
									units[unitIndex]
											.place(
													scanX,
													GameSaveManager.currentLevel.tileMap.lastRow + 1,
													(byte) 0);
								}
								break;
							}
							slotIndex++;
						}
					}
				}
				break;
			}
			// A new vehicle that overlaps any other of the first count units, active or not, is
			// switched off again and blocks further spawns this update.
			if (canPlace) {
				for (int unitIndex2 = 0; unitIndex2 < Vehicle.count; unitIndex2++) {
					if (units[unitIndex2].hitBox
							.intersects(units[unitIndex].hitBox)
							&& unitIndex2 != unitIndex) {
						canPlace = false;
						units[unitIndex].active = false;
					}
				}
			}
		}
	}

	/**
	 * Builds the pool of five inactive vehicles once, with first argument 9, 9, 10, 10, 11 and the
	 * index as the last argument, and sets lane to the pool size.
	 */
	public final void initUnits() {
		if (units == null) {
			units = new Vehicle[5];
			for (int i = 0; i < 5; i++) {
				units[i] = new Vehicle(9 + i / 2, 3, (byte) 2, (byte) i);
				units[i].active = false;
			}
			Vehicle.lane = (byte) units.length;
		}
	}

	/**
	 * Draw order is map, then actors or the mission script, then vehicles, then signals, so later
	 * layers cover earlier ones.
	 */
	public final void render(Graphics g) {
		tileMap.draw(g);
		if (actors != null) {
			if (!Portal.showing) {
				for (byte i = 0; i < actors.length; i++) {
					if (!actors[i].done) {
						actors[i].draw(g);
					}
				}
			} else {
				script.render(g);
			}
		}

		for (int i = 0; i < Vehicle.count; i++) {
			units[i].draw(g);
		}

		if (tileMap.signals != null) {
			for (int i = 0; i < tileMap.signals.length; i++) {
				// Signals are drawn only strictly inside the visible rows and between firstCol and
				// lastCol + 10.
				if (tileMap.signals[i] != null
						&& tileMap.signals[i].cell.x > tileMap.firstCol
						&& tileMap.signals[i].cell.x < tileMap.lastCol + 10
						&& tileMap.signals[i].cell.y > tileMap.firstRow
						&& tileMap.signals[i].cell.y < tileMap.lastRow) {
					tileMap.signals[i].draw(g);
				}
			}
		}
	}
}
