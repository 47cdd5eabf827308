package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoveTestJobTest {
    private static void loveTest(String first, String second) {
        // From the menu to 12, then 13 for the first name, 14 for the second, 15 with both, 16 the
        // gauge and 17 the result.
        Host.go(Host.LEFT_SOFT, 12);
        Host.go(Host.LEFT_SOFT, 13);
        Host.type(first);
        Host.go(Host.LEFT_SOFT, 14);
        Host.type(second);
        Host.go(Host.LEFT_SOFT, 15);
        // The names are joined with the joining word of language 0.
        assertEquals(first + " et " + second, GameLogic.levelText[0]);
        Host.go(Host.LEFT_SOFT, 16);
        Host.waitFor("the gauge", () -> GameLogic.levelState[19] == GameLogic.compatibility);
        Host.go(Host.LEFT_SOFT, 17);
    }

    @Test
    public void typedNamesAreScoredAndTheResultIsChosenByBandAndOutcome() {
        Host.toMenu(0);
        // ANNABOB counts A2 N2 B2 O1 -> 4 4 3 -> 87; BOBANNA counts B2 O1 A2 N2 -> 3 3 4 -> 67.
        // (87 + 67) / 2 = 77: band (77 - 20) / 5 = 11, first order higher, so text 19 + 33 + 0.
        loveTest("ANNA", "BOB");
        assertEquals(77, GameLogic.compatibility);
        assertArrayEquals(TextRenderer.getTextLines(52), GameLogic.resultText);
        // Back to the menu, so the second run starts just as the first did.
        Host.go(Host.LEFT_SOFT, 4);
        // LEALEO and LEOLEA both count 2 2 1 1 -> 4 3 2 -> 75: band 11, a tie, so text 19 + 33 + 2.
        loveTest("LEA", "LEO");
        assertEquals(75, GameLogic.compatibility);
        assertArrayEquals(TextRenderer.getTextLines(54), GameLogic.resultText);
    }
}
