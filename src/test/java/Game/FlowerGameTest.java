/*
 * Plays the flower game from the main menu. Each FIRE or 5 press removes one petal and starts one
 * falling particle, and the phrase slot on the result screen follows the petal count.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlowerGameTest {
    /** From the main menu to the petals of the chosen flower. */
    static void toPetals(int flower) {
        // Entry 1 opens screen 18, and its left soft key opens the flower list on screen 19.
        Host.pick(1, 18);
        Host.go(Host.LEFT_SOFT, 19);
        Host.pick(flower, 20);
    }

    @Test
    public void petalsArePluckedOneByOneOrAllAndTheLastOneGivesThePhrase() {
        Host.toMenu(0);
        toPetals(2);
        assertEquals(2, GameLogic.choiceIndex);
        int petals = GameLogic.shuffledChars.length();
        assertTrue(petals >= 8 && petals <= 16);

        Host.press(Host.FIRE);
        assertEquals(petals - 1, GameLogic.shuffledChars.length());
        assertEquals(0, GameLogic.selectedSlot);
        int falling = 0;
        for (int i = 0; i < 16; i++) {
            // Particles take eight ints each, and the test counts those with bit 0 of the first
            // int set, 16 at most.
            falling += GameLogic.particleData[i * 8] & 1;
        }
        assertEquals(1, falling);
        Host.press('5');
        assertEquals(petals - 2, GameLogic.shuffledChars.length());
        assertEquals(1, GameLogic.selectedSlot);

        Host.go(Host.RIGHT_SOFT, 21);
        // Five phrases in language 0: the slot steps once a petal from -1.
        assertEquals((petals - 1) % 5, GameLogic.selectedSlot);
    }
}
