package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

public class LoveTestRulesTest {
    private static int compatibility(String first, String second) throws Exception {
        // The scoring method is private, so it is called through reflection; it also sets
        // playerScore and rivalScore.
        Method method = GameLogic.class.getDeclaredMethod("computeCompatibility", String.class, String.class);
        method.setAccessible(true);
        return (Integer) method.invoke(null, first, second);
    }

    @Test
    public void theScoreReducesByDigitSumsRoundsUpAndIsCapped() throws Exception {
        // EMMAHUGO: 1 2 1 1 1 1 1 -> ... -> 2 8 7, tens 10 -> 1, ones 15 -> 6: 16.
        // HUGOEMMA: 1 1 1 1 1 2 1 -> ... -> 7 8 2, tens 15 -> 6, ones 10 -> 1: 61. (16 + 61) / 2 up: 39.
        assertEquals(39, compatibility("EMMA", "HUGO"));
        assertEquals(16, GameLogic.playerScore);
        assertEquals(61, GameLogic.rivalScore);
        // Both orders count 18 1 1: tens 19 -> 10, ones 2, so 102 each, capped at 100.
        assertEquals(100, compatibility("AAAAAAAB", "AAAAAAAAAAAC"));
        // Fewer than three letters: 20 a pass, and the stored pass scores stay as they were.
        assertEquals(20, compatibility("AB", "BA"));
        assertEquals(102, GameLogic.playerScore);
        assertEquals(102, GameLogic.rivalScore);
    }

    @Test
    public void nameEntryRulesAndTheResultChoice() {
        Host.toMenu(0);
        Host.go(Host.LEFT_SOFT, 12);
        Host.go(Host.LEFT_SOFT, 13);
        // An empty name: the left soft key does nothing, the right one goes back.
        Host.press(Host.LEFT_SOFT);
        // Half a second with no change of screen shows that the key was ignored.
        Host.pause(500);
        assertEquals(13, GameApp.currentLevel);
        Host.go(Host.RIGHT_SOFT, 12);
        Host.go(Host.LEFT_SOFT, 13);

        // The fourth press of 2 cycles back to A, which a pause commits.
        for (int i = 0; i < 4; i++) {
            Host.press('2');
        }
        // keyRepeat counts the presses around the key's letters, so the fourth press on ABC lands
        // on index 0.
        assertEquals('A', GameLogic.keyLetters[GameLogic.keyIndex].charAt(GameLogic.keyRepeat));
        Host.waitFor("the commit by timeout", () -> GameLogic.keyIndex == -1);
        assertEquals("A", GameLogic.nameBuffer.toString());
        // The right soft key drops a pending letter first, then deletes the last one.
        Host.press('3');
        Host.press(Host.RIGHT_SOFT);
        assertEquals(-1, GameLogic.keyIndex);
        assertEquals("A", GameLogic.nameBuffer.toString());
        Host.press(Host.RIGHT_SOFT);
        assertEquals("", GameLogic.nameBuffer.toString());
        // The emptied name leaves bit 2 of levelState[3] set and bit 0 clear.
        assertEquals(4, GameLogic.levelState[3] & 5);

        // Another key commits the pending letter; a name holds 17 letters at most.
        Host.type("ADADADADADADADADAD");
        Host.go(Host.LEFT_SOFT, 14);
        assertEquals("ADADADADADADADADA", GameLogic.firstName);
        // Key code 8 confirms as the left soft key does, committing the pending letter first.
        Host.type("B");
        Host.go(8, 15);
        assertEquals("B", GameLogic.secondName);
        Host.go(Host.LEFT_SOFT, 16);

        // 100 falls in the last band, and the second order scoring higher picks its text.
        GameLogic.compatibility = 100;
        GameLogic.playerScore = 40;
        GameLogic.rivalScore = 60;
        Host.go(Host.LEFT_SOFT, 17);
        assertArrayEquals(TextRenderer.getTextLines(19 + 15 * 3 + 1), GameLogic.resultText);
    }
}
