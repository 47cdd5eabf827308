package Game;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet as the host does: MicroEmulator's headless mode on the system class loader, so
 * the tests see the game's statics, with the build's descriptor and keys sent to GameApp.canvas.
 */
final class Host {
    /**
     * Key codes as the canvas gets them; digit keys are sent as their character codes, as
     * press('5') does.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;

    static void start(String... options) {
        // Six fixed arguments, then the options, then the MIDlet class last, hence options plus 7.
        String[] args = new String[options.length + 7];
        String[] fixed = {"--usesystemclassloader", "--resizableDevice", "208", "210", "--propertiesjad", "target/lovetest.jad"};
        System.arraycopy(fixed, 0, args, 0, fixed.length);
        System.arraycopy(options, 0, args, fixed.length, options.length);
        args[args.length - 1] = "Game.LoveTest";
        Headless.main(args);
    }

    /** Waits until the screen is loaded, active and painted once. */
    static void waitLevel(int level) {
        // levelState is null until the first screen loads, so it is checked before it is indexed.
        waitFor("level " + level, () -> GameApp.currentLevel == level && GameLogic.levelState != null
                && (GameLogic.levelState[2] & 1) != 0 && (GameApp.flags & 0x80000) != 0);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) {
        // Fails after fifteen seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (at level " + GameApp.currentLevel + ")");
            }
            pause(10);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int keyCode) {
        // Press and release go straight to the canvas on the test's thread, with no delay between
        // them.
        GameApp.canvas.keyPressed(keyCode);
        GameApp.canvas.keyReleased(keyCode);
    }

    /** The host's AMS pausing the MIDlet. */
    static void pauseApp() {
        MIDletBridge.getMIDletAccess(GameApp.midlet).pauseApp();
    }

    /** The host's AMS starting the MIDlet again. */
    static void startApp() throws Exception {
        MIDletBridge.getMIDletAccess(GameApp.midlet).startApp();
    }

    /** Moves down to the list's entry and confirms it, then waits for the next screen. */
    static void pick(int entry, int nextLevel) {
        // DOWN presses count from the current selection.
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        go(LEFT_SOFT, nextLevel);
    }

    /** Presses a key on the current screen and waits for the next one. */
    static void go(int keyCode, int nextLevel) {
        press(keyCode);
        waitLevel(nextLevel);
    }

    /** Types a name with multi-tap keys 2-9, waiting for the commit between letters of one key. */
    static void type(String name) {
        String[] letters = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        int previous = -1;
        for (int i = 0; i < name.length(); i++) {
            int key = 0;
            // The name must be capitals A to Z, or the search runs past the table.
            while (letters[key].indexOf(name.charAt(i)) < 0) {
                key++;
            }
            // A second letter on the same key would otherwise cycle the pending one.
            if (key == previous) {
                waitFor("the letter's commit", () -> GameLogic.keyIndex == -1);
            }
            // The letter at position n on its key takes n + 1 presses, so S takes four presses of
            // 7.
            for (int press = 0; press <= letters[key].indexOf(name.charAt(i)); press++) {
                press('2' + key);
            }
            previous = key;
        }
    }

    /** From a first start to the main menu, in the given language and with the sound off. */
    static void toMenu(int language) {
        start();
        waitLevel(1);
        pick(language, 2);
        // The right soft key answers no to sound, so the menu is reached muted.
        go(RIGHT_SOFT, 3);
        go(LEFT_SOFT, 4);
    }
}
