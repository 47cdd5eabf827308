/*
 * Opens help from the main menu, checks its title and a state bit, scrolls one page down and back
 * up, then returns to the menu.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    /** From the main menu to the help screen. */
    static void toHelp() {
        // Entry 3 of the main menu opens help on screen 8.
        Host.pick(3, 8);
    }

    @Test
    public void helpScrollsAPageAtATimeAndGoesBack() {
        Host.toMenu(0);
        toHelp();
        assertEquals("Aide", GameLogic.levelText[0]);
        assertTrue((GameLogic.levelState[2] & 131072) != 0);
        int page = GameLogic.levelState[33];
        Host.press(Host.DOWN);
        assertEquals(page, GameLogic.levelState[20]);
        Host.press(Host.UP);
        assertEquals(0, GameLogic.levelState[20]);
        Host.go(Host.RIGHT_SOFT, 4);
    }
}
