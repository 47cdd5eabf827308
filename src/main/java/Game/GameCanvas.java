/*
 * Connects the MIDP canvas to a BaseCanvas. Key, visibility and paint callbacks go to its hooks,
 * and a java.util.Timer task drives onUpdate, SoundManager.tick and a synchronous repaint each
 * tick. A running flag shared with the task lets hideNotify pause updates without cancelling the
 * timer, and showNotify resumes them. Without platform double buffering, painting goes to an
 * off-screen image that is then copied to the screen.
 */
package Game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
    private BaseCanvas app;
    private boolean running = false;
    private boolean usesSecondaryTimers;
    private Timer mainTimer;
    private Timer secondaryTimer;
    private TimerTask mainTask;
    private TimerTask secondaryTask;
    private Image backBuffer;
    private Graphics backGraphics;
    private boolean skipFirstPaint = true;

    public GameCanvas(BaseCanvas baseCanvas) {
        // false keeps key events delivered to keyPressed and keyReleased.
        super(false);
        if (!isDoubleBuffered()) {
            backBuffer = Image.createImage(getWidth(), getHeight());
            backGraphics = backBuffer.getGraphics();
        }
        app = baseCanvas;
    }

    public final void paint(Graphics graphics) {
        // The first paint request draws nothing.
        if (skipFirstPaint) {
            skipFirstPaint = false;
            return;
        }
        if (isDoubleBuffered()) {
            app.onPaint(graphics);
            return;
        }
        app.onPaint(backGraphics);
        // Anchor 20 is TOP | LEFT, so the back buffer is placed at the screen's corner.
        graphics.drawImage(backBuffer, 0, 0, 20);
    }

    public final void keyPressed(int keyCode) {
        // Any exception from the hook is discarded, here and in the other forwarding methods.
        try {
            app.onKeyPressed(keyCode);
        } catch (Exception e) {
        }
    }

    public final void keyRepeated(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
        try {
            app.onKeyReleased(keyCode);
        } catch (Exception e) {
        }
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void hideNotify() {
        try {
            app.onHide();
            // Pausing only clears the running flag; the timer keeps firing, but each run returns
            // at once until showNotify sets the flag again.
            pauseUpdates();
        } catch (Exception e) {
        }
    }

    public final void showNotify() {
        try {
            resumeUpdates();
            app.onShow();
        } catch (Exception e) {
        }
    }

    public final void sizeChanged(int w, int h) {
    }

    public final void setFullScreenMode(boolean b) {
        super.setFullScreenMode(b);
    }

    public final void startTimer(int delay, int period) {
        // Any previous timer is stopped first, so only one main task runs at a time.
        if (mainTask != null) stopTimer();
        running = true;
        usesSecondaryTimers = false;
        mainTask = new TimerTask() {
            private final GameCanvas owner;
            {
                owner = GameCanvas.this;
            }
            public final void run() {
                // Each tick calls onUpdate, then tick, then, while usesSecondaryTimers is false,
                // repaints and waits for paint to finish via serviceRepaints.
                if (!isRunning(owner)) return;
                getApp(owner).onUpdate();
                SoundManager.tick();
                if (!usesSecondaryTimers(owner)) {
                    owner.repaint();
                    owner.serviceRepaints();
                }
            }
        };
        // The first run is immediate, and delay is the interval in milliseconds between runs.
        mainTimer = new Timer();
        // Mode 1 uses fixed-delay scheduling, anything else fixed-rate
        if (period == 1) mainTimer.schedule(mainTask, 0L, delay);
        else mainTimer.scheduleAtFixedRate(mainTask, 0L, delay);
    }

    /**
     * Once stopped, only startTimer restarts updates, since resumeUpdates just sets the flag.
     */
    public final void stopTimer() {
        if (mainTimer != null) mainTimer.cancel();
        if (mainTask != null) mainTask.cancel();
        if (usesSecondaryTimers) {
            if (secondaryTimer != null) secondaryTimer.cancel();
            if (secondaryTask != null) secondaryTask.cancel();
        }
        secondaryTask = null;
        running = false;
        usesSecondaryTimers = false;
        mainTimer = null;
        secondaryTimer = null;
    }

    private void pauseUpdates() {
        running = false;
    }

    private void resumeUpdates() {
        running = true;
    }

    public final int getHeight() {
        return super.getHeight();
    }

    public static boolean isRunning(GameCanvas gameCanvas) {
        return gameCanvas.running;
    }

    public static BaseCanvas getApp(GameCanvas gameCanvas) {
        return gameCanvas.app;
    }

    public static boolean usesSecondaryTimers(GameCanvas gameCanvas) {
        return gameCanvas.usesSecondaryTimers;
    }
}
