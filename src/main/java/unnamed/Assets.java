/*
 * Holds process-wide graphics in static fields and loads each one on demand. Most loaders create
 * their resource only while its field is null, so repeated calls are cheap, but loadArrows and
 * loadMenuArrows build a fresh sheet on every call. Numbered images are looked up by index into
 * imagePaths. loadGroup and unloadGroup load or drop a set together, and unloading just clears the
 * references so the memory can be reclaimed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Assets {
  public static final String[] imagePaths = {
    "/alphagrid.png",
    "/menu_logo.png",
    "/menu_bottom.png",
    "/logo_lumen.png",
    "/big_map.png",
    "/statusbar.png",
    "/clipe_menor.png",
    "/clipe.png",
    "/guincho.png",
    "/time.png"
  };
  /**
   * Parallel to imagePaths: slot i holds the decoded image for path i, or null while it is not
   * loaded or after unloadImage.
   */
  public static Image[] images = new Image[imagePaths.length];
  public static BitmapFont font;
  public static FrameDrawer frame;
  public static GridSheet itemsSheet;
  public static GridSheet arrowsSheet;
  public static GridSheet menuArrowsSheet;
  public static GridSheet ticketsSheet;
  public static GridSheet avatarSheet;

  public static void loadImage(byte index) {
    try {
      if (images[index] != null || index >= imagePaths.length) {
        return;
      }
      images[index] = Image.createImage(imagePaths[index]);
      return;
    } catch (IOException e) {
      IOException caught = e;
      // A failed load leaves the slot null, so a later call tries the file again.
      e.printStackTrace();
      return;
    }
  }

  public static void loadFont() {
    if (font == null) {
      font = new BitmapFont("/arial_bold");
    }
  }

  public static void loadFrame() {
    if (frame == null) {
      frame = new FrameDrawer("/frame.png");
    }
  }

  public static void loadItems() {
    if (itemsSheet == null) {
      itemsSheet = new GridSheet("/itens.png", new Point(5, 1));
    }
  }

  public static void loadAvatar() {
    if (avatarSheet == null) {
      avatarSheet = new GridSheet("/avatar_cidade.png", new Point(4, 1));
    }
  }

  public static void loadArrows() {
    // There is no null check here, so each call replaces any sheet already held.
    arrowsSheet = new GridSheet("/arrows1.png", new Point(8, 1));
  }

  public static void loadMenuArrows() {
    menuArrowsSheet = new GridSheet("/menuarrows.png", new Point(3, 1));
  }

  public static void loadTickets() {
    if (ticketsSheet == null) {
      ticketsSheet = new GridSheet("/tickets.png", new Point(4, 1));
    }
  }

  /**
   * Loads the shared font, frame and item sheet; a Tile needs the item sheet before any level is
   * read.
   */
  public static void prepare() {
    loadFont();
    loadFrame();
    loadItems();
  }

  /**
   * Group 1 is the title: the logo image 1 and the menu arrows.
   */
  public static void loadGroup(byte group) {
    if (group == 1) {
      loadImage((byte) 1);
      loadMenuArrows();
    }
  }

  public static void unloadGroup(byte group) {
    if (group == 1) {
      unloadImage((byte) 1);
      menuArrowsSheet = null;
    }
  }

  public static void unloadImage(byte i) {
    images[i] = null;
  }
}
