/*
 * Scrolls the help text past its end and back again, checking that the offset stops at the last
 * whole page and at 0.
 */
package Game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpScrollTest {
    @Test
    public void theScrollStopsAtTheLastPageAndAtTheTop() {
        Host.toMenu(0);
        HelpTest.toHelp();
        int page = GameLogic.levelState[33];
        int beyond = GameLogic.levelState[18];
        Host.press(Host.UP);
        assertEquals(0, GameLogic.levelState[20]);
        // For example, with 25 lines beyond the first page and pages of 10, the offset stops at
        // (25 + 9) / 10 * 10 = 30.
        for (int i = 0; i < 20; i++) {
            Host.press(Host.DOWN);
        }
        // Whole pages until the lines beyond the first page are reached.
        assertEquals((beyond + page - 1) / page * page, GameLogic.levelState[20]);
        for (int i = 0; i < 20; i++) {
            Host.press(Host.UP);
        }
        assertEquals(0, GameLogic.levelState[20]);
    }
}
