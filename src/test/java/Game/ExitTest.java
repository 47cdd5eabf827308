package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest {
    @Test
    public void exitAsksThenEndsTheMidlet() {
        Host.toMenu(0);
        Host.pick(5, 10);
        // Back on the menu, the selection is still on Exit.
        Host.go(Host.RIGHT_SOFT, 4);
        Host.go(Host.LEFT_SOFT, 10);
        // A zeroed record, so the save written on exit shows up in its signature byte 19.
        RecordStorage.writeRecord("savLT", new byte[28]);
        Host.press(Host.LEFT_SOFT);
        // notifyDestroyed hands the host back to its launcher, once destroyApp has returned.
        Host.waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        assertEquals(null, GameApp.instance);
        assertTrue((GameApp.flags & 0x4000) != 0);
        assertEquals(-111, RecordStorage.readRecord("savLT")[19]);
        // The frame count must stay put once the MIDlet has ended.
        int frames = GameApp.frameCount;
        Host.pause(300);
        assertEquals(frames, GameApp.frameCount);
    }
}
