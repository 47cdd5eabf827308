/*
 * Links the MIDlet lifecycle to GameApp. The first startApp builds GameApp, copies the canvas and
 * MIDlet from BaseCanvas, shows the canvas and starts the loop; later calls only run onShow.
 * pauseApp hides the game, and destroyApp blocks until the loop has shut down.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LoveTest extends MIDlet {

    public void startApp() {
        if (GameApp.instance == null) {

            GameApp.instance = new GameApp(this, 72, 45);

            GameApp.canvas = BaseCanvas.canvas;
            GameApp.midlet = BaseCanvas.midlet;

            GameApp.display = null;
        }

        if ((GameApp.display == null)) {
            GameApp.display = Display.getDisplay(this);

            GameApp.display.setCurrent(GameApp.canvas);

            GameApp.start();
        }

        GameApp.instance.onShow();
    }

    public void destroyApp(boolean unconditional) {
        GameApp.pauseAndWait();
    }

    public void pauseApp() {
        GameApp.instance.onHide();
    }
}
