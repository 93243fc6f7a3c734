/*
 * Runs the application: startApp loads the string offset table, shows the splash screen and starts
 * a thread that asks the current screen to repaint about every 30 ms. setScreen switches screens
 * through showScreen, which builds each canvas on its first visit and reinitialises it on later
 * visits, then hands it to the display. All state is static, so other classes read currentScreen,
 * stringOffsets and instance directly; instance is set in the constructor, before startApp runs,
 * and string lookups use it to locate resources.
 */
package transit;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Feedback;
import unnamed.GameCanvas;
import unnamed.SplashCanvas;
import unnamed.MainCanvas;
import unnamed.PlayCanvas;
import unnamed.GameSaveManager;

public class Midlet extends MIDlet implements Runnable
{
   public static Display display;
   
   /**
    * Starts at NOSCREEN, but startApp sets it to SPLASHCANVAS before the repaint thread starts, so
    * run never indexes screens with -1.
    */
   public static byte currentScreen = -1;
   public static final byte SPLASHCANVAS = 0;
   public static final byte MAINCANVAS = 1;
   public static final byte GAMECANVAS = 2;
   public static final byte PLAYCANVAS = 3;
   public static final byte NOSCREEN = -1;
   /**
    * showScreen only ever fills slots 0 to 3.
    */
   public static FullCanvas[] screens = new FullCanvas[6];
   
   public static int[] stringOffsets;
   
   public static byte currentBackScreen;
   public static byte screenState = -2;
   
   public static Midlet instance;

   public static Feedback feedback;

   public Midlet()
   {
      instance = this;
   }

   public void startApp()
   {
      feedback = new Feedback();
      Midlet.display = Display.getDisplay(this);
      currentScreen = SPLASHCANVAS;
      loadStringOffsets();
      setScreen(currentScreen);
      startThread();
   }

   public void pauseApp()
   {
      if (Midlet.currentScreen == MAINCANVAS)
      {
         // Clearing the flag first means togglePause always starts from the same state, whatever
         // the flag held before the pause.
         GameSaveManager.paused = false;
         GameSaveManager.togglePause();
      }
   }

   public void destroyApp(boolean arg0)
   {
      System.gc();
      notifyDestroyed();
   }

   public static void setScreen(byte id)
   {
      Midlet.currentScreen = id;
      showScreen(Midlet.currentScreen);
      // showScreen must run first because it may be what creates the canvas read here.
      display.setCurrent(screens[Midlet.currentScreen]);      
   }

   // strings.dat: two-byte string count, then strings each terminated by '\f'
   public static void loadStringOffsets()
   {
      try
      {
         InputStream istr = instance.getClass().getResourceAsStream("/strings.dat");
         // The count is stored low byte first, and the table gets one extra slot for the offset
         // after the last terminator.
         int numStrings = istr.read() | (istr.read() << 8);
         int c = 2;
         int index = 0;
         stringOffsets = new int[numStrings + 1];
         char b = (char) istr.read();
         stringOffsets[index] = index + 2;
         // The loop ends on a 0xFF byte, which is also what read's end-of-stream value of -1
         // becomes after the casts. Each form feed (12) at position c marks the next string as
         // starting at c+1. For example, a count of 2 followed by a, b, form feed, c, form feed
         // gives offsets 2, 5 and 7.
         while ((byte) (b) != (byte) (0xFF))
         {
            if (b == 12)
            {
               index++;
               stringOffsets[index] = c + 1;
            }
            c++;
            b = (char) istr.read();
         }
         istr.close();
         istr = null;
      }
      catch (Exception e)
      {
         // A failure is only printed, so stringOffsets then stays null or partly filled.
         e.printStackTrace();
      }
   }

   public static void showScreen(byte id)
   {
      // The first visit constructs the screen and later visits reinitialise it.
      if (screens[id] == null)
      {
         switch (id)
         {
            case SPLASHCANVAS:
               screens[id] = new SplashCanvas();
               break;
               
            case MAINCANVAS:
               screens[id] = new MainCanvas();
               break;
               
            case GAMECANVAS:
               screens[id] = new GameCanvas();
               break;
               
            case PLAYCANVAS:
               screens[id] = new PlayCanvas();
               break;
         }
      }
      else
      {
         switch (id)
         {
            case SPLASHCANVAS:
               ((SplashCanvas) screens[id]).initLayout();
               break;
               
            case MAINCANVAS:
               ((MainCanvas) screens[id]).start();
               break;
               
            case GAMECANVAS:
               ((GameCanvas) screens[id]).prepareMenu();
               break;
               
            case PLAYCANVAS:
               ((PlayCanvas) screens[id]).reset();
               break;
         }
      }
   }
   
   public final void startThread()
   {
      Thread t = new Thread(this);
      t.start();
   }
   
   /**
    * Never returns; each canvas does its own painting, and this loop only requests it.
    */
   public void run()
   {      
      while (true)
      {         
         if (screens[currentScreen] != null)
         {
            screens[currentScreen].repaint();
         }
         try
         {
            Thread.sleep(30L);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
   }
   
}
