/*
 * Follows a first start from the splash through the language and sound screens to the menu, where
 * sound stays muted. Both lists hold six entries.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void firstRunGoesThroughSplashLanguageAndSoundToTheMenu() {
        Host.start();
        Host.waitFor("splash", () -> GameApp.currentLevel == 0 && GameLogic.levelState != null);
        Host.waitLevel(1);
        assertEquals(6, GameLogic.levelEntries.length);
        Host.go(Host.LEFT_SOFT, 2);
        Host.go(Host.RIGHT_SOFT, 3);
        Host.go(Host.FIRE, 4);
        assertEquals(6, GameLogic.levelEntries.length);
        assertTrue(GameUtil.isSoundMuted());
    }
}
