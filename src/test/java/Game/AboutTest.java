package Game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutShowsTheDescriptorsVersion() {
        Host.toMenu(0);
        for (int i = 0; i < 4; i++) {
            Host.press(Host.DOWN);
        }
        Host.go(Host.LEFT_SOFT, 9);
        assertEquals("Version " + GameApp.midlet.getAppProperty("MIDlet-Version"), GameLogic.levelText[1]);
        assertEquals("Version 1.0.0", GameLogic.levelText[1]);
        Host.go(Host.RIGHT_SOFT, 4);
    }
}
