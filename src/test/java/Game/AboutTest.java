/*
 * Opens the fifth main-menu entry, screen 9, and checks that its second text line is built from
 * the descriptor's MIDlet-Version.
 */
package Game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest {
    @Test
    public void aboutShowsTheDescriptorsVersion() {
        Host.toMenu(0);
        Host.pick(4, 9);
        assertEquals("Version " + GameApp.midlet.getAppProperty("MIDlet-Version"), GameLogic.levelText[1]);
        assertEquals("Version 1.0.0", GameLogic.levelText[1]);
        Host.go(Host.RIGHT_SOFT, 4);
    }
}
