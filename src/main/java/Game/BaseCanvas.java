/*
 * Abstract game shell whose subclasses supply key, visibility, paint and update hooks; the
 * constructor stores the MIDlet statically, builds the GameCanvas that calls those hooks, and
 * shows it.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class BaseCanvas {
    public static GameCanvas canvas;
    public static MIDlet midlet;

    public BaseCanvas(MIDlet midlet1) {
        midlet = midlet1;
        canvas = new GameCanvas(this);
        new SoundManager();
        Display.getDisplay(midlet).setCurrent(canvas);
    }

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onPaint(Graphics g);

    public abstract void onUpdate();
}
