package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class PauseMenuTest {
    @Test
    public void thePauseMenuWrapsAndEachChoiceDoesItsPart() throws Exception {
        Host.toMenu(0);
        Host.go(Host.LEFT_SOFT, 12);
        PauseTest.openPauseMenu();
        // UP from the first entry wraps to the last, index 3 of four, and DOWN wraps back.
        Host.press(Host.UP);
        assertEquals(3, GameLogic.menuState[0]);
        Host.press(Host.DOWN);
        assertEquals(0, GameLogic.menuState[0]);

        // Help shows the help text in the box; the right soft key goes back to the list.
        Host.press(Host.DOWN);
        Host.press(Host.LEFT_SOFT);
        assertEquals(1, GameLogic.menuState[1]);
        assertEquals("Aide", GameLogic.altMenuItems[0]);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, GameLogic.menuState[1]);

        // Main menu asks first: no goes back to the list, yes leaves for the menu.
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.LEFT_SOFT);
        assertEquals(3, GameLogic.menuState[1]);
        Host.press(Host.RIGHT_SOFT);
        assertEquals(0, GameLogic.menuState[1]);
        // Closing a box puts the selection back on the first entry, so main menu is two DOWNs away
        // again.
        Host.press(Host.DOWN);
        Host.press(Host.DOWN);
        Host.press(Host.LEFT_SOFT);
        // Yes leaves for the main menu, level 4.
        Host.go(Host.LEFT_SOFT, 4);

        // Exit asks too, then ends the MIDlet.
        Host.go(Host.LEFT_SOFT, 12);
        PauseTest.openPauseMenu();
        Host.press(Host.UP);
        Host.press(Host.LEFT_SOFT);
        assertEquals(2, GameLogic.menuState[1]);
        Host.press(Host.LEFT_SOFT);
        Host.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertTrue(GameApp.instance == null);
    }
}
