/*
 * Simulates one vehicle driving over the current level's tile grid. Directions run 0 to 7: 0, 2, 4
 * and 6 move up, right, down and left, and odd values appear only as turn frames that do not move
 * the vehicle. Each update clears blocked, then checkPlayer, checkVehicles and checkAhead (inside
 * move) may set it. Speed is adjusted, the vehicle moves, any turn advances, and refresh rebuilds
 * cell and hit boxes. At each cell, chooseTurn picks a random open direction. Margins, sprites and
 * scratch fields are static and shared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Vehicle {

    public boolean active;
    /**
     * Pixel position; cell is derived from it by dividing by LevelMap.tileSize.
     */
    public Point position;
    public Point cell;
    public byte direction;
    /**
     * Pixels per tick, 0 to 3. It rises by one on each unblocked tick and falls by one on each
     * blocked one, so a stopped vehicle is back at full speed after three ticks.
     */
    public byte speed;
    public Hitbox hitBox;
    /**
     * Strip ahead of the vehicle that detects what blocks it; on odd directions it shares hitBox's
     * points.
     */
    private Hitbox hitArea;
    public boolean blocked;
    /**
     * Even direction picked by chooseTurn. turnStep is +1 or -1, the way direction steps toward
     * it.
     */
    private byte targetDir;
    private byte turnStep;
    private boolean turning;
    /**
     * refresh clears this whenever the cell changes, so a direction is chosen once per cell.
     */
    private boolean routeSet = false;
    /**
     * Must equal this vehicle's slot in currentLevel.units, because checkVehicles skips only the
     * slot equal to index.
     */
    public byte index;
    private int waitTicks = 0;
    /**
     * Zero marks the margins as not yet computed. The first constructor sets them to half, a
     * quarter and a sixth of the tile size, e.g. 12, 6 and 4 for 24-pixel tiles.
     */
    private static byte margin = 0;
    private static byte innerMargin;
    private static byte edgeMargin;
    /**
     * Scratch values for chooseTurn only, shared by every instance.
     */
    private static byte scanIndex;
    private static byte openCount;
    private static boolean[] openDirs = new boolean[4];
    /**
     * Not changed in this class; checkVehicles scans that many entries of currentLevel.units.
     */
    public static byte count = 0;
    public static GridSheet sprite1;
    public static GridSheet sprite2;
    public static GridSheet sprite3;
    private GridSheet sprite;
    public static byte lane;

    public Vehicle(final int col, final int row,
                   final byte dir, final byte idx) {
        loadSprites();
        active = false;
        if (margin == 0) {
            margin = (byte) (LevelMap.tileSize / 2);
            innerMargin = (byte) (LevelMap.tileSize / 4);
            edgeMargin = (byte) (LevelMap.tileSize / 6);
        }
        index = idx;
        place(col, row, dir);
        refresh();
    }

    public static void loadSprites() {
        // Loads the three sheets together, so a non-null sprite1 means all three are loaded.
        if (sprite1 == null) {
            sprite1 = new GridSheet("/vehicle1.png", new Point(8, 1));
            sprite2 = new GridSheet("/vehicle2.png", new Point(8, 1));
            sprite3 = new GridSheet("/vehicle3.png", new Point(8, 1));
        }
    }

    public final void place(final int col, final int row,
                      final byte dir) {
        // Each placement picks one of the three sheets at random.
        switch (Screen.randomInt(3)) {
            case 0:   sprite = sprite1; break;
            case 1:   sprite = sprite2; break;
            case 2:   sprite = sprite3; break;
        }
        active = true;
        direction = dir;
        turning = false;
        targetDir = direction;
        if (position == null) {
            position = new Point(0, 0);
        }
        // The tile code picks the axis. In the first group the vehicle runs vertically: dir 0
        // stays up at 23 pixels into the cell, and any other dir becomes 4 at 7 pixels. The second
        // group does the same horizontally with 2 and 6. Any other code leaves position unchanged,
        // (0, 0) for a new vehicle.
        switch (GameSaveManager.currentLevel.tileMap.tileGrid[col][row]) {
            case 0: case 3: case 4: case 7: case 8: case 16: case 17:
                position.y = row * LevelMap.tileSize;
                if (dir == 0) {
                    position.x = col * LevelMap.tileSize + 23;
                } else {
                    direction = 4;
                    position.x = col * LevelMap.tileSize + 7;
                }
                break;
            case 1: case 5: case 6: case 9: case 10: case 18: case 19:
                position.x = col * LevelMap.tileSize;
                if (dir == 2) {
                    position.y = row * LevelMap.tileSize + 23;
                } else {
                    direction = 6;
                    position.y = row * LevelMap.tileSize + 7;
                }
                break;
        }
        // cell and both boxes are created only once. On reuse, refresh updates cell and clears
        // routeSet if the cell differs.
        if (cell == null) {
            cell = new Point(col, row);
        }
        if (hitBox == null) {
            hitBox = new Hitbox(new Point(0, 0), new Point(0, 0));
        }
        if (hitArea == null) {
            hitArea = new Hitbox(new Point(0, 0), new Point(0, 0));
        }
        refresh();
    }

    private void updateHitBoxes() {
        // Fresh points are needed: on odd directions updateHitArea makes hitArea share hitBox's
        // points. If they were reused, the next straight frame's hitArea writes would also move
        // the hit box.
        hitBox.topLeft = new Point(0, 0);
        hitBox.bottomRight = new Point(0, 0);
        hitBox.topLeft.x = position.x;
        hitBox.topLeft.y = position.y;
        hitBox.bottomRight.x = position.x;
        hitBox.bottomRight.y = position.y;
        // Offsets from position per direction; e.g. direction 0 at (100, 50) gives a box from
        // (102, 50) to (115, 75).
        switch (direction) {
            case 0:
                hitBox.topLeft.x = hitBox.topLeft.x + 2;
                hitBox.topLeft.y = hitBox.topLeft.y + 0;
                hitBox.bottomRight.x = hitBox.bottomRight.x + 15;
                hitBox.bottomRight.y = hitBox.bottomRight.y + 25;
                break;
            case 4:
                hitBox.topLeft.x = hitBox.topLeft.x + 1;
                hitBox.topLeft.y = hitBox.topLeft.y + 0;
                hitBox.bottomRight.x = hitBox.bottomRight.x + 14;
                hitBox.bottomRight.y = hitBox.bottomRight.y + 25;
                break;
            case 2:
            case 6:
                hitBox.topLeft.x = hitBox.topLeft.x + 0;
                hitBox.topLeft.y = hitBox.topLeft.y + 1;
                hitBox.bottomRight.x = hitBox.bottomRight.x + 25;
                hitBox.bottomRight.y = hitBox.bottomRight.y + 13;
                break;
            case 1:
                hitBox.topLeft.x = hitBox.topLeft.x + 4;
                hitBox.topLeft.y = hitBox.topLeft.y + 3;
                hitBox.bottomRight.x = hitBox.bottomRight.x + 15;
                hitBox.bottomRight.y = hitBox.bottomRight.y + 15;
                break;
            case 3:
                hitBox.topLeft.x = hitBox.topLeft.x + 3;
                hitBox.topLeft.y = hitBox.topLeft.y + 3;
                hitBox.bottomRight.x = hitBox.bottomRight.x + 17;
                hitBox.bottomRight.y = hitBox.bottomRight.y + 17;
                break;
            case 5:
            case 7:
                hitBox.topLeft.x = hitBox.topLeft.x + 3;
                hitBox.topLeft.y = hitBox.topLeft.y + 3;
                hitBox.bottomRight.x = hitBox.bottomRight.x + 16;
                hitBox.bottomRight.y = hitBox.bottomRight.y + 17;
                break;
        }
    }

    private void refresh() {
        // Integer division maps pixels to cells; with 24-pixel tiles, x = 50 is column 2.
        if (cell.x != position.x / LevelMap.tileSize
                || cell.y != position.y / LevelMap.tileSize) {
            cell.x = position.x / LevelMap.tileSize;
            cell.y = position.y / LevelMap.tileSize;
            routeSet = false;
        }
        updateHitBoxes();
        updateHitArea();
    }

    // The hit area is the strip just ahead of the vehicle in its direction of travel.
    private void updateHitArea() {
        switch (direction) {
            case 0:
                hitArea.topLeft.x = hitBox.topLeft.x;
                hitArea.topLeft.y = hitBox.topLeft.y - 15;
                hitArea.bottomRight.x = hitBox.bottomRight.x;
                hitArea.bottomRight.y = hitBox.topLeft.y;
                break;
            case 2:
                hitArea.bottomRight.x = hitBox.bottomRight.x + 15;
                hitArea.bottomRight.y = hitBox.bottomRight.y;
                hitArea.topLeft.y = hitBox.topLeft.y;
                hitArea.topLeft.x = hitBox.bottomRight.x;
                break;
            case 4:
                hitArea.bottomRight.x = hitBox.bottomRight.x;
                hitArea.bottomRight.y = hitBox.bottomRight.y + 15;
                hitArea.topLeft.x = hitBox.topLeft.x;
                hitArea.topLeft.y = hitBox.bottomRight.y;
                break;
            case 6:
                hitArea.topLeft.x = hitBox.topLeft.x - 15;
                hitArea.topLeft.y = hitBox.topLeft.y;
                hitArea.bottomRight.y = hitBox.bottomRight.y;
                hitArea.bottomRight.x = hitBox.topLeft.x;
                break;
            // Odd directions use the hit box itself, sharing its Point objects until
            // updateHitBoxes replaces them.
            default:
                hitArea.topLeft = hitBox.topLeft;
                hitArea.bottomRight = hitBox.bottomRight;
                break;
        }
    }

    /**
     * Never allows straight back (0 against 4, 2 against 6). Past the map edge it allows the move
     * and reads no tile. Otherwise the neighbour code must be at most 24, or at most 14 when
     * coming from one perpendicular: up from 2, right from 4, down from 6, left from 0. E.g.
     * moving right in cell (3, 5), canTurn(0) needs tileGrid[3][4] ≤ 14.
     */
    private boolean canTurn(final byte dir) {
        switch (dir) {
            case 0:
                if (direction != 4
                        && (cell.y <= 0
                        || (GameSaveManager.currentLevel.tileMap.tileGrid[cell.x]
                        [cell.y - 1] <= 24
                        && (direction != 2
                        || GameSaveManager.currentLevel.tileMap.tileGrid[cell.x]
                        [cell.y - 1] <= 14)))) {
                    return true;
                }
                break;
            case 2:
                if (direction != 6
                        && (cell.x >= GameSaveManager.currentLevel.tileMap.mapSize.x - 1
                        || (GameSaveManager.currentLevel.tileMap.tileGrid[cell.x + 1]
                        [cell.y] <= 24
                        && (direction != 4
                        || GameSaveManager.currentLevel.tileMap.tileGrid[cell.x + 1]
                        [cell.y] <= 14)))) {
                    return true;
                }
                break;
            case 4:
                if (direction != 0
                        && (cell.y >= GameSaveManager.currentLevel.tileMap.mapSize.y - 1
                        || (GameSaveManager.currentLevel.tileMap.tileGrid[cell.x]
                        [cell.y + 1] <= 24
                        && (direction != 6
                        || GameSaveManager.currentLevel.tileMap.tileGrid[cell.x]
                        [cell.y + 1] <= 14)))) {
                    return true;
                }
                break;
            case 6:
                if (direction != 2
                        && (cell.x <= 0
                        || (GameSaveManager.currentLevel.tileMap.tileGrid[cell.x - 1]
                        [cell.y] <= 24
                        && (direction != 0
                        || GameSaveManager.currentLevel.tileMap.tileGrid[cell.x - 1]
                        [cell.y] <= 14)))) {
                    return true;
                }
                break;
        }
        return false;
    }

    private void chooseTurn() {
        // Marks which even directions canTurn allows; slot s stands for direction s * 2.
        openCount = 0;
        scanIndex = 0;
        while (scanIndex < 4) {
            if (canTurn((byte) (scanIndex * 2))) {
                openDirs[scanIndex] = true;
                openCount++;
            } else {
                openDirs[scanIndex] = false;
            }
            scanIndex++;
        }
        // With no open direction nothing changes, so the next tick tries again.
        if (openCount == 0) {
            return;
        }
        // Picks the k-th open slot, with k = randomInt(openCount) + 1. E.g. with slots 0 and 1
        // open and k = 2, slot 0 takes k to 1 and slot 1 to 0 and wins, so targetDir is 2. Later
        // slots find k below zero and are skipped.
        scanIndex = (byte) (Screen.randomInt(openCount) + 1);
        for (byte slot = 0; slot < 4; slot++) {
            if (!openDirs[slot]) {
                continue;
            }
            scanIndex--;
            if (scanIndex != 0) {
                continue;
            }
            // routeSet is set even when the pick is straight on, which ends the search with no
            // turn.
            routeSet = true;
            targetDir = (byte) (slot * 2);
            if (direction == targetDir) {
                return;
            }
            // turnStep takes the short way round the 0–7 ring: 0 to 6 steps through 7, 6 to 0
            // through 7 with 8 wrapping to 0, and the rest by comparison (2 to 4 passes 3).
            // Reversals never get here, because canTurn rejects them.
            if (direction == 0 && targetDir == 6) {
                turnStep = -1;
            } else if (direction == 6 && targetDir == 0) {
                turnStep = 1;
            } else if (direction < targetDir) {
                turnStep = 1;
            } else {
                turnStep = -1;
            }
            turning = true;
        }
    }

    private void move() {
        checkAhead();
        if (blocked) {
            if (speed > 0) {
                speed--;
            }
        } else if (speed < 3) {
            speed++;
        }
        // Brings an out-of-range direction back into 0..7 before it selects the movement axis.
        if (direction < 0) {
            direction = 7;
        }
        if (direction > 7) {
            direction = 0;
        }
        // Only even directions move the vehicle; odd turn frames hold position.
        switch (direction) {
            case 0: position.y -= speed; break;
            case 2: position.x += speed; break;
            case 4: position.y += speed; break;
            case 6: position.x -= speed; break;
        }
        if (turning) {
            // waitTicks counts down to 0 and stays there. A hold below sets it to 1, which is used
            // up on the next tick, so the pivot test repeats every tick.
            if (waitTicks >= 0) {
                waitTicks--;
                if (waitTicks <= 0) {
                    waitTicks = 0;
                }
            }
            if (waitTicks == 0) {
                // Each case tests position against a pivot line in the current cell, chosen by
                // targetDir. Before the vehicle passes the line, -= turnStep is undone by the +=
                // below, so direction holds. Once past, position snaps back onto the line and only
                // the += runs. E.g. 24-pixel tiles, cell.y 5, going up toward 6: the pivot is 124.
                // y 126 holds; y 123 snaps to 124, and direction becomes 7.
                switch (direction) {
                    case 0:
                        if (targetDir == 6 || targetDir == 4) {
                            if (position.y >= cell.y * LevelMap.tileSize
                                    + edgeMargin) {
                                direction -= turnStep;
                                waitTicks = 1;
                            } else {
                                position.y = cell.y * LevelMap.tileSize
                                        + edgeMargin;
                            }
                        } else {
                            if (position.y >= (cell.y + 1)
                                    * LevelMap.tileSize - margin) {
                                direction -= turnStep;
                                waitTicks = 1;
                            } else {
                                position.y = (cell.y + 1)
                                        * LevelMap.tileSize - margin;
                            }
                        }
                        break;
                    case 2:
                        if (targetDir != 0 && targetDir != 6) {
                            if (position.x <= cell.x * LevelMap.tileSize
                                    + edgeMargin) {
                                direction -= turnStep;
                                waitTicks = 1;
                            } else {
                                position.x = cell.x * LevelMap.tileSize
                                        + edgeMargin;
                            }
                        } else {
                            if (position.x <= (cell.x + 1)
                                    * LevelMap.tileSize - margin) {
                                direction -= turnStep;
                                waitTicks = 1;
                            } else {
                                position.x = (cell.x + 1)
                                        * LevelMap.tileSize - margin;
                            }
                        }
                        break;
                    case 4:
                        if (targetDir == 2) {
                            if (position.y <= (cell.y + 1)
                                    * LevelMap.tileSize - margin) {
                                direction -= turnStep;
                                waitTicks = 1;
                            } else {
                                position.y = (cell.y + 1)
                                        * LevelMap.tileSize - margin;
                            }
                        } else {
                            if (position.y <= cell.y * LevelMap.tileSize
                                    + edgeMargin) {
                                direction -= turnStep;
                                waitTicks = 1;
                            } else {
                                position.y = cell.y * LevelMap.tileSize
                                        + edgeMargin;
                            }
                        }
                        break;
                    case 6:
                        if (targetDir == 4) {
                            if (position.x >= cell.x * LevelMap.tileSize
                                    + edgeMargin) {
                                direction -= turnStep;
                                waitTicks = 1;
                            } else {
                                position.x = cell.x * LevelMap.tileSize
                                        + edgeMargin;
                            }
                        } else {
                            if (position.x >= cell.x * LevelMap.tileSize
                                    + margin) {
                                direction -= turnStep;
                                waitTicks = 1;
                            } else {
                                position.x = cell.x * LevelMap.tileSize
                                        + margin;
                            }
                        }
                        break;
                }
                // Odd directions match no case and come straight here, so each later tick adds one
                // more eighth until targetDir is reached.
                if (direction != targetDir) {
                    direction += turnStep;
                }
                // Wraps the ring: 8 goes back to 0 and -1 to 7.
                if (direction == 8) {
                    direction = 0;
                } else if (direction < 0) {
                    direction = 7;
                }
            }
            if (direction == targetDir) {
                turning = false;
            }
        } else {
            // When not turning, a new direction is picked if the way ahead is closed, and also
            // while routeSet is false for this cell; both can run in one tick.
            if (!canTurn(direction)) {
                chooseTurn();
            }
            if (!routeSet) {
                chooseTurn();
            }
        }
        // refresh must follow the movement so that the next tick's checks use the new cell and
        // boxes.
        refresh();
    }

    /**
     * Codes 15 to 24 are the tiles checkAhead stops for.
     */
    private static boolean isHazard(final int col, final int row) {
        if (GameSaveManager.currentLevel.tileMap.tileGrid[col][row] > 14
                && GameSaveManager.currentLevel.tileMap.tileGrid[col][row] <= 24) {
            return true;
        }
        return false;
    }

    private void checkAhead() {
        // Each case blocks only within a band of the current cell, and only when the next cell
        // along the direction is a hazard. Vertical movers pass when LevelMap.animFrame is 2,
        // horizontal ones when it is 0. E.g. going up in row 5 with 24-pixel tiles, the test
        // applies while y > 132.
        switch (direction) {
            case 0:
                if (position.y > cell.y * LevelMap.tileSize + margin) {
                    if (cell.y > 0 && isHazard(cell.x, cell.y - 1)) {
                        if (LevelMap.animFrame != 2) {
                            blocked = true;
                        }
                    }
                }
                break;
            case 2:
                if (position.x < cell.x * LevelMap.tileSize + margin) {
                    if (cell.x < GameSaveManager.currentLevel.tileMap.mapSize.x - 1
                            && isHazard(cell.x + 1, cell.y)) {
                        if (LevelMap.animFrame != 0) {
                            blocked = true;
                        }
                    }
                }
                break;
            case 4:
                if (position.y < cell.y * LevelMap.tileSize + margin) {
                    if (cell.y < GameSaveManager.currentLevel.tileMap.mapSize.y - 1
                            && isHazard(cell.x, cell.y + 1)) {
                        if (LevelMap.animFrame != 2) {
                            blocked = true;
                        }
                    }
                }
                break;
            case 6:
                if (position.x > cell.x * LevelMap.tileSize + innerMargin
                        && position.x < cell.x * LevelMap.tileSize + margin) {
                    if (cell.x > 0 && isHazard(cell.x - 1, cell.y)) {
                        if (LevelMap.animFrame != 0) {
                            blocked = true;
                        }
                    }
                }
                break;
        }
    }

    private void checkVehicles() {
        for (int other = 0; other < Vehicle.count; other++) {
            // Inactive slots and this vehicle are skipped. On odd directions hitArea is the
            // vehicle's own box, so overlaps rather than the way ahead block it.
            if (!GameSaveManager.currentLevel.units[other].active || other == index) {
                continue;
            }
            if (hitArea.intersects(GameSaveManager.currentLevel.units[other].hitBox)) {
                blocked = true;
            }
        }
    }

    private void checkPlayer() {
        // Only straight directions check the player, and only when gameCore exists.
        if ((direction % 2 == 0) && GameSaveManager.gameCore != null
                && hitArea.intersects(GameSaveManager.gameCore.hitbox)) {
            blocked = true;
        }
    }

    public final void update() {
        if (!active) {
            return;
        }
        // Straying more than one cell outside the firstCol..lastCol and firstRow..lastRow range
        // deactivates the vehicle but keeps its sprite.
        if (cell.x < GameSaveManager.currentLevel.tileMap.firstCol - 1
                || cell.y < GameSaveManager.currentLevel.tileMap.firstRow - 1
                || cell.x > GameSaveManager.currentLevel.tileMap.lastCol + 1
                || cell.y > GameSaveManager.currentLevel.tileMap.lastRow + 1) {
            active = false;
            return;
        }
        // A cell at mapSize or below 0 deactivates the vehicle and drops its sprite before move
        // reads tileGrid around the cell.
        if (cell.x == GameSaveManager.currentLevel.tileMap.mapSize.x
                || cell.x < 0
                || cell.y == GameSaveManager.currentLevel.tileMap.mapSize.y
                || cell.y < 0) {
            active = false;
            sprite = null;
            return;
        }
        // Cleared first so that the player, vehicle and hazard checks together decide this tick's
        // blocking.
        blocked = false;
        checkPlayer();
        checkVehicles();
        move();
        // Checked again after moving, so a vehicle that drove off the map is deactivated in the
        // same tick.
        if (cell.x < 0 || cell.y < 0
                || cell.x >= GameSaveManager.currentLevel.tileMap.mapSize.x
                || cell.y >= GameSaveManager.currentLevel.tileMap.mapSize.y) {
            active = false;
            sprite = null;
        }
    }

    public final void draw(final Graphics graphics) {
        // Inactive vehicles draw nothing, which includes every vehicle whose sprite was dropped.
        if (!active) {
            return;
        }
        // The sheet frame is the direction itself. Directions 0, 7 and 1 shift 2 pixels left,
        // direction 4 shifts 3 left, and the rest shift 4 up.
        switch (direction) {
            case 0: case 7: case 1:
                sprite.drawClipped(graphics, position.x - 2, position.y,
                        direction, false);
                break;
            case 4:
                sprite.drawClipped(graphics, position.x - 3, position.y,
                        direction, false);
                break;
            case 2: case 6: case 3:case 5:
                sprite.drawClipped(graphics, position.x, position.y - 4,
                        direction, false);
        }
    }
}
