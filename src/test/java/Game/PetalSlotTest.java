/*
 * In language 1 the phrase slot wraps after two phrases, so it alternates with each pluck and ends
 * at (petals - 1) % 2.
 */
package Game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PetalSlotTest {
    @Test
    public void theSlotWrapsAtTwoPhrasesInTheOtherLanguages() {
        Host.toMenu(1);
        FlowerGameTest.toPetals(0);
        int petals = GameLogic.shuffledChars.length();
        Host.press(Host.FIRE);
        Host.press(Host.FIRE);
        assertEquals(1, GameLogic.selectedSlot);
        Host.press(Host.FIRE);
        assertEquals(0, GameLogic.selectedSlot);
        Host.go(Host.RIGHT_SOFT, 21);
        assertEquals((petals - 1) % 2, GameLogic.selectedSlot);
        // The result screen in this language shows four text lines.
        assertEquals(4, GameLogic.levelText.length);
    }
}
