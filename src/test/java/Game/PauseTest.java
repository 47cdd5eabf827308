package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    /** The host pauses and resumes the MIDlet; the music and the updates stop in between. */
    static void pauseAndResume() throws Exception {
        Host.pauseApp();
        // A musicId of -1 means no music is playing.
        assertEquals(-1, GameUtil.musicId);
        int frames = GameApp.frameCount;
        Host.pause(300);
        assertEquals(frames, GameApp.frameCount);
        Host.startApp();
        // Resuming brings up the overlay, flag 0x20, with its first line in language 0.
        Host.waitFor("the overlay", () -> GameApp.frameCount > frames);
        assertTrue((GameApp.flags & 0x20) != 0);
        assertEquals("Pause - appuyez sur une touche", GameApp.pauseLines[0]);
    }

    /**
     * Pauses and resumes on a screen from 12 on; the key that closes the overlay opens the pause
     * menu. Waits for its paint too, which clears the request that opens it.
     */
    static void openPauseMenu() throws Exception {
        pauseAndResume();
        Host.press(Host.LEFT_SOFT);
        Host.waitFor("the pause menu", () -> (GameLogic.levelState[2] & 0x4000000) != 0 && (GameApp.flags & 0x40) == 0);
    }

    @Test
    public void pausingStopsMusicAndUpdatesThenTheOverlayAndPauseMenuWait() throws Exception {
        Host.start();
        Host.waitLevel(1);
        Host.go(Host.LEFT_SOFT, 2);
        Host.go(Host.LEFT_SOFT, 3);
        Host.go(Host.LEFT_SOFT, 4);
        // The sound was turned on here, so there is title music for the pause to stop.
        Host.waitFor("the title music", () -> GameUtil.musicId >= 0);

        pauseAndResume();
        // On the menu, level 4, the key that closes the overlay only resumes, and the music starts
        // again.
        Host.press(Host.LEFT_SOFT);
        Host.waitFor("the music again", () -> GameUtil.musicId >= 0);
        assertEquals(0, GameApp.flags & 0x20);
        assertEquals(4, GameApp.currentLevel);

        Host.go(Host.LEFT_SOFT, 12);
        openPauseMenu();
        // menuState[3 + selection] maps the selection to its index in menuItems.
        assertEquals("Continuer", GameLogic.menuItems[GameLogic.menuState[3 + GameLogic.menuState[0]]]);
        Host.press(Host.LEFT_SOFT);
        assertEquals(0, GameLogic.levelState[2] & 0x4000000);
        Host.go(Host.LEFT_SOFT, 13);
    }
}
