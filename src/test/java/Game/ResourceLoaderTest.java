/*
 * Checks that text 8 splits at the pilcrow in each language and that language 6 gets a fallback,
 * while a text without parts stays the same.
 */
package Game;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class ResourceLoaderTest {
    /**
     * The language is static, so it is set back to 0 for the tests that run later in the same JVM.
     */
    @After
    public void backToLanguageZero() {
        ResourceLoader.setLanguage(0);
    }

    @Test
    public void aTextGivesThePartOfTheLanguageOrItsFallback() {
        ResourceLoader.setLoadMode(0);
        ResourceLoader.setLanguage(0);
        assertEquals("Quitter", GameUtil.getString(8).split("\u00b6")[0]);
        ResourceLoader.setLanguage(5);
        assertEquals("Sair\u00b6Quer mesmo sair?", GameUtil.getString(8));
        // A text without parts is the same in every language.
        assertEquals("LoveTest", GameUtil.getString(0));
        ResourceLoader.setLanguage(6);
        assertEquals("Bad Language", GameUtil.getString(8));
        assertEquals("LoveTest", GameUtil.getString(0));
    }
}
