/*
 * Runs a full-screen canvas whose paint and key handling both branch on the shared
 * Midlet.screenState value. paint() hands each state to its own painter: stepwise loading, the
 * game frame with HUD, the menu, the entry list, the message box, the map and others. keyPressed()
 * moves between states and queues work for later paints through static flags such as needsRedraw,
 * menuDirty, pendingCheck and gameOverPending. A confirmed menu entry sets state 13, and the next
 * paint runs handleCommand for that entry. Closing a message box charges the retry fee through
 * chargeTurn and may end the game through GameSaveManager.endGame.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import transit.Midlet;

public final class MainCanvas extends FullCanvas {
   /**
    * Requests a full repaint of the current screen. Most painters clear it after drawing, but
    * state 11 sets it again, so the message box repaints on every frame while it is open.
    */
   public static boolean needsRedraw;
   /**
    * When true, the next loading paint builds the message box, soft-key labels and a new Player
    * before the progress steps run, then clears itself.
    */
   public static boolean initPending;
   /**
    * While true, paint() calls animateBanner after whatever state it painted; animateBanner clears
    * it once the banner has slid back out.
    */
   public static boolean bannerActive;
   /**
    * Requests that paintMenu redraw only the column holding the selection arrow, not the whole
    * menu; cleared once drawn.
    */
   public static boolean menuDirty = false;
   /**
    * Index of the next paintLoading step, 0 to 7; it also scales the progress bar fill.
    */
   private byte loadStep = 0;
   public static byte maxLevel = (byte)10;
   private Menu menu;
   public static TiledBox paperBackground;
   public static TiledImage arrowSprite;
   /**
    * Selected index from which the arrow row equals the index itself rather than index + 1.
    * paintMenu sets it to 6 when sound is on and to 5 when off, the same number as the entry it
    * disables.
    */
   private byte menuSplit;
   public static Stopwatch progressTracker;
   /**
    * Counts frames that the money text rests at its slid-in position before inTrigger is cleared.
    */
   private byte slideFrame = 0;
   /**
    * Frame counter for the energy bar flash while the player is hurt.
    */
   private byte pulseFrame = 0;
   /**
    * Frame counter for the low-fuel blink of the fuel bar.
    */
   private byte blinkFrame = 0;
   /**
    * 1-based row highlighted in the state 9 list; selectedItem - 1 indexes stateFlags and actors.
    */
   public static byte selectedItem = (byte)1;
   public static int visibleRows;
   /**
    * 1-based index of the first list entry in view. The highlight bar is drawn selectedItem -
    * scrollOffset rows below the top.
    */
   public static int scrollOffset = 1;
   /**
    * Frames since the banner started moving; it drives the slide-in, hold and slide-out phases.
    */
   private byte bannerFrame;
   private boolean bannerHolding;
   /**
    * Y of the banner image's bottom edge, kept between 1 and 30.
    */
   private byte bannerY = (byte)1;
   /**
    * Becomes true on the first game-state paint, after the message box exists; animateBanner does
    * nothing until then.
    */
   private boolean menuReady = false;
   /**
    * When set, the next game frame starts the script of actor 0 and then clears the flag.
    */
   public static boolean pendingCheck;
   public static Image bannerImage;
   /**
    * When 1 or more, animateBanner re-renders bannerText into bannerImage before drawing it.
    */
   public static byte bannerRedraw;
   /**
    * While true, each game frame calls checkResources, and chargeTurn charges the retry fee.
    * Closing a message box clears it.
    */
   public static boolean gameOverPending;
   /**
    * Switches the message-box soft-key labels to the Alt pair. When the box closes, it makes the
    * car take the exit or snap to tiles.
    */
   public static boolean atExit;
   public static String bannerText;
   public static TextBox messageBox;
   /**
    * Set when leaving the map with the left key. The next game frame then calls requestRedraw,
    * which moves to the menu.
    */
   private boolean returnToMenu = false;
   /**
    * Queues the win text to replace the message box after its current text; handled by the close
    * keys.
    */
   public static boolean showWinMessage = false;
   /**
    * Queues the lose text in the same way as showWinMessage.
    */
   public static boolean showLoseMessage = false;
   public static int activeActor;
   public static boolean isPaused = false;
   /**
    * Entry total, actorCount - flaggedCount, cached when a menu entry is confirmed and shown on
    * the stats page.
    */
   private int levelCount;
   public static int progressPercent;
   /**
    * Set once command 4 has drawn the stats page; only then do -7 and 5 in state 13 return to the
    * menu.
    */
   private boolean hasPendingMenu = false;
   private TiledImage checkSprite;
   /**
    * Starts a delay in paintGame; when it has elapsed the screen moves to state 15.
    */
   public static boolean endingPending = false;
   /**
    * Set by state 15. On the next menu paint where the exit has triggered, string 96 is shown
    * instead of the menu.
    */
   private boolean pendingLoss = false;
   /**
    * Set when markTotal reaches 9. The next game frame shows string 97 in the message box.
    */
   private boolean pendingAchievement = false;
   private IntervalTimer delayTimer;
   /**
    * Set whenever the menu is painted. The next game-state paint unloads menu images and reloads
    * the game sounds.
    */
   private boolean needsReset = false;
   /**
    * Soft-key labels for the message box. The Alt pair replaces the plain pair while atExit is
    * set.
    */
   private String softKeyLeft;
   private String softKeyRight;
   private String softKeyLeftAlt;
   private String softKeyRightAlt;

   /**
    * Drops the menu, arrow sprite and paper image held by GameCanvas and runs a collection before
    * this canvas loads its own assets.
    */
   public MainCanvas() {
      GameCanvas.menu = null;
      GameCanvas.arrowSprite.release();
      GameCanvas.paperImage = null;
      System.gc();
   }

   /**
    * Loads the shared assets now; loading step 0 in paintLoading calls the same loader again.
    */
   public final void start() {
      loadAssets();
   }

   /**
    * Loads the frame and tickets, image 5 (drawn at the HUD corner), the arrow strip as a 6 by 1
    * grid and the paper tiles. It also creates a screen-wide off-screen image 40 pixels high, into
    * which animateBanner renders the banner text.
    */
   private static void loadAssets() {
      Assets.loadFrame();
      Assets.loadTickets();
      Assets.loadImage((byte)5);
      arrowSprite = new TiledImage("/setas.png", new Point(6, 1));
      paperBackground = new TiledBox("/paper.png");
      bannerImage = Image.createImage(Screen.width, 40);
      System.gc();
   }

   /**
    * Takes the 100-money fee for another try and refills fuel and energy, resets speed and facing.
    * When the player can't pay it sets Player.gameOver, and the callers turn that into endGame().
    */
   private static void chargeTurn() {
      // The fee is charged only while a game-over or tap prompt is being closed. Otherwise only
      // the new-game ticket reset below applies.
      if (gameOverPending || GameSaveManager.currentLevel.tileMap.awaitingTap) {
         // The position is reset before the money check, so it is reset even when the fee is then
         // refused.
         GameSaveManager.gameCore.resetPosition();
         if (GameSaveManager.newGame) {
            // A new game refills the money to 5000 instead of charging.
            Player.money = 5000;
         } else {
            // Money must stay above 0 after the fee. With 100 the try is refused and gameOver is
            // set; with 150 it drops to 50. The return also skips the refill below.
            if (Player.money - 100 <= 0) {
               Player.gameOver = true;
               return;
            }

            Player.money -= 100;
         }

         // Rebuilt after the change so the HUD money slide shows the new total, for example "$ 50"
         // after paying from 150.
         GameSaveManager.gameCore.moneyText = (new StringBuffer("$ ")).append(Player.money).toString();
         GameSaveManager.gameCore.fuel = GameSaveManager.gameCore.maxFuel;
         GameSaveManager.gameCore.energy = GameSaveManager.gameCore.maxEnergy;
         GameSaveManager.gameCore.speed = (byte)0;
         GameSaveManager.gameCore.facing = (byte)8;
         if (Portal.showing) {
            Portal.showing = false;
         }
      }

      if (GameSaveManager.newGame) {
         GameSaveManager.gameCore.ticketCount = (byte)0;
      }

   }

   /**
    * Handles a key in passes keyed on Midlet.screenState: menu cursor and confirm, list scrolling,
    * then a switch on the raw key code. Unless an early return is taken, it ends by passing the
    * game action to the player. Each pass reads screenState again, so a state set by an earlier
    * pass is seen by later ones. For example, a confirm in the menu sets state 13, and the -7 or 5
    * branch can then act on state 13 in the same press.
    */
   public final void keyPressed(int keyCode) {
      if (Midlet.screenState == 1) {
         // -7 is the right soft key. It, 5 and FIRE confirm the highlighted entry; every other key
         // moves the menu cursor.
         if (keyCode != -7 && keyCode != KEY_NUM5 && this.getGameAction(keyCode) != FIRE) {
            menuDirty = true;
            this.menu.handleKey(this.getGameAction(keyCode));
         } else {
            needsRedraw = true;
            // Cached here so the stats page drawn by command 4 can show collectedCount out of this
            // total.
            this.levelCount = GameSaveManager.currentLevel.actorCount - GameSaveManager.flaggedCount;
            // collectedCount 0 or 1 gives 0, 4 gives 30, and 12 gives 110, which is then capped to
            // 100.
            progressPercent = (GameSaveManager.collectedCount == 0 ? 0 : GameSaveManager.collectedCount - 1) * 10;
            if (progressPercent > 100) {
               progressPercent = 100;
            }

            // State 13 makes the next paint run handleCommand with the menu's selected entry.
            Midlet.screenState = 13;
         }
      }

      // Plays sound 2 on key 5 during play, before any of the state handling below.
      if (Midlet.feedback.soundOn && Midlet.screenState == 0 && keyCode == KEY_NUM5) {
         SoundPlayer.playSound((byte)2, (byte)1);
      }

      if (Midlet.screenState == -1) {
         return;
      }

      // Any key in state 12 clears the save flag, returns to play and rewinds loadStep so a later
      // loading pass starts from step 0.
      if (Midlet.screenState == 12) {
         GameCanvas.hasSave = false;
         Midlet.screenState = 0;
         this.loadStep = (byte)0;
         return;
      }

      if (Midlet.screenState == 9) {
         // Down moves only while selectedItem is below the entry count, actorCount - flaggedCount.
         // The window scrolls when the highlight passes its last visible row. With 5 entries, 3
         // visible rows and scrollOffset 1, moving from 3 to 4 gives 4 > 3, so scrollOffset
         // becomes 2.
         if (this.getGameAction(keyCode) == DOWN && selectedItem <= GameSaveManager.currentLevel.actorCount - GameSaveManager.flaggedCount - 1) {
            selectedItem++;
            if (selectedItem > scrollOffset + visibleRows - 1 && scrollOffset != GameSaveManager.currentLevel.actorCount - GameSaveManager.flaggedCount - 1) {
               scrollOffset++;
            }

            needsRedraw = true;
         }

         // Up stops at row 1. The window scrolls back when the highlight rises above it, but never
         // below offset 1.
         if (this.getGameAction(keyCode) == UP && selectedItem > 1) {
            selectedItem--;
            if (selectedItem < scrollOffset && scrollOffset != 1) {
               scrollOffset--;
            }

            needsRedraw = true;
         }
      }

      // Fire starts the highlighted actor's script only when its state flag is 0, then returns to
      // play and resets the list position. The state becomes 0 here, so the matching checks in the
      // key switch below do not start the script again for the same press.
      if (Midlet.screenState == 9 && this.getGameAction(keyCode) == FIRE && GameSaveManager.stateFlags[selectedItem - 1] == 0) {
         World.startScript(GameSaveManager.currentLevel.actors[selectedItem - 1].levelIndex, GameSaveManager.currentLevel.levelId, selectedItem - 1);
         Midlet.screenState = 0;
         GameSaveManager.currentLevel.script.begin();
         needsRedraw = true;
         selectedItem = (byte)1;
         scrollOffset = 1;
      }

      switch(keyCode) {
      case -7:
         if (Midlet.screenState == 11) {
            // When advance() returns false the box closes. chargeTurn runs before the gameOver check
            // because it is what sets gameOver, and a ticketCount of 9 skips the fee.
            if (!messageBox.advance()) {
               if (Portal.showing) {
                  GameSaveManager.currentLevel.script.countdown.resume();
               }

               // Cleared so the box stops repainting; later steps set it again when another screen
               // or a queued message needs drawing.
               needsRedraw = false;
               if (GameSaveManager.gameCore.ticketCount != 9) {
                  chargeTurn();
               }

               // Saved games take the exit; new games only snap the car to the tile grid.
               if (atExit) {
                  if (!GameSaveManager.newGame) {
                     GameSaveManager.gameCore.takeExit();
                  } else {
                     GameSaveManager.gameCore.snapToTiles();
                  }

                  atExit = false;
               }

               if (Portal.showing) {
                  GameSaveManager.currentLevel.script.countdown.resume();
               }

               // In a new game, closing a tap prompt or game-over notice queues pendingCheck, so
               // the next game frame restarts actor 0's script.
               if (GameSaveManager.newGame && (GameSaveManager.currentLevel.tileMap.awaitingTap || gameOverPending)) {
                  pendingCheck = true;
                  GameSaveManager.currentLevel.tileMap.awaitingTap = false;
               }

               if (gameOverPending) {
                  gameOverPending = false;
               }

               // If gameOver is still false, play resumes; if it is set, the game ends through
               // endGame.
               if (!Player.gameOver) {
                  Midlet.screenState = 0;
                  break;
               }

               needsRedraw = true;
               GameSaveManager.endGame();
            } else {
               if (showWinMessage) {
                  messageBox.setText(StringTable.getString(75));
                  Midlet.screenState = 11;
                  showWinMessage = false;
                  needsRedraw = true;
                  if (GameSaveManager.currentLevel.levelId == 3) {
                     endingPending = true;
                  }

                  needsRedraw = true;
               }

               if (showLoseMessage) {
                  messageBox.setText(StringTable.getString(94));
                  Midlet.screenState = 11;
                  showLoseMessage = false;
                  needsRedraw = true;
               }

               needsRedraw = true;
            }
         } else {
            // Outside the message box, -7 acts as confirm for the list and for leaving the stats
            // page.
            if (Midlet.screenState == 9 && GameSaveManager.stateFlags[selectedItem - 1] == 0) {
               World.startScript(GameSaveManager.currentLevel.actors[selectedItem - 1].levelIndex, GameSaveManager.currentLevel.levelId, selectedItem - 1);
               Midlet.screenState = 0;
               GameSaveManager.currentLevel.script.begin();
               needsRedraw = true;
               selectedItem = (byte)1;
               scrollOffset = 1;
            }

            // Confirm returns to the menu only after command 4 drew the stats page. The arrow
            // strip is recreated if the field is null.
            if (Midlet.screenState == 13 && this.hasPendingMenu) {
               needsRedraw = true;
               menuDirty = true;
               Midlet.screenState = 1;
               if (arrowSprite == null) {
                  arrowSprite = new TiledImage("/setas.png", new Point(6, 1));
               }

               this.hasPendingMenu = false;
            }
         }
         break;
      // -6 is the left soft key. In play or the menu it toggles pause; on the map it returns to
      // play with returnToMenu set, which reaches the menu on the next game frame.
      case -6:
         if (Midlet.screenState == 0 || Midlet.screenState == 1) {
            menuDirty = true;
            // The menu can still be null here if initMenu has not run, so it is checked before its
            // selection is reset to the first entry.
            if (this.menu != null) {
               this.menu.selected = 0;
            }

            GameSaveManager.togglePause();
         } else if (Midlet.screenState == 4) {
            menuDirty = true;
            this.returnToMenu = true;
            Midlet.screenState = 0;
         }

         // Leaving state 5 returns to the map and asks the tile map to redraw. The return skips
         // the player key forwarding.
         if (Midlet.screenState == 5) {
            Midlet.screenState = 4;
            GameSaveManager.currentLevel.tileMap.needsRedraw = true;
            return;
         }

         // Leaving the list restores the first row and offset and goes back to a full menu
         // repaint.
         if (Midlet.screenState == 9) {
            selectedItem = (byte)1;
            scrollOffset = 1;
            Midlet.screenState = 1;
            menuDirty = true;
            needsRedraw = true;
         }

         // This closes the box at once without calling advance(), and it always snaps to tiles
         // rather than taking the exit. A queued win or lose message then reopens state 11.
         if (Midlet.screenState == 11) {
            if (GameSaveManager.gameCore.ticketCount != 9) {
               chargeTurn();
            }

            if (atExit) {
               GameSaveManager.gameCore.snapToTiles();
               atExit = false;
            }

            if (Portal.showing) {
               GameSaveManager.currentLevel.script.countdown.resume();
            }

            if (GameSaveManager.newGame && (GameSaveManager.currentLevel.tileMap.awaitingTap || gameOverPending)) {
               pendingCheck = true;
               GameSaveManager.currentLevel.tileMap.awaitingTap = false;
            }

            if (gameOverPending) {
               gameOverPending = false;
            }

            if (!Player.gameOver) {
               Midlet.screenState = 0;
            } else {
               needsRedraw = true;
               GameSaveManager.endGame();
            }

            // These are checked after the game-over branch too, so a queued message sets state 11
            // even when endGame has just run.
            if (showWinMessage) {
               messageBox.setText(StringTable.getString(75));
               Midlet.screenState = 11;
               showWinMessage = false;
               if (GameSaveManager.currentLevel.levelId == 3) {
                  endingPending = true;
               }

               needsRedraw = true;
            }

            if (showLoseMessage) {
               messageBox.setText(StringTable.getString(94));
               Midlet.screenState = 11;
               showLoseMessage = false;
               needsRedraw = true;
            }
         } else if (Midlet.screenState == 13) {
            needsRedraw = true;
            menuDirty = true;
            Midlet.screenState = 1;
            if (arrowSprite == null) {
               arrowSprite = new TiledImage("/setas.png", new Point(6, 1));
            }

            if (this.hasPendingMenu) {
               this.hasPendingMenu = false;
            }
         }
         break;
      case KEY_NUM5:
         // Key 5 switches between states 4 and 5; the returns skip the player forwarding.
         if (Midlet.screenState == 4) {
            Midlet.screenState = 5;
            return;
         }

         if (Midlet.screenState == 5) {
            Midlet.screenState = 4;
            GameSaveManager.currentLevel.tileMap.needsRedraw = true;
            return;
         }

         // Follows the same closing sequence as -7, so a change to one branch should be made to
         // the others.
         if (Midlet.screenState == 11) {
            if (!messageBox.advance()) {
               if (Portal.showing) {
                  GameSaveManager.currentLevel.script.countdown.resume();
               }

               needsRedraw = false;
               if (GameSaveManager.gameCore.ticketCount != 9) {
                  chargeTurn();
               }

               if (atExit) {
                  if (!GameSaveManager.newGame) {
                     GameSaveManager.gameCore.takeExit();
                  } else {
                     GameSaveManager.gameCore.snapToTiles();
                  }

                  atExit = false;
               }

               if (Portal.showing) {
                  GameSaveManager.currentLevel.script.countdown.resume();
               }

               if (GameSaveManager.newGame && (GameSaveManager.currentLevel.tileMap.awaitingTap || gameOverPending)) {
                  pendingCheck = true;
                  GameSaveManager.currentLevel.tileMap.awaitingTap = false;
               }

               if (gameOverPending) {
                  gameOverPending = false;
               }

               if (!Player.gameOver) {
                  Midlet.screenState = 0;
               } else {
                  needsRedraw = true;
                  GameSaveManager.endGame();
               }
            } else {
               if (showWinMessage) {
                  messageBox.setText(StringTable.getString(75));
                  Midlet.screenState = 11;
                  needsRedraw = true;
                  showWinMessage = false;
                  if (GameSaveManager.currentLevel.levelId == 3) {
                     endingPending = true;
                  }
               }

               if (showLoseMessage) {
                  messageBox.setText(StringTable.getString(94));
                  Midlet.screenState = 11;
                  needsRedraw = true;
                  showLoseMessage = false;
               }

               needsRedraw = true;
            }
         } else {
            if (Midlet.screenState == 9 && GameSaveManager.stateFlags[selectedItem - 1] == 0) {
               World.startScript(GameSaveManager.currentLevel.actors[selectedItem - 1].levelIndex, GameSaveManager.currentLevel.levelId, selectedItem - 1);
               Midlet.screenState = 0;
               GameSaveManager.currentLevel.script.begin();
               needsRedraw = true;
               selectedItem = (byte)1;
               scrollOffset = 1;
            }

            if (Midlet.screenState == 13 && this.hasPendingMenu) {
               needsRedraw = true;
               menuDirty = true;
               Midlet.screenState = 1;
               if (arrowSprite == null) {
                  arrowSprite = new TiledImage("/setas.png", new Point(6, 1));
               }

               this.hasPendingMenu = false;
            }
         }
         break;
      default:
         break;
      }

      // Every press that gets here also reaches the player as a game action, including keys that a
      // menu has just used.
      GameSaveManager.gameCore.onKeyPressed(this.getGameAction(keyCode));
   }

   /**
    * Runs the entry the menu had selected. paint() calls it on every frame while state 13 is set
    * and passes the frame's Graphics, so some entries draw directly. Entry 4 does not change
    * screenState, so it redraws the stats page on each paint until a key leaves state 13.
    */
   private void handleCommand(byte command, Graphics g) {
      switch(command) {
      case 0:
         GameSaveManager.togglePause();
         this.menu.selected = 0;
         return;
      case 1:
         // The list (state 9) opens only in a saved game after the exit has triggered. Otherwise
         // message 89 is shown, or 90 in a new game.
         if (!GameSaveManager.newGame) {
            if (!GameSaveManager.currentLevel.exitTriggered) {
               messageBox.setText(StringTable.getString(89));
               Midlet.screenState = 11;
               needsRedraw = true;
               return;
            }

            this.paintMenu(g);
            Midlet.screenState = 9;
            return;
         }

         messageBox.setText(StringTable.getString(90));
         Midlet.screenState = 11;
         needsRedraw = true;
         return;
      case 2:
         if (!GameSaveManager.newGame) {
            if (!GameSaveManager.currentLevel.exitTriggered) {
               messageBox.setText(StringTable.getString(87));
               Midlet.screenState = 11;
            } else {
               // With no items there is nothing to pay. Otherwise payTickets() runs and a
               // confirmation is shown.
               if (GameSaveManager.gameCore.ticketCount == 0) {
                  messageBox.setText(StringTable.getString(80));
               } else {
                  GameSaveManager.gameCore.payTickets();
                  messageBox.setText(StringTable.getString(69));
               }

               Midlet.screenState = 11;
            }
         } else {
            messageBox.setText(StringTable.getString(88));
            Midlet.screenState = 11;
         }

         needsRedraw = true;
         return;
      case 3:
         // The map is not drawn here: state 4 makes the next paint call drawMiniMap because the
         // tile map's needsRedraw is set.
         GameSaveManager.currentLevel.tileMap.needsRedraw = true;
         needsRedraw = false;
         Midlet.screenState = 4;
         return;
      case 4: {
         // Draws the stats page. The avatar frame is levelId - 1, so level 1 uses frame 0. Three
         // count lines follow, each placed below the avatar's frame height.
         arrowSprite.release();
         System.gc();
         int top = Screen.contentY;
         int iconY = top + 11;
         paperBackground.drawTiles(g, Screen.contentX - 6, top, Screen.maxWidth + 4, Screen.maxHeight - top);
         g.setClip(0, 0, Screen.width, Screen.height);
         Assets.avatarSheet.draw(g, Screen.centerX - Assets.avatarSheet.frameSize.x / 2, iconY - 4, (byte)(GameSaveManager.currentLevel.levelId - 1));
         Assets.font.drawText(g, (new StringBuffer(String.valueOf(StringTable.getString(60)))).append(GameSaveManager.collectedCount).append(" / ").append(this.levelCount).toString(), Screen.centerX, top + 8 + Assets.avatarSheet.frameSize.y, (byte)1);
         Assets.font.drawText(g, (new StringBuffer(String.valueOf(StringTable.getString(61)))).append(GameSaveManager.bonusCount).append(" / ").append(GameSaveManager.flaggedCount).toString(), Screen.centerX, top + 22 - 3 + Assets.avatarSheet.frameSize.y, (byte)1);
         Assets.font.drawText(g, (new StringBuffer(String.valueOf(StringTable.getString(62)))).append(GameSaveManager.secondaryCount).append(" / ").append(GameSaveManager.currentLevel.tileMap.signals.length).toString(), Screen.centerX, top + 33 - 3 + Assets.avatarSheet.frameSize.y, (byte)1);
         this.hasPendingMenu = true;
         return;
      }
      case 5:
         // Turns sound off and moves the cursor to entry 6, the entry paintMenu enables when sound
         // is off.
         Midlet.feedback.soundOn = false;
         SoundPlayer.stopSound();
         this.menu.selected = 6;
         needsRedraw = true;
         menuDirty = true;
         Midlet.screenState = 1;
         return;
      case 6: {
         SoundPlayer player = Feedback.player;
         // The id list holds 0 through 5; slot 0 keeps Java's default 0.
         int[] sounds = new int[6];
         sounds[1] = 1;
         sounds[2] = 2;
         sounds[3] = 3;
         sounds[4] = 4;
         sounds[5] = 5;
         player.loadSounds(sounds);
         Midlet.feedback.soundOn = true;
         // With sound on, paintMenu enables entry 5, so the cursor is moved there.
         this.menu.selected = 5;
         needsRedraw = true;
         menuDirty = true;
         Midlet.screenState = 1;
         return;
      }
      case 7: {
         // Saves, drops the message box, menu images and paper tiles, releases sounds 0 to 5, then
         // hands the display to GameCanvas in state -2.
         GameSaveManager.saveAll();
         GameCanvas.hasSave = true;
         TextBox.cursorSprite = null;
         messageBox = null;
         this.unloadMenuAssets();
         paperBackground = null;
         System.gc();
         int[] sounds = new int[6];
         sounds[1] = 1;
         sounds[2] = 2;
         sounds[3] = 3;
         sounds[4] = 4;
         sounds[5] = 5;
         SoundPlayer.releaseSounds(sounds);
         Midlet.setScreen(Midlet.GAMECANVAS);
         Midlet.screenState = -2;
         System.gc();
         break;
      }
      default:
         break;
      }
   }

   /**
    * Forwards releases to the player in every state except loading (-1).
    */
   public final void keyReleased(int keyCode) {
      if (Midlet.screenState == -1) {
         return;
      } else {
         GameSaveManager.gameCore.onKeyReleased(this.getGameAction(keyCode));
      }
   }

   /**
    * Returns to the menu with a full repaint.
    */
   public static void requestRedraw() {
      Midlet.screenState = 1;
      needsRedraw = true;
   }

   /**
    * paintBackground calls this on each full menu repaint, so images 6, 7 and 9, the check sprite
    * and the arrow strip are reloaded every time. The font and paper tiles are loaded only when
    * missing.
    */
   private void loadMenuAssets() {
      if (Assets.font == null) {
         Assets.loadFont();
      }

      Assets.loadImage((byte)7);
      Assets.loadImage((byte)6);
      Assets.loadImage((byte)9);
      this.checkSprite = new TiledImage("/visto.png", new Point(2, 1));
      if (paperBackground == null) {
         paperBackground = new TiledBox("/paper.png");
      }

      new TiledBox("/cartao.png");
      arrowSprite = new TiledImage("/setas.png", new Point(6, 1));
      System.gc();
   }

   /**
    * Releases the menu-only images and the check sprite; the paper tiles and arrow strip stay
    * loaded.
    */
   private void unloadMenuAssets() {
      Assets.unloadImage((byte)7);
      Assets.unloadImage((byte)6);
      Assets.unloadImage((byte)9);
      this.checkSprite = null;
   }

   /**
    * Draws the state 9 list only when needsRedraw is set. displayTexts holds four strings per
    * entry: the title, two price texts and a flag. Window position n reads entry (n + scrollOffset
    * - 1) * 4. When the flag is "true", the tick frame is drawn and the price line is skipped.
    */
   private void paintMenuList(Graphics g) {
      if (needsRedraw) {
         int top = Screen.contentY + 4;
         int height = Screen.maxHeight + 4;
         paperBackground.drawTiles(g, Screen.contentX - 6, top - 4 - 11, Screen.maxWidth + 6, height);
         g.setClip(0, 0, Screen.width, Screen.height);
         g.setColor(13551020);
         // Each entry is three 11-pixel lines, 33 pixels. With selectedItem 3 and scrollOffset 2,
         // the 22-pixel bar starts at top + 7 + 33.
         g.fillRect(Screen.contentX + 5, top + 7 + (selectedItem - scrollOffset) * 33, Screen.maxWidth - 9, 22);
         visibleRows = 3;

         // each entry takes three lines: title, then prices
         for(byte line = 0; line < 3 * visibleRows; ++line) {
            if ((line - 1) % 3 == 0) {
               // Frame 0 is always drawn, and frame 1 is laid over it when the flag is set.
               this.checkSprite.paintClipped(g, Screen.contentX + 7, top + (line - 1) * 11 + 11, (byte)0, true);
               if (GameSaveManager.displayTexts[(line / 3 + scrollOffset - 1) * 4 + 3] == "true") {
                  this.checkSprite.paintClipped(g, Screen.contentX + 7, top + (line - 1) * 11 + 11, (byte)1, true);
               }

               Assets.font.drawText(g, GameSaveManager.displayTexts[(line / 3 + scrollOffset - 1) * 4], Screen.centerX, top - 4 + (line - 1) * 11 + 11, (byte)1);
            } else if ((line - 1) % 3 == 1 && GameSaveManager.displayTexts[(line / 3 + scrollOffset - 1) * 4 + 3] != "true") {
               g.setClip(0, 0, Screen.width, Screen.height);
               g.drawImage(Assets.images[9], Screen.centerX - Screen.maxWidth / 4 - Assets.itemsSheet.frameSize.x + 3, top - 2 + (line - 1) * 11 + 11, 0);
               Assets.itemsSheet.drawClipped(g, Screen.centerX + 2, top - 4 + (line - 1) * 11 + 11, (byte)2, false);
               Assets.font.drawText(g, GameSaveManager.displayTexts[(line / 3 + scrollOffset - 1) * 4 + 1], Screen.centerX - Screen.maxWidth / 4 + Assets.itemsSheet.frameSize.x + 3, top - 4 + (line - 1) * 11 + 11, (byte)1);
               Assets.font.drawText(g, GameSaveManager.displayTexts[(line / 3 + scrollOffset - 1) * 4 + 2], Screen.centerX + Screen.maxWidth / 4 - 3, top - 4 + (line - 1) * 11 + 11, (byte)1);
            }
         }

         // The left and right soft-key arrows are always drawn at the bottom corners.
         arrowSprite.paintClipped(g, 1, Screen.height - arrowSprite.size.y - 5, (byte)2, true);
         arrowSprite.paintClipped(g, Screen.width - arrowSprite.size.x - 5, Screen.height - arrowSprite.size.y - 5, (byte)3, true);
         // The down arrow appears while entries remain below the window. With 5 entries,
         // scrollOffset 2 and 3 rows, 2 + 3 < 6 holds, so it shows unless entry 5 is selected.
         if (selectedItem != GameSaveManager.currentLevel.actorCount - GameSaveManager.flaggedCount && scrollOffset + visibleRows < GameSaveManager.currentLevel.actorCount + 1 - GameSaveManager.flaggedCount) {
            arrowSprite.paintClipped(g, Screen.centerX - arrowSprite.size.x / 2, Screen.centerY + Screen.maxHeight / 2 - arrowSprite.size.y - 9, (byte)0, true);
         }

         // The up arrow appears only when the window is scrolled and row 1 is not selected.
         if (selectedItem != 1 && scrollOffset > 1) {
            arrowSprite.paintClipped(g, Screen.centerX - arrowSprite.size.x / 2, top - 5, (byte)1, true);
         }

         needsRedraw = false;
      }
   }

   /**
    * Reloads the menu assets and draws the paper box; paintMenu calls it only on a full repaint.
    */
   private void paintBackground(Graphics g) {
      this.loadMenuAssets();
      maxLevel = (byte)10;
      paperBackground.drawBox(g, Screen.contentX, Screen.contentY, Screen.maxWidth, Screen.maxHeight, true);
   }

   /**
    * A full repaint starts or stops the menu music, draws the background and enables exactly one
    * of entries 5 and 6 according to soundOn. In state 13 it keeps needsRedraw set and skips
    * drawing the menu. The menuDirty pass then repaints only the strip left of the labels and
    * draws the arrow at the selected row.
    */
   private void paintMenu(Graphics g) {
      if (needsRedraw) {
         if (Midlet.feedback.soundOn) {
            SoundPlayer.playSound((byte)6, (byte)-1);
         } else {
            SoundPlayer.stopSound();
         }

         this.paintBackground(g);
         arrowSprite.paintClipped(g, 1, Screen.height - arrowSprite.size.y - 5, (byte)2, true);
         if (Midlet.screenState != 13) {
            if (Midlet.feedback.soundOn) {
               this.menu.disable((byte)6);
               this.menu.enable((byte)5);
               this.menuSplit = 6;
            } else {
               this.menu.disable((byte)5);
               this.menu.enable((byte)6);
               this.menuSplit = 5;
            }

            this.menu.draw(g);
            g.setClip(0, 0, Screen.width, Screen.height);
            needsRedraw = false;
         }
      }

      if (menuDirty) {
         Assets.loadArrows();
         paperBackground.drawTiles(g, Screen.centerX - Screen.maxWidth / 4 - 2 * Assets.arrowsSheet.frameSize.x + 2 - 11, Screen.contentY, 5 * Assets.arrowsSheet.frameSize.x / 2 + 2, (this.menu.labels.length + 1) * 11);
         // The arrow row skips one slot below menuSplit. With menuSplit 6, selected 2 draws at row
         // 3 (contentY + 33) and selected 7 at row 7.
         Assets.arrowsSheet.drawClipped(g, Screen.centerX - Screen.maxWidth / 4 - Assets.arrowsSheet.frameSize.x - 10, Screen.contentY + (this.menu.selected >= this.menuSplit ? this.menu.selected : this.menu.selected + 1) * 11, (byte)2, false);
         menuDirty = false;
      }

      System.gc();
   }

   private void paintHud(Graphics g) {
      // Cancels any translation left by the world render, so HUD coordinates are screen-relative.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, Screen.width, Screen.height + 1);
      g.setColor(6184542);
      g.fillRect(Screen.width - 17, Screen.height - 15, 17, 15);
      // The cases fall through, so speedBars 3 draws the bars of cases 3, 2 and 1. Values outside
      // 1 to 5 draw no bar.
      switch(GameSaveManager.gameCore.speedBars) {
      case 5:
         g.setColor(15663104);
         g.fillRect(Screen.width - 9, Screen.height - 15, 9, 3);
      case 4:
         g.setColor(16759361);
         g.fillRect(Screen.width - 13, Screen.height - 11, 12, 2);
      case 3:
         g.setColor(16759361);
         g.fillRect(Screen.width - 15, Screen.height - 8, 9, 2);
      case 2:
         g.setColor(6815497);
         g.fillRect(Screen.width - 16, Screen.height - 5, 7, 2);
      case 1:
         g.setColor(6815497);
         g.fillRect(Screen.width - 17, Screen.height - 2, 6, 2);
         break;
      default:
         break;
      }

      // The image is placed by its lower right corner at the screen corner.
      g.drawImage(Assets.images[5], Screen.width, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
      // While hurt, pulseFrame 0 to 9 uses one colour and 10 and up the normal bar colour. On the
      // frame after it passes 20, hurt is cleared and the counter restarts.
      if (GameSaveManager.gameCore.hurt) {
         if (this.pulseFrame >= 10) {
            g.setColor(15663104);
         } else if (this.pulseFrame >= 0 && this.pulseFrame < 10) {
            g.setColor(16777215);
         }

         if (this.pulseFrame <= 20) {
            ++this.pulseFrame;
         } else {
            this.pulseFrame = (byte)0;
            GameSaveManager.gameCore.hurt = false;
         }
      } else {
         g.setColor(15663104);
      }

      // Energy is scaled to a 27-pixel bar with integer division: 50 of 100 gives 1350 / 100 = 13
      // pixels.
      g.fillRect(Screen.width - 74, Screen.height - 9, GameSaveManager.gameCore.energy * 27 / GameSaveManager.gameCore.maxEnergy, 2);
      // At a third of maxFuel or less, the fuel bar blinks. blinkFrame below 10 draws it black and
      // 10 to 20 in the fuel colour; at 20 the counter resets, so the cycle repeats.
      if (GameSaveManager.gameCore.fuel <= GameSaveManager.gameCore.maxFuel / 3) {
         if (this.blinkFrame >= 10) {
            g.setColor(16105220);
            if (this.blinkFrame >= 20) {
               this.blinkFrame = (byte)0;
            }
         } else {
            g.setColor(0);
         }

         ++this.blinkFrame;
      } else {
         g.setColor(16105220);
      }

      g.fillRect(Screen.width - 74, Screen.height - 4, GameSaveManager.gameCore.fuel * 27 / GameSaveManager.gameCore.maxFuel, 2);
      // While inTrigger is set, the money text slides right 6 pixels per frame until x passes 5.
      // It then waits until slideFrame reaches 10 before clearing inTrigger and canCollect.
      // Afterwards it slides left one pixel per frame until x reaches -6 * (length + 2), which is
      // -36 for "$ 50".
      if (GameSaveManager.gameCore.inTrigger) {
         Assets.font.drawText(g, GameSaveManager.gameCore.moneyText, GameSaveManager.gameCore.moneyTextX, 5, (byte)4);
         if (GameSaveManager.gameCore.moneyTextX <= 5) {
            GameSaveManager.gameCore.moneyTextX += 6;
         } else if (this.slideFrame == 10) {
            GameSaveManager.gameCore.canCollect = false;
            GameSaveManager.gameCore.inTrigger = false;
         } else {
            ++this.slideFrame;
         }
      } else {
         if (GameSaveManager.gameCore.moneyTextX > 6 * (-GameSaveManager.gameCore.moneyText.length() - 2)) {
            Assets.font.drawText(g, GameSaveManager.gameCore.moneyText, GameSaveManager.gameCore.moneyTextX, 5, (byte)4);
            --GameSaveManager.gameCore.moneyTextX;
         }

         if (this.slideFrame != 0) {
            this.slideFrame = (byte)0;
         }
      }

      GameSaveManager.drawHud(g);
      paintTickets(g);
      g.setClip(0, 0, Screen.width, Screen.height);
      // The mission arrow and the bottom-left arrow are hidden while a message box is open.
      if (Portal.showing && Midlet.screenState != 11) {
         GameSaveManager.missionArrow.draw(g);
      }

      if (Midlet.screenState != 11) {
         arrowSprite.paintClipped(g, 5, Screen.height - arrowSprite.size.y - 1, (byte)0, true);
      }

      g.setClip(0, 0, Screen.width, Screen.height);
   }

   /**
    * Draws ten ticket slots 6 pixels apart down the right edge. Filled slots use frame 1 for the
    * first three, 2 for the next three and 3 for the rest; empty slots use frame 0. With
    * ticketCount 4, slots 0 to 2 get frame 1 and slot 3 gets frame 2.
    */
   private static void paintTickets(Graphics g) {
      g.setClip(0, 0, Screen.width, Screen.height);

      for(int slot = 0; slot < 10; ++slot) {
         if (slot < GameSaveManager.gameCore.ticketCount) {
            if (slot <= 2) {
               Assets.ticketsSheet.drawClipped(g, Screen.width - 10, 4 + slot * 6, (byte)1, false);
            } else if (slot <= 5) {
               Assets.ticketsSheet.drawClipped(g, Screen.width - 10, 4 + slot * 6, (byte)2, false);
            } else {
               Assets.ticketsSheet.drawClipped(g, Screen.width - 10, 4 + slot * 6, (byte)3, false);
            }
         } else {
            Assets.ticketsSheet.drawClipped(g, Screen.width - 10, 4 + slot * 6, (byte)0, false);
         }
      }

   }

   /**
    * Draws the text once, then on every frame clears hasSave. It hands over to GameCanvas in state
    * -2 once progressTracker.getElapsedMillis() returns 0 or less.
    */
   private static void paintGameOver(Graphics g) {
      if (needsRedraw) {
         Assets.font.drawText(g, StringTable.getString(29), Screen.width / 2, Screen.height / 2, (byte)1);
         needsRedraw = false;
      }

      GameCanvas.hasSave = false;
      if (progressTracker.getElapsedMillis() <= 0) {
         Midlet.setScreen(Midlet.GAMECANVAS);
         Midlet.screenState = -2;
      }
   }

   /**
    * Runs one game frame: update, world render and HUD, then the queued actions in fixed order. A
    * frame that switches to state 15 returns before the achievement check, so that check waits for
    * a later game frame.
    */
   private void paintGame(Graphics g) {
      GameSaveManager.updateGame();
      GameSaveManager.render(g);
      this.paintHud(g);
      // checkResources runs on each game frame while gameOverPending is set and opens the message
      // box if energy or fuel has run out.
      if (gameOverPending) {
         needsRedraw = true;
         checkResources();
      }

      if (pendingCheck) {
         World.startScript(GameSaveManager.currentLevel.actors[0].levelIndex, GameSaveManager.currentLevel.levelId, 0);
         GameSaveManager.currentLevel.script.begin();
         pendingCheck = false;
      }

      if (this.returnToMenu) {
         requestRedraw();
         this.returnToMenu = false;
      }

      if (endingPending) {
         // The first frame only creates the IntervalTimer(2000). A later frame after it has
         // elapsed clears the flag and moves to state 15.
         if (this.delayTimer == null) {
            this.delayTimer = new IntervalTimer(2000);
         } else if (this.delayTimer.checkElapsed()) {
            endingPending = false;
            Midlet.screenState = 15;
            this.delayTimer = null;
            return;
         }
      }

      if (this.pendingAchievement) {
         messageBox.setText(StringTable.getString(97));
         Midlet.screenState = 11;
         needsRedraw = true;
         this.pendingAchievement = false;
      }

   }

   /**
    * Builds the eight-entry menu once, left of centre by a quarter of the width; later calls only
    * request a full repaint.
    */
   public final void initMenu() {
      if (this.menu == null) {
         String[] labels = new String[]{StringTable.getString(0), StringTable.getString(77), StringTable.getString(43), StringTable.getString(86), StringTable.getString(85), StringTable.getString(5), StringTable.getString(6), StringTable.getString(93)};
         this.menu = new Menu(Assets.font, (byte)1, labels, Screen.centerX - Screen.maxWidth / 4 - 4, Screen.contentY + 11, (byte)4);
      }

      needsRedraw = true;
   }

   private void paintLoading(Graphics g) {
      if (initPending) {
         // The message box and the new Player are both built from savedValue, and the game sounds
         // are reloaded if sound is on.
         messageBox = new TextBox((byte)5, GameSaveManager.savedValue, (byte)3);
         this.softKeyLeft = StringTable.getString(91);
         this.softKeyRight = StringTable.getString(92);
         this.softKeyLeftAlt = StringTable.getString(38);
         this.softKeyRightAlt = StringTable.getString(39);
         GameSaveManager.gameCore = new Player(GameSaveManager.savedValue);
         if (Midlet.feedback.soundOn) {
            SoundPlayer.stopSound();
            SoundPlayer player = Feedback.player;
            int[] sounds = new int[6];
            sounds[1] = 1;
            sounds[2] = 2;
            sounds[3] = 3;
            sounds[4] = 4;
            sounds[5] = 5;
            player.loadSounds(sounds);
         }

         g.setColor(0);
         g.fillRect(0, 0, Screen.width, Screen.height);
         Assets.font.drawText(g, StringTable.getString(78), Screen.centerX, 20, (byte)1);
         Assets.font.drawText(g, StringTable.getString(30), Screen.centerX, 6 * Assets.font.size.y, (byte)1);
         initPending = false;
      }

      // The bar frame is a third of the screen wide, 7 font lines down. The fill is width *
      // loadStep / 21 - 4, so with width 176 and loadStep 7 it is 1232 / 21 - 4 = 54 pixels.
      g.setClip(Screen.width / 3 - 1, 7 * Assets.font.size.y - 1, Screen.width * 1 / 3 + 1, 10);
      g.setColor(16777215);
      g.fillRect(Screen.width / 3, 7 * Assets.font.size.y, Screen.width * 1 / 3, 9);
      g.setColor(0);
      g.fillRect(Screen.width / 3 + 1, 7 * Assets.font.size.y + 1, Screen.width * 1 / 3 - 2, 7);
      g.setColor(11184810);
      g.fillRect(Screen.width / 3 + 2, 7 * Assets.font.size.y + 2, Screen.width * this.loadStep / 21 - 4, 5);
      // one loading step per frame so the progress bar can advance
      switch(this.loadStep) {
      case 0:
         System.gc();
         loadAssets();
         ++this.loadStep;
         return;
      case 1:
         System.gc();
         GameSaveManager.restoreGame();
         ++this.loadStep;
         return;
      case 2:
         System.gc();
         GameSaveManager.currentLevel.initUnits();
         ++this.loadStep;
         return;
      case 3:
         System.gc();
         GameSaveManager.initUi();
         ++this.loadStep;
         return;
      case 4:
         System.gc();
         GameSaveManager.buildDisplayTexts();
         ++this.loadStep;
         return;
      case 5:
         System.gc();
         GameSaveManager.updateState();
         ++this.loadStep;
         return;
      case 6:
         Assets.loadAvatar();
         // Centres the map on the car: its position plus the current sprite's offset.
         GameSaveManager.currentLevel.tileMap.scrollTo(GameSaveManager.gameCore.position.x + GameSaveManager.gameCore.currentSprite.offset.x, GameSaveManager.gameCore.position.y + GameSaveManager.gameCore.currentSprite.offset.y);
         ++this.loadStep;
         return;
      case 7:
         GameCanvas.hasSave = false;
         // From here on the camera leads the car along its heading (World.moveCursor).
         GameSaveManager.needsInit = true;
         Midlet.screenState = 0;
         this.loadStep = 0;
         break;
      default:
         break;
      }
   }

   /**
    * Returns unless energy or fuel is 0 or below; energy is checked first for the reason text. New
    * games append string 65. Saved games append 66, the fee 100 and 67; 100 is the same amount
    * chargeTurn deducts.
    */
   private static void checkResources() {
      if (GameSaveManager.gameCore.energy > 0 && GameSaveManager.gameCore.fuel > 0) {
         return;
      }

      String reason = null;
      if (GameSaveManager.gameCore.energy <= 0) {
         reason = StringTable.getString(63);
      } else if (GameSaveManager.gameCore.fuel <= 0) {
         reason = StringTable.getString(64);
      }

      pendingCheck = false;
      if (GameSaveManager.newGame) {
         messageBox.setText((new StringBuffer(String.valueOf(reason))).append(StringTable.getString(65)).toString());
         Midlet.screenState = 11;
         needsRedraw = true;
         return;
      }

      messageBox.setText((new StringBuffer(String.valueOf(reason))).append(StringTable.getString(66)).append(100).append(StringTable.getString(67)).toString());
      Midlet.screenState = 11;
      needsRedraw = true;
   }

   /**
    * Slides the banner in 6 pixels per frame over frames 1 to 5, holds until frame 15 and slides
    * out over frames 16 to 20, then clears bannerActive. bannerY goes 1, 7, 13, 19, 25, 31, capped
    * to 30 at frame 5. On the way out it falls from 30 to 0 at frame 20, then resets to 1.
    */
   private void animateBanner(Graphics g) {
      if (Midlet.screenState == 0 && bannerActive && this.menuReady) {
         if (bannerRedraw >= 1) {
            // The paper box extends 5 pixels past each edge of the off-screen image, so the text
            // sits on a full background.
            paperBackground.drawBox(bannerImage.getGraphics(), -5, -5, bannerImage.getWidth() + 10, bannerImage.getHeight() + 10, true);
            Assets.font.drawText(bannerImage.getGraphics(), bannerText, Screen.centerX, 17, (byte)1);
            bannerRedraw = 0;
         }

         ++this.bannerFrame;
         if (this.bannerFrame == 15) {
            this.bannerHolding = false;
         }

         if (!this.bannerHolding) {
            if (this.bannerFrame <= 5) {
               this.bannerY += 6;
               if (this.bannerY >= 30) {
                  this.bannerY = (byte)30;
                  this.bannerHolding = true;
               }
            } else if (this.bannerFrame > 15 && this.bannerFrame <= 20) {
               this.bannerY -= 6;
               if (this.bannerY <= 0) {
                  this.bannerY = (byte)1;
                  this.bannerFrame = (byte)0;
                  this.bannerHolding = true;
                  bannerActive = false;
               }
            }
         }

         // The image is drawn with its bottom edge at bannerY, so at y 1 only one row is visible.
         g.drawImage(bannerImage, 0, this.bannerY - bannerImage.getHeight(), 0);
         if (this.bannerY == 1) {
            this.bannerHolding = false;
         }
      }

   }

   /**
    * Centres a frame as wide as string 35 plus 40 and writes nine rows 10 pixels apart. Seven map
    * symbols are drawn at x 12 + left, 10 pixels apart from +35, one beside each text row from +28
    * on. paint() sets needsRedraw before each call, so it draws on every frame.
    */
   private static void paintCredits(Graphics g) {
      int left = (Screen.width - (Assets.font.measure(StringTable.getString(35)) + 40)) / 2;
      if (needsRedraw) {
         Assets.frame.draw(g, left, Screen.height / 2 - 57, Assets.font.measure(StringTable.getString(35)) + 40, 115, true);
         Assets.font.drawText(g, StringTable.getString(84), 14 + left, Screen.height / 2 - 57 + 8, (byte)4);
         Assets.font.drawText(g, "", 14 + left, Screen.height / 2 - 57 + 18, (byte)4);
         Assets.font.drawText(g, StringTable.getString(31), 14 + left, Screen.height / 2 - 57 + 28, (byte)4);
         Assets.font.drawText(g, StringTable.getString(32), 14 + left, Screen.height / 2 - 57 + 38, (byte)4);
         Assets.font.drawText(g, StringTable.getString(33), 14 + left, Screen.height / 2 - 57 + 48, (byte)4);
         Assets.font.drawText(g, StringTable.getString(34), 14 + left, Screen.height / 2 - 57 + 58, (byte)4);
         Assets.font.drawText(g, StringTable.getString(35), 14 + left, Screen.height / 2 - 57 + 68, (byte)4);
         Assets.font.drawText(g, StringTable.getString(36), 14 + left, Screen.height / 2 - 57 + 78, (byte)4);
         Assets.font.drawText(g, StringTable.getString(37), 14 + left, Screen.height / 2 - 57 + 88, (byte)4);
         g.setClip(left + 5, Screen.height / 2 - 57 + 8, Screen.centerX, 110);
         GameSaveManager.currentLevel.tileMap.drawBlinkingMarker(g, 12 + left, Screen.height / 2 - 57 + 35);
         GameSaveManager.currentLevel.tileMap.drawMarkerRing(g, 12 + left, Screen.height / 2 - 57 + 45);
         LevelMap.drawDot(g, 12 + left, Screen.height / 2 - 57 + 55, 14540253, 4909125);
         LevelMap.drawDot(g, 12 + left, Screen.height / 2 - 57 + 65, 16777215, 4909125);
         LevelMap.drawDot(g, 12 + left, Screen.height / 2 - 57 + 75, 16711680, 10878976);
         LevelMap.drawDot(g, 12 + left, Screen.height / 2 - 57 + 85, 16763904, 13938950);
         LevelMap.drawDot(g, 12 + left, Screen.height / 2 - 57 + 95, 16763904, 13938950);
         needsRedraw = false;
      }

   }

   /**
    * Dispatches on screenState. The banner, when active, is drawn last, over whatever the state
    * painted.
    */
   public final void paint(Graphics g) {
      switch(Midlet.screenState) {
      case -1:
         this.paintLoading(g);
         break;
      case 0:
         // The first game paint after the menu unloads menu images and reloads the game sounds.
         if (this.needsReset) {
            this.unloadMenuAssets();
            this.needsReset = false;
            if (Midlet.feedback.soundOn) {
               SoundPlayer.stopSound();
               SoundPlayer player = Feedback.player;
               int[] sounds = new int[6];
               sounds[1] = 1;
               sounds[2] = 2;
               sounds[3] = 3;
               sounds[4] = 4;
               sounds[5] = 5;
               player.loadSounds(sounds);
            }
         }

         if (!this.menuReady) {
            if (messageBox == null) {
               messageBox = new TextBox((byte)5, GameSaveManager.savedValue, (byte)3);
            }

            this.menuReady = true;
         }

         this.paintGame(g);
         break;
      case 1:
         // Opening the menu pauses the portal countdown; the close-box branches in keyPressed
         // resume it.
         if (Portal.showing) {
            GameSaveManager.currentLevel.script.countdown.pause();
         }

         if (!this.needsReset) {
            this.needsReset = true;
         }

         if (!this.pendingLoss) {
            paintMenu(g);
            break;
         }

         // After state 15, the next menu paint with the exit triggered shows string 96 instead of
         // the menu. It recounts marks, and a total of 9 queues the achievement message for the
         // next game frame.
         if (GameSaveManager.currentLevel.exitTriggered) {
            messageBox.setText(StringTable.getString(96));
            Midlet.screenState = 11;
            this.pendingLoss = false;
            needsRedraw = true;
            GameSaveManager.countMarks();
            if (GameSaveManager.markTotal == 9) {
               this.pendingAchievement = true;
            }
            break;
         }

         paintMenu(g);
         break;
      case 3:
         paintGameOver(g);
         break;
      case 4:
         if (GameSaveManager.currentLevel.tileMap.needsRedraw) {
            GameSaveManager.currentLevel.tileMap.drawMiniMap(g);
         }
         break;
      case 5:
         needsRedraw = true;
         paintCredits(g);
         break;
      case 6:
         GameSaveManager.render(g);
         this.paintHud(g);
         GameSaveManager.gameCore.checkEnding();
         break;
      case 9:
         this.paintMenuList(g);
         break;
      case 11:
         // Renders the world behind the box, then a black soft-key bar at the bottom with the
         // plain or Alt labels. needsRedraw is set again, so this repeats every frame until the
         // box closes.
         if (needsRedraw) {
            if (Portal.showing) {
               GameSaveManager.currentLevel.script.countdown.pause();
            }

            GameSaveManager.render(g);
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            paperBackground.drawBox(g, 0, Screen.height - 35 - Assets.font.size.y, Screen.width, 40, true);
            g.setClip(0, Screen.height - Assets.font.size.y, Screen.width, Assets.font.size.y);
            g.setColor(0);
            g.fillRect(0, Screen.height - Assets.font.size.y, Screen.width, Assets.font.size.y);
            if (!atExit) {
               Assets.font.drawText(g, this.softKeyLeft, 2, Screen.height - Assets.font.size.y, (byte)4);
               Assets.font.drawText(g, this.softKeyRight, Screen.width - 3 * Assets.font.size.x, Screen.height - Assets.font.size.y, (byte)1);
            } else {
               Assets.font.drawText(g, this.softKeyLeftAlt, 2, Screen.height - Assets.font.size.y, (byte)4);
               Assets.font.drawText(g, this.softKeyRightAlt, Screen.width - 3 * Assets.font.size.x, Screen.height - Assets.font.size.y, (byte)1);
            }

            needsRedraw = true;
            this.menuReady = true;
            messageBox.paint(g);
         }
         break;
      case 13:
         this.handleCommand(this.menu.selected, g);
         break;
      case 15:
         // Shows string 95 and arms pendingLoss, which a later menu paint acts on.
         this.pendingLoss = true;
         messageBox.setText(StringTable.getString(95));
         Midlet.screenState = 11;
         needsRedraw = true;
         break;
      default:
         break;
      }

      if (bannerActive) {
         this.animateBanner(g);
      }
   }
}
