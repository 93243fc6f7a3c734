/*
 * Runs the screens shown before play. paint and keyPressed both branch on Midlet.screenState and
 * move between the animated title menu, a transition state (1), text screens (4 and 6) and a
 * five-entry slot picker (5). They finish by calling GameSaveManager.loadSlot or clearLevelData
 * with screenState set to -1. The level in GameSaveManager.currentLevel is drawn behind every
 * screen, and keys are ignored while its map scrolls. Static fields such as menu, lines,
 * scrollPos, paperImage and arrowSprite are shared between the static text wrapper and the
 * instance painters, and paint draws nothing while ready is false.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import transit.Midlet;

/**
 * Title menu, new-game slot picker and scrolling text screens all share this canvas;
 * Midlet.screenState picks which one paint and keyPressed serve, with -2 meaning the title menu.
 */
public final class GameCanvas extends FullCanvas {
    /**
     * Static, and set to null when leaving the title for the slot picker, the game or exit;
     * updateMenu rebuilds it from scratch when paintTitle finds it null.
     */
    public static Menu menu;
    /**
     * Font height minus 2, set in loadResources; paintTitle clips the menu band to menuTop + 1
     * pixels high.
     */
    private byte menuTop;
    public static boolean hasSave;
    /**
     * X positions of the left and right menu arrows, recomputed by updateArrowPositions;
     * arrowOffset pushes both outward.
     */
    private int menuX;
    private int menuRight;
    private int arrowOffset;
    public boolean needsRepaint;
    /**
     * Created once with a 50 ms interval; later calls to prepareMenu only reset the interval.
     */
    private IntervalTimer ticker;
    private byte nextState;
    private byte pendingAction;
    /**
     * Top y of the logo: it starts above the screen, moves down 3 px per title frame and back up 3
     * px per transition frame.
     */
    private int slideY;
    /**
     * 0 when store "1" has no records and 1 otherwise; selectMenuItem entry 0 uses it to decide
     * whether the saved position is kept, then sets it to 0.
     */
    public static byte screenMode;
    private int lastGameAction;
    public static TiledBox paperImage;
    public static TiledImage arrowSprite;
    private TiledImage gasGauge;
    private boolean ready;
    /**
     * Slot picker choice from 0 to 4, wrapping at both ends; it becomes GameSaveManager.savedValue
     * when a new game starts.
     */
    private byte selectedIndex;
    private String messageText;
    public static int scrollPos;
    public static int visibleLines;
    private static TiledBox cardImage;
    private byte cursorX;
    private int cursorY;
    /**
     * lines[0] to lines[lineCount] inclusive hold the wrapped text, so lineCount is one less than
     * the number of lines.
     */
    public static String[] lines;
    public static byte lineCount;
    /**
     * Set in keyPressed and cleared in keyReleased by any key, so releasing a different key also
     * stops scrolling.
     */
    private boolean upHeld;
    private boolean downHeld;
    private Sprite panel;
    public static int bgColor;
    /**
     * When true, paintSlotScreen also repaints the background, paper and arrows.
     */
    private boolean redrawAll;
    private byte[] answerBytes;
    /**
     * One flag per save record 11 to 14, set by prepareMenu and listed on the slot text screen.
     */
    private boolean[] slotFilled;

    /**
     * Loads level 1 first, because prepareMenu and every painter draw
     * GameSaveManager.currentLevel. An empty store "1" means no save, so screenMode becomes 0 and
     * updateMenu later disables entry 0.
     */
    public GameCanvas() {
        selectedIndex = 0;
        upHeld = false;
        downHeld = false;
        redrawAll = true;
        ready = false;
        GameSaveManager.currentLevel = new World((byte) 1);
        GameSaveManager.currentLevel.initUnits();
        slotFilled = new boolean[4];
        SaveStore store = new SaveStore("1");
        if (store.count() == 0) {
            hasSave = false;
            screenMode = (byte) 0;
        } else {
            screenMode = (byte) 1;
            hasSave = true;
        }
        store.close();
        prepareMenu();
    }

    /**
     * Reloads the title resources and returns to the title. ready stays false throughout, so paint
     * skips drawing while images are half loaded. loadResources runs before resetTitle, which
     * reads the logo height from Assets.images[1].
     */
    public final void prepareMenu() {
        ready = false;
        SaveStore store = new SaveStore("1");
        if (store.count() != 0) {
            // a slot counts as filled only when none of its record bytes is zero
            for (byte idx = 1; idx <= 4; idx = (byte) (idx + 1)) {
                // A one-byte record marks an empty slot; for example, record 12 of length 1 leaves
                // slotFilled[1] false.
                answerBytes = store.readRecord(idx + 10);
                if (answerBytes.length == 1) {
                    slotFilled[idx - 1] = false;
                } else {
                    slotFilled[idx - 1] = true;
                    for (byte i = 0; i < answerBytes.length; i = (byte) (i + 1)) {
                        if (answerBytes[i] == 0) {
                            slotFilled[idx - 1] = false;
                        }
                    }
                }
            }
        }
        store.close();
        loadResources();
        if (Midlet.feedback.soundOn) {
            SoundPlayer.playSound((byte) 6, (byte) -1);
        }
        // Coming back with currentBackScreen 1 and a save present puts the cursor on entry 0, and
        // the flag is set to -2 so this runs once.
        if (Midlet.currentBackScreen == 1 && hasSave) {
            menu.selected = (byte) 0;
            Midlet.currentBackScreen = -2;
        }
        resetTitle();
        if (ticker == null) {
            ticker = new IntervalTimer(50);
        } else {
            ticker.setInterval(50);
        }
        ready = true;
    }

    /**
     * Scrolls the backdrop to tile (12, 11), enters the title state and parks the logo just above
     * the top edge: with a 30 px logo, slideY is -34.
     */
    private void resetTitle() {
        GameSaveManager.currentLevel.tileMap.scrollTo(LevelMap.tileSize * 12, LevelMap.tileSize * 11);
        Midlet.screenState = -2;
        pendingAction = -2;
        nextState = -1;
        slideY = -(4 + Assets.images[1].getHeight());
    }

    /**
     * Loads the font only when it is absent, while the arrow, paper and card images are rebuilt on
     * every call; System.gc then asks the VM to collect the replaced ones.
     */
    private void loadResources() {
        if (Assets.font == null) {
            Assets.loadFont();
        }
        Assets.prepare();
        Assets.loadGroup((byte) 1);
        menuTop = (byte) (Assets.font.size.y - 2);
        // The arrow strip is six frames across and one down. paintText draws frame 0 when more
        // text lies below and frame 1 when more lies above; frames 2 and 3 go in the bottom
        // corners.
        arrowSprite = new TiledImage("/setas.png", new Point(6, 1));
        paperImage = new TiledBox("/paper.png");
        cardImage = new TiledBox("/cartao.png");
        System.gc();
    }

    /**
     * Drops only the group-1 assets and the card image, while paperImage and arrowSprite stay set.
     */
    public static void releaseResources() {
        Assets.unloadGroup((byte) 1);
        cardImage = null;
    }

    /**
     * Maps the picker index to the panel fill colour: 0 gives 3713261, 1 gives 14566314, 2 gives
     * 7186212, 3 gives 16762127 and 4 gives 16728334. For 3 the even test fails and the value is
     * not 1, so the last branch applies.
     */
    private static void updateBackgroundColor(byte value) {
        if (value % 2 == 0) {
            if (value == 2) {
                bgColor = 7186212;
            } else if (value > 2) {
                bgColor = 16728334;
            } else {
                bgColor = 3713261;
            }
        } else if (value == 1) {
            bgColor = 14566314;
        } else {
            bgColor = 16762127;
        }
    }

    /**
     * Draws the slot picker: the selected panel frame on its colour, the slot name from string 47
     * + selectedIndex, and three bars from that slot's player record. It returns unless
     * needsRepaint is set and clears the flag at the end, so key handlers must set it for a change
     * to show.
     */
    private void paintSlotScreen(Graphics g) {
        System.gc();
        if (!needsRepaint) {
            return;
        }
        if (redrawAll) {
            paintBackground(g);
            paintPaper(g);
            Assets.loadArrows();
            // Each clip limits a draw to one frame-sized area: frame 2 of the arrows sheet goes
            // right of the panel and frame 6 left of it, both centred 20 px below the panel top.
            g.setClip(Screen.centerX + panel.offset.x + 6,
                    Screen.contentY + 9 + 20 - Assets.arrowsSheet.frameSize.y / 2,
                    Assets.arrowsSheet.frameSize.x + 1, Assets.arrowsSheet.frameSize.y);
            Assets.arrowsSheet.draw(g, Screen.centerX + panel.offset.x + 5,
                    Screen.contentY + 9 + 20 - Assets.arrowsSheet.frameSize.y / 2, (byte) 2);
            g.setClip(Screen.centerX - panel.offset.x - Assets.arrowsSheet.frameSize.x - 6,
                    Screen.contentY + 9 + 20 - Assets.arrowsSheet.frameSize.y / 2,
                    Assets.arrowsSheet.frameSize.x + 1, Assets.arrowsSheet.frameSize.y);
            Assets.arrowsSheet.draw(g, Screen.centerX - panel.offset.x - Assets.arrowsSheet.frameSize.x - 5,
                    Screen.contentY + 9 + 20 - Assets.arrowsSheet.frameSize.y / 2, (byte) 6);
            arrowSprite.paintClipped(g, 1, Screen.height - arrowSprite.size.y - 1, (byte) 2, true);
            arrowSprite.paintClipped(g, Screen.width - arrowSprite.size.x - 1, Screen.height - arrowSprite.size.y - 1, (byte) 3, true);
            redrawAll = false;
        }
        g.setClip(0, 0, Screen.width, Screen.height);
        updateBackgroundColor(selectedIndex);
        g.setColor(bgColor);
        // The panel box is 42 px high, starting 9 px below contentY; the fill is redone on every
        // paint so the new colour replaces the old one.
        g.fillRect(Screen.centerX - panel.offset.x - 2, Screen.contentY + 9, panel.size.x + 3, 42);
        g.setClip(Screen.centerX - panel.offset.x - 2, Screen.contentY + 9 - 1, panel.size.x + 3, 43);
        // Frame 2 is drawn 8 px higher than the others inside the same clip.
        int yOffset = selectedIndex == 2 ? 20 : 12;
        panel.paint(g, Screen.centerX - panel.offset.x - 1, Screen.contentY + 9 + 2 - yOffset, selectedIndex);
        g.setColor(0);
        g.drawRect(Screen.centerX - panel.offset.x - 2, Screen.contentY + 9 - 1, panel.size.x + 2, 42);
        g.setClip(0, 0, Screen.width, Screen.height);
        int statusX = Screen.centerX - panel.offset.x - 2 * gasGauge.size.x;
        int statusY = Screen.centerY + 11 + 11 + gasGauge.offset.y / 3;
        gasGauge.paint(g, statusX, statusY, (byte) 1);
        Assets.font.drawText(g, StringTable.getString(47 + selectedIndex), Screen.centerX,
                Screen.contentY + 9 - 10 + 40 + Assets.font.size.y, (byte) 1);
        // Only stats[1] to stats[3] are drawn. Each bar is barWidth * stat / 10 - 4 px wide, so
        // with panel.size.x 60 (barWidth 80) a stat of 5 gives 36 px and a stat of 10 gives 76 px.
        byte[] stats = GameSaveManager.readPlayerRecord(selectedIndex);
        // barWidth is a byte, so panel.size.x + 20 must stay at or below 127 to keep its value.
        byte barWidth = (byte) (panel.size.x + 20);
        for (byte idx = 0; idx < 3; idx = (byte) (idx + 1)) {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(9446400);
            g.drawRect(Screen.centerX - panel.offset.x - gasGauge.size.x + 2, Screen.centerY + 11 + idx * 16, barWidth + 1, 12);
            g.setColor(11485732);
            g.fillRect(Screen.centerX - panel.offset.x - gasGauge.size.x + 5, Screen.centerY + 11 + idx * 16 + 3, barWidth * stats[idx + 1] / 10 - 4, 7);
        }
        needsRepaint = false;
    }

    /**
     * Any released key stops scrolling in both directions.
     */
    public final void keyReleased(int keyCode) {
        downHeld = false;
        upHeld = false;
    }

    /**
     * Outside the title, the left soft key (-6) leaves the current screen, and -7 or FIRE
     * confirms; other keys move the slot picker or start text scrolling. Each exit path nulls the
     * images it no longer needs before changing screens. On the title, the key first moves the
     * menu and only then is tested for selection, so the arrows follow the new entry.
     */
    public final void keyPressed(int keyCode) {
        // Input is dropped while the backdrop map is scrolling.
        if (GameSaveManager.currentLevel.tileMap.scrolling) {
            return;
        }
        if (Midlet.screenState != -2) {
            if (keyCode == -6) {
                // Backing out of the slot picker also releases its panel and gauge, which the text
                // screen below does not hold.
                if (Midlet.screenState == 5) {
                    paperImage = null;
                    arrowSprite.release();
                    cardImage = null;
                    gasGauge.release();
                    panel = null;
                    System.gc();
                    Midlet.setScreen(Midlet.GAMECANVAS);
                    Midlet.screenState = -2;
                    return;
                }
                if (Midlet.screenState == 4) {
                    paperImage = null;
                    arrowSprite.release();
                    cardImage = null;
                    System.gc();
                    Midlet.setScreen(Midlet.GAMECANVAS);
                    Midlet.screenState = -2;
                    scrollPos = 0;
                    return;
                }
                // In the confirmation screen, -6 still starts a new game, but with saving disabled
                // and pendingSlot 2, while FIRE gives saving enabled and pendingSlot -1. Both
                // store the chosen slot in savedValue and set screenState -1.
                if (Midlet.screenState == 6) {
                    paperImage = null;
                    arrowSprite.release();
                    cardImage = null;
                    gasGauge.release();
                    panel = null;
                    Assets.unloadGroup((byte) 1);
                    Assets.arrowsSheet = null;
                    System.gc();
                    GameSaveManager.saveEnabled = false;
                    screenMode = (byte) 0;
                    GameSaveManager.pendingSlot = 2;
                    Midlet.screenState = -1;
                    ready = false;
                    GameSaveManager.savedValue = selectedIndex;
                    GameSaveManager.clearLevelData();
                    return;
                }
                // Any other state, such as 1 during the transition, goes straight back to the
                // title.
                resetTitle();
                pendingAction = -2;
                Midlet.screenState = -2;
                return;
            } else if (keyCode == -7 || getGameAction(keyCode) == FIRE) {
                if (Midlet.screenState == 6) {
                    paperImage = null;
                    arrowSprite.release();
                    GameSaveManager.saveEnabled = true;
                    screenMode = (byte) 0;
                    GameSaveManager.pendingSlot = -1;
                    Midlet.screenState = -1;
                    ready = false;
                    GameSaveManager.savedValue = selectedIndex;
                    GameSaveManager.clearLevelData();
                    return;
                }
                // Confirming a slot opens confirmation screen 6 with text 79 when store "1"
                // already has records; otherwise the new game starts at once, as FIRE does on
                // screen 6.
                if (Midlet.screenState == 5) {
                    cardImage = null;
                    gasGauge.release();
                    panel = null;
                    menu = null;
                    Portal.showing = true;
                    SaveStore store;
                    if ((store = new SaveStore("1")).count() != 0) {
                        needsRepaint = true;
                        wrapText(StringTable.getString(79));
                        Midlet.screenState = 6;
                    } else {
                        paperImage = null;
                        arrowSprite.release();
                        screenMode = (byte) 0;
                        GameSaveManager.pendingSlot = -1;
                        Midlet.screenState = -1;
                        ready = false;
                        GameSaveManager.savedValue = selectedIndex;
                        GameSaveManager.clearLevelData();
                    }
                    store.close();
                    return;
                }
                return;
            } else {
                // Left and right wrap over the five slots: LEFT from 0 goes to 4 and RIGHT from 4
                // goes to 0.
                if (Midlet.screenState == 5) {
                    switch (getGameAction(keyCode)) {
                        case LEFT:
                            needsRepaint = true;
                            if (selectedIndex > 0) {
                                selectedIndex = (byte) (selectedIndex - 1);
                                return;
                            } else {
                                selectedIndex = 4;
                                return;
                            }
                        case RIGHT:
                            needsRepaint = true;
                            if (selectedIndex < 4) {
                                selectedIndex = (byte) (selectedIndex + 1);
                                return;
                            } else {
                                selectedIndex = 0;
                                return;
                            }
                        default:
                            return;
                    }
                }
                // UP and DOWN only set held flags; paintText scrolls one line per frame
                // while a flag stays set.
                if (Midlet.screenState == 4 || Midlet.screenState == 6) {
                    lastGameAction = getGameAction(keyCode);
                    if (lastGameAction == DOWN) {
                        downHeld = true;
                        return;
                    } else if (lastGameAction == UP) {
                        upHeld = true;
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
        } else {
            menu.handleKey(getGameAction(keyCode));
            updateArrowPositions();
            if (keyCode != -7 && getGameAction(keyCode) != FIRE) {
                return;
            }
            selectMenuItem();
            return;
        }
    }

    /**
     * Acts on the entry under the cursor. Entry 0 loads slot 1 with newGame false, and entry 1
     * opens the slot picker with newGame true. Entries 4, 9 and 10 set a header string and start
     * the transition to a text screen. Entries 5 to 8 toggle sound and vibration and move the
     * cursor to the opposite entry, and entry 11 stops sound and destroys the app.
     */
    private void selectMenuItem() {
        SaveStore store;
        switch (menu.selected) {
            case 0:
                panel = new FrameSprite(new SpriteSheet("/imagem.lum"), new int[]{6, 7, 8, 9, 10}, new byte[5]);
                Portal.showing = true;
                GameSaveManager.newGame = false;
                GameSaveManager.currentLevel.tileMap.needsRedraw = true;
                GameSaveManager.saveEnabled = true;
                // screenMode 0 keeps the saved position; 1 marks it absent and resets screenMode.
                // Both branches read byte 9 into savedValue before loadSlot.
                if (screenMode == 0) {
                    GameSaveManager.savedValue = (store = new SaveStore(String.valueOf(1))).readByte(9);
                    GameSaveManager.hasSavedPosition = true;
                    store.close();
                    GameSaveManager.loadSlot((byte) 1);
                } else {
                    screenMode = (byte) 0;
                    GameSaveManager.hasSavedPosition = false;
                    GameSaveManager.savedValue = (store = new SaveStore(String.valueOf(1))).readByte(9);
                    store.close();
                    GameSaveManager.loadSlot((byte) 1);
                }
                panel = null;
                return;
            case 1:
                menu = null;
                panel = new FrameSprite(new SpriteSheet("/imagem.lum"), new int[]{6, 7, 8, 9, 10}, new byte[5]);
                gasGauge = new TiledImage("/vel_gas_mec.png", new Point(1, 3));
                System.gc();
                GameSaveManager.newGame = true;
                Midlet.screenState = 5;
                needsRepaint = true;
                GameSaveManager.secondaryCount = 0;
                GameSaveManager.collectedCount = 0;
                GameSaveManager.bonusCount = 0;
                // saveEnabled is set true here only when the store is empty; otherwise the choice
                // made on screen 6 sets it.
                if ((store = new SaveStore("1")).count() == 0) {
                    GameSaveManager.saveEnabled = true;
                }
                store.close();
                return;
            // screenState 1 sends paint to paintTransition, which slides the logo away before the
            // text appears.
            case 4:
                needsRepaint = true;
                messageText = StringTable.getString(4);
                Midlet.screenState = 1;
                return;
            // Turning sound off moves the cursor to entry 6, and updateMenu then disables 5 and
            // enables 6, so the enabled entry of each pair offers the opposite setting.
            case 5:
                Midlet.feedback.soundOn = false;
                SoundPlayer.stopSound();
                menu.selected = (byte) 6;
                updateMenu();
                return;
            case 6:
                // Feedback.player may be null here, so it is created with only sound 6 loaded
                // before playing.
                if (Feedback.player == null) {
                    Feedback.player = new SoundPlayer();
                    Feedback.player.loadSounds(new int[]{6});
                }
                Midlet.feedback.soundOn = true;
                SoundPlayer.playSound((byte) 6, (byte) -1);
                menu.selected = (byte) 5;
                updateMenu();
                return;
            case 7:
                Midlet.feedback.vibrationOn = false;
                menu.selected = (byte) 8;
                updateMenu();
                return;
            case 8:
                Midlet.feedback.vibrationOn = true;
                menu.selected = (byte) 7;
                updateMenu();
                return;
            case 9:
                needsRepaint = true;
                messageText = StringTable.getString(9);
                Midlet.screenState = 1;
                return;
            case 10:
                needsRepaint = true;
                messageText = StringTable.getString(98);
                Midlet.screenState = 1;
                return;
            case 11:
                menu = null;
                SoundPlayer.stopSound();
                Midlet.instance.destroyApp(true);
                return;
            default:
                return;
        }
    }

    /**
     * Renders the level and its semaphores, then undoes any translation they left on g, so later
     * drawing uses screen coordinates.
     */
    private static void paintBackground(Graphics g) {
        GameSaveManager.currentLevel.render(g);
        GameSaveManager.currentLevel.tileMap.drawSemaphores(g);
        g.translate(-g.getTranslateX(), -g.getTranslateY());
    }

    /**
     * On first use, builds twelve labels: strings 0 to 9 for entries 0 to 9, string 98 for entry
     * 10 and string 10 for entry 11, and disables entries 2 and 3. Every call re-syncs entry 0
     * with hasSave and the sound and vibration pairs, then moves the arrows.
     */
    private void updateMenu() {
        if (menu == null) {
            String[] menuLabels = new String[12];
            // The loop also fills entry 10 with string 10, which the next line overwrites.
            for (int idx = 0; idx < menuLabels.length - 1; idx++) {
                menuLabels[idx] = StringTable.getString(idx);
            }
            menuLabels[10] = StringTable.getString(98);
            menuLabels[11] = StringTable.getString(10);
            menu = new Menu(Assets.font, (byte) 0, menuLabels, Screen.centerX, Screen.height - 27, (byte) 1);
            menu.disable((byte) 3);
            menu.disable((byte) 2);
        }
        if (!hasSave) {
            menu.disable((byte) 0);
        } else {
            menu.enable((byte) 0);
        }
        if (Midlet.feedback.vibrationOn) {
            menu.disable((byte) 8);
            menu.enable((byte) 7);
        } else {
            menu.disable((byte) 7);
            menu.enable((byte) 8);
        }
        if (Midlet.feedback.soundOn) {
            menu.disable((byte) 6);
            menu.enable((byte) 5);
        } else {
            menu.disable((byte) 5);
            menu.enable((byte) 6);
        }
        updateArrowPositions();
    }

    /**
     * With centerX 64, a 40 px label and 5 px arrow frames, menuX is 64 - 20 - 5 - 2 = 37 and
     * menuRight is 64 + 20 + 4 = 88.
     */
    private void updateArrowPositions() {
        menuX = Screen.centerX - Assets.font.measure(menu.labels[menu.selected]) / 2 - Assets.menuArrowsSheet.frameSize.x - 2;
        menuRight = Screen.centerX + Assets.font.measure(menu.labels[menu.selected]) / 2 + 4;
    }

    /**
     * Draws the backdrop, then the paper band and menu at the bottom with arrows beside the
     * selected label, and the logo last so it sits on top. slideY grows by 3 per frame while below
     * 4: from -34 it takes 13 frames and stops at 5.
     */
    private void paintTitle(Graphics g) {
        paintBackground(g);
        // This clip is still active for the paper, menu and arrows, limiting them to a band
        // starting 26 px above the bottom.
        g.setClip(0, Screen.height - 26, Screen.width, menuTop + 1);
        if (slideY < 4) {
            slideY = slideY + 3;
        }
        if (menu == null) {
            updateMenu();
        }
        paperImage.drawBox(g, 0, Screen.height - 37, Screen.width,
                3 * Assets.font.size.y - 10, true);
        menu.draw(g);
        Assets.menuArrowsSheet.drawClipped(g,
                menuX - arrowOffset,
                Screen.height - 24,
                (byte) 1, false);
        Assets.menuArrowsSheet.drawClipped(g,
                menuRight + arrowOffset,
                Screen.height - 24,
                (byte) 0, false);
        paintLogo(g);
    }

    /**
     * Clips to a band centerY pixels tall starting at slideY, so only the logo's visible part is
     * drawn while it slides.
     */
    private void paintLogo(Graphics g) {
        g.setClip(0, slideY, Screen.width, Screen.centerY);
        g.drawImage(Assets.images[1], Screen.centerX - Assets.images[1].getWidth() / 2, slideY, 0);
    }

    /**
     * Runs while screenState is 1. The level keeps updating and the logo rises 3 px per frame;
     * nothing else happens until the map stops scrolling and the logo is fully above the top edge.
     */
    private void paintTransition(Graphics g) {
        GameSaveManager.currentLevel.update();
        paintBackground(g);
        slideY -= 3;
        paintLogo(g);
        if (GameSaveManager.currentLevel.tileMap.scrolling || slideY >= -Assets.images[1].getHeight()) {
            return;
        }
        Assets.unloadGroup((byte) 1);
        System.gc();
        // Any pendingAction other than 0 ends in a text screen (screenState 4); 0 starts play on
        // nextState.
        if (pendingAction != 0) {
            String text;
            if (menu.selected == 4) {
                text = StringTable.getString(11);
            } else if (menu.selected == 9) {
                text = StringTable.getString(12);
            } else {
                // Any other entry, such as 10, builds a list: string 103, then for each of the
                // four slots its name (string 104 + idx), string 99 + idx if that slot is filled,
                // and a line break.
                text = StringTable.getString(103);
                for (byte idx = 0; idx < slotFilled.length; idx++) {
                    text = new StringBuffer(String.valueOf(text)).append(StringTable.getString(idx + 104)).toString();
                    if (slotFilled[idx]) {
                        text = new StringBuffer(String.valueOf(text)).append(StringTable.getString(99 + idx)).toString();
                    }
                    text = new StringBuffer(String.valueOf(text)).append(" \n").toString();
                }
            }
            wrapText(text);
            Midlet.screenState = 4;
            return;
        }
        Portal.showing = true;
        Midlet.setScreen(nextState);
        Midlet.screenState = 0;
        // The script countdown is resumed only when Script.paused is set.
        if (!Script.paused) {
            return;
        }
        GameSaveManager.currentLevel.script.countdown.resume();
    }

    // splits the text into lines at spaces or newlines, about 16 characters per line
    private static void wrapText(String text) {
        int start = 0;
        int lastBreak = -1;
        int visibleWidth = 1;
        lineCount = 0;
        if (lines == null) {
            lines = new String[50];
        }
        for (int idx = 0; idx < text.length(); idx++) {
            if (text.charAt(idx) == ' ' || text.charAt(idx) == '\n') {
                lastBreak = idx;
            }
            // visibleWidth * 8 > 128 first holds when visibleWidth reaches 17, which forces a
            // break at the 17th character of a line.
            if (text.charAt(idx) == '\n' || visibleWidth * 8 > 128) {
                // a word wider than the line is cut before idx, at a space put in there
                if (lastBreak < start) {
                    text = text.substring(0, idx) + ' ' + text.substring(idx);
                    lastBreak = idx;
                }
                // Rewinding idx to the break rescans the text after it with the counter restarted.
                // For example, a 20-letter word with no space gets a space inserted at index 16,
                // giving a 16-letter line and a 4-letter line.
                lines[lineCount] = text.substring(start, lastBreak);
                start = lastBreak + 1;
                idx = lastBreak;
                visibleWidth = 0;
                lineCount = (byte) (lineCount + 1);
            }
            visibleWidth++;
        }
        // The tail after the last break becomes lines[lineCount], which is why lineCount ends one
        // below the number of lines.
        lines[lineCount] = text.substring(start, text.length());
    }

    /**
     * Covers the content area with the paper box. In the slot picker it also outlines the panel:
     * cursorY rounds centerY - 5 down to a multiple of 11 and adds 5 (centerY 100 gives 93), and
     * the frame is drawn 43 px above that.
     */
    private void paintPaper(Graphics g) {
        cursorX = 5;
        cursorY = 10;
        paperImage.drawBox(g, Screen.contentX, Screen.contentY, Screen.maxWidth, Screen.maxHeight, true);
        if (Midlet.screenState == 5) {
            cursorX = (byte) (Screen.centerX - panel.offset.x);
            cursorY = 5 + (Screen.centerY - 5) / 11 * 11;
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(16777215);
            g.drawRect(cursorX - 1, cursorY - 43, panel.size.x + 2, panel.size.y + 2);
        }
    }

    /**
     * Scrolls one line per paint while a direction is held, then redraws only if something
     * changed. Lines scrollPos to scrollPos + lastVisible are drawn 11 px apart, starting 27 px
     * below textY; with visibleLines 6 that is seven lines.
     */
    private void paintText(Graphics g) {
        int topY;
        if (upHeld && scrollPos >= 1) {
            scrollPos--;
            needsRepaint = true;
        }
        if (downHeld && scrollPos + visibleLines <= lineCount - 1) {
            scrollPos++;
            needsRepaint = true;
        }
        if (!needsRepaint) {
            return;
        }
        paintBackground(g);
        int textY = Screen.contentY + 5;
        visibleLines = 6;
        paintPaper(g);
        // Screen 6 has no header card; other text screens show messageText on it.
        if (Midlet.screenState != 6) {
            topY = Assets.font.size.y;
            cardImage.drawBox(g, Screen.contentX, textY - 3, Screen.maxWidth, topY + 5, true);
            Assets.font.drawText(g, messageText, Screen.centerX, textY, (byte) 1);
        }
        byte lastVisible;
        if (lineCount <= visibleLines) {
            lastVisible = lineCount;
        } else {
            lastVisible = (byte) visibleLines;
        }
        int lineHeight = 11;
        for (topY = 0; topY <= lastVisible; topY++) {
            Assets.font.drawText(g, lines[topY + scrollPos], Screen.width / 2,
                    textY + 27 + topY * lineHeight,
                    (byte) 1);
        }
        // The down marker uses the same test that allows scrolling down, and the up marker appears
        // whenever scrollPos is above 0.
        if (scrollPos + visibleLines <= lineCount - 1) {
            arrowSprite.paintClipped(g, Screen.centerX - arrowSprite.size.x / 2,
                    textY + Assets.font.size.y + 5 + (visibleLines + 1) * lineHeight + 3 * arrowSprite.size.y / 2,
                    (byte) 0, true);
        }
        if (scrollPos >= 1) {
            arrowSprite.paintClipped(g, Screen.centerX - arrowSprite.size.x / 2,
                    textY + Assets.font.size.y + 5,
                    (byte) 1, true);
        }
        // Screen 6 labels both bottom corners with strings 38 and 39 in place of the single corner
        // arrow.
        if (Midlet.screenState == 6) {
            Assets.font.drawText(g, StringTable.getString(38), 12,
                    Screen.height - Assets.font.size.y - 1,
                    (byte) 1);
            Assets.font.drawText(g, StringTable.getString(39),
                    Screen.width - Assets.font.size.x - 1,
                    Screen.height - Assets.font.size.y - 1,
                    (byte) 1);
        } else {
            arrowSprite.paintClipped(g, 1, Screen.height - arrowSprite.size.y - 1, (byte) 2, true);
        }
        needsRepaint = false;
    }

    /**
     * Paints nothing until ready is true, then dispatches on screenState; a state without its own
     * case, such as -1, goes to paintText.
     */
    public final void paint(Graphics g) {
        if (!ready) {
            return;
        }
        switch (Midlet.screenState) {
            case -2:
                // The title updates and redraws its backdrop every frame, while text screens
                // redraw only when needsRepaint is set.
                GameSaveManager.currentLevel.update();
                paintTitle(g);
                break;
            case 1:
                paintTransition(g);
                break;
            case 4:
            case 6:
                paintText(g);
                System.gc();
                break;
            case 5:
                // Setting redrawAll here means every slot picker repaint that passes the
                // needsRepaint check also redraws the background and arrows.
                redrawAll = true;
                paintSlotScreen(g);
                break;
            default:
                paintText(g);
                break;
        }
    }
}
