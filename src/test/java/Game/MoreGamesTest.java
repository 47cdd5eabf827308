/*
 * Starts with a copy of the build's descriptor plus an IP4U-GMG line, then checks that the main
 * menu gains a seventh entry whose screen shows the line's value.
 */
package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void theDescriptorsIp4uGmgAddsMoreGamesShowingItsValue() throws Exception {
        File jad = File.createTempFile("more-games", ".jad");
        Files.copy(new File("target/lovetest.jad").toPath(), jad.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // StartTest sees six menu entries without this appended property.
        Files.write(jad.toPath(), "IP4U-GMG: http://localhost/games\n".getBytes(), StandardOpenOption.APPEND);
        Host.start("--propertiesjad", jad.getPath());
        Host.waitLevel(1);
        Host.go(Host.LEFT_SOFT, 2);
        Host.go(Host.RIGHT_SOFT, 3);
        Host.go(Host.LEFT_SOFT, 4);
        assertEquals(7, GameLogic.levelEntries.length);
        // The added entry is third in the list and opens screen 11.
        Host.pick(2, 11);
        assertArrayEquals(new String[] {"Plus de jeux :", "http://localhost/games"}, GameLogic.levelText);
        Host.go(Host.RIGHT_SOFT, 4);
    }
}
