package unnamed;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import transit.Midlet;

/**
 * Starts transit.Midlet in MicroEmulator headless, as the host does, and drives the current
 * canvas with key presses. One game a JVM: the game's state is static.
 */
public final class GameDriver {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    public static void start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "transit.Midlet"});
    }

    public static Canvas canvas() {
        return (Canvas) Midlet.screens[Midlet.currentScreen];
    }

    public static int action(int gameAction) {
        return canvas().getKeyCode(gameAction);
    }

    /** Waits until the condition holds, at most 30 s, and says whether it did. */
    public static boolean await(Condition condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (Midlet.currentScreen >= 0 && Midlet.screens[Midlet.currentScreen] != null && condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static boolean awaitState(final int state) throws Exception {
        return await(new Condition() {
            public boolean holds() {
                return Midlet.screenState == state;
            }
        });
    }

    public static void press(int keyCode) throws Exception {
        press(keyCode, null);
    }

    /**
     * Presses a key on the host's event thread, as the host does, so that it never falls in the
     * middle of a paint, and says whether the condition holds right after the key.
     */
    public static boolean press(int keyCode, Condition then) throws Exception {
        return serially(canvas(), "keyPressed", keyCode, then);
    }

    public static void release(int keyCode) throws Exception {
        serially(canvas(), "keyReleased", keyCode, null);
    }

    /** Presses and releases a key, leaving a few frames between. */
    public static void key(int keyCode) throws Exception {
        Canvas canvas = canvas();
        serially(canvas, "keyPressed", keyCode, null);
        Thread.sleep(100);
        serially(canvas, "keyReleased", keyCode, null);
        Thread.sleep(100);
    }

    /** Holds a key for the given number of milliseconds. */
    public static void hold(int keyCode, int millis) throws Exception {
        Canvas canvas = canvas();
        serially(canvas, "keyPressed", keyCode, null);
        Thread.sleep(millis);
        serially(canvas, "keyReleased", keyCode, null);
        Thread.sleep(100);
    }

    private static boolean serially(final Canvas canvas, final String name, final int keyCode, final Condition then)
            throws Exception {
        final boolean[] result = new boolean[2];
        Midlet.display.callSerially(new Runnable() {
            public void run() {
                try {
                    call(canvas, name, keyCode);
                    result[1] = then != null && then.holds();
                } finally {
                    synchronized (result) {
                        result[0] = true;
                        result.notifyAll();
                    }
                }
            }
        });
        synchronized (result) {
            for (int i = 0; i < 100 && !result[0]; i++) {
                result.wait(100);
            }
        }
        return result[1];
    }

    private static void call(Canvas canvas, String name, int keyCode) {
        for (Class c = canvas.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, new Class[] {int.class});
                m.setAccessible(true);
                m.invoke(canvas, new Object[] {new Integer(keyCode)});
                return;
            } catch (NoSuchMethodException e) {
                // declared further up
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the game and answers the sound question with the given soft key. */
    public static void startToTitle(int answer) throws Exception {
        start();
        if (!awaitState(100)) {
            throw new AssertionError("no sound question");
        }
        key(answer);
        if (!await(new Condition() {
            public boolean holds() {
                return Midlet.currentScreen == Midlet.GAMECANVAS && Midlet.screenState == -2
                        && GameCanvas.menu != null;
            }
        })) {
            throw new AssertionError("no title: screen " + Midlet.currentScreen + ", state " + Midlet.screenState);
        }
    }

    public interface Condition {
        boolean holds();
    }
}
