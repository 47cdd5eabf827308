package Game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextDrawingTest {
    @Test
    public void aLongWordBreaksWithoutLosingLettersAndAMissingGlyphIsSkipped() {
        Host.start();
        Host.waitLevel(1);
        // Slot 0 letters are 7 wide: 9 letters in 21 pixels are 3 lines of 3.
        assertEquals(3, TextRenderer.drawWrappedText(null, new String[] {"AAAAAAAAA"}, 0, 0, 0, 0, 1 << 24 | 21, 0, 0));
        // The fonts start at the space; a character below it has no glyph.
        DrawUtil.selectFont(70);
        DrawUtil.drawString(Image.createImage(8, 8).getGraphics(), "\u0001A", 0, 0, 20);
    }
}
