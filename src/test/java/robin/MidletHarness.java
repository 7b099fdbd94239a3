package robin;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts robin.RobinMIDlet the way the emulator does, headless with records in memory, and drives
 * its canvas with key codes. One MIDlet runs in a JVM: surefire gives each test class its own.
 */
class MidletHarness {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    static RobinMIDlet midlet;
    static RobinGame game;

    static void start() throws Exception {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public synchronized void write(int b) {
                output.write(b);
                console.write(b);
            }
        }, true));
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "robin.RobinMIDlet"});
        midlet = (RobinMIDlet) MIDletBridge.getCurrentMIDlet();
        waitFor("the MIDlet shows its canvas", () -> midlet.gameScreen != null && shown() == midlet.gameScreen);
        game = midlet.gameScreen;
    }

    static void startOnTheCover() throws Exception {
        start();
        waitForState(GameCanvas.stateCover);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            sleep(5);
        }
    }

    /** Waits for the state once drawn and once the game thread's update that set it is over. */
    static void waitForState(int state) {
        waitFor("state is " + state + " (now " + game.state + ")",
                () -> game.state == state && game.renderDone && !game.storeBusy);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key once the canvas takes keys, as a player's thumb would. */
    static void press(int keyCode) {
        waitFor("the canvas takes keys", () -> game.renderDone);
        game.keyPressed(keyCode);
        sleep(60);
        game.keyReleased(keyCode);
        sleep(60);
    }

    static int action(int gameAction) {
        return game.getKeyCode(gameAction);
    }

    static Object shown() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The texts that one paint of the canvas draws, in order, each followed by a newline. */
    static String screen() {
        final StringBuilder texts = new StringBuilder();
        game.paint(new Graphics() {
            int clipX, clipY, clipWidth, clipHeight;

            public void drawString(String text, int x, int y, int anchor) {
                texts.append(text).append('\n');
            }

            public void setClip(int x, int y, int width, int height) {
                clipX = x;
                clipY = y;
                clipWidth = width;
                clipHeight = height;
            }

            public int getClipX() {
                return clipX;
            }

            public int getClipY() {
                return clipY;
            }

            public int getClipWidth() {
                return clipWidth;
            }

            public int getClipHeight() {
                return clipHeight;
            }

            public void setColor(int rgb) {
            }

            public void setColor(int red, int green, int blue) {
            }

            public void setFont(Font font) {
            }

            public void fillRect(int x, int y, int width, int height) {
            }

            public void drawRect(int x, int y, int width, int height) {
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }
        });
        return texts.toString();
    }

    /** Waits for the Sound stand-in's line for a tone of that many bytes, then forgets the output. */
    static void waitForSound(int bytes) {
        String line = "Sound: play " + bytes + " bytes\n";
        waitFor("a tone of " + bytes + " bytes", () -> output.toString().contains(line));
        sounds();
    }

    /** The lines the Sound stand-in has printed since the last call. */
    static String sounds() {
        synchronized (output) {
            String all = output.toString();
            output.reset();
            StringBuilder lines = new StringBuilder();
            for (String line : all.split("\n")) {
                if (line.startsWith("Sound: play")) {
                    lines.append(line.trim()).append('\n');
                }
            }
            return lines.toString();
        }
    }

    /** Starts a new game from the cover and a key past the level intro. */
    static void startPlaying() {
        selectFromMainMenu(0);
        waitForState(GameCanvas.stateLevelIntro);
        press(48);
        waitForState(GameCanvas.statePlaying);
    }

    /** Opens the main menu from the cover and selects the row, counting down from the top. */
    static void selectFromMainMenu(int row) {
        waitForState(GameCanvas.stateCover);
        press(LEFT_SOFT);
        waitForState(GameCanvas.stateMenu);
        for (int i = 0; i < row; i++) {
            press(action(javax.microedition.lcdui.Canvas.DOWN));
        }
        press(action(javax.microedition.lcdui.Canvas.FIRE));
    }
}
