package Game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void theChosenLanguageIsShownSavedAndReadBackAtTheNextStart() throws Exception {
        // File RMS in a home of this test's own, so the record outlives the first run.
        File home = Files.createTempDirectory("lovetest-home").toFile();
        System.setProperty("user.home", home.getPath());
        Host.start("--rms", "file");
        Host.waitLevel(1);
        Host.pick(2, 2);
        assertEquals(2, TextRenderer.language);
        assertEquals("Pause - Taste dr\u00fccken", GameApp.pauseLines[0]);
        assertEquals("Weiter", GameLogic.menuItems[0]);
        // Flags 0, language 2, payload 1, checksum 1.
        assertArrayEquals(SaveRecordTest.record(0, 2, 1, 1), RecordStorage.readRecord("savLT"));
        Host.go(Host.RIGHT_SOFT, 3);
        Host.go(Host.LEFT_SOFT, 4);
        assertEquals("Men\u00fc", GameLogic.levelText[0]);

        // Exit, then start again as a new run would, with the language statics back at 0.
        Host.pick(5, 10);
        Host.press(Host.LEFT_SOFT);
        Host.waitFor("the exit", () -> GameApp.instance == null);
        // The statics live on in this JVM, so they are reset here to show that the language comes
        // back from the record.
        TextRenderer.language = 0;
        ResourceLoader.setLanguage(0);
        Host.start("--rms", "file");
        // On the splash, levelState[0] already holds the saved language.
        Host.waitLevel(0);
        assertEquals(2, GameLogic.levelState[0]);
        Host.waitLevel(2);
        assertEquals(2, TextRenderer.language);
        Host.go(Host.RIGHT_SOFT, 3);
        Host.go(Host.LEFT_SOFT, 4);
        assertEquals("Men\u00fc", GameLogic.levelText[0]);
    }
}
