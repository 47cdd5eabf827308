/*
 * Answering yes on the sound screen unmutes and starts track 0. Turning sound off through the
 * options under menu entry 2 mutes it and stops the music.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {
    @Test
    public void yesUnmutesAndPlaysTheTitleMusicNoMutesAndStopsIt() {
        Host.start();
        Host.waitLevel(1);
        Host.go(Host.LEFT_SOFT, 2);
        assertTrue(GameUtil.isSoundMuted());
        Host.go(Host.LEFT_SOFT, 3);
        Host.waitFor("the title music", () -> GameLogic.currentTrack == 0 && GameUtil.musicId >= 0);
        assertFalse(GameUtil.isSoundMuted());
        // FIRE also leaves screen 3 for the main menu.
        Host.go(Host.FIRE, 4);
        Host.pick(2, 5);
        Host.pick(1, 6);
        Host.go(Host.RIGHT_SOFT, 5);
        assertTrue(GameUtil.isSoundMuted());
        assertEquals(-1, GameUtil.musicId);
        Host.go(Host.RIGHT_SOFT, 4);
    }
}
