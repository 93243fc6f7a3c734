/*
 * Models the player's car: its stats, input flags, motion, collisions and the fuel, energy, money
 * and tickets it carries. The key handlers set input flags, and update(), run once per frame,
 * turns them into a signed speed and a 16-way facing. It then splits that into x and y steps for
 * two accumulators, moves the position and rebuilds the hitbox and tile. After that it runs exit,
 * collision, pickup, gas-station and mechanic checks against the tile map of
 * GameSaveManager.currentLevel, where tile code 25 slows and wears, 26 and 27 are shops, 29 to 41
 * end the game and codes above 41 block. Code that moves position must call updateHitbox
 * afterwards, because tile and the corner tests read what it builds, and running out of fuel or
 * energy sets MainCanvas.gameOverPending instead of moving.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import transit.Midlet;

public final class Player {
	/**
	 * Maximum forward speed, byte 1 of the vehicle's saved record; a value of 10 selects the
	 * simpler bar formula in update.
	 */
	public final byte topSpeed;

	/**
	 * Energy capacity, ten times byte 3 of the record; it also caps repairs and energy pickups.
	 */
	public final int maxEnergy;
	/**
	 * Fuel capacity, a thousand times byte 2 of the record; fuel burns by |speed| per frame, so a
	 * byte of 5 gives 5000 units, lasting 1000 frames at speed 5.
	 */
	public final int maxFuel;

	/**
	 * Frames spent on tile 25 while faster than 1; the frame after it reaches 13 costs one speed
	 * step and resets it, and leaving the tile resets it to 0.
	 */
	public int hitCount;

	/**
	 * Set while the up key is held; updateSpeed then accelerates toward topSpeed.
	 */
	public boolean moving = false;

	/**
	 * Set by the down key; updateSpeed brakes or reverses and clears it itself once speed reaches
	 * 0.
	 */
	public boolean slowing = false;

	/**
	 * Held-key flags for steering; turns happen only while speed is nonzero and are paced by
	 * frameTimer.
	 */
	public boolean pushingLeft = false;

	public boolean pushingRight = false;

	/**
	 * Used both as the drawing position of the sprite and as the base the hitbox offsets are added
	 * to.
	 */
	public Point position;

	/**
	 * Tile containing position, recomputed by updateHitbox and syncTile, so it lags any direct
	 * change to position until one of them runs.
	 */
	public Point tile;

	public Sprite currentSprite;

	/**
	 * Signed speed: positive forward up to topSpeed, negative for reverse, which updateSpeed
	 * limits to -2.
	 */
	public byte speed;

	/**
	 * Per-axis movers: computeVelocity writes their step size and direction, and update adds the
	 * result of tick() to position each frame.
	 */
	public Accumulator velocityX;

	public Accumulator velocityY;

	/**
	 * One of 16 headings: 0 moves up, 4 right, 8 down and 12 left, with the values between as
	 * diagonals; turn keeps it in 0 to 15, and render passes it to the sprite.
	 */
	public byte facing;

	/**
	 * Steering pacer: 3 means a turn may happen now; after a turn it counts 2, 1 and back to 3
	 * within the next two frames, so a held key turns on every second frame.
	 */
	public int frameTimer;

	public Hitbox hitbox;

	/**
	 * Results of the latest corner tests in handleCollision; each is true when that hitbox corner
	 * lies on a tile code above 41.
	 */
	public boolean blockedTopLeft;

	public boolean blockedTopRight;

	public boolean blockedBottomLeft;

	public boolean blockedBottomRight;

	public int energy;

	public int fuel;

	/**
	 * Shared by all Player instances and reset to 5000 by each constructor.
	 */
	public static int money;

	/**
	 * Display text for money, rebuilt by the shop, cash-pickup and ticket code.
	 */
	public String moneyText;

	/**
	 * Set once from the starting text: "$ 5000" has 6 characters, giving (-6 - 2) * 6 = -48; it is
	 * not recomputed when the text length later changes.
	 */
	public int moneyTextX;

	/**
	 * Set when standing at a shop or taking a cash pickup; nothing in this class clears it.
	 */
	public boolean inTrigger = false;

	/**
	 * Purchase gate for both shops: a purchase happens only on a frame where it is false, and that
	 * purchase sets it back to true.
	 */
	public boolean canCollect = true;

	/**
	 * A third of maxEnergy; at or below it update shows the alternate sprite.
	 */
	public int lowEnergyThreshold;

	/**
	 * Name of the exit last touched, read from the string table for the exit message.
	 */
	public String itemName;

	/**
	 * Frames on tile 25 toward the next point of wear; it is not reset on leaving the tile, so
	 * partial counts carry over to the next visit.
	 */
	private byte bumpTimer;

	/**
	 * Frames since the last acceleration step while accelerating forward.
	 */
	private byte accelTimer;

	/**
	 * Unpaid tickets; checkEnding warns at 9 and acts at 10 or more.
	 */
	public byte ticketCount;

	public static boolean gameOver;

	/**
	 * Bar count for the speed display, recomputed at the start of each update.
	 */
	public int speedBars;

	public boolean visible = true;

	/**
	 * Set by a wall hit or by contact with a kind-4 signal; nothing in this class clears it.
	 */
	public boolean hurt = false;

	/**
	 * Index passed to the save manager and the sprite decoder; the alternate sprite uses frame 1 +
	 * vehicle.
	 */
	private byte vehicle;

	private byte tileFrame;

	/**
	 * inZone is true while energy is at or below the threshold; zoneEntered is true while the swap
	 * to the alternate sprite is still due, so the swap runs once per drop and not every frame.
	 */
	private boolean inZone;

	private boolean zoneEntered;

	/**
	 * Both sprites are decoded once in the constructor from the same sheet, the normal one with
	 * frame 0 and the alternate one with frame 1 + vehicle.
	 */
	public Sprite normalSprite;

	public Sprite alternateSprite;

	/**
	 * Builds a car from the saved record for vehicle and starts it full, stopped, facing 8 (down)
	 * at 0,0, with money reset to 5000. Example: record bytes 6, 4 and 20 at indexes 1 to 3 give
	 * topSpeed 6, maxFuel 4000, maxEnergy 200 and a low-energy threshold of 66.
	 */
	public Player(byte vehicle) {
		byte[] record = GameSaveManager.readPlayerRecord(vehicle);
		this.topSpeed = record[1];
		this.maxFuel = record[2] * 1000;
		this.maxEnergy = record[3] * 10;
		this.vehicle = vehicle;
		this.tileFrame = (byte) 0;
		this.ticketCount = (byte) 0;
		this.position = new Point(0, 0);
		this.normalSprite = new TiledImage(
				new SpriteSheet("/imagem.lum").decodeImage(this.tileFrame, this.vehicle).createImage(), new Point(4, 4));
		this.alternateSprite = new TiledImage(
				new SpriteSheet("/imagem.lum").decodeImage(1 + this.vehicle, this.vehicle).createImage(),
				new Point(4, 4));
		this.currentSprite = this.normalSprite;
		this.inZone = false;
		this.zoneEntered = true;
		this.hitbox = new Hitbox(new Point(0, 0), new Point(0, 0));
		this.tile = new Point(this.position.x / LevelMap.tileSize, this.position.y / LevelMap.tileSize);
		this.facing = (byte) 8;
		this.speed = (byte) 0;
		// Both accumulators start with step 0, so nothing moves until computeVelocity sets a step.
		this.velocityX = new Accumulator((byte) 0, (byte) 10, true);
		this.velocityY = new Accumulator((byte) 0, (byte) 10, true);
		this.frameTimer = 3;
		this.fuel = this.maxFuel;
		this.energy = this.maxEnergy;
		this.lowEnergyThreshold = this.maxEnergy / 3;
		money = 5000;
		this.moneyText = new StringBuffer("$ ").append(money).toString();
		this.moneyTextX = (-this.moneyText.length() - 2) * 6;
		this.hitCount = 0;
		this.accelTimer = 0;
		this.bumpTimer = 0;
		System.gc();
	}

	/**
	 * Puts the car back at the save manager's origin, stopped and facing down; resetPosition does
	 * the same but keeps the current speed.
	 */
	public final void reset() {
		this.speed = (byte) 0;
		this.facing = 8;
		this.position.x = GameSaveManager.originX;
		this.position.y = GameSaveManager.originY;
	}

	public final void resetPosition() {
		this.position.x = GameSaveManager.originX;
		this.position.y = GameSaveManager.originY;
		this.facing = 8;
	}

	/**
	 * Called once per frame from update. Accelerating, speed rises one step every fifth frame once
	 * it is positive, but moves at once from 0 or below: -2 goes to 0, then to 1 on the next
	 * frame, then waits for accelTimer. Braking takes one step per frame toward 0 and from 0 drops
	 * straight to -2; -1 also goes to -2, and -2 stays, so reverse never passes -2.
	 */
	private void updateSpeed() {
		if (this.moving && this.speed < this.topSpeed) {
            if (this.accelTimer >= 5 || this.speed <= 0) {
                if (this.speed < 0) {
					this.speed += 2;
                } else {
					++this.speed;
				}
				this.accelTimer = 0;
			}
			++this.accelTimer;
		} else {
			this.accelTimer = 0;
		}

		if (this.slowing) {
            if (this.speed > -2) {
                if (this.speed == 0) {
					this.speed -= 2;
                } else {
					--this.speed;
				}
			}

            // Clearing slowing at 0 means a held down key only stops the car: from speed 1 one
            // frame reaches 0 and clears the flag, and a new press is needed to reverse.
            if (this.speed == 0) {
				this.slowing = false;
			}
		}

	}

	/**
	 * Per-frame step, in this order: speed bars, low-energy sprite swap, fuel burn, speed,
	 * steering, velocity, movement and hitbox, then exits, level input, walls, pickups and shops.
	 * The hitbox is rebuilt before those checks because they read it. When fuel or energy is 0 or
	 * less, nothing moves and gameOverPending is set instead.
	 */
	public final void update() {
		if (this.topSpeed == 10) {
			// For topSpeed 10, speed 7 shows 3 bars and speed 10 shows 5.
			this.speedBars = this.speed / 2;
		} else {
            // Integer division: 5 / topSpeed is 1 only for topSpeed 5 and 0 above it, and topSpeed
            // must not be 0 or this throws ArithmeticException. Example: topSpeed 5, speed 3 gives
            // (1 + 3) * 2 - 2 = 6, capped to 5 below; topSpeed 8, speed 3 gives 4, halved to 2.
            byte offset = (byte) ((5 / this.topSpeed + this.speed) * 2 - 2);
            if (this.topSpeed > 5) {
				offset /= 2;
			}

            // speed / topSpeed is 1 at top speed, which therefore shows a full 5 bars.
            if (this.speed / this.topSpeed == 1 || offset > 5) {
				this.speedBars = 5;
            } else {
				this.speedBars = offset;
			}
		}

		// The swap runs only while zoneEntered is set, so it happens once per drop below the
		// threshold; the next block undoes it and rearms zoneEntered once energy climbs back
		// above.
		if (this.energy <= this.lowEnergyThreshold) {
            if (this.zoneEntered) {
				this.tileFrame = (byte) (1 + this.vehicle);
				this.currentSprite = this.alternateSprite;
				this.zoneEntered = false;
			}

			this.inZone = true;
		}

        if (this.energy > this.lowEnergyThreshold && this.inZone) {
			this.tileFrame = 0;
			this.currentSprite = this.normalSprite;
			this.inZone = false;
			this.zoneEntered = true;
		}

        if (this.fuel > 0 && this.energy > 0) {
            if (!MainCanvas.atExit && this.speed != 0) {
                if (this.speed > 0) {
					// Fuel drains by |speed| each frame; with atExit set nothing is burnt.
					this.fuel -= this.speed;
                } else {
					this.fuel -= -this.speed;
				}

				// Running dry eases speed one step toward 0 in this frame; on the next frame the
				// outer test fails and gameOverPending is set.
				if (this.fuel <= 0) {
                    if (this.speed > 0) {
						--this.speed;
                    } else if (this.speed < 0) {
						++this.speed;
					}
				}
			}

			this.updateSpeed();
			// frameTimer counts down between turns while a direction key is held
            if (this.frameTimer >= 0 && this.frameTimer < 3) {
				--this.frameTimer;
                if (this.frameTimer == 0) {
					this.frameTimer = 3;
				}
			}

            // Left is tested first and leaves frameTimer at 2, so with both keys held only left
            // turns. When reversing, the turn direction is inverted, and at speed 0 a press still
            // starts the timer without turning.
            if (this.pushingLeft && this.frameTimer == 3) {
                if (this.speed != 0) {
                    if (this.speed > 0) {
						this.turn(-1);
                    } else {
						this.turn(1);
					}
				}
				--this.frameTimer;
			}

            if (this.pushingRight && this.frameTimer == 3) {
                if (this.speed != 0) {
                    if (this.speed > 0) {
						this.turn(1);
                    } else {
						this.turn(-1);
					}
				}
				--this.frameTimer;
			}

			// Running computeVelocity after steering and before the move means the new facing and
			// speed take effect in the same frame.
			this.computeVelocity();
			this.position.x += this.velocityX.tick();
			this.position.y += this.velocityY.tick();
			this.updateHitbox();
			this.checkExits();
			GameSaveManager.currentLevel.handleInput(this.hitbox);
            // Wall tests run only while moving, and checkDamage runs inside them, so hazard and
            // tile-25 effects also apply only when speed is nonzero.
            if (this.speed != 0 && this.handleCollision()) {
                Midlet.feedback.vibrate(50, 500);
            }

			this.checkPickups();
			this.checkGasStation();
			this.checkMechanic();
			return;
		}

		MainCanvas.gameOverPending = true;
	}

	/**
	 * Exits are considered only when the tile lies on the map's outer ring. The first obstacle
	 * whose size point the hitbox contains (via containsTile) posts a message built from string
	 * 13, the name at the obstacle's posX and string 14, then switches to screen state 11 and sets
	 * atExit, which stops fuel burn in update.
	 */
	private void checkExits() {
		if (this.tile.x <= 0 || this.tile.x >= GameSaveManager.currentLevel.tileMap.mapSize.x - 1 || this.tile.y <= 0
				|| this.tile.y >= GameSaveManager.currentLevel.tileMap.mapSize.y - 1) {
			for (int i = 0; i < GameSaveManager.currentLevel.tileMap.obstacles.length; ++i) {
                if (this.hitbox.containsTile(GameSaveManager.currentLevel.tileMap.obstacles[i].size.x,
                        GameSaveManager.currentLevel.tileMap.obstacles[i].size.y)) {
					this.itemName = StringTable
							.getString(GameSaveManager.currentLevel.tileMap.obstacles[i].posX);
                    MainCanvas.messageBox.setText(new StringBuffer(String.valueOf(StringTable.getString(13)))
							.append(" ").append(this.itemName).append(" ").append(StringTable.getString(14))
							.toString());
					Midlet.screenState = 11;
					MainCanvas.needsRedraw = true;
					MainCanvas.atExit = true;
					return;
				}
			}
		}
	}

	/**
	 * Both costs are 0, so takeExit's money and energy tests pass whenever those values are not
	 * negative, and nothing is deducted.
	 */
	private static int getEnergyCost() {
        return 0;
    }

	private static int getFuelCost() {
        return 0;
    }

	/**
	 * Places the car on the first obstacle of the given kind, at its tile times tileSize plus the
	 * sprite offset. A coordinate one step outside the map is pulled back one tile and facing is
	 * set inward: x -1 becomes 0 with facing 4, moving right. A coordinate further out moves only
	 * by one. If no obstacle matches, nothing changes.
	 */
	public final void moveToTile(byte kind) {
		for (int i = 0; i < GameSaveManager.currentLevel.tileMap.obstacles.length; ++i) {
            if (GameSaveManager.currentLevel.tileMap.obstacles[i].kind == kind) {
				this.tile.x = GameSaveManager.currentLevel.tileMap.obstacles[i].size.x;
				this.tile.y = GameSaveManager.currentLevel.tileMap.obstacles[i].size.y;
                if (this.tile.x < 0) {
					++this.tile.x;
					this.facing = 4;
				}

                if (this.tile.y < 0) {
					++this.tile.y;
					this.facing = 8;
				}

                if (this.tile.x >= GameSaveManager.currentLevel.tileMap.mapSize.x) {
					--this.tile.x;
					this.facing = 12;
				}

                if (this.tile.y >= GameSaveManager.currentLevel.tileMap.mapSize.y) {
					--this.tile.y;
					this.facing = 0;
				}

				this.position.x = this.tile.x * LevelMap.tileSize + this.currentSprite.offset.x;
				this.position.y = this.tile.y * LevelMap.tileSize + this.currentSprite.offset.y;
				this.updateHitbox();
				return;
			}
		}
	}

	/**
	 * Acts on the first obstacle the hitbox touches. Outside a new game, it settles a shown portal
	 * mission and starts the level change through PlayCanvas.start with money and energy before
	 * and after. A stopped or reversing car is also turned inward from its edge with speed 1 so it
	 * drives in. In a new game the car is instead pushed back by snapToTile.
	 */
	public final void takeExit() {
		for (int i = 0; i < GameSaveManager.currentLevel.tileMap.obstacles.length; ++i) {
            if (this.hitbox.containsTile(GameSaveManager.currentLevel.tileMap.obstacles[i].size.x,
                    GameSaveManager.currentLevel.tileMap.obstacles[i].size.y)) {
				int moneyCost = getFuelCost();
				int energyCost = getEnergyCost();
				if (money >= moneyCost && this.energy >= energyCost && !GameSaveManager.newGame) {
                    if (!GameSaveManager.newGame && Portal.showing) {
						Portal.showing = false;
                        // For a looping script, the scene's state flag is set, and the scene is
                        // counted as bonus when its actor is armed, otherwise as collected, then
                        // marked completed.
                        if (GameSaveManager.currentLevel.script.looping) {
							GameSaveManager.stateFlags[GameSaveManager.currentLevel.script.sceneIndex] = (byte) 1;
                            if (GameSaveManager.currentLevel.actors[GameSaveManager.currentLevel.script.sceneIndex].armed) {
								++GameSaveManager.bonusCount;
                            } else {
								++GameSaveManager.collectedCount;
							}

							GameSaveManager.markCompleted((byte) GameSaveManager.currentLevel.script.sceneIndex);
						}
					}

					PlayCanvas.start(GameSaveManager.currentLevel.levelId,
							GameSaveManager.currentLevel.tileMap.obstacles[i].kind, money, money - moneyCost,
							this.energy, this.energy - energyCost);
					money -= moneyCost;
					this.energy -= energyCost;
                    if (this.speed <= 0) {
                        if (this.tile.x <= 0) {
							this.facing = 4;
                        } else if (this.tile.y <= 0) {
							this.facing = 8;
                        } else if (this.tile.x >= GameSaveManager.currentLevel.tileMap.mapSize.x - 1) {
							this.facing = 12;
                        } else if (this.tile.y >= GameSaveManager.currentLevel.tileMap.mapSize.y - 1) {
							this.facing = 0;
						}

						this.speed = (byte) 1;
					}

                    // When the script is paused, its countdown starts and the mission arrow moves
                    // to the script's bonus and delay values.
                    if (Script.paused) {
						GameSaveManager.currentLevel.script.countdown.start();
						GameSaveManager.missionArrow.worldPos.x = GameSaveManager.currentLevel.script.bonus;
						GameSaveManager.missionArrow.worldPos.y = GameSaveManager.currentLevel.script.delay;
					}
					return;
				}

				this.snapToTile(GameSaveManager.currentLevel.tileMap.obstacles[i].size.x,
						GameSaveManager.currentLevel.tileMap.obstacles[i].size.y);
				return;
			}
		}
	}

	/**
	 * Integer division, so x = 3 * tileSize + 5 gives column 3.
	 */
	private void syncTile() {
		this.tile.x = this.position.x / LevelMap.tileSize;
		this.tile.y = this.position.y / LevelMap.tileSize;
	}

	/**
	 * Unlike takeExit, this processes every touched obstacle, so snapToTile may run more than
	 * once, each time seeing the tile left by the previous run.
	 */
	public final void snapToTiles() {
		for (int i = 0; i < GameSaveManager.currentLevel.tileMap.obstacles.length; ++i) {
            if (this.hitbox.containsTile(GameSaveManager.currentLevel.tileMap.obstacles[i].size.x,
                    GameSaveManager.currentLevel.tileMap.obstacles[i].size.y)) {
				this.snapToTile(GameSaveManager.currentLevel.tileMap.obstacles[i].size.x,
						GameSaveManager.currentLevel.tileMap.obstacles[i].size.y);
			}
		}
	}

	/**
	 * Pushes the car 3 in from the edge its tile lies on, tested in the order left, top, right,
	 * bottom, with facing set inward. It then stops the car and clears all input flags, so held
	 * keys must be pressed again. syncTile runs before position changes, so tile reflects the old
	 * spot until updateHitbox recomputes it. If the tile is on no edge, only the stop applies.
	 */
	private void snapToTile(int tileX, int tileY) {
        if (this.tile.x <= 0) {
			this.facing = 4;
			this.syncTile();
			this.position.x = 3;
			this.position.y = tileY * LevelMap.tileSize + LevelMap.tileSize - 6 - this.currentSprite.size.y;
        } else if (this.tile.y <= 0) {
			this.facing = 8;
			this.syncTile();
			this.position.x = tileX * LevelMap.tileSize + 6;
			this.position.y = 3;
        } else if (this.tile.x >= GameSaveManager.currentLevel.tileMap.mapSize.x - 1) {
			this.facing = 12;
			this.syncTile();
			this.position.x = tileX * LevelMap.tileSize - this.currentSprite.size.x - 3;
			this.position.y = tileY * LevelMap.tileSize + 3;
        } else if (this.tile.y >= GameSaveManager.currentLevel.tileMap.mapSize.y - 1) {
			this.facing = 0;
			this.syncTile();
			this.position.x = tileX * LevelMap.tileSize + this.currentSprite.size.x;
			this.position.y = tileY * LevelMap.tileSize - 3 - this.currentSprite.size.y;
		}

		this.speed = (byte) 0;
		this.computeVelocity();
		this.updateHitbox();
		this.pushingLeft = false;
		this.pushingRight = false;
		this.moving = false;
		this.slowing = false;
	}

	private void checkGasStation() {
		// Tile code 26; the station sells only while stopped and touching its sprite, and only
		// when canCollect is false. Each such frame buys one refill and sets canCollect back to
		// true.
		if (GameSaveManager.currentLevel.tileMap.tileGrid[this.tile.x][this.tile.y] == 26) {
			// At most one purchase per call: the return after the first eligible station ends the
			// loop.
			for (byte i = 0; i < GameSaveManager.currentLevel.tileMap.gasStations.length; ++i) {
                if (this.speed == 0
                        && GameSaveManager.currentLevel.tileMap.gasStations[i].area.intersects(this.hitbox)) {
					this.inTrigger = true;
					if (!this.canCollect) {
                        // Money must exceed the price, not just equal it. Near a full tank the
                        // tank is simply filled and nothing is charged: with maxFuel 4000 and fuel
                        // 3950, 3950 is not below 3920, so fuel becomes 4000 for free.
                        if (money > GameSaveManager.currentLevel.tileMap.gasPrices[i]) {
                            if (this.fuel < this.maxFuel - 80) {
								this.fuel += 80;
                                money -= GameSaveManager.currentLevel.tileMap.gasPrices[i];
                            } else {
								this.fuel = this.maxFuel;
							}
						}

						this.moneyText = new StringBuffer("$ ").append(money).toString();
						this.canCollect = true;
						return;
					}
				}
			}
		}
	}

	private void checkMechanic() {
		// Tile code 27; same one-purchase-per-reset rule as checkGasStation, but each purchase gives one
		// point of energy. At full energy nothing is charged.
		if (GameSaveManager.currentLevel.tileMap.tileGrid[this.tile.x][this.tile.y] == 27) {
			for (byte i = 0; i < GameSaveManager.currentLevel.tileMap.mechanics.length; ++i) {
                if (this.speed == 0
                        && GameSaveManager.currentLevel.tileMap.mechanics[i].area.intersects(this.hitbox)) {
					this.inTrigger = true;
					if (!this.canCollect) {
                        // As with fuel, money must exceed the price; at full energy the call only
                        // refreshes the text and resets canCollect.
                        if (money > GameSaveManager.currentLevel.tileMap.mechanicPrices[i]) {
                            if (this.energy < this.maxEnergy) {
								++this.energy;
                                money -= GameSaveManager.currentLevel.tileMap.mechanicPrices[i];
                            } else {
								this.energy = this.maxEnergy;
							}
						}

						this.moneyText = new StringBuffer("$ ").append(money).toString();
						this.canCollect = true;
						return;
					}
				}
			}
		}

	}

	/**
	 * Wraps the 16 headings: 15 + 1 gives 0 and 0 - 1 gives 15; callers here pass only +1 or -1.
	 */
	private void turn(int delta) {
		this.facing += delta;
        if (this.facing > 15) {
			this.facing = 0;
        } else if (this.facing < 0) {
			this.facing = 15;
		}
	}

	// facing is one of 16 directions; split the speed into x and y parts
	private void computeVelocity() {
		// speed * 10 fits a byte only while |speed| is at most 12. Each case scales the two parts
		// by integer factors of 1/2, 2/3 or 6/7: at speed 3 (value 30), heading 2 gives x 20 and y
		// -20, and heading 1 gives x 15 and y -25. Products such as 6 * vy are computed in int
		// before the cast.
		byte vy = (byte) (this.speed * 10);
		byte vx = (byte) (this.speed * 10);
		switch (this.facing) {
		case 0:
			vx = 0;
			vy = (byte) (-vy);
            break;
        case 1:
			vy = (byte) (-(6 * vy / 7));
			vx /= 2;
            break;
        case 2:
			vx = (byte) (2 * vx / 3);
			vy = (byte) (-(2 * vy / 3));
            break;
        case 3:
			vx = (byte) (6 * vx / 7);
			vy /= -2;
            break;
        case 4:
			vy = 0;
            break;
        case 5:
			vx = (byte) (6 * vx / 7);
			vy /= 2;
            break;
        case 6:
			vx = (byte) (2 * vx / 3);
			vy = (byte) (2 * vy / 3);
            break;
        case 7:
			vy = (byte) (6 * vy / 7);
			vx /= 2;
            break;
        case 8:
			vx = 0;
            break;
        case 9:
			// vx still equals vy here, so 6 * vx / 7 gives the same result as 6 * vy / 7 in the
			// other cases.
			vy = (byte) (6 * vx / 7);
			vx /= -2;
            break;
        case 10:
			vx = (byte) (-(2 * vx / 3));
			vy = (byte) (2 * vy / 3);
            break;
        case 11:
			vx = (byte) (-(6 * vx / 7));
			vy /= 2;
            break;
        case 12:
			vy = 0;
			vx = (byte) (-vx);
            break;
        case 13:
			vx = (byte) (-(6 * vx / 7));
			vy /= -2;
            break;
        case 14:
			vx = (byte) (-(2 * vx / 3));
			vy = (byte) (-(2 * vy / 3));
            break;
        case 15:
			vy = (byte) (-(6 * vy / 7));
			vx /= -2;
            break;
        default:
            break;
        }

        // The accumulators take a non-negative step plus a direction flag, so the sign is split
        // off here; a negative speed flips every sign and drives backward along the heading.
        if (vy < 0) {
			this.velocityY.step = (byte) (-vy);
			this.velocityY.forward = false;
        } else {
			this.velocityY.step = vy;
			this.velocityY.forward = true;
		}

        if (vx < 0) {
			this.velocityX.step = (byte) (-vx);
			this.velocityX.forward = false;
        } else {
			this.velocityX.step = vx;
			this.velocityX.forward = true;
		}
	}

	/**
	 * The box is position plus per-heading insets, narrower in x for vertical headings and
	 * narrower in y for horizontal ones, with mirrored headings mostly sharing insets. Example:
	 * heading 0 spans x + 3 to x + 14 and y + 1 to y + 20. Tile is then recomputed from position
	 * itself, not from the box.
	 */
	public final void updateHitbox() {
		this.hitbox.topLeft.x = this.position.x;
		this.hitbox.topLeft.y = this.position.y;
		this.hitbox.bottomRight.x = this.position.x;
		this.hitbox.bottomRight.y = this.position.y;
		switch (this.facing) {
		case 0:
			this.hitbox.topLeft.x += 3;
			++this.hitbox.topLeft.y;
			this.hitbox.bottomRight.x += 14;
			this.hitbox.bottomRight.y += 20;
            break;
        case 1:
			this.hitbox.topLeft.x += 5;
			++this.hitbox.topLeft.y;
			this.hitbox.bottomRight.x += 16;
			this.hitbox.bottomRight.y += 19;
            break;
        case 2:
			this.hitbox.topLeft.x += 3;
			this.hitbox.topLeft.y += 3;
			this.hitbox.bottomRight.x += 16;
			this.hitbox.bottomRight.y += 18;
            break;
        case 3:
			this.hitbox.topLeft.x += 2;
			this.hitbox.topLeft.y += 5;
			this.hitbox.bottomRight.x += 19;
			this.hitbox.bottomRight.y += 17;
            break;
        case 4:
			this.hitbox.topLeft.x += 0;
			this.hitbox.topLeft.y += 4;
			this.hitbox.bottomRight.x += 19;
			this.hitbox.bottomRight.y += 15;
            break;
        case 5:
			this.hitbox.topLeft.x += 2;
			this.hitbox.topLeft.y += 5;
			this.hitbox.bottomRight.x += 19;
			this.hitbox.bottomRight.y += 17;
            break;
        case 6:
			this.hitbox.topLeft.x += 4;
			this.hitbox.topLeft.y += 3;
			this.hitbox.bottomRight.x += 17;
			this.hitbox.bottomRight.y += 18;
            break;
        case 7:
			this.hitbox.topLeft.x += 5;
			++this.hitbox.topLeft.y;
			this.hitbox.bottomRight.x += 16;
			this.hitbox.bottomRight.y += 19;
            break;
        case 8:
			this.hitbox.topLeft.x += 3;
			++this.hitbox.topLeft.y;
			this.hitbox.bottomRight.x += 14;
			this.hitbox.bottomRight.y += 20;
            break;
        case 9:
			this.hitbox.topLeft.x += 5;
			++this.hitbox.topLeft.y;
			this.hitbox.bottomRight.x += 16;
			this.hitbox.bottomRight.y += 19;
            break;
        case 10:
			this.hitbox.topLeft.x += 3;
			this.hitbox.topLeft.y += 3;
			this.hitbox.bottomRight.x += 16;
			this.hitbox.bottomRight.y += 18;
            break;
        case 11:
			this.hitbox.topLeft.x += 2;
			this.hitbox.topLeft.y += 4;
			this.hitbox.bottomRight.x += 19;
			this.hitbox.bottomRight.y += 16;
            break;
        case 12:
			this.hitbox.topLeft.x += 0;
			this.hitbox.topLeft.y += 4;
			this.hitbox.bottomRight.x += 19;
			this.hitbox.bottomRight.y += 15;
            break;
        case 13:
			this.hitbox.topLeft.x += 2;
			this.hitbox.topLeft.y += 5;
			this.hitbox.bottomRight.x += 19;
			this.hitbox.bottomRight.y += 17;
            break;
        case 14:
			this.hitbox.topLeft.x += 3;
			this.hitbox.topLeft.y += 3;
			this.hitbox.bottomRight.x += 16;
			this.hitbox.bottomRight.y += 18;
            break;
        case 15:
			this.hitbox.topLeft.x += 5;
			++this.hitbox.topLeft.y;
			this.hitbox.bottomRight.x += 16;
			this.hitbox.bottomRight.y += 19;
            break;
        default:
            break;
		}

		this.tile.x = this.position.x / LevelMap.tileSize;
		this.tile.y = this.position.y / LevelMap.tileSize;
	}

	/**
	 * Pushes the car off a wall by |speed| + 1 and adjusts its heading. Directions 1 and 3 fall
	 * through: they subtract twice the amount and then add it once, netting a move up or left,
	 * while 0 and 2 move down or right. Example at speed 3, direction 1: y -= 8, then y += 4, net
	 * -4. motion folds opposite headings together: head-on against the push axis stops the car, a
	 * diagonal turns it one step and halves speed.
	 */
	private void nudge(byte direction) {
		byte motion = (byte) (this.facing % 8);
		switch (direction) {
            case 1:
				this.position.y -= (Math.abs(this.speed) + 1) * 2;
				// fall through
            case 0:
				this.position.y += Math.abs(this.speed) + 1;
                if (motion > 0 && motion < 4) {
					this.turn(1);
					this.speed /= 2;
                } else if (motion > 4) {
					this.turn(-1);
					this.speed /= 2;
                } else if (motion == 0) {
					this.speed = 0;
				}
                break;
            case 3:
				this.position.x -= (Math.abs(this.speed) + 1) * 2;
				// fall through
            case 2:
				this.position.x += Math.abs(this.speed) + 1;
                if (motion > 0 && motion < 4) {
					this.turn(-1);
					this.speed /= 2;
                } else if (motion > 4) {
					this.turn(1);
					this.speed /= 2;
                } else if (motion == 4) {
					this.speed = 0;
				}
                break;
            default:
                break;
		}

	}

	/**
	 * Runs the damage checks, then tests the four hitbox corners. A hit costs |speed| energy, sets
	 * hurt, plays sound 1 if sound is on and nudges the car away. Top-left pushes down, or right
	 * when the bottom-left is also blocked or the car faces sideways (4 or 12). Top-right pushes
	 * down or left in the same way. A bottom-only hit pushes up, or, facing sideways, right when
	 * only the bottom-left is blocked and left otherwise. Returning true makes update vibrate.
	 */
	private boolean handleCollision() {
		this.checkDamage();
		this.blockedTopLeft = this.isTopLeftBlocked();
		this.blockedTopRight = this.isTopRightBlocked();
		this.blockedBottomLeft = this.isBottomLeftBlocked();
		this.blockedBottomRight = this.isBottomRightBlocked();
        if (!this.blockedTopLeft && !this.blockedTopRight && !this.blockedBottomLeft && !this.blockedBottomRight) {
			return false;
		}

		this.hurt = true;
        if (this.speed > 0) {
			this.energy -= this.speed;
        } else {
			this.energy += this.speed;
		}

        if (this.blockedTopLeft) {
            if (Midlet.feedback.soundOn) {
                SoundPlayer.playSound((byte) 1, (byte) 1);
			}

            if (!this.blockedBottomLeft && this.facing != 4 && this.facing != 12) {
				this.nudge((byte) 0);
				return true;
			}

			this.nudge((byte) 2);
			return true;
        }

        if (this.blockedTopRight) {
            if (Midlet.feedback.soundOn) {
                SoundPlayer.playSound((byte) 1, (byte) 1);
			}

            if (!this.blockedBottomRight && this.facing != 4 && this.facing != 12) {
				this.nudge((byte) 0);
				return true;
			}

			this.nudge((byte) 3);
			return true;
        }

        if (!this.blockedBottomLeft && !this.blockedBottomRight) {
			return false;
		}

        if (Midlet.feedback.soundOn) {
            SoundPlayer.playSound((byte) 1, (byte) 1);
		}

        if (this.facing != 4 && this.facing != 12) {
			this.nudge((byte) 1);
        } else if (this.blockedBottomLeft && !this.blockedBottomRight) {
			this.nudge((byte) 2);
        } else {
			this.nudge((byte) 3);
		}

		return true;
	}

	/**
	 * Handles at most one signal per frame: the first non-null signal the hitbox touches is
	 * applied and chimes. Unless already flagged, its index is then flagged and counted, and, when
	 * saving is enabled, the flag array is written to record 14 + levelId of store "1" (record 16
	 * for level 2).
	 */
	private void checkPickups() {
		for (int i = 0; i < GameSaveManager.currentLevel.tileMap.signals.length; ++i) {
            if (GameSaveManager.currentLevel.tileMap.signals[i] != null
                    && this.hitbox.intersects(GameSaveManager.currentLevel.tileMap.signals[i].area)) {
				this.applyPickup(i);
                if (Midlet.feedback.soundOn) {
                    SoundPlayer.playSound((byte) 3, (byte) 1);
				}

				// A signal that stays in place (kind 4) is counted and stored once.
				if (GameSaveManager.secondaryFlags[i] == 1) {
					break;
				}
				GameSaveManager.secondaryFlags[i] = (byte) 1;
				++GameSaveManager.secondaryCount;
                if (GameSaveManager.saveEnabled) {
					SaveStore store = new SaveStore("1");
					store.setRecord(10 + GameSaveManager.currentLevel.levelId + 4, GameSaveManager.secondaryFlags);
					store.close();
					return;
				}
				break;
			}
		}

	}

	/**
	 * Kinds 0, 1 and 2 give fuel +200, energy +300 or money +450, the first two capped at their
	 * maximums, and are removed from the map, so each fires once. Kind 4 stays; while
	 * gameCore.speed is above 0 it costs one energy per frame of contact, never going below 0.
	 * Other kinds have no effect here but are still flagged by checkPickups.
	 */
	private void applyPickup(int index) {
		switch (GameSaveManager.currentLevel.tileMap.signals[index].kind) {
            case 0:
				this.fuel += 200;
                if (this.fuel > this.maxFuel) {
					this.fuel = this.maxFuel;
				}

				GameSaveManager.currentLevel.tileMap.signals[index] = null;
                return;
            case 1:
				this.energy += 300;
                if (this.energy > this.maxEnergy) {
					this.energy = this.maxEnergy;
				}

				GameSaveManager.currentLevel.tileMap.signals[index] = null;
                return;
            case 2:
				this.inTrigger = true;
				money += 450;
				this.moneyText = new StringBuffer("$ ").append(money).toString();
				GameSaveManager.currentLevel.tileMap.signals[index] = null;
                return;
            case 4:
                if (GameSaveManager.gameCore.speed > 0) {
					this.hurt = true;
					--this.energy;
                    if (Midlet.feedback.vibrationOn) {
						Midlet.feedback.vibrate(50, 100);
					}

                    if (this.energy <= 0) {
						this.energy = 0;
					}
				}
                break;
            default:
                break;
		}

	}

	/**
	 * Tile codes 29 to 41 end the game; see checkDamage.
	 */
	private boolean isHazard(int x, int y) {
		int tileType = tileAt(x, y);
		return tileType <= 41 && tileType > 28;
	}

	private boolean isSpecialTile(int x, int y) {
		int tileType = tileAt(x, y);
		return tileType == 25;
	}

	/**
	 * A hazard under position plus the sprite offset empties energy and requests game over at
	 * once, skipping the rest. Tile 25, sampled at position plus half the hitbox size, vibrates
	 * every frame. Above speed 1 it removes one speed step every 14th frame, and at any speed it
	 * removes one energy every 41st frame.
	 */
	private void checkDamage() {
		int width = this.hitbox.bottomRight.x - this.hitbox.topLeft.x;
		int height = this.hitbox.bottomRight.y - this.hitbox.topLeft.y;
        if (this.isHazard(this.position.x + this.currentSprite.offset.x,
                this.position.y + this.currentSprite.offset.y)) {
			MainCanvas.gameOverPending = true;
			Midlet.feedback.vibrate(50, 250);
			this.energy = 0;
			return;
        }

        if (this.isSpecialTile(this.position.x + width / 2, this.position.y + height / 2)) {
			Midlet.feedback.vibrate(20, 50);

            if (this.speed > 1) {
                if (this.hitCount == 13) {
					--this.speed;
					this.hitCount = 0;
                } else {
					++this.hitCount;
				}
			}

			++this.bumpTimer;
            if (this.bumpTimer > 40) {
				this.bumpTimer = 0;
				--this.energy;
			}
        } else {
			this.hitCount = 0;
		}

	}

	/**
	 * Each corner test looks up the tile under one hitbox corner through tileAt; codes above 41
	 * block.
	 */
	private boolean isTopLeftBlocked() {
        return tileAt(this.hitbox.topLeft.x, this.hitbox.topLeft.y) > 41;
	}

	private boolean isTopRightBlocked() {
        return tileAt(this.hitbox.bottomRight.x, this.hitbox.topLeft.y) > 41;
	}

	private boolean isBottomLeftBlocked() {
        return tileAt(this.hitbox.topLeft.x, this.hitbox.bottomRight.y) > 41;
	}

	private boolean isBottomRightBlocked() {
        return tileAt(this.hitbox.bottomRight.x, this.hitbox.bottomRight.y) > 41;
	}

	/**
	 * Converts a point to a tile code, clamping column and row into the map so points past an edge
	 * read the edge tile: a column of mapSize.x or more reads mapSize.x - 1, and a negative one
	 * reads 0.
	 */
	private static int tileAt(int x, int y) {
		int column = x / LevelMap.tileSize;
		int row = y / LevelMap.tileSize;
		if (column >= GameSaveManager.currentLevel.tileMap.mapSize.x) {
			column = GameSaveManager.currentLevel.tileMap.mapSize.x - 1;
        } else if (column <= 0) {
			column = 0;
		}

        if (row >= GameSaveManager.currentLevel.tileMap.mapSize.y) {
			row = GameSaveManager.currentLevel.tileMap.mapSize.y - 1;
        } else if (row <= 0) {
			row = 0;
		}

		return GameSaveManager.currentLevel.tileMap.tileGrid[column][row];
	}

	public final void checkEnding() {
        // Exactly 9 tickets shows the warning in string 54 on screen state 11; this branch does
        // not return, but 9 cannot also meet the next test.
        if (this.ticketCount == 9) {
            MainCanvas.messageBox.setText(StringTable.getString(54));
			Midlet.screenState = 11;
			MainCanvas.needsRedraw = true;
		}

        // At 10 or more tickets, money of at least 5000 only shows a message; below that the game
        // restarts.
        if (this.ticketCount >= 10) {
            if (money >= 5000) {
                MainCanvas.messageBox.setText(StringTable.getString(55));
				Midlet.screenState = 11;
				MainCanvas.needsRedraw = true;
				return;
            }

			GameSaveManager.endGame();
		}

	}

	public final void payTickets() {
        // Each ticket costs 1050. If money falls short, as many tickets as affordable are paid: money
        // 2500 with 4 tickets pays 2, leaving money 400 and 2 tickets.
        if (money >= this.ticketCount * 1050) {
			money -= this.ticketCount * 1050;
			this.ticketCount = 0;
        } else {
			// Here money < ticketCount * 1050, so affordable is below ticketCount and the byte
			// cast cannot overflow.
			byte affordable = (byte) (money / 1050);
			money -= affordable * 1050;
			this.ticketCount -= affordable;
		}

		this.moneyText = new StringBuffer("$ ").append(money).toString();
	}

	/**
	 * Compares key against the Canvas game-action constants, so the caller must pass a game action
	 * (for example from Canvas.getGameAction), not a raw key code; other values are ignored.
	 */
	public final void onKeyPressed(int key) {
		switch (key) {
            case Canvas.UP:
				this.moving = true;
                break;
            case Canvas.LEFT:
				this.pushingLeft = true;
                break;
            case Canvas.RIGHT:
				this.pushingRight = true;
                break;
            case Canvas.DOWN:
				this.slowing = true;
                break;
            default:
                break;
        }
    }

	/**
	 * Releasing a steering key resets frameTimer to 3, so the next press turns on its first frame.
	 */
	public final void onKeyReleased(int key) {
		switch (key) {
            case Canvas.UP:
				this.moving = false;
                break;
            case Canvas.LEFT:
				this.pushingLeft = false;
				this.frameTimer = 3;
                break;
            case Canvas.RIGHT:
				this.pushingRight = false;
				this.frameTimer = 3;
                break;
            case Canvas.DOWN:
				this.slowing = false;
                break;
            default:
                break;
		}

	}

	/**
	 * Draws the current sprite at position, passing facing to paintClipped; nothing is drawn while
	 * visible is false.
	 */
	public final void render(Graphics g) {
        if (this.visible) {
			this.currentSprite.paintClipped(g, this.position.x, this.position.y, this.facing, true);
		}

	}
}
