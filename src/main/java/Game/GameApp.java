/*
 * Drives the game from canvas timer ticks. start() sizes the full-screen canvas, loads the save
 * and fonts, and starts the timer. onUpdate then runs pause handling, input and level logic, and
 * onPaint draws either the pause text or the game framed by grey bars. All state is static and
 * shared with GameLogic and TextRenderer, and the flags word passes requests between the
 * callbacks. Clearing running makes the next onUpdate save, release everything and destroy the
 * MIDlet.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameApp extends BaseCanvas
        implements FontTable
{
    public static Image background; // background image for the game screen
    public static MIDlet midlet; // main MIDlet of the application
    public static GameApp instance; // singleton instance of the game app
    public static GameCanvas canvas; // game canvas for rendering
    public static Display display; // display manager for the MIDlet
    public static boolean running; // flag to indicate if the game is currently running

    public static boolean skipFrame;

    public static int screenWidth;
    public static int screenHeight;
    public static int currentLevel;
    public static int selection;
    public static int frameCount;
    /**
     * Bits read across the callbacks: 0x2 requests a level load or exit, 0x4 and 0x1000 block
     * keys, and 0x1000 also makes onShow and onHide return early. 0x10 requests a garbage
     * collection, 0x20 shows the pause text, 0x2000 marks the app hidden and 0x4000 marks the loop
     * finished.
     */
    public static int flags;

    public static String[] pauseLines;

    public GameApp(MIDlet midlet, int width, int height)
    {
        super(midlet);
    }

    public static void start()
    {
        System.gc();

        flags = 0;

        canvas.setFullScreenMode(true);

        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();

        GameUtil.init(midlet);

        initGame();

        loadMenu();

        // 62 is handed to canvas.startTimer as the tick interval.
        startLoop(62);
    }

    /**
     * Busy-waits with yields until onUpdate() sets 0x4000 after shutdown; the loop must still be
     * ticking or this never returns.
     */
    public static void pauseAndWait()
    {
        clearRunning();
        while ((flags & 0x4000) == 0)
        {
            Thread.yield();
        }
    }

    private static void shutdown()
    {
        // 4100 is 0x1004, so from here keys are ignored and onShow and onHide return early; -97 is
        // ~0x60, which clears the pause bit 0x20 and bit 0x40.
        flags |= 4100;
        flags &= -97;
        GameLogic.resetMusic(0);
        initSubsystems();
        unloadMenu();
        GameUtil.shutdown();
        instance = null;
        display = null;
    }

    public final void onUpdate()
    {
        try
        {
            if (background == null) // if background image hasn't been loaded yet
            {
                background = Image.createImage("/fondtest1.png"); // load the background image from resources
            }
        }
        catch (Exception ex)
        {
        }

        // skipFrame is cleared by onPaint, so the first update waits for one paint.
        if (running)
        {
            if (skipFrame)
            {
                return;
            }

            if ((flags & 0x2000) == 0)
            {
                flags &= ~0x100;
                int state;
                // handleState returns 1 while the pause text is up and no dismissing key came, so
                // logic and input are skipped but frameCount still advances; 2 means the pause was
                // dismissed on this update.
                if ((state = handleState()) != 1)
                {
                    GameLogic.processPendingActions();
                    int input = processInput();

                    if (state == 2)
                    {
                        // Clearing 0x20 ends the pause screen: from the next paint drawMenu
                        // returns 0, and keys reach GameLogic.handleKey again.
                        flags &= ~0x20;
                    }
                    // processInput result 1 quits, 2 quits only when GameLogic.openPlatformUrl
                    // returns true, and 0 or 3 run the music update and any pending collection.
                    if (input == 1)
                    {
                        clearRunning();
                    }
                    else if (input == 2)
                    {
                        if (GameLogic.openPlatformUrl(midlet))
                        {
                            clearRunning();
                        }
                    }
                    else
                    {
                        checkGc();
                    }
                }
                ++frameCount;
            }
            else
            {
                Thread.yield();
            }
        }
        if (!running)
        {
            canvas.stopTimer();
            shutdown();
            // 24576 is 0x6000: 0x2000 stops further update and paint work, and 0x4000 lets
            // pauseAndWait return.
            flags |= 24576;
            midlet.notifyDestroyed();
        }
    }

    /**
     * A collection requested through bit 0x10 runs only when GameLogic.updateMusic returns false.
     * The bit is cleared either way, so a request made while music is busy is dropped, not kept.
     */
    private static void checkGc()
    {
        boolean busy = GameLogic.updateMusic();
        if ((flags & 16) != 0 && !busy)
        {
            System.gc();
        }
        flags &= ~16;
    }

    public final void onPaint(Graphics screen)
    {
        if ((flags & 0x2000) == 0)
        {
            Graphics graphics = screen;
            // Other drawing code reaches the screen through GameUtil.graphics, so it is stored
            // before the skipFrame return.
            GameUtil.graphics = screen;
            if (skipFrame)
            {
                skipFrame = false;
                return;
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // drawMenu returns 1 when it drew the pause text; otherwise the game and border bars
            // are drawn and 0x40 is cleared.
            if (drawMenu(graphics) == 0)
            {
                drawOverlay(graphics);
                flags &= ~0x40;
            }
        }
    }

    public final void onKeyPressed(int keyCode)
    {
        // Keys are dropped while 0x1000 or 0x4 is set; presses are also dropped while currentLevel
        // is 0 or less.
        if ((flags & 0x1004) != 0)
        {
            return;
        }
        if (currentLevel <= 0)
        {
            return;
        }
        pressKey(GameUtil.mapKey(canvas, keyCode), keyCode);
    }

    public final void onKeyReleased(int keyCode)
    {
        if ((flags & 0x1004) != 0)
        {
            return;
        }
        releaseKey(GameUtil.mapKey(canvas, keyCode), keyCode);
    }

    public final void onShow()
    {
        if ((flags & 0x1000) != 0)
        {
            return;
        }
        flags &= ~0x2000;
    }

    public final void onHide()
    {
        // While bit 0x4000000 of levelState[2] is set, hiding is ignored; handleState clears that
        // bit on each paused update it does not end.
        if ((GameLogic.levelState[2] & 0x4000000) != 0)
        {
            return;
        }
        if ((flags & 0x1000) != 0)
        {
            return;
        }
        flags |= 0x2000;
        // At level 1 or below, hiding only sets 0x40. From level 2 it sets 0x20, so on return the
        // pause text shows and waits for a key.
        if (currentLevel <= 1)
        {
            flags |= 0x40;
        }
        else
        {
            flags |= 0x20;
        }
        if ((flags & 0x4000) == 0)
        {
            GameLogic.resetMusic(64);
        }
    }

    private static void startLoop(int interval)
    {
        skipFrame = true;
        running = true;
        flags &= ~0x4000;
        canvas.startTimer(interval, 1);
    }

    private static void clearRunning()
    {
        running = false;
    }

    public static void loadMenu()
    {
        pauseLines = TextRenderer.getTextLines(16);
    }

    public static void unloadMenu()
    {
        pauseLines = null;
    }

    private static int handleState()
    {
        TextRenderer.frameCount = frameCount;
        if ((flags & 0x20) == 0)
        {
            return 0;
        }
        if (TextRenderer.keyHeld)
        {
            TextRenderer.keyHeld = false;
            // A dismissing key is keyFlags 1 or last key code -6 or -21. 72 is 0x48, setting 0x40
            // and 0x8 before TextRenderer is reset. Any other held key is consumed and ignored.
            if (TextRenderer.keyFlags == 1 || TextRenderer.lastKeyCode == -6 || TextRenderer.lastKeyCode == -21)
            {
                flags |= 72;
                TextRenderer.reset();
                return 2;
            }
        }
        // -67108865 clears bit 0x4000000 of levelState[2].
        GameLogic.levelState[2] &= -67108865;
        return 1;
    }

    private static int drawMenu(Graphics graphics)
    {
        if ((flags & 0x20) == 0)
        {
            return 0;
        }
        // For the 208 by 210 view set in initGame, the centre passed here is (104, 105).
        DrawUtil.setColorRgb(graphics, 0, 0, 0);
        graphics.fillRect(0, 0, TextRenderer.contentWidth, TextRenderer.contentHeight);
        TextRenderer.drawWrappedText(graphics, pauseLines, 0, TextRenderer.viewWidth >> 1, TextRenderer.viewHeight >> 1, 15, 0, 0, 0);
        return 1;
    }

    private static void drawOverlay(Graphics graphics)
    {
        GameLogic.paint(graphics);

        // The low four bits of scrollFlags pick grey bars outside the view: 8 left, 2 right, 1
        // top, 4 bottom. Example: contentWidth 240 with the view at offsetX 0 gives a right bar at
        // x 208, 240 - 208 - 0 = 32 wide.
        if ((TextRenderer.scrollFlags & 0xF) != 0)
        {
            DrawUtil.setColorRgb(graphics, 127, 127, 127);
            if ((TextRenderer.scrollFlags & 8) != 0)
            {
                graphics.fillRect(0, 0, TextRenderer.offsetX, TextRenderer.contentHeight);
            }
            if ((TextRenderer.scrollFlags & 2) != 0)
            {
                graphics.fillRect(TextRenderer.offsetX + TextRenderer.viewWidth, 0, TextRenderer.contentWidth - TextRenderer.viewWidth - TextRenderer.offsetX, TextRenderer.contentHeight);
            }
            if ((TextRenderer.scrollFlags & 1) != 0)
            {
                graphics.fillRect(0, 0, TextRenderer.contentWidth, TextRenderer.offsetY);
            }
            if ((TextRenderer.scrollFlags & 4) != 0)
            {
                graphics.fillRect(0, TextRenderer.offsetY + TextRenderer.viewHeight, TextRenderer.contentWidth, TextRenderer.contentHeight - TextRenderer.viewHeight - TextRenderer.offsetY);
            }
        }
    }

    private static void pressKey(int action, int keyCode)
    {
        // The key state is always recorded, but GameLogic.handleKey runs only when the pause text
        // is not up, so a key that dismisses the pause does not also act in the game.
        TextRenderer.setKeyFlag(action, keyCode, true);
        if ((flags & 0x20) == 0)
        {
            GameLogic.handleKey();
        }
    }

    private static void releaseKey(int action, int keyCode)
    {
        TextRenderer.setKeyFlag(action, keyCode, false);
    }

    private static void resetLevel(int level)
    {
        // Both frame counters restart at zero, and bit 0x10 is dropped because the collection just
        // done meets any pending request.
        currentLevel = level;
        frameCount = 0;
        TextRenderer.frameCount = 0;
        flags &= ~4;
        GameLogic.loadLevel();
        System.gc();
        flags &= ~16;
    }

    /**
     * Returns 1 or 2 when bit 2 is set while shutting down, 0 after a level reset, 3 when
     * updateLevel reports false.
     */
    private static int processInput()
    {
        if ((flags & 2) != 0)
        {
            flags &= ~2;
            if ((flags & 4096) != 0)
            {
                if ((flags & 128) != 0)
                {
                    flags &= ~128;
                    return 2;
                }
                return 1;
            }
            resetLevel(selection);
            return 0;
        }
        if (!GameLogic.updateLevel())
        {
            return 3;
        }
        return 0;
    }

    private static void initGame()
    {
        TextRenderer.contentWidth = screenWidth;
        TextRenderer.contentHeight = screenHeight;
        TextRenderer.offsetX = 0;
        TextRenderer.offsetY = 0;
        TextRenderer.viewWidth = 208;
        TextRenderer.viewHeight = 210;
        TextRenderer.updateScrollFlags();
        GameLogic.initSave();
        if (!GameLogic.loadSave())
        {
            // Bit 0x20000000 records a run without a valid save, as on the first run.
            flags |= 0x20000000;
        }
        TextRenderer.initFonts(5);
        TextRenderer.loadFont(3, 67, 18, 1);
        TextRenderer.loadFont(0, 70, 12, 3);
        TextRenderer.loadFont(1, 68, 12, 3);
        TextRenderer.loadFont(2, 69, 12, 3);
        TextRenderer.loadFont(4, 71, 9, 3);
        GameLogic.init();
        // Selection 0 with bit 2 set makes the first processInput call resetLevel(0).
        selection = 0;
        flags |= 2;
    }

    private static void initSubsystems()
    {
        GameLogic.unloadLevel();
        GameLogic.destroy();
        TextRenderer.release();
        GameLogic.writeSave();
        GameLogic.clearSave();
    }
}
