/*
 * Runs the screens of a small menu-driven game whose main feature compares two names and shows a
 * score. Each screen is a level: loadLevel copies one row of the LEVEL_COUNTERS and LEVEL_IDS
 * tables into levelState, and setupLevel and setupScreen then load images and work out the layout.
 * The caller then drives it each frame with updateLevel, handleKey and paint, and updateLevel
 * unloads the screen and sets GameApp.selection to the next one. Music requests pass through
 * stateFlags to updateMusic, and a pause menu can open on top of any later screen. Other parts
 * handle multi-tap name entry, a letter-count compatibility score, the animated result screens and
 * a 28-byte save record with a checksum, and all of them share state through static fields.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Has only static members, so its state stays from one screen to the next unless unloadLevel,
 * destroy or clearSave sets it back to null.
 */
public final class GameLogic implements FontTable {
   /**
    * Track index waiting for updateMusic to start it; -1 means nothing is requested, and
    * requestTrack ignores -1.
    */
   public static int pendingTrack = -1;
   /**
    * Last looping track that updateMusic started. resetMusic keeps it when given flag 64, so
    * processPendingActions can later restart it.
    */
   public static int currentTrack = -1;
   /**
    * Last one-shot track that updateMusic started. It is reset to -1 whenever a looping track
    * starts, so the same one-shot can play again afterwards.
    */
   public static int loadedTrack = -1;
   /**
    * Bits 1 and 2 ask for a one-shot or a looping track. 4 stops the looping track from repeating.
    * 8 forces a restart of the same track. 16 and 32 are pending unmute and mute requests, which
    * updateMusic applies.
    */
   public static int stateFlags = 0;
   /**
    * Raw value of the app property that readAppProperty reads; openPlatformUrl hands it to
    * platformRequest unchanged.
    */
   public static String platformUrl;
   /**
    * Set to 0 when the property is missing or empty, and to 1 when it equals "no" in any letter
    * case; any other value leaves it unchanged. onSelect tests it for 2.
    */
   public static int portalMode;
   public static ImageBank titleImage;
   /**
    * Per-screen state, 46 ints used as named slots. 0 and 1 are the next level on confirm and on
    * back, 2 is the feature bit set, 3 the button bits and 7 the font. 16, 18 and 19 are the
    * visible rows, the entry or hidden-line count and the selection, and 20 is the scroll offset.
    * 22 and 23 are the content top and width, 26 counts frames, and 33 to 44 hold the frame
    * geometry.
    */
   public static int[] levelState;
   public static short[] levelEntries;
   /**
    * Text lines of the current screen. setupScreen and formatNames replace placeholders in these
    * lines in place, so the change lasts only until the screen is unloaded.
    */
   public static String[] levelText;
   /**
    * Counts updates after a confirm or back press. handleKey ignores keys while it is non-zero,
    * and drawButtons offsets the pressed icon by it, so the press stays visible for a frame before
    * the screen closes.
    */
   public static int pauseTicks;
   /**
    * Key that closed the screen or menu: -6, -7 or 8 in the menu, and 0 while none has been
    * pressed.
    */
   public static int exitCode;
   /**
    * Petal indices 0..15 still on the flower of level 20, one char per petal. Each value indexes
    * three shorts of LevelData.petalSprites and eight shorts of particleData.
    */
   public static StringBuffer shuffledChars;
   /**
    * Lines of the result text resource, picked in setupScreen from the compatibility band and from
    * how the two name orders compared.
    */
   public static String[] resultText;
   /**
    * Falling petals: 16 slots of 8 shorts. The slots hold state bits (1 active, 2 mirrored), start
    * x, fall y, sway x, an extra y offset, fall speed, sway velocity and frame 0..3.
    */
   public static short[] particleData;
   /**
    * Pause menu state. Slot 0 is the cursor or scroll line, 1 the menu type, 2 the layout (0 list,
    * 1 or 2 text), 3 the first item id or visible line count, 4 the packed wrap setting, 5 the
    * hidden lines, 6 the text y offset and 7 the text line.
    */
   public static int[] menuState;
   /**
    * Button bits passed to drawButtons while the pause menu is open; setPaused(false) leaves it at
    * 32.
    */
   public static int menuTop;
   public static String[] menuItems;
   /**
    * Three plus the number of list items, because items are stored from menuState[3]; the type-0
    * menu therefore holds 7 for four items.
    */
   public static int menuCount;
   public static String[] altMenuItems;
   /**
    * Copy of GameApp flag 1073741824, taken when the pause menu opens, so closing the menu can set
    * the flag again.
    */
   public static boolean wasPaused;
   /**
    * Highest level whose list selection was saved; setupLevel restores listSelections only for
    * levels at or below it.
    */
   public static int lastListLevel;
   public static int[] listSelections;
   /**
    * Fifteen shared image slots that loadImage fills only when empty. 0 and 1 hold button sprites,
    * 2 optional decoration, 3 the field or list strip, 4 the frame corner, and the higher slots
    * hold screen-specific art.
    */
   public static ImageBank[] images;
   public static String firstName;
   public static String secondName;
   /**
    * Score of the first-then-second name order, set by computeCompatibility; rivalScore holds the
    * reverse order, and setupScreen compares the two.
    */
   public static int playerScore;
   public static int rivalScore;
   /**
    * Rounded average of the two order scores, 0..100, which the gauge and result screens show.
    */
   public static int compatibility;
   public static int choiceIndex;
   public static int selectedSlot;
   /**
    * Letters committed so far in multi-tap entry; glyphBuffer is reused only to turn the pending
    * letter into a String.
    */
   public static StringBuffer nameBuffer;
   public static StringBuffer glyphBuffer;
   public static int[] keyCodes;
   public static String[] keyLetters;
   /**
    * Index into keyCodes of the key whose letter is pending, or -1 when none is pending. keyRepeat
    * picks the letter inside keyLetters[keyIndex], and keyTimeout counts idle calls before the
    * letter is committed.
    */
   public static int keyIndex;
   public static int keyRepeat;
   public static int keyTimeout;
   /**
    * recordBuffer is the 28-byte save record. Bytes 18..26 hold the header: three signature bytes,
    * saveFlags, language and a 32-bit checksum. Byte 27 holds saveData[0].
    */
   public static byte[] saveData;
   /**
    * Header byte kept as it is read, and written back unchanged at byte 21 of the record.
    */
   public static byte saveFlags;
   public static byte[] recordBuffer;

   /**
    * Stores a request for updateMusic to act on later: it only sets pendingTrack and the low four
    * bits of stateFlags. Flag 1 (one-shot) clears bits 2 and 8 with -11. Flag 2 (loop) clears bit
    * 1, and clears bit 4 unless 4 is passed again. For example requestTrack(5, 10) clears 1 and 4,
    * then sets 2 and 8, so track 5 restarts looping even if it is already playing.
    */
   private static void requestTrack(int index, int flags) {
      if (index != -1) {
         if ((flags & 1) != 0) {
            stateFlags &= -11;
         } else if ((flags & 2) != 0) {
            stateFlags &= -2;
            if ((flags & 4) == 0) {
               stateFlags &= -5;
            }
         }

         stateFlags |= flags & 15;
         pendingTrack = index;
      }
   }

   /**
    * Called once per frame. It first applies at most one pending mute change, and unmute takes
    * precedence over mute. It then starts pendingTrack if sound is on and bit 1 or 2 asks for it,
    * and returns true only when a track was actually started.
    */
   public static boolean updateMusic() {
      if ((stateFlags & 16) != 0) {
         GameUtil.toggleMute(false);
         stateFlags &= -17;
      } else if ((stateFlags & 32) != 0) {
         GameUtil.toggleMute(true);
         stateFlags &= -33;
      }

      // A muted device leaves the request bits in place, so the track starts as soon as an unmute
      // is applied.
      if (!GameUtil.isSoundMuted() && (stateFlags & 3) != 0 && pendingTrack != -1) {
         if ((stateFlags & 2) != 0) {
            // Skips the call when the same looping track is already set to loop and bit 8 does not
            // force a restart.
            if ((stateFlags & 8) == 0 && pendingTrack == currentTrack && GameUtil.loopMusic) {
               return false;
            }

            stateFlags &= -9;
            currentTrack = pendingTrack;
            loadedTrack = -1;
            GameUtil.loopMusic = (stateFlags & 4) == 0;
         } else {
            // A one-shot request that matches the track already loaded is dropped without playing
            // it again.
            if (pendingTrack == loadedTrack) {
               return false;
            }

            loadedTrack = pendingTrack;
            GameUtil.loopMusic = false;
         }

         // Stops the old track first, then plays and collects garbage. Clearing bits 1 and 2 (-4)
         // marks the request as done; otherwise the track would restart on every frame.
         GameUtil.stopMusic();
         // Track resources are numbered from 72. For example, pendingTrack 3 plays resource 75.
         GameUtil.playMusic(72 + pendingTrack);
         System.gc();
         stateFlags &= -4;
         GameApp.flags &= -9;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Stops playback and cancels any pending request. Flag 64 keeps currentTrack and loadedTrack,
    * so a later resume can still find the looping track.
    */
   public static void resetMusic(int flags) {
      GameUtil.stopMusic();
      GameUtil.loopMusic = false;
      if ((flags & 64) == 0) {
         currentTrack = -1;
         loadedTrack = -1;
      }

      pendingTrack = -1;
   }

   /**
    * GameApp flags 8 and 65536 (65544 together) ask for music to resume. With sound off both are
    * simply cleared. Otherwise each flag that is set clears itself and decides whether to resume,
    * and the later check on flag 8 overrides the earlier one. A resume always requests
    * currentTrack as a forced loop (10), and requestTrack ignores it when currentTrack is -1.
    */
   public static void processPendingActions() {
      if ((GameApp.flags & 65544) != 0) {
         if (isSoundOff()) {
            GameApp.flags &= -65545;
         } else {
            boolean unpaused = false;
            if ((GameApp.flags & 65536) != 0) {
               // Bit 4 marks a track that must not repeat, so such a track is not resumed.
               unpaused = (stateFlags & 4) == 0 && loadedTrack != -1;
               GameApp.flags &= -65537;
               loadedTrack = -1;
            }

            if ((GameApp.flags & 8) != 0) {
               unpaused = (stateFlags & 4) == 0 && currentTrack != -1;
               GameApp.flags &= -9;
            }

            if (unpaused) {
               requestTrack(currentTrack, 10);
            }

         }
      }
   }

   /**
    * Reports whether sound will be off once pending requests are applied: pending unmute means on,
    * pending mute means off, and otherwise the device's current state decides.
    */
   private static boolean isSoundOff() {
      boolean off;
      if ((stateFlags & 16) != 0) {
         off = false;
      } else if ((stateFlags & 32) != 0) {
         off = true;
      } else {
         off = GameUtil.isSoundMuted();
      }

      return off;
   }

   /**
    * Called from initSave. Only the two cases below set portalMode, and both sides are lowercased,
    * so "No" and "NO" also give 1.
    */
   private static void readAppProperty(MIDlet midlet) {
      platformUrl = midlet.getAppProperty("IP4U-GMG");
      if (platformUrl == null || platformUrl.equals("")) {
         portalMode = 0;
      } else if (platformUrl.toLowerCase().equals("NO".toLowerCase())) {
         portalMode = 1;
      }

   }

   /**
    * Returns false only when platformRequest throws; the boolean that platformRequest returns is
    * not looked at.
    */
   public static boolean openPlatformUrl(MIDlet midlet) {
      try {
         midlet.platformRequest(platformUrl);
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   private static void initResources() {
      initMenu();
      // One remembered list selection per level index, so level numbers up to 21 can be stored.
      listSelections = new int[22];
   }

   private static void releaseResources() {
      freeMenu();
      listSelections = null;
   }

   /**
    * Each level has 9 entries in LEVEL_COUNTERS and 2 in LEVEL_IDS. Level 4, for example, reads
    * LEVEL_COUNTERS[36..44] and LEVEL_IDS[8..9]; row entry 3 is never read. The row gives the next
    * levels, the header and body text lines, the text resource, the layout style and the music
    * track. A few levels are then adjusted by hand before setupLevel builds the screen.
    */
   public static void loadLevel() {
      levelState = new int[46];
      int i = GameApp.currentLevel * 9;
      levelState[0] = LEVEL_COUNTERS[i + 0];
      levelState[1] = LEVEL_COUNTERS[i + 1];
      levelState[4] = LEVEL_COUNTERS[i + 2];
      levelState[17] = LEVEL_COUNTERS[i + 5];
      // The text resource id is masked to 0..255; setupLevel loads text only when this value is
      // not negative.
      levelState[12] = LEVEL_COUNTERS[i + 6] & 255;
      levelState[32] = LEVEL_COUNTERS[i + 4];
      levelState[27] = LEVEL_COUNTERS[i + 7];
      levelState[28] = LEVEL_COUNTERS[i + 8];
      i = GameApp.currentLevel * 2;
      levelState[3] = LEVEL_IDS[i + 0];
      levelState[2] = LEVEL_IDS[i + 1];
      // -1 in the track entry silences the screen; any other value is requested as a looping track
      // without a forced restart.
      if (levelState[27] != -1) {
         requestTrack(levelState[27], 2);
      } else {
         resetMusic(0);
      }

      switch(GameApp.currentLevel) {
      case 0:
         // Level 0 counts down 64 updates before closing on its own (bit 16 in the level's feature
         // bits). It goes to level 2 unless GameApp flag 0x20000000 is set.
         levelState[10] = 64;
         if ((GameApp.flags & 0x20000000) == 0) {
            levelState[0] = 2;
         }

         levelState[7] = 4;
         break;
      case 3:
         // Level 3 uses resource 112 for the title image that setupLevel loads when feature bit 8
         // is set, placed with anchor 14.
         levelState[9] = 112;
         levelState[5] = 14;
         levelState[7] = 4;
      }

      setupLevel();
   }

   /**
    * Frees everything tied to one screen but keeps the images array, listSelections and the menu
    * strings. It also sets GameApp flag 16.
    */
   public static void unloadLevel() {
      shuffledChars = null;
      clearImages();
      GameUtil.releaseImages(titleImage);
      titleImage = null;
      levelState = null;
      levelEntries = null;
      levelText = null;
      resultText = null;
      particleData = null;
      clearNameEntry();
      GameApp.flags |= 16;
   }

   /**
    * Builds the screen that loadLevel described. It picks colours and images, lays out the text
    * box, list or frame, and runs setupScreen before the generic geometry so that screen-specific
    * margins take effect. It finally marks the screen active and due for a full repaint.
    */
   private static void setupLevel() {
      if (levelState != null) {
         levelState[7] = 0;
         levelState[45] = 1;
         exitCode = 0;
         pauseTicks = 0;
         // levelState[11] is the 0xRRGGBB colour that paint splits into bytes. Slots 0 and 1 hold
         // the button sprites; only styles 3 and unknown values add decoration slot 2. Style 5
         // loads the title image straight away.
         switch(levelState[32]) {
         case 0:
            levelState[11] = 0;
            loadImage(0, 106, 0);
            loadImage(1, 108, 0);
            break;
         case 1:
            levelState[11] = 16777215;
            loadImage(0, 105, 0);
            loadImage(1, 107, 0);
            break;
         case 2:
            levelState[11] = 16777215;
            loadImage(0, 106, 0);
            loadImage(1, 108, 0);
            break;
         case 3:
         default:
            levelState[11] = 15084900;
            loadImage(0, 105, 0);
            loadImage(1, 107, 0);
            loadImage(2, 93, 0);
            break;
         case 4:
            levelState[11] = 15084900;
            loadImage(0, 105, 0);
            loadImage(1, 107, 0);
            break;
         case 5:
            levelState[11] = 9970268;
            titleImage = GameUtil.loadImages(98, 0);
         }

         if ((levelState[2] & 8) != 0) {
            titleImage = GameUtil.loadImages(levelState[9], 0);
            // With bit 128 the title starts one image height above the view and paint slides it
            // down toward levelState[24].
            if ((levelState[2] & 128) != 0) {
               levelState[13] = -titleImage.images[0].getHeight();
            }

            // -1 in levelState[24] asks for the title to be centred vertically.
            if (levelState[24] == -1) {
               levelState[24] = (TextRenderer.viewHeight - titleImage.images[0].getHeight()) >> 1;
            }
         }

         if (levelState[12] >= 0) {
            levelText = TextRenderer.getTextLines(levelState[12]);
         }

         int lineHeight = TextRenderer.getFontHeight(levelState[7]);
         // Bits 16384 and 65536 (81920) mean the screen has a framed box: 40-pixel top and bottom
         // margins, 12-pixel sides, and 12 pixels of inner padding.
         if ((levelState[2] & 81920) != 0) {
            loadImage(4, 76, 0);
            levelState[35] = 40;
            levelState[36] = 40;
            levelState[38] = 12;
            levelState[37] = 12;
            levelState[39] = 12;
            levelState[40] = 12;
            levelState[43] = 2;
            levelState[44] = 2;
         } else {
            levelState[35] = 12;
            levelState[36] = 12;
            levelState[38] = 12;
            levelState[37] = 12;
            levelState[39] = 0;
            levelState[40] = 0;
            levelState[43] = 0;
            levelState[44] = 0;
         }

         // Runs before the geometry below, so setupScreen (levels 13 and 14, for example) can
         // replace the margins first.
         if ((levelState[2] & 3072) != 0) {
            setupScreen();
         }

         // Bit 134217728 means the screen has set its own geometry. Otherwise the geometry comes
         // from the margins: with a 176x208 view and the framed margins, the width is 152, the
         // inner width 128, the height 128 and the inner height 104, and lines is 104 /
         // lineHeight.
         if ((levelState[2] & 134217728) == 0) {
            levelState[6] = TextRenderer.viewWidth - levelState[38] - levelState[37];
            levelState[34] = TextRenderer.viewHeight - levelState[35] - levelState[36];
            levelState[41] = levelState[6] - 2 * levelState[39];
            levelState[42] = levelState[34] - 2 * levelState[40];
            levelState[33] = (levelState[34] - 2 * levelState[40]) / lineHeight;
         }

         // A list screen also turns on up/down navigation (32768), uses 1-pixel gaps between
         // 24-pixel rows and loads the field strip into slot 3.
         if ((levelState[2] & 8192) != 0) {
            levelState[2] |= 32768;
            levelState[8] = 1;
            levelState[24] = 0;
            loadImage(3, 99, 0);
            loadLevelEntries();
            // A list visited again keeps its saved selection; a level past lastListLevel starts at
            // entry 0.
            if (lastListLevel < GameApp.currentLevel) {
               levelState[19] = 0;
            } else {
               levelState[19] = listSelections[GameApp.currentLevel];
            }

            levelState[18] = levelEntries.length;
            levelState[16] = Math.min(4, levelState[18]);
            // Height of the visible rows plus the gaps between them. For example, six entries
            // shown four at a time need 4 * 24 + 3 * 1 = 99 pixels.
            int listHeight = 24 * levelState[16] + levelState[8] * (levelState[16] - 1);
            // Space below the title offset, keeping 8 pixels at the bottom. In a 208-pixel view
            // with offset 0 this is 200, so the 99-pixel list fits and starts at 4 + (200 - 99) /
            // 2 = 54.
            int availableHeight = TextRenderer.viewHeight - 0 - 8 - levelState[24];
            if (listHeight > availableHeight) {
               // Not all entries fit: leave room for the scroll arrows.
               levelState[16] = (availableHeight - 36) / (24 + levelState[8]);
               int scrolledHeight = 36 + (24 * levelState[16] + levelState[8] * (levelState[16] - 1));
               // The extra 14 + 2 leaves room for the up arrow above the first row.
               levelState[22] = 4 + levelState[24] + ((availableHeight - scrolledHeight) >> 1) + 14 + 2;
            } else {
               levelState[22] = 4 + levelState[24] + ((availableHeight - listHeight) >> 1);
            }

            // The list is as wide as its longest entry, at least 64 pixels, plus 36 pixels for the
            // field ends.
            levelState[23] = 64;

            for(int i = 0; i < levelEntries.length; ++i) {
               int lineWidth = TextRenderer.measureLine(levelText, levelState[7], levelEntries[i] & 255);
               if (lineWidth > levelState[23]) {
                  levelState[23] = lineWidth;
               }
            }

            levelState[23] += 36;
         } else if ((levelState[2] & 81920) != 0) {
            layoutText(levelText, levelState[7], 0);
         }

         // Sets bit 1 (active) and bits 32 and 64 (full repaint). Clearing keyFlags drops any
         // movement left over from the previous screen. Clearing GameApp flag 524288 makes
         // updateLevel wait for the first paint before the screen can close.
         levelState[2] |= 97;
         TextRenderer.keyFlags = 0;
         GameApp.flags &= -524289;
      }
   }

   /**
    * Measures the wrapped text and works out the vertical placement for drawText. levelState[23]
    * packs the page's line limit into bits 16-23 and the width into the low 16 bits, with the top
    * byte set. The first drawWrappedText call passes no Graphics and uses its result as the line
    * count.
    */
   private static void layoutText(String[] text, int font, int lineOffset) {
      int visibleLines = 0;
      int lineHeight = TextRenderer.getFontHeight(font) + lineOffset;
      levelState[23] = -16777216 | (levelState[33] & 255) << 16 | levelState[41];
      levelState[20] = 0;
      levelState[18] = TextRenderer.drawWrappedText(null, text, levelState[17], 0, 0, 11 | lineOffset << 8, levelState[23], 0, font);
      // If the text is longer than one page, levelState[18] becomes the number of lines past the
      // first page and turns on scrolling. For example, 12 lines with 8 visible give a scroll
      // range of 0..4.
      if (levelState[18] >= levelState[33]) {
         visibleLines = levelState[33];
         levelState[18] -= levelState[33];
         levelState[2] |= 131072;
      } else {
         visibleLines = levelState[18];
         levelState[18] = 0;
      }

      // Centres the visible lines inside the inner box, measured from the top margin plus padding.
      levelState[22] = levelState[35] + levelState[40] + ((levelState[42] - visibleLines * lineHeight) >> 1);
   }

   private static void drawText(Graphics graphics, String[] text, int font, int lineOffset) {
      // Starts at line levelState[20] * levelState[45], so on the result screen, where
      // levelState[45] is 3, one scroll step moves three lines.
      levelState[25] = TextRenderer.drawWrappedText(graphics, text, levelState[17], TextRenderer.viewWidth >> 1, levelState[22], 11 | lineOffset << 8, levelState[23], levelState[20] * levelState[45], font);
   }

   /**
    * Per-frame update. It returns true only when the screen has closed with next level -1, which
    * also sets GameApp flag 4096. Otherwise it counts frames, runs the countdown and, once a frame
    * has been painted and an exit bit is set, unloads the screen and stores the next level in
    * GameApp.selection.
    */
   public static boolean updateLevel() {
      if (levelState == null) {
         return false;
      } else if ((levelState[2] & 1) == 0) {
         return false;
      } else {
         // GameApp flag 64 opens the pause menu, but only on levels 12 and above.
         if ((GameApp.flags & 64) != 0 && GameApp.currentLevel >= 12) {
            setPaused(true);
         }

         ++levelState[26];
         // While the pause menu is open the screen stops here, so countdowns and exits are held.
         if ((levelState[2] & 67108864) != 0) {
            return false;
         } else if ((levelState[2] & 2097152) != 0) {
            setupScreen();
            GameApp.flags |= 16;
            return false;
         } else {
            if (levelState[10] > 0) {
               --levelState[10];
               if (levelState[10] <= 0) {
                  levelState[10] = 0;
                  // When the countdown reaches zero, a screen with bit 16 confirms by itself.
                  if ((levelState[2] & 16) != 0) {
                     levelState[2] |= 2;
                  }
               }
            }

            // Leaving needs a painted frame (GameApp flag 524288) and a confirm (2) or back (4)
            // bit.
            if ((GameApp.flags & 524288) != 0 && (levelState[2] & 6) != 0) {
               // After a key press the screen stays for one more update, so the pressed button is
               // painted before the screen unloads; screens closed by a countdown leave at once.
               if (exitCode != 0) {
                  ++pauseTicks;
                  if (pauseTicks < 2) {
                     return false;
                  }
               }

               GameApp.flags |= 6;
               levelState[2] &= -2;
               // The list selection is saved before unloadLevel, so setupLevel can restore it when
               // the list is shown again.
               if ((levelState[2] & 8192) != 0) {
                  lastListLevel = GameApp.currentLevel;
                  listSelections[GameApp.currentLevel] = levelState[19];
               }

               // Confirm, or a row with no back target (-1), goes to levelState[0]; back goes to
               // levelState[1].
               if ((levelState[2] & 2) != 0 || levelState[1] == -1) {
                  GameApp.selection = levelState[0];
               } else {
                  GameApp.selection = levelState[1];
               }

               unloadLevel();
               if (GameApp.selection == -1) {
                  GameApp.flags |= 4096;
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * Draws nothing unless the screen is active. A full redraw happens when GameApp flag 64 or bit
    * 32 or 64 is set. Otherwise only the parts marked by bit 268435456 are redrawn: the name
    * field, plus the buttons when bit 536870912 is set. Every call ends by setting GameApp flag
    * 524288, which updateLevel and handleKey wait for.
    */
   public static void paint(Graphics graphics) {
      if (levelState != null && (levelState[2] & 1) != 0) {
         if ((GameApp.flags & 64) == 0 && (levelState[2] & 96) == 0) {
            if ((levelState[2] & 268435456) != 0) {
               drawScreen(graphics, 268435456);
               if ((levelState[2] & 536870912) != 0) {
                  if ((levelState[2] & 67108864) != 0) {
                     drawMenu(graphics);
                     drawButtons(graphics, menuTop);
                  } else if ((levelState[2] & 25165824) == 25165824) {
                     drawButtons(graphics, levelState[3]);
                  }

                  levelState[2] &= -536870913;
               }
            }
         } else {
            DrawUtil.setColorRgb(graphics, levelState[11] >> 16 & 255, levelState[11] >> 8 & 255, levelState[11] & 255);
            graphics.fillRect(0, 0, TextRenderer.contentWidth, TextRenderer.contentHeight);
            // Bit 512 keeps bit 32 set, and bit 256 below does the same for bit 64, so those
            // screens redraw fully on every frame.
            if ((levelState[2] & 512) == 0) {
               levelState[2] &= -33;
            }

            if (images[2] != null) {
               TextRenderer.drawAligned(graphics, images[2], 14);
            }

            if ((levelState[2] & 81920) != 0) {
               drawFrame(graphics, levelState[38], levelState[35], TextRenderer.viewWidth - levelState[38] - levelState[37], TextRenderer.viewHeight - levelState[35] - levelState[36]);
            }

            boolean contentVisible = true;
            // The result of the pre-draw hook decides whether the content below is drawn.
            if ((levelState[2] & 1024) != 0) {
               contentVisible = drawScreen(graphics, 1024);
            }

            if (contentVisible) {
               if ((levelState[2] & 8) != 0 && titleImage != null) {
                  if ((levelState[2] & 128) != 0) {
                     // Moves 4 pixels per paint and can pass the target by up to 3 pixels.
                     // Starting at -50 with a target of 20, it stops at 22.
                     if (levelState[13] < levelState[24]) {
                        levelState[13] += 4;
                     }

                     graphics.drawImage(titleImage.images[0], TextRenderer.offsetX + ((TextRenderer.viewWidth - titleImage.images[0].getWidth()) >> 1), TextRenderer.offsetY + levelState[13], 20);
                  } else {
                     TextRenderer.drawAligned(graphics, titleImage, levelState[5]);
                  }
               }

               if ((levelState[2] & 8192) != 0) {
                  int listX = (TextRenderer.viewWidth - levelState[23]) >> 1;
                  int itemY = levelState[22];
                  int firstVisible;
                  // Keeps the selection on the last visible row while scrolling. With 4 rows and
                  // selection 5, rows 2..5 are shown.
                  if (levelState[19] < levelState[16]) {
                     firstVisible = 0;
                  } else {
                     firstVisible = levelState[19] - levelState[16] + 1;
                  }

                  int entry = firstVisible;

                  for(int row = 0; row < levelState[16] && entry < levelEntries.length; ++row) {
                     int textIndex = levelEntries[entry] & 255;
                     drawNameField(graphics, textIndex, listX, itemY, levelState[23], 24, 0, entry == levelState[19]);
                     ++entry;
                     itemY += 24 + levelState[8];
                  }

                  // Arrows appear only when the list has more entries than rows: the up arrow
                  // while rows are hidden above, the down arrow while the selection is not the
                  // last entry.
                  if (levelState[16] != levelEntries.length) {
                     int listTop = levelState[22];
                     if (firstVisible > 0) {
                        TextRenderer.drawChar(graphics, '\u00b2', 0, listTop - 8 - 4 - 2, 0, TextRenderer.viewWidth);
                     }

                     int listBottom = listTop + (levelState[16] * 24 + (levelState[16] - 1) * levelState[8]);
                     if (levelState[19] < levelEntries.length - 1) {
                        TextRenderer.drawChar(graphics, '\u00b0', 0, listBottom + 2 - 4, 0, TextRenderer.viewWidth);
                     }
                  }
               } else if ((levelState[2] & 81920) != 0) {
                  drawText(graphics, levelText, levelState[7], 0);
               }

               if ((levelState[2] & 2048) != 0) {
                  drawScreen(graphics, 2048);
               }

               if ((levelState[2] & 131072) != 0) {
                  // The scroll arrows are right-aligned: drawChar with null Graphics returns only
                  // the glyph width, which is subtracted from the right edge.
                  int arrowX = levelState[37] + levelState[6] - levelState[43];
                  if (levelState[20] > 0) {
                     TextRenderer.drawChar(graphics, '\u00b2', arrowX - TextRenderer.drawChar(null, '\u00b2', 0, 0, 0, -1), levelState[35] - 4 + levelState[44], 0, -1);
                  }

                  if (levelState[20] < levelState[18]) {
                     TextRenderer.drawChar(graphics, '\u00b0', arrowX - TextRenderer.drawChar(null, '\u00b0', 0, 0, 0, -1), levelState[35] + levelState[34] - 8 - 4 - levelState[44], 0, -1);
                  }
               }

               // The header line is always drawn at the top in font 3, wrapped to the view width
               // minus 8.
               if (levelState[4] != -1) {
                  TextRenderer.drawWrappedText(graphics, levelText, levelState[4], TextRenderer.viewWidth >> 1, 1, -2037, 16777216 | TextRenderer.viewWidth - 8, 0, 3);
               }
            }

            // The pause menu and its buttons are drawn over the content. Otherwise the screen's
            // own buttons appear only when both bits 8388608 and 16777216 are set.
            if ((levelState[2] & 67108864) != 0) {
               drawMenu(graphics);
               drawButtons(graphics, menuTop);
            } else if ((levelState[2] & 25165824) == 25165824) {
               drawButtons(graphics, levelState[3]);
            }

            if ((levelState[2] & 256) == 0) {
               levelState[2] &= -65;
            }

            // Bit 262144 confirms the screen once it has been painted, so the screen closes on the
            // next update.
            if ((levelState[2] & 262144) != 0) {
               levelState[2] |= 2;
            }
         }

         GameApp.flags |= 524288;
      }
   }

   /**
    * Handles at most one held key and then any movement in keyFlags. -6 acts as confirm and -7 as
    * back, each ending the screen. Keys go to handleMenuKey while the pause menu is open, and all
    * input is ignored during the press delay counted by pauseTicks.
    */
   public static void handleKey() {
      if (levelState != null && (levelState[2] & 1) != 0) {
         if (pauseTicks == 0) {
            if (TextRenderer.keyHeld) {
               // The held key is consumed here, so each press is handled only once.
               TextRenderer.keyHeld = false;
               int key = TextRenderer.lastKeyCode;
               if ((levelState[2] & 67108864) != 0) {
                  handleMenuKey(key);
                  return;
               }

               // The screen's own key mapping runs only after a painted frame; otherwise key 8 is
               // simply taken as confirm.
               if ((levelState[2] & 524288) != 0 && (GameApp.flags & 524288) != 0) {
                  key = mapKey(key);
               } else if (key == 8) {
                  key = -6;
               }

               if (key == -7) {
                  exitCode = key;
                  // On a two-choice screen, back selects the second choice and applies it before
                  // leaving.
                  if ((levelState[2] & 16384) != 0) {
                     levelState[19] = 1;
                     onSelect();
                  }

                  // Button bits 2 and 4 make back leave through the back target; failing that,
                  // bits 8 and 16 make it leave through the confirm target.
                  if ((levelState[3] & 6) != 0) {
                     levelState[2] |= 4;
                  } else if ((levelState[3] & 24) != 0) {
                     levelState[2] |= 2;
                  }

                  levelState[2] |= 96;
                  return;
               }

               if (key == -6) {
                  exitCode = key;
                  if ((levelState[2] & 8192) != 0) {
                     // The high byte of the selected entry becomes the next level. The portal
                     // entry -252, for example, gives -1, which ends the program.
                     levelState[0] = levelEntries[levelState[19]] >> 8;
                     levelState[2] |= 2;
                     onSelect();
                  } else {
                     if ((levelState[2] & 49152) != 0) {
                        onSelect();
                     }

                     if ((levelState[3] & 1) != 0) {
                        levelState[2] |= 2;
                     }
                  }

                  levelState[2] |= 96;
                  return;
               }
            }

            if (TextRenderer.keyFlags != 0) {
               if ((levelState[2] & 67108864) != 0) {
                  handleMenuKey(0);
                  return;
               }

               // Screens that redraw only in part ignore up and down.
               if ((levelState[2] & 268435456) != 0) {
                  return;
               }

               // keyFlags 2 moves up and 4 moves down. Lists clamp the selection to 0..count-1,
               // and text scrolls one line (bit 134217728) or one page of levelState[33] lines.
               if (TextRenderer.keyFlags == 2) {
                  if ((levelState[2] & 32768) != 0) {
                     --levelState[19];
                     if (levelState[19] < 0) {
                        levelState[19] = 0;
                     }
                  } else if ((levelState[2] & 131072) != 0) {
                     if (levelState[20] > 0) {
                        if ((levelState[2] & 134217728) != 0) {
                           --levelState[20];
                        } else {
                           levelState[20] -= levelState[33];
                        }
                     }
                  } else if ((levelState[2] & 8404992) == 16384) {
                     levelState[19] = 0;
                  }

                  levelState[2] |= 96;
               } else if (TextRenderer.keyFlags == 4) {
                  if ((levelState[2] & 32768) != 0) {
                     ++levelState[19];
                     if (levelState[19] >= levelState[18]) {
                        levelState[19] = levelState[18] - 1;
                     }
                  } else if ((levelState[2] & 131072) != 0) {
                     if (levelState[20] < levelState[18]) {
                        if ((levelState[2] & 134217728) != 0) {
                           ++levelState[20];
                        } else {
                           levelState[20] += levelState[33];
                        }
                     }
                  } else if ((levelState[2] & 8404992) == 16384) {
                     levelState[19] = 1;
                  }

                  levelState[2] |= 96;
               }

            }
         }
      }
   }

   /**
    * Only levels 1, 4, 5 and 7 have list entries. Levels 1 and 7 get six entries, one per
    * language, all leading to levelState[0]; with target 3, for example, the first entry is 3 << 8
    * | 1 = 769.
    */
   private static void loadLevelEntries() {
      switch(GameApp.currentLevel) {
      case 1:
      case 7: {
         int target = levelState[0];
         levelEntries = new short[6];

         for(int i = 0; i < levelEntries.length; ++i) {
            levelEntries[i] = (short)(target << 8 | 1 + i);
         }
         break;
      }
      case 4:
         // The portal entry is only offered when the JAD defines the property.
         if (GameApp.midlet.getAppProperty("IP4U-GMG") != null) {
            levelEntries = new short[7];
            levelEntries[0] = 3074;
            levelEntries[1] = 4611;
            levelEntries[2] = -252;
            levelEntries[3] = 1285;
            levelEntries[4] = 2054;
            levelEntries[5] = 2311;
            levelEntries[6] = 2568;
            return;
         }

         levelEntries = new short[6];
         levelEntries[0] = 3074;
         levelEntries[1] = 4611;
         levelEntries[2] = 1285;
         levelEntries[3] = 2054;
         levelEntries[4] = 2311;
         levelEntries[5] = 2568;
         return;
      case 5:
         levelEntries = new short[2];
         levelEntries[0] = 1793;
         levelEntries[1] = 1538;
         break;
      default:
         break;
      }

   }

   /**
    * Applies the chosen entry: the language on levels 1 and 7, music on or off on levels 2 and 6,
    * the portal entry on level 4, and the choice for level 20 on level 19.
    */
   private static void onSelect() {
      switch(GameApp.currentLevel) {
      case 1:
      case 7:
         // The choice modulo 6 becomes language, 0..5, which writeSave stores. The menu is then
         // rebuilt.
         TextRenderer.language = levelState[19] % 6;
         GameUtil.setLanguage(TextRenderer.language);
         // The menu and its strings are loaded again so they appear in the new language at once.
         GameApp.unloadMenu();
         GameApp.loadMenu();
         initMenu();
         writeSave();
         break;
      case 2:
      case 6:
         if (levelState[19] == 0) {
            // Choice 0 queues an unmute and a forced looping restart of the screen's track; any
            // other choice queues a mute and stops playback.
            stateFlags |= 16;
            requestTrack(levelState[27], 10);
         } else {
            stateFlags |= 32;
            resetMusic(0);
         }
         break;
      case 4:
         if ((levelEntries[levelState[19]] & 255) == 4) {
            if (portalMode == 2) {
               GameApp.flags |= 128;
            } else {
               levelState[0] = 11;
            }
         }
         break;
      case 19:
         choiceIndex = levelState[19];
         break;
      default:
         break;
      }

   }

   /**
    * Screen-specific setup, called from setupLevel before the generic geometry and again each
    * frame for screens with bit 2097152 set. It loads each screen's images, text substitutions,
    * scores or petal layout, and some cases replace the margins that setupLevel then uses.
    */
   private static void setupScreen() {
      switch(GameApp.currentLevel) {
      case 9:
         levelText[1] = TextRenderer.replaceAll(levelText[1], "%1", GameApp.midlet.getAppProperty("MIDlet-Version"));
         return;
      case 13:
      case 14:
         loadImage(4, 76, 0);
         loadImage(3, 99, 0);
         // The name-entry screens use their own framed margins. levelState[15] = -1 makes the
         // first paint draw the whole screen before partial repaints of the field start.
         levelState[35] = 16;
         levelState[36] = 30;
         levelState[38] = 12;
         levelState[37] = 12;
         levelState[39] = 8;
         levelState[40] = 6;
         levelState[43] = 2;
         levelState[44] = 2;
         levelState[19] = 0;
         levelState[14] = 0;
         levelState[15] = -1;
         resetNameEntry();
         // The name is always empty right after resetNameEntry. -66 clears button bits 1 and 64
         // and bit 4 is set, so only the right-hand button shows until a letter exists.
         if (nameBuffer.length() == 0) {
            levelState[3] &= -66;
            levelState[3] |= 4;
         }
         break;
      case 15:
         formatNames();
         return;
      case 16:
         loadImage(5, 94, 0);
         loadImage(6, 80, 0);
         loadImage(7, 97, 0);
         loadImage(8, 96, 0);
         loadImage(9, 95, 0);
         loadImage(10, 78, 0);
         // The gauge counts up from 0 toward this score on each frame, which is why bit 256 keeps
         // full repaints going.
         compatibility = computeCompatibility(firstName, secondName);
         levelState[19] = 0;
         levelState[2] |= 256;
         return;
      case 17: {
         loadImage(5, 94, 0);
         loadImage(6, 79, 0);
         // Picks the result art by score band: below 25, below 65, or 65 and above.
         if (compatibility < 25) {
            loadImage(8, 111, 0);
         } else if (compatibility < 65) {
            loadImage(8, 110, 0);
         } else {
            loadImage(8, 109, 0);
         }

         loadImage(9, 104, 0);
         formatNames();
         // Each 5-point band of the score, clamped to 20..99, starts 3 text lines further on, and
         // the order comparison adds 0, 1 or 2. A score of 57, for example, gives 19 + 7 * 3 = 40
         // before that offset.
         int resultLine = 19 + (TextRenderer.clamp(compatibility, 20, 99) - 20) / 5 * 3;
         if (playerScore == rivalScore) {
            resultLine += 2;
         } else if (playerScore < rivalScore) {
            resultLine += 1;
         } else {
            resultLine += 0;
         }

         resultText = TextRenderer.getTextLines(resultLine);
         int panelHeight;
         int panelY;
         // The panel sits at the bottom of the view unless it is taller than the view, in which
         // case it is pinned to the top.
         if ((panelHeight = images[5].images[0].getHeight()) > TextRenderer.viewHeight) {
            panelY = 0;
         } else {
            panelY = TextRenderer.viewHeight - panelHeight;
         }

         // Passing null Graphics only counts the lines that drawTextLines would lay out.
         levelState[14] = drawTextLines(null, panelY);
         if (levelState[14] > 4) {
            // Too long for the shaped layout: switch to a scrolling text box.
            int lineHeight = TextRenderer.getFontHeight(4) - 2;
            levelState[35] = panelY + 58;
            levelState[36] = TextRenderer.viewHeight - levelState[35] - lineHeight * 3;
            levelState[38] = 16;
            levelState[37] = 16;
            levelState[39] = 16;
            levelState[40] = 0;
            levelState[43] = 32;
            levelState[44] = -12;
            levelState[6] = TextRenderer.viewWidth - levelState[38] - levelState[37];
            levelState[34] = TextRenderer.viewHeight - levelState[35] - levelState[36];
            levelState[41] = levelState[6] - 2 * levelState[39];
            levelState[42] = levelState[34] - 2 * levelState[40];
            levelState[33] = levelState[42] / lineHeight;
            layoutText(resultText, 4, -2);
            // Each scroll step moves three lines, so the hidden-line count becomes a step count
            // rounded up: 7 hidden lines give (7 + 2) / 3 = 3 steps.
            levelState[45] = 3;
            levelState[18] = (levelState[18] + levelState[45] - 1) / levelState[45];
            return;
         }
         break;
      }
      case 19:
         loadImage(5, 86, 0);
         loadImage(6, 88, 0);
         loadImage(7, 89, 0);
         loadImage(8, 90, 0);
         loadImage(9, 91, 0);
         loadImage(10, 92, 0);
         loadImage(11, 87, 0);
         // 33024 turns on list navigation (32768) and repainting every frame (256), over four
         // choices.
         levelState[2] |= 33024;
         levelState[18] = 4;
         return;
      case 20: {
         loadImage(5, 77, 0);
         // The choice made on level 19 picks the flower art (slot 6) and the petal sheet (slot 9);
         // any value other than 1..3 uses the first set.
         switch(choiceIndex) {
         case 1:
            loadImage(6, 82, 0);
            loadImage(9, 101, 0);
            break;
         case 2:
            loadImage(6, 84, 0);
            loadImage(9, 103, 0);
            break;
         case 3:
            loadImage(6, 83, 0);
            loadImage(9, 102, 0);
            break;
         default:
            loadImage(6, 81, 0);
            loadImage(9, 100, 0);
         }

         loadImage(7, 113, 0);
         loadImage(8, 74, 0);
         // Builds a pool of the 16 petal indices and moves a random count of them, drawn from
         // randomInRange(8, 16), into shuffledChars in random order. The pool's length also stops
         // the loop, so there are never more than 16 petals.
         shuffledChars = new StringBuffer(16);
         StringBuffer pool = new StringBuffer(16);

         for(int i = 0; i < 16; ++i) {
            pool.append((char)i);
         }

         int count = TextRenderer.randomInRange(8, 16);

         for(int i = 0; pool.length() > 0 && i < count; ++i) {
            int pick = TextRenderer.randomInRange(0, pool.length() - 1);
            shuffledChars.append(pool.charAt(pick));
            pool = pool.deleteCharAt(pick);
         }

         // Eight shorts for each of the 16 petals. selectedSlot -1 means no petal has been plucked
         // yet, and drawScreen then shows the prompt instead of a slot line.
         particleData = new short[128];
         levelState[2] |= 256;
         selectedSlot = -1;
         return;
      }
      case 21:
         loadImage(5, 77, 0);
         loadImage(6, 82, 0);
         loadImage(7, 85, 0);
         loadImage(8, 75, 0);
         break;
      default:
         break;
      }

   }

   /**
    * Per-screen key translation, used when bit 524288 is set. It returns 0 for a key it has used
    * up, or the code that handleKey should treat as confirm or back.
    */
   private static int mapKey(int keyCode) {
      int mappedKey = keyCode;
      if (keyCode == 8) {
         mappedKey = -6;
      }

      switch(GameApp.currentLevel) {
      case 13:
      case 14:
         // -6 (or 8, mapped to it above) commits any pending letter. A non-empty name is then
         // stored and -6 is still returned, so the screen confirms.
         if (mappedKey == -6) {
            handleNameKey(0, true);
            if (nameBuffer.length() > 0) {
               if (GameApp.currentLevel == 13) {
                  firstName = nameBuffer.toString();
               } else {
                  secondName = nameBuffer.toString();
               }
            }
         } else {
            // Tells drawScreen to skip its idle timeout tick on this frame, because a key was
            // handled.
            levelState[14] = 1;
            // Back with an empty name and no pending letter is passed through as -7 and leaves the
            // screen; other keys go to multi-tap entry.
            if ((keyCode != -7 || nameBuffer.length() != 0 || hasPendingKey()) && handleNameKey(keyCode, false)) {
               // Updates the buttons to match the name: empty shows only the right-hand button,
               // non-empty adds bits 1 and 64. A non-empty name asks only for a partial repaint of
               // field and buttons.
               if (nameBuffer.length() == 0 && !hasPendingKey()) {
                  levelState[3] &= -66;
                  levelState[3] |= 4;
                  levelState[2] |= 96;
               } else {
                  levelState[3] |= 65;
                  levelState[3] &= -5;
                  levelState[2] |= 536870912;
               }

               mappedKey = 0;
            }
         }
         break;
      case 20:
         // Back clears every remaining petal at once, advancing the slot for each one, and is then
         // still returned as -7.
         if (keyCode == -7) {
            while(shuffledChars.length() > 0) {
               shuffledChars = shuffledChars.deleteCharAt(0);
               if (TextRenderer.language == 0) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 5);
               } else if (TextRenderer.language == 1) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               } else if (TextRenderer.language == 2) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               } else if (TextRenderer.language == 3) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               } else if (TextRenderer.language == 4) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               } else if (TextRenderer.language == 5) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               }
            }
         } else if (keyCode == 8) {
            if (shuffledChars.length() > 0) {
               int pick = TextRenderer.randomInRange(0, shuffledChars.length() - 1);
               char letter = shuffledChars.charAt(pick);
               int state = 1;
               int moveX = 0;
               int moveY = 0;
               short angle = LevelData.petalSprites[letter * 3 + 2];
               // Starts the petal 16 pixels away in the direction of its angle: up from 216 round
               // to 23, right below 88, down below 152, and left otherwise. Angles of 128 and
               // above also mirror it (state 3).
               if (angle >= 216 || angle < 24) {
                  moveY -= 16;
               } else if (angle < 88) {
                  moveX += 16;
               } else if (angle < 152) {
                  moveY += 16;
               } else {
                  moveX -= 16;
               }

               if (angle >= 128) {
                  state = 3;
               }

               particleData[letter * 8 + 0] = (short)state;
               particleData[letter * 8 + 1] = (short)moveX;
               particleData[letter * 8 + 2] = (short)moveY;
               // Each petal index owns one particle slot. A sway velocity of 4 starts it moving;
               // the other fields keep their zero start.
               particleData[letter * 8 + 6] = 4;
               shuffledChars = shuffledChars.deleteCharAt(pick);
               // The slot cycles 0..4 when language is 0, and 0..1 otherwise. Starting from -1,
               // the first removal gives slot 0.
               if (TextRenderer.language == 0) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 5);
               } else if (TextRenderer.language == 1) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               } else if (TextRenderer.language == 2) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               } else if (TextRenderer.language == 3) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               } else if (TextRenderer.language == 4) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               } else if (TextRenderer.language == 5) {
                  selectedSlot = wrapIndex(selectedSlot, 1, 0, 2);
               }
            }

            // When the last petal is gone the left button appears and the press is turned into
            // confirm.
            if (shuffledChars.length() == 0) {
               levelState[3] |= 1;
               mappedKey = -6;
            } else {
               mappedKey = 0;
            }
         }
         break;
      default:
         break;
      }

      return mappedKey;
   }

   /**
    * Draws the screen-specific parts for the current level. paint calls it with phase 1024 before
    * the shared content, 2048 after it, and 268435456 for partial repaints. Some cases also move
    * their own animation state forward while drawing.
    */
   private static boolean drawScreen(Graphics graphics, int phase) {
      int font = levelState[7];
      int lineHeight = TextRenderer.getFontHeight(font) + 0;
      switch(GameApp.currentLevel) {
      case 0: {
         int width = titleImage.images[0].getWidth();
         int height = titleImage.images[0].getHeight();
         int x = (TextRenderer.viewWidth - width) >> 1;
         // The title is centred, then raised by half a line.
         int y = ((TextRenderer.viewHeight - height) >> 1) - (lineHeight >> 1);
         graphics.drawImage(titleImage.images[0], TextRenderer.offsetX + x, TextRenderer.offsetY + y, 20);
         // Over the first 64 frames a 120-pixel bar shrinks from the left. At frame 32, for
         // example, 60 pixels are filled and the remaining 60 are drawn starting at x + 64.
         int progress = TextRenderer.clamp(levelState[26], 0, 64);
         int filled = TextRenderer.clamp(progress * 120 / 64, 0, height);
         graphics.setColor(16777215);
         int remaining = 120 - filled;
         graphics.fillRect(x + 4 + (120 - remaining), y + 122, remaining, 2);
         break;
      }
      case 3:
         // Blinks by showing the line on 4 of every 7 frames.
         if (levelState[26] % 7 > 2) {
            TextRenderer.drawWrappedText(graphics, levelText, 9, TextRenderer.viewWidth >> 1, TextRenderer.viewHeight - lineHeight - 13, 11, 16777216 | levelState[41], 0, font);
         }
         break;
      case 9:
         TextRenderer.drawWrappedText(graphics, levelText, 1, TextRenderer.viewWidth >> 1, TextRenderer.viewHeight - lineHeight - 16, 11, 16777216 | TextRenderer.viewWidth, 0, 1);
         break;
      case 13:
      case 14: {
         // Advances the multi-tap timeout once per painted frame, except on frames where mapKey
         // has already handled a key.
         if (levelState[14] == 0) {
            handleNameKey(0, false);
         } else {
            levelState[14] = 0;
         }

         int fieldX = levelState[37] + levelState[39];
         // A partial repaint redraws only the field at the y stored by the last full draw.
         if (phase == 268435456 && levelState[15] != -1) {
            // Only the name field needs repainting.
            int fieldY = levelState[15];
            int entryHeight = TextRenderer.getFontHeight(1);
            drawNameField(graphics, -1, fieldX, fieldY, levelState[41], 24, 1, false);
            drawNameEntry(graphics, fieldX, fieldY + ((24 - entryHeight) >> 1), 1, true, levelState[41]);
            break;
         }

         drawFrame(graphics, levelState[38], levelState[35], TextRenderer.viewWidth - levelState[38] - levelState[37], TextRenderer.viewHeight - levelState[35] - levelState[36]);
         int textTop = levelState[35] + levelState[40];
         int fieldY = TextRenderer.drawWrappedText(graphics, levelText, 0, TextRenderer.viewWidth >> 1, textTop, 11, 16777216 | levelState[41], 0, font);
         fieldY += 3;
         // The field's y is stored so later partial repaints can draw it without running the
         // layout again.
         levelState[15] = fieldY;
         int entryHeight = TextRenderer.getFontHeight(1);
         drawNameField(graphics, -1, fieldX, fieldY, levelState[41], 24, 1, false);
         drawNameEntry(graphics, fieldX, fieldY + ((24 - entryHeight) >> 1), 1, true, levelState[41]);
         int hintY = fieldY + (TextRenderer.getFontHeight(1) + 4);
         int hintLines = TextRenderer.drawWrappedText(null, levelText, 1, TextRenderer.viewWidth >> 1, hintY, 11, 16777216 | levelState[41], 0, font);
         // Centres the hint text in the inner space left below the name field.
         int hintTop = hintY + ((levelState[42] - (hintY - (levelState[35] + levelState[40])) - hintLines * TextRenderer.getFontHeight(font)) >> 1);
         TextRenderer.drawWrappedText(graphics, levelText, 1, TextRenderer.viewWidth >> 1, hintTop, 11, 16777216 | levelState[41], 0, font);
         break;
      }
      case 16: {
         graphics.drawImage(GameApp.background, 0, 0, 20);
         int width = images[5].images[0].getWidth();
         int height = images[5].images[0].getHeight();
         int x = (TextRenderer.viewWidth - width) >> 1;
         int y;
         if (height > TextRenderer.viewHeight) {
            y = 0;
         } else {
            y = TextRenderer.viewHeight - height;
         }

         graphics.setColor(204, 2, 68);
         graphics.fillRect(18, 0, 168, 208);
         // The gauge gains one percent per frame and is held at the score; it stops rising while
         // the pause menu is open.
         if ((levelState[2] & 67108864) == 0) {
            ++levelState[19];
         }

         if (levelState[19] > compatibility) {
            levelState[19] = compatibility;
         }

         int gaugeHeight = images[7].images[0].getHeight();
         // The gauge image is drawn lower as the value falls, and the panel is drawn over it. With
         // a 100-pixel gauge at 40 percent, it starts 76 pixels below the panel top.
         int gaugeY = y + 16 + gaugeHeight - TextRenderer.clamp(levelState[19], 0, 100) * gaugeHeight / 100;
         graphics.drawImage(images[7].images[0], TextRenderer.offsetX + x + 14, TextRenderer.offsetY + gaugeY, 20);
         graphics.drawImage(images[5].images[0], TextRenderer.offsetX + x, TextRenderer.offsetY + y, 20);
         drawCenteredText(graphics, levelState[19], x + (width >> 1), y + 90, 9, LevelData.gaugeDigits, 15, true);
         int footerWidth = images[8].images[0].getWidth();
         int footerHeight = images[8].images[0].getHeight();
         // The footer is split at x 41: the left part goes to the panel's left edge and the rest
         // to its right edge.
         DrawUtil.drawClippedRegion(graphics, images[8].images[0], 0, 0, 41, footerHeight, 0, TextRenderer.offsetX + x, TextRenderer.offsetY + y + height - footerHeight, 20);
         DrawUtil.drawClippedRegion(graphics, images[8].images[0], 41, 0, footerWidth - 41, footerHeight, 0, TextRenderer.offsetX + x + width - (footerWidth - 41), TextRenderer.offsetY + y + height - footerHeight, 20);
         // The spinning dial shows only while the gauge is still counting.
         if (levelState[19] < compatibility) {
            drawDial(graphics, 10, TextRenderer.offsetX + (TextRenderer.viewWidth >> 1), TextRenderer.offsetY + TextRenderer.viewHeight - 26, levelState[26]);
         }

         drawNames(graphics);
         break;
      }
      case 17: {
         graphics.drawImage(GameApp.background, 0, 0, 20);
         int width = images[5].images[0].getWidth();
         int height = images[5].images[0].getHeight();
         int x = (TextRenderer.viewWidth - width) >> 1;
         int y;
         if (height > TextRenderer.viewHeight) {
            y = 0;
         } else {
            y = TextRenderer.viewHeight - height;
         }

         graphics.drawImage(images[6].images[0], TextRenderer.offsetX + x + 12, TextRenderer.offsetY + y + 25, 20);
         graphics.drawImage(images[5].images[0], TextRenderer.offsetX + x, TextRenderer.offsetY + y, 20);
         drawCenteredText(graphics, compatibility, x + 32, y + 33, 9, LevelData.resultDigits, 9, true);
         int footerWidth = images[8].images[0].getWidth();
         int footerHeight = images[8].images[0].getHeight();
         graphics.drawImage(images[8].images[0], TextRenderer.offsetX + x + ((width - footerWidth) >> 1), TextRenderer.offsetY + y + height - footerHeight, 20);
         drawNames(graphics);
         // A result longer than four lines uses the scrolling box set up in setupScreen; shorter
         // ones use the shaped lines.
         if (levelState[14] > 4) {
            drawText(graphics, resultText, 4, -2);
            break;
         }

         drawTextLines(graphics, y);
         break;
      }
      case 19: {
         int width = images[2].images[0].getWidth();
         int height = images[2].images[0].getHeight();
         int x = (TextRenderer.viewWidth - width) >> 1;
         int y = TextRenderer.viewHeight - height;
         int shadowHeight = images[5].images[0].getHeight();
         graphics.drawImage(images[5].images[0], TextRenderer.offsetX + x + 16, TextRenderer.offsetY + y + height - shadowHeight + 0, 20);
         int buttonWidth = images[6].images[0].getWidth();
         int buttonHeight = images[6].images[0].getHeight();
         int markerHeight = images[11].images[0].getHeight();
         int buttonX = TextRenderer.offsetX + x + width - buttonWidth - 24;
         int buttonY = TextRenderer.offsetY + y + height - 14 - 4 * buttonHeight - 6;

         // Four stacked buttons from slots 6 to 9. The selected one blinks its highlight, which
         // stays steady while paused, and gets a marker to its right.
         for(int i = 0; i < 4; ++i) {
            graphics.drawImage(images[6 + i].images[0], buttonX, buttonY, 20);
            if (i == levelState[19]) {
               if ((levelState[2] & 67108864) != 0 || levelState[26] % 7 > 2) {
                  graphics.drawImage(images[10].images[0], buttonX, buttonY, 20);
               }

               graphics.drawImage(images[11].images[0], buttonX + buttonWidth + 2, buttonY + ((buttonHeight - markerHeight) >> 1), 20);
            }

            buttonY += buttonHeight + 2;
         }
         break;
      }
      case 20: {
         int width = images[5].images[0].getWidth();
         int height = images[5].images[0].getHeight();
         int x = (TextRenderer.viewWidth - width) >> 1;
         graphics.drawImage(images[5].images[0], TextRenderer.offsetX + x, TextRenderer.offsetY + 0 + 73, 20);
         graphics.drawImage(images[6].images[0], TextRenderer.offsetX + x, TextRenderer.offsetY + 0, 20);
         int centerX = x + 98;
         graphics.drawImage(images[7].images[0], TextRenderer.offsetX + centerX - 13, TextRenderer.offsetY + 50 - 0, 20);
         short shiftY = 0;
         int shiftX = 0;

         for(int i = 0; i < shuffledChars.length(); ++i) {
            char letter = shuffledChars.charAt(i);
            // petalSprites holds three shorts per sprite: frame, transform and launch angle.
            // petalFrames holds six shorts per frame: source x, y, width, height and anchor x, y.
            short sprite = LevelData.petalSprites[letter * 3 + 0];
            short transform = LevelData.petalSprites[letter * 3 + 1];
            int frame = sprite * 6;
            // Flipped sprites are shifted back by their own size.
            if (transform == 0) {
               shiftY = 0;
               shiftX = 0;
            } else if (transform == 1) {
               shiftX = 0;
               shiftY = LevelData.petalFrames[frame + 3];
            } else if (transform == 2) {
               shiftX = -LevelData.petalFrames[frame + 2];
               shiftY = 0;
            } else if (transform == 3) {
               shiftX = -LevelData.petalFrames[frame + 2];
               shiftY = LevelData.petalFrames[frame + 3];
            }

            DrawUtil.drawClippedRegion(graphics, images[9].images[0], LevelData.petalFrames[frame + 0], LevelData.petalFrames[frame + 1], LevelData.petalFrames[frame + 2], LevelData.petalFrames[frame + 3], transform, TextRenderer.offsetX + centerX - LevelData.petalFrames[frame + 4] + shiftX, TextRenderer.offsetY + 50 - LevelData.petalFrames[frame + 5] + shiftY, 20);
         }

         graphics.drawImage(images[8].images[0], TextRenderer.offsetX + centerX - (images[8].images[0].getWidth() >> 1), TextRenderer.offsetY + 50 - (images[8].images[0].getHeight() >> 1), 20);
         TextRenderer.drawWrappedText(graphics, levelText, 1, x + 85 + 14, 73 + height - 82 - TextRenderer.getFontHeight(2) + TextRenderer.getDescent(2), 0, 0, 0, 2);
         // Until the first petal is plucked, a blinking prompt shows; afterwards the text line for
         // selectedSlot shows.
         if (selectedSlot < 0) {
            if ((levelState[2] & 67108864) != 0 || levelState[26] % 7 > 2) {
               TextRenderer.drawWrappedText(graphics, levelText, 0, x + (width >> 1) + 20, 1, 11, 16777216 | width, 0, 1);
            }
         } else {
            TextRenderer.drawWrappedText(graphics, levelText, 2 + selectedSlot, x + 128 + 20, 73 + height - 62 - TextRenderer.getFontHeight(0) + TextRenderer.getDescent(0), 11, 16777306, 0, 0);
         }

         // Draws every active particle. Unless paused, it then sways it within ±8 pixels, speeds
         // its fall up to 12 pixels per frame, picks one of four frames by how far it has fallen
         // and turns it off once it passes the panel height.
         for(int i = 0; i < 16; ++i) {
            int base = i * 8;
            short state;
            if (((state = particleData[base + 0]) & 1) != 0) {
               int transform = 0;
               // Particle frames start at petalFrames frame 6, and slot 7 picks one of four.
               int frame = 36 + particleData[base + 7] * 6;
               int px = particleData[base + 1] + particleData[base + 3];
               int py = particleData[base + 2] + particleData[base + 4];
               if ((state & 2) != 0) {
                  transform = 2;
                  px += -LevelData.petalFrames[frame + 2];
               }

               DrawUtil.drawClippedRegion(graphics, images[9].images[0], LevelData.petalFrames[frame + 0] & 255, LevelData.petalFrames[frame + 1] & 255, LevelData.petalFrames[frame + 2], LevelData.petalFrames[frame + 3], transform, TextRenderer.offsetX + centerX - LevelData.petalFrames[frame + 4] + px, TextRenderer.offsetY + 50 - LevelData.petalFrames[frame + 5] + py, 20);
               if ((levelState[2] & 67108864) == 0) {
                  particleData[base + 3] += particleData[base + 6];
                  if (Math.abs(particleData[base + 3]) > 8) {
                     particleData[base + 6] = (short)(-particleData[base + 6]);
                  }

                  ++particleData[base + 5];
                  if (particleData[base + 5] > 12) {
                     particleData[base + 5] = 12;
                  }

                  int fallPercent;
                  // Fall progress in quarters of the panel height selects frames 0 to 3; a fall of
                  // 60 of 100 pixels, for example, gives frame 2.
                  if ((fallPercent = particleData[base + 2] * 100 / height) > 75) {
                     particleData[base + 7] = 3;
                  } else if (fallPercent > 50) {
                     particleData[base + 7] = 2;
                  } else if (fallPercent > 25) {
                     particleData[base + 7] = 1;
                  } else {
                     particleData[base + 7] = 0;
                  }

                  particleData[base + 2] += particleData[base + 5];
                  if (particleData[base + 2] > height) {
                     particleData[base + 0] = 0;
                  }
               }
            }
         }
         break;
      }
      case 21: {
         int width = images[5].images[0].getWidth();
         int headerHeight = images[6].images[0].getHeight();
         int x = (TextRenderer.viewWidth - width) >> 1;
         int logoX = (width - images[7].images[0].getWidth()) >> 1;
         graphics.drawImage(images[5].images[0], TextRenderer.offsetX + x, TextRenderer.offsetY + 0 + 73, 20);
         graphics.drawImage(images[6].images[0], TextRenderer.offsetX + x, TextRenderer.offsetY + 0, 20);
         graphics.drawImage(images[7].images[0], TextRenderer.offsetX + x + logoX, TextRenderer.offsetY + 0 + 8, 20);
         // The image is hidden for slot 4 in language 0 and for slot 1 in languages 1 to 5.
         if ((selectedSlot != 4 || TextRenderer.language != 0) && (selectedSlot != 1 || TextRenderer.language != 1) && (selectedSlot != 1 || TextRenderer.language != 2) && (selectedSlot != 1 || TextRenderer.language != 3) && (selectedSlot != 1 || TextRenderer.language != 4) && (selectedSlot != 1 || TextRenderer.language != 5)) {
            graphics.drawImage(images[8].images[0], TextRenderer.offsetX + x + 50, TextRenderer.offsetY + 0 + 73 + 53, 20);
         }

         int textLine = TextRenderer.getFontHeight(3) - TextRenderer.getDescent(3);
         int textY = ((headerHeight - textLine * 2) >> 1) - 8;
         TextRenderer.drawWrappedText(graphics, levelText, 1, x + (width >> 1), 0 + textY, 11, 16777216 | width, 0, 3);
         TextRenderer.drawWrappedText(graphics, levelText, 2 + selectedSlot, x + (width >> 1), 0 + (textY + textLine), 11, 16777216 | width, 0, 3);
         break;
      }
      default:
         break;
      }

      return true;
   }

   /**
    * Draws a 24-pixel-high field as a 22-pixel left end, a middle made of 13-pixel tiles and a
    * mirrored right end. The sprite's second 24-pixel row is laid on top when highlighted. A text
    * index of 0 or more centres that levelText line inside the field.
    */
   private static void drawNameField(Graphics graphics, int text, int x, int y, int width, int height, int font, boolean highlighted) {
      int screenX = TextRenderer.offsetX + x;
      int screenY = TextRenderer.offsetY + y;
      // The middle is the width minus both ends. A width of 152, for example, gives 108 pixels: 8
      // full tiles and a 4-pixel remainder.
      int middleWidth = width - 44;
      int tiles = middleWidth / 13;
      int remainder = middleWidth - tiles * 13;
      int sourceRow = 0;

      // The second pass draws the highlighted row of the sprite over the first.
      for(int pass = 0; pass < 2 && (pass == 0 || highlighted); ++pass) {
         int tileX = screenX + 22;

         for(int i = 0; i < tiles; ++i) {
            DrawUtil.drawClippedRegion(graphics, images[3].images[0], 23, 0 + sourceRow, 13, 24, 0, tileX, screenY, 20);
            tileX += 13;
         }

         if (remainder > 0) {
            DrawUtil.drawClippedRegion(graphics, images[3].images[0], 23, 0 + sourceRow, remainder, 24, 0, tileX, screenY, 20);
         }

         DrawUtil.drawClippedRegion(graphics, images[3].images[0], 0, 0 + sourceRow, 22, 24, 0, screenX, screenY, 20);
         DrawUtil.drawClippedRegion(graphics, images[3].images[0], 0, 0 + sourceRow, 22, 24, 2, screenX + width - 22, screenY, 20);
         sourceRow += 24;
      }

      if (text >= 0) {
         int textX = x + ((width - TextRenderer.measureText(font, levelText[text], 0, levelText[text].length())) >> 1);
         int textY = y + (((height - TextRenderer.getAscent(font)) >> 1) - TextRenderer.getDescent(font));
         TextRenderer.drawText(graphics, levelText[text], textX, textY, font);
      }

   }

   /**
    * Fills a box in one colour, leaving the corners empty, then draws the corner image from slot 4
    * four times with transforms 0, 2, 3 and 1 for the top-left, top-right, bottom-right and
    * bottom-left corners.
    */
   private static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
      int cornerWidth = images[4].images[0].getWidth();
      int cornerHeight = images[4].images[0].getHeight();
      int left = TextRenderer.offsetX + x;
      int top = TextRenderer.offsetY + y;
      int innerWidth = width - 2 * cornerWidth;
      int innerHeight = height - 2 * cornerHeight;
      DrawUtil.setColorRgb(graphics, 255, 4, 91);
      graphics.fillRect(left + cornerWidth, top + cornerHeight, innerWidth, innerHeight);
      graphics.fillRect(left, top + cornerHeight, cornerWidth, innerHeight);
      graphics.fillRect(left + width - cornerWidth, top + cornerHeight, cornerWidth, innerHeight);
      graphics.fillRect(left + cornerWidth, top, innerWidth, cornerHeight);
      graphics.fillRect(left + cornerWidth, top + height - cornerHeight, innerWidth, cornerHeight);
      DrawUtil.drawClippedRegion(graphics, images[4].images[0], 0, 0, cornerWidth, cornerHeight, 0, left, top, 20);
      DrawUtil.drawClippedRegion(graphics, images[4].images[0], 0, 0, cornerWidth, cornerHeight, 2, left + width - cornerWidth, top, 20);
      DrawUtil.drawClippedRegion(graphics, images[4].images[0], 0, 0, cornerWidth, cornerHeight, 3, left + width - cornerWidth, top + height - cornerHeight, 20);
      DrawUtil.drawClippedRegion(graphics, images[4].images[0], 0, 0, cornerWidth, cornerHeight, 1, left, top + height - cornerHeight, 20);
   }

   /**
    * Draws the soft buttons 15 pixels from the bottom: the right one when any of bits 2, 4, 8, 16
    * or 64 is set, the left one for bits 1 or 32. Bit order decides which icon is used, and a
    * pressed button's icon moves by pauseTicks.
    */
   private static void drawButtons(Graphics graphics, int buttons) {
      int y = TextRenderer.offsetY + TextRenderer.viewHeight - 15 - 0;
      if ((buttons & 94) != 0) {
         int x = TextRenderer.offsetX + TextRenderer.viewWidth - 4 - 34;
         DrawUtil.drawClippedRegion(graphics, images[0].images[0], 34, 0, 34, 15, 0, x, y, 20);
         // A pressed button's icon is drawn shifted.
         int press = exitCode == -7 ? pauseTicks : 0;
         int iconX = press + x + 19 + 0;
         int iconY = press + y + 3 + 0;
         if ((buttons & 12) != 0) {
            DrawUtil.drawClippedRegion(graphics, images[1].images[0], 8, 0, 10, 11, 0, iconX, iconY, 20);
         } else if ((buttons & 2) != 0) {
            DrawUtil.drawClippedRegion(graphics, images[1].images[0], 27, 0, 10, 11, 0, iconX, iconY, 20);
         } else if ((buttons & 16) != 0) {
            DrawUtil.drawClippedRegion(graphics, images[1].images[0], 27, 0, 10, 11, 0, iconX, iconY, 20);
         } else if ((buttons & 64) != 0) {
            DrawUtil.drawClippedRegion(graphics, images[1].images[0], 38, 0, 12, 11, 0, iconX, iconY, 20);
         }
      }

      if ((buttons & 33) != 0) {
         int x = TextRenderer.offsetX + 4;
         DrawUtil.drawClippedRegion(graphics, images[0].images[0], 0, 0, 34, 15, 0, x, y, 20);
         int press = exitCode == -6 ? pauseTicks : 0;
         int iconX = press + x + 5 + 0;
         int iconY = press + y + 3 + 0;
         if ((buttons & 1) != 0) {
            DrawUtil.drawClippedRegion(graphics, images[1].images[0], 0, 0, 8, 11, 0, iconX, iconY, 20);
            return;
         }

         if ((buttons & 32) != 0) {
            DrawUtil.drawClippedRegion(graphics, images[1].images[0], 18, 0, 9, 11, 0, iconX, iconY, 20);
         }
      }

   }

   private static void formatNames() {
      levelText[0] = TextRenderer.replaceAll(levelText[0], "%1", firstName);
      levelText[0] = TextRenderer.replaceAll(levelText[0], "%2", secondName);
   }

   /**
    * Draws the two names with the joining text line between them and a space on each side, centred
    * at y 2. If the whole line is wider than the view, the second name moves to its own centred
    * line below.
    */
   private static void drawNames(Graphics graphics) {
      int screenWidth = TextRenderer.viewWidth;
      int firstWidth = TextRenderer.measureText(1, firstName, 0, firstName.length());
      int secondWidth = TextRenderer.measureText(1, secondName, 0, secondName.length());
      int joinWidth = TextRenderer.measureLine(levelText, 2, 0);
      int spaceWidth = TextRenderer.measureChar(1, ' ');
      int totalWidth;
      if ((totalWidth = firstWidth + joinWidth + secondWidth + 2 * spaceWidth) > screenWidth) {
         // Too wide for one line: the second name goes below.
         int x = 0 + ((screenWidth - (firstWidth + spaceWidth + joinWidth)) >> 1);
         TextRenderer.drawText(graphics, firstName, x, 2, 1);
         TextRenderer.drawWrappedText(graphics, levelText, 0, x + (firstWidth + spaceWidth), 2, 0, 16777216, 0, 2);
         int secondX = 0 + ((screenWidth - secondWidth) >> 1);
         int secondY = 2 + TextRenderer.getFontHeight(1);
         TextRenderer.drawText(graphics, secondName, secondX, secondY, 1);
         return;
      }

      int x = 0 + ((screenWidth - totalWidth) >> 1);
      TextRenderer.drawText(graphics, firstName, x, 2, 1);
      int joinX = x + (firstWidth + spaceWidth);
      TextRenderer.drawWrappedText(graphics, levelText, 0, joinX, 2, 0, 16777216, 0, 2);
      TextRenderer.drawText(graphics, secondName, joinX + (joinWidth + spaceWidth), 2, 1);
   }

   /**
    * Steps the value and wraps it into min..max-1. wrapIndex(4, 1, 0, 5) gives 0, and
    * wrapIndex(-1, 1, 0, 2) gives 0.
    */
   private static int wrapIndex(int value, int step, int min, int max) {
      int result = value + step;
      if (result >= max) {
         result = result - max + min;
      } else if (result < min) {
         result = result - min + max;
      }

      return result;
   }

   // Lays out the result text in lines whose widths come from LevelData.resultLineWidths; returns the line count.
   private static int drawTextLines(Graphics graphics, int top) {
      // Runs until the measurement returns a length of 0, so the result is the number of lines
      // laid out. Passing null Graphics only counts them. Once the width table runs out, the last
      // width is used for every further line.
      int lineCount = 0;
      int widthIndex = 0;
      int offset = 0;
      int y = top + 56;
      int lineHeight = TextRenderer.getFontHeight(4) - 2;

      while(true) {
         int measured;
         // The measurement is packed. Bit 31 set means the break consumes no separator, bits 16-30
         // are the width, and the low 16 bits are the length. Each line's width comes from
         // resultLineWidths.
         int separator = ((measured = TextRenderer.measureWrapped(resultText, 0, 4, offset, LevelData.resultLineWidths[widthIndex])) & -2147483648) != 0 ? 0 : 1;
         int lineWidth = (measured & Integer.MAX_VALUE) >> 16;
         int length;
         if ((length = measured & 65535) <= 0) {
            return lineCount;
         }

         if (graphics != null) {
            TextRenderer.drawTruncatedText(graphics, resultText[0], offset, length, (TextRenderer.viewWidth - lineWidth) >> 1, y, 4);
         }

         offset += length + separator;
         ++widthIndex;
         if (widthIndex >= LevelData.resultLineWidths.length) {
            widthIndex = LevelData.resultLineWidths.length - 1;
         }

         ++lineCount;
         y += lineHeight;
      }
   }

   /**
    * Draws a dial from image slot 10: the same corner piece four times, then eight segments that
    * move one position per tick. Their offsets and source rectangles come from LevelData.animData.
    */
   private static void drawDial(Graphics graphics, int imageIndex, int centerX, int centerY, int tick) {
      short dialWidth = LevelData.animData[2];
      short dialHeight = LevelData.animData[3];
      short cornerWidth = LevelData.animData[4];
      short cornerHeight = LevelData.animData[5];
      short segmentStep = LevelData.animData[6];
      short cornerOffsetX = LevelData.animData[8];
      short cornerOffsetY = LevelData.animData[9];
      int left = centerX - (dialWidth >> 1);
      int top = centerY - (dialHeight >> 1);
      DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], 0, 0, cornerWidth, cornerHeight, 0, left, top, 20);
      DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], 0, 0, cornerWidth, cornerHeight, 2, left + cornerOffsetX, top, 20);
      DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], 0, 0, cornerWidth, cornerHeight, 3, left + cornerOffsetX, top + cornerOffsetY, 20);
      DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], 0, 0, cornerWidth, cornerHeight, 1, left, top + cornerOffsetY, 20);

      // Eight rotating segments, mirrored into the quarter they sit in; the first four fade out.
      for(int i = 0; i < 8; ++i) {
         // Segment i uses shade column i up to 3, and segments 4..7 all use shade 3.
         int shade = i;
         if (i >= 4) {
            shade = 3;
         }

         int position = (tick + i) % 8;
         short segment = LevelData.animData[28 + position];
         int sourceX = cornerWidth + segmentStep * shade;
         int rect = segment * 4;
         // Positions 0-2 are drawn as stored, 3-4 mirrored across the width, 5-6 mirrored across
         // both width and height, and 7 across the height only.
         if (position <= 2) {
            int drawX = left + LevelData.animData[10 + segment * 2];
            int drawY = top + LevelData.animData[11 + segment * 2];
            DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], sourceX + LevelData.animData[16 + rect], 0 + LevelData.animData[17 + rect], LevelData.animData[18 + rect], LevelData.animData[19 + rect], 0, drawX, drawY, 20);
         } else if (position <= 4) {
            int drawX = left + dialWidth - LevelData.animData[18 + rect] - LevelData.animData[10 + segment * 2];
            int drawY = top + LevelData.animData[11 + segment * 2];
            DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], sourceX + LevelData.animData[16 + rect], 0 + LevelData.animData[17 + rect], LevelData.animData[18 + rect], LevelData.animData[19 + rect], 2, drawX, drawY, 20);
         } else if (position <= 6) {
            int drawX = left + dialWidth - LevelData.animData[18 + rect] - LevelData.animData[10 + segment * 2];
            int drawY = top + dialHeight - LevelData.animData[19 + rect] - LevelData.animData[11 + segment * 2];
            DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], sourceX + LevelData.animData[16 + rect], 0 + LevelData.animData[17 + rect], LevelData.animData[18 + rect], LevelData.animData[19 + rect], 3, drawX, drawY, 20);
         } else {
            int drawX = left + LevelData.animData[10 + segment * 2];
            int drawY = top + dialHeight - LevelData.animData[19 + rect] - LevelData.animData[11 + segment * 2];
            DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], sourceX + LevelData.animData[16 + rect], 0 + LevelData.animData[17 + rect], LevelData.animData[18 + rect], LevelData.animData[19 + rect], 1, drawX, drawY, 20);
         }
      }

   }

   private static void initMenu() {
      // Loads the pause menu strings from text resource 17 in the current language.
      menuItems = TextRenderer.getTextLines(17);
      menuState = new int[8];
   }

   private static void freeMenu() {
      menuItems = null;
      altMenuItems = null;
      menuState = null;
   }

   /**
    * Opening saves and clears GameApp flag 1073741824, sets the paused bit and shows the main
    * menu; a second open request is ignored. Closing puts the flag back and drops the paused bit.
    */
   private static void setPaused(boolean paused) {
      if (paused) {
         if ((levelState[2] & 67108864) == 0) {
            wasPaused = (GameApp.flags & 1073741824) != 0;
            GameApp.flags &= -1073741825;
            levelState[2] |= 67108864;
            startMenu(0);
         }
      } else {
         if (wasPaused) {
            GameApp.flags |= 1073741824;
         }

         altMenuItems = null;
         menuTop = 32;
         levelState[2] &= -67108865;
      }

   }

   private static void startMenu(int type) {
      altMenuItems = null;
      String[] lines = menuItems;
      TextRenderer.reset();
      exitCode = 0;
      pauseTicks = 0;
      menuState[0] = 0;
      menuState[1] = type;
      menuCount = 3;
      if (type == 0) {
         menuState[menuCount++] = 0;
         menuState[menuCount++] = 1;
         menuState[menuCount++] = 2;
         menuState[menuCount++] = 3;
         menuTop = 1;
         menuState[2] = 0;
      } else if (type == 1) {
         // Only type 1 loads altMenuItems; types 2 and 3 take their text from menuItems.
         lines = altMenuItems = TextRenderer.getTextLines(6);
         menuState[7] = 1;
         menuState[3] = 3;
         menuTop = 8;
         menuState[2] = 1;
      } else if (type == 2 || type == 3) {
         menuState[7] = 4;
         menuState[3] = 3;
         menuTop = 9;
         menuState[2] = 2;
      }

      if (menuState[2] == 1 || menuState[2] == 2) {
         int lineHeight = TextRenderer.getFontHeight(1) + 0;
         int boxHeight = 36 + lineHeight * menuState[3];
         menuState[4] = -16777216 | (menuState[3] & 255) << 16 | 168;
         // Measures the text without drawing it. menuState[5] then holds the lines past the first
         // page, and menuState[6] centres the visible lines in the box.
         menuState[5] = TextRenderer.drawWrappedText(null, lines, menuState[7], 0, 0, 11, menuState[4], 0, 1);
         int visibleLines;
         if (menuState[5] >= menuState[3]) {
            visibleLines = menuState[3];
            menuState[5] -= menuState[3];
         } else {
            visibleLines = menuState[5];
            menuState[5] = 0;
         }

         menuState[6] = (boxHeight - visibleLines * lineHeight) >> 1;
      }

      levelState[2] |= 96;
   }

   /**
    * Confirm keys act on the menu type. In menu 0, item 0 resumes, item 1 opens the text menu,
    * item 2 opens type 3 and item 3 opens type 2. In type 2 or 3, -6 closes the menu and leaves
    * the screen for level -1 or 4; -7 returns to menu 0. Up and down wrap through the list, or
    * scroll text within 0..menuState[5].
    */
   private static void handleMenuKey(int key) {
      int selected = 0;
      if (key == -7 || key == 8 || key == -6) {
         exitCode = key;
         // Only the list layout reads a selected item; text menus leave selected at 0.
         if (menuState[2] == 0) {
            selected = menuState[3 + menuState[0]];
         }

         if (menuState[1] == 0) {
            if (key == 8 || key == -6) {
               switch(selected) {
               case 0:
                  setPaused(false);
                  break;
               case 1:
                  startMenu(1);
                  break;
               case 2:
                  startMenu(3);
                  break;
               case 3:
                  startMenu(2);
               }
            }
         } else if (menuState[1] == 1) {
            if (key == -7) {
               startMenu(0);
            }
         } else if (menuState[1] == 2) {
            if (key == -7) {
               startMenu(0);
            } else if (key == -6) {
               setPaused(false);
               levelState[0] = -1;
               levelState[2] |= 2;
            }
         } else if (menuState[1] == 3) {
            if (key == -7) {
               startMenu(0);
            } else if (key == -6) {
               setPaused(false);
               levelState[0] = 4;
               levelState[2] |= 2;
            }
         }

         levelState[2] |= 64;
      } else if (TextRenderer.keyFlags == 2) {
         if (menuState[2] != 1 && menuState[2] != 2) {
            --menuState[0];
            if (menuState[0] < 0) {
               menuState[0] = menuCount - 3 - 1;
            }
         } else if (menuState[5] > 0 && menuState[0] > 0) {
            --menuState[0];
         }

         levelState[2] |= 64;
      } else if (TextRenderer.keyFlags == 4) {
         if (menuState[2] != 1 && menuState[2] != 2) {
            ++menuState[0];
            if (menuState[0] >= menuCount - 3) {
               menuState[0] = 0;
            }
         } else if (menuState[5] > 0 && menuState[0] < menuState[5]) {
            ++menuState[0];
         }

         levelState[2] |= 64;
      }

   }

   /**
    * Draws a 176-pixel box centred in the view, 36 pixels taller than its content. List menus
    * highlight the cursor row. Text menus start at line menuState[0] and show arrows when more
    * text lies above or below.
    */
   private static void drawMenu(Graphics graphics) {
      String[] lines = menuItems;
      int lineHeight = TextRenderer.getFontHeight(1) + 0;
      int boxHeight;
      if (menuState[2] != 1 && menuState[2] != 2) {
         boxHeight = 36 + lineHeight * (menuCount - 3);
      } else {
         if (altMenuItems != null) {
            lines = altMenuItems;
         }

         boxHeight = 36 + lineHeight * menuState[3];
      }

      int x = TextRenderer.viewWidth - 176 >> 1;
      int y = TextRenderer.viewHeight - boxHeight >> 1;
      DrawUtil.setColorRgb(graphics, 255, 105, 168);
      graphics.fillRect(TextRenderer.offsetX + x, TextRenderer.offsetY + y, 176, boxHeight);
      DrawUtil.setColorRgb(graphics, 232, 61, 111);
      graphics.drawRect(TextRenderer.offsetX + x, TextRenderer.offsetY + y, 176, boxHeight);
      if (menuState[2] != 1 && menuState[2] != 2) {
         x += 4;
         y += 18;

         for(int i = 0; i < menuCount - 3; ++i) {
            if (menuState[0] == i) {
               DrawUtil.setColorRgb(graphics, 232, 61, 111);
               graphics.fillRect(TextRenderer.offsetX + x, TextRenderer.offsetY + y, 168, lineHeight - 0);
            }

            TextRenderer.drawWrappedText(graphics, lines, menuState[3 + i], x + 88 - 4, y, 11, 65536 | 176, 0, 1);
            y += lineHeight;
         }
      } else {
         TextRenderer.drawWrappedText(graphics, lines, menuState[7], x + 4 + 88, y + menuState[6], 11, menuState[4], menuState[0], 1);
         if (menuState[0] > 0) {
            TextRenderer.drawChar(graphics, '\u00b2', x + 176 - TextRenderer.drawChar(null, '\u00b2', 0, 0, 0, -1) - 1, y - 4 + 1, 0, -1);
         }

         if (menuState[5] > 0 && menuState[0] < menuState[5]) {
            TextRenderer.drawChar(graphics, '\u00b0', x + 176 - TextRenderer.drawChar(null, '\u00b0', 0, 0, 0, -1) - 1, y + boxHeight - 8 - 4 - 1, 0, -1);
         }
      }

   }

   /**
    * Must run before any level loads: it creates the 15 image slots, sets the default names and
    * loads the menu strings.
    */
   public static void init() {
      images = new ImageBank[15];
      firstName = "VINCENT";
      secondName = "MARIE";
      initResources();
   }

   public static void destroy() {
      clearImages();
      images = null;
      firstName = null;
      secondName = null;
      releaseResources();
   }

   private static void clearImages() {
      if (images != null) {
         for(int i = 0; i < images.length; ++i) {
            GameUtil.releaseImages(images[i]);
            images[i] = null;
         }

      }
   }

   private static void loadImage(int index, int resId, int type) {
      // Only the low byte of the resource id is used. A slot that is already filled keeps its
      // image, so each slot must be freed by clearImages before it can take a different one.
      resId &= 255;
      if (images[index] == null) {
         images[index] = GameUtil.loadImages(resId, type);
      }

   }

   /**
    * Draws value, with an optional trailing '%', as image glyphs from slot imageIndex. glyphs
    * holds a (source x, width) pair for each of '0'..'9' and then '%'. Anchor bits 1 and 4 place
    * it vertically (both set means centred); bits 8 and 2 do the same horizontally.
    */
   private static void drawCenteredText(Graphics graphics, int value, int x, int y, int imageIndex, short[] glyphs, int anchor, boolean withPercent) {
      int shiftX = 0;
      int shiftY = 0;
      if (withPercent) {
         // '%' goes into charBuffer[0] and drawNumber is asked to keep it. Characters are read
         // from the highest index down, so index 0 is drawn last, after the digits.
         TextRenderer.charBuffer[0] = '%';
      }

      // With null Graphics, drawNumber only fills charBuffer and returns the character count; the
      // first loop then adds up the glyph widths for aligning.
      int length = TextRenderer.drawNumber(null, value, 0, 0, 0, -2, 0, withPercent ? 1 : 0);
      int totalWidth = 0;
      int i = length;

      // Glyph table: (source x, width) pairs for '0'..'9', then '%'.
      while(--i >= 0) {
         char ch;
         int glyph;
         if ((ch = TextRenderer.charBuffer[i]) >= '0' && ch <= '9') {
            glyph = (ch - 48) * 2;
         } else {
            if (ch != '%') {
               continue;
            }

            glyph = 20;
         }

         totalWidth += glyphs[glyph + 1];
      }

      int height = images[imageIndex].images[0].getHeight();
      if ((anchor & 5) == 5) {
         shiftY = -height >> 1;
      } else if ((anchor & 1) != 0) {
         shiftY = 0;
      } else if ((anchor & 4) != 0) {
         shiftY = -height;
      }

      if ((anchor & 10) == 10) {
         shiftX = -totalWidth >> 1;
      } else if ((anchor & 8) != 0) {
         shiftX = 0;
      } else if ((anchor & 2) != 0) {
         shiftX = -totalWidth;
      }

      int drawX = shiftX + (TextRenderer.offsetX + x);
      int drawY = shiftY + (TextRenderer.offsetY + y);
      int advance = 0;
      short glyphWidth = 0;

      while(--length >= 0) {
         char ch;
         int glyph;
         if ((ch = TextRenderer.charBuffer[length]) >= '0' && ch <= '9') {
            glyph = (ch - 48) * 2;
            glyphWidth = glyphs[glyph + 1];
            DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], glyphs[glyph], 0, glyphWidth, height, 0, drawX + advance, drawY, 20);
         } else if (ch == '%') {
            glyph = 20;
            glyphWidth = glyphs[glyph + 1];
            DrawUtil.drawClippedRegion(graphics, images[imageIndex].images[0], glyphs[glyph], 0, glyphWidth, height, 0, drawX + advance, drawY, 20);
         }

         advance += glyphWidth;
      }

   }

   // Love-calculator score: count each letter, then repeatedly add neighbouring counts
   // (digit sums) until two digits remain; done for both name orders and averaged.
   private static int computeCompatibility(String first, String second) {
      // Works on the raw characters and is case-sensitive. A '$' in a name is skipped, because it
      // marks letters already counted. For example, "ABC" and "A" give counts 2,1,1 in both
      // orders, so tens 3 and ones 2 give 32, and the result is 32.
      int firstLength = first.length();
      int secondLength = second.length();
      StringBuffer combined = new StringBuffer(firstLength + secondLength);
      StringBuffer counts = new StringBuffer(16);
      int total = 0;

      for(int pass = 0; pass < 2; ++pass) {
         counts.setLength(0);
         combined.setLength(0);
         if (pass == 0) {
            combined.append(first);
            combined.append(second);
         } else {
            combined.append(second);
            combined.append(first);
         }

         int combinedLength = combined.length();

         for(int i = 0; i < combinedLength; ++i) {
            if (combined.charAt(i) != '$') {
               int count = 1;

               for(int j = i + 1; j < combinedLength; ++j) {
                  if (combined.charAt(i) == combined.charAt(j)) {
                     ++count;
                     combined.setCharAt(j, '$');
                  }
               }

               counts.append((char)count);
            }
         }

         StringBuffer reduced = new StringBuffer(counts.length());

         // Adds each neighbouring pair of counts, folding sums of 10 or more into the sum of their
         // digits, until three counts remain. For example 1,2,3,4 becomes 3,5,7.
         while(counts.length() > 3) {
            reduced.setLength(0);
            int countsLength = counts.length();

            for(int i = 0; i < countsLength - 1; ++i) {
               int sum;
               if ((sum = counts.charAt(i) + counts.charAt(i + 1)) >= 10) {
                  sum = sum / 10 + sum % 10;
               }

               reduced.append((char)sum);
            }

            StringBuffer swap = counts;
            counts = reduced;
            reduced = swap;
         }

         int score;
         // From three counts the score is the folded first pair times ten plus the folded second
         // pair: 3,5,7 gives 83. Fewer than three counts give 20 and leave playerScore or
         // rivalScore unchanged.
         if (counts.length() >= 3) {
            int tens;
            if ((tens = counts.charAt(0) + counts.charAt(1)) >= 10) {
               tens = tens / 10 + tens % 10;
            }

            int scaled = tens * 10;
            int ones;
            if ((ones = counts.charAt(1) + counts.charAt(2)) >= 10) {
               ones = ones / 10 + ones % 10;
            }

            score = scaled + ones;
            if (pass == 0) {
               playerScore = score;
            } else {
               rivalScore = score;
            }
         } else {
            score = 20;
         }

         total += score;
      }

      int result;
      // Averages the two passes, rounding halves up, and caps the result at 100.
      if ((result = total / 2 + ((total & 1) == 0 ? 0 : 1)) > 100) {
         result = 100;
      }

      return result;
   }

   /**
    * Starts an empty name and sets GameApp flag 1073741824; clearNameEntry clears that flag again.
    */
   private static void resetNameEntry() {
      keyIndex = -1;
      keyRepeat = 0;
      keyTimeout = 0;
      nameBuffer = new StringBuffer(64);
      glyphBuffer = new StringBuffer(64);
      GameApp.flags |= 1073741824;
   }

   private static void clearNameEntry() {
      nameBuffer = null;
      glyphBuffer = null;
      GameApp.flags &= -1073741825;
   }

   private static boolean hasPendingKey() {
      if (keyIndex >= 0) {
         return true;
      } else {
         return false;
      }
   }

   // Multi-tap text entry: repeated presses of a key cycle its letters; the letter is
   // committed when another key is pressed, on timeout, or when endMode is set.
   private static boolean handleNameKey(int key, boolean endMode) {
      // keyCodes are the MIDP codes for keys 2 to 9 and #. Pressing 50 three times leaves
      // keyRepeat 2 ('C'); pressing 51 then commits 'C' and starts 'D'. Back deletes the last
      // committed letter only when none is pending; otherwise it drops the pending one. Keys are
      // taken while fewer than 17 letters are committed.
      boolean handled = false;
      if (key == -7) {
         int length;
         if (keyIndex < 0 && (length = nameBuffer.length()) > 0) {
            nameBuffer.deleteCharAt(length - 1);
         }

         keyTimeout = 0;
         keyRepeat = 0;
         keyIndex = -1;
         handled = true;
      } else if (nameBuffer.length() < 17) {
         int i;
         for(i = 0; i < keyCodes.length; ++i) {
            if (key == keyCodes[i]) {
               keyTimeout = 0;
               int letters = keyLetters[i].length();
               if (keyIndex == i) {
                  ++keyRepeat;
               } else {
                  if (keyIndex >= 0) {
                     nameBuffer.append(keyLetters[keyIndex].charAt(keyRepeat));
                  }

                  keyRepeat = 0;
               }

               // Wraps after the last letter: a fifth press of the PQRS key shows 'P' again.
               keyRepeat %= letters;
               keyIndex = i;
               handled = true;
               break;
            }
         }

         // Any call whose key is not in the table, including the per-frame call with 0, counts as
         // idle time. The pending letter is committed after 16 such calls, or at once in endMode.
         if (keyIndex >= 0 && i >= keyCodes.length) {
            ++keyTimeout;
            if (!endMode && keyTimeout < 16) {
               return handled;
            }

            nameBuffer.append(keyLetters[keyIndex].charAt(keyRepeat));
            keyTimeout = 0;
            keyRepeat = 0;
            keyIndex = -1;
         }

         return handled;
      }

      return handled;
   }

   // Shows the tail of the name that fits in 100 pixels, the pending letter and a blinking cursor.
   private static void drawNameEntry(Graphics graphics, int x, int y, int font, boolean isAlignCenter, int maxWidth) {
      // Counts widths from the end of the name, starting with the pending letter, and stops before
      // 100 pixels. With 12-pixel letters and nothing pending, for example, the last 8 letters are
      // shown. The cursor stays steady while a letter is pending and otherwise blinks on 5 of
      // every 7 frames.
      int pendingWidth = 0;
      int start = 0;
      String pending = null;
      if (keyIndex >= 0) {
         glyphBuffer.setLength(0);
         glyphBuffer.append(keyLetters[keyIndex].charAt(keyRepeat));
         pending = glyphBuffer.toString();
         pendingWidth = TextRenderer.measureText(font, pending, 0, pending.length());
      }

      String name = nameBuffer.toString();
      int totalWidth = pendingWidth;

      for(int i = name.length() - 1; i >= 0; --i) {
         int charWidth = TextRenderer.measureChar(font, name.charAt(i));
         if ((totalWidth += charWidth) > 100) {
            start = i + 1;
            totalWidth -= charWidth;
            break;
         }
      }

      int drawX = x;
      if (isAlignCenter) {
         drawX += (maxWidth - totalWidth) >> 1;
      }

      int cursorX = TextRenderer.drawTruncatedText(graphics, name, start, name.length() - start, drawX, y, font);
      if (keyIndex >= 0) {
         cursorX = TextRenderer.drawTruncatedText(graphics, pending, 0, pending.length(), cursorX, y, font);
      }

      ++cursorX;
      if (keyIndex >= 0 || TextRenderer.frameCount % 7 >= 2) {
         int lineX = cursorX + TextRenderer.offsetX;
         int lineY = y + TextRenderer.offsetY;
         DrawUtil.setColorRgb(graphics, 0, 0, 0);
         graphics.drawLine(lineX, lineY, lineX, lineY + TextRenderer.getFontHeight(font));
      }

   }

   /**
    * Prepares an all-zero 28-byte record and a one-byte save area. It must run before loadSave or
    * writeSave, which read and write these buffers, and it also reads the app property.
    */
   public static void initSave() {
      if (recordBuffer == null) {
         recordBuffer = new byte[28];
      }

      for(int i = 0; i < 28; ++i) {
         recordBuffer[i] = 0;
      }

      saveData = new byte[1];
      readAppProperty(GameApp.midlet);
   }

   public static void clearSave() {
      recordBuffer = null;
      saveData = null;
      platformUrl = null;
   }

   /**
    * Reads the header from bit 144 (byte 18) and the data byte from bit 216 (byte 27). Returns
    * true only when both signature and checksum match. Any other record is replaced by the default
    * data and written back at once.
    */
   public static boolean loadSave() {
      boolean ok = false;
      GameUtil.loadSave(recordBuffer);
      GameUtil.setBitBuffer(recordBuffer);
      GameUtil.setBitPos(144);
      byte firstByte = (byte)GameUtil.readBits(8);
      byte secondByte = (byte)GameUtil.readBits(8);
      byte thirdByte = (byte)GameUtil.readBits(8);
      saveFlags = (byte)GameUtil.readBits(8);
      TextRenderer.language = GameUtil.readBits(8);
      // language is kept within 0..5 before it is used.
      if (TextRenderer.language < 0) {
         TextRenderer.language = 0;
      } else if (TextRenderer.language >= 5) {
         TextRenderer.language = 5;
      }

      GameUtil.setLanguage(TextRenderer.language);
      // The stored checksum is read as two 16-bit halves, high half first.
      int storedChecksum = GameUtil.readBits(16) << 16;
      storedChecksum += GameUtil.readBits(16);
      // The record is valid only with the 6, -111, 9 signature and a matching checksum.
      if (firstByte == 6 && secondByte == -111 && thirdByte == 9) {
         // The checksum covers only byte 27, the one data byte.
         if (checksumRange(27, 1) != storedChecksum) {
            resetSave();
            writeSave();
         } else {
            GameUtil.setBitPos(216);

            for(int i = 0; i < 1; ++i) {
               saveData[0] = (byte)GameUtil.readBits(8);
            }

            ok = true;
         }
      } else {
         resetSave();
         writeSave();
      }

      return ok;
   }

   /**
    * Writes the data byte first, so the checksum computed from recordBuffer includes the new
    * value, then rewrites the header and saves the record. The bit buffer is released afterwards.
    */
   public static void writeSave() {
      GameUtil.loadSave(recordBuffer);
      GameUtil.setBitBuffer(recordBuffer);
      GameUtil.setBitPos(216);

      for(int i = 0; i < 1; ++i) {
         GameUtil.writeBits(saveData[0] & 255, 8);
      }

      int checksum = checksumRange(27, 1);
      GameUtil.setBitPos(144);
      GameUtil.writeBits(6, 8);
      GameUtil.writeBits(-111, 8);
      GameUtil.writeBits(9, 8);
      GameUtil.writeBits(saveFlags, 8);
      // The language is stored as one byte, so values outside 0..255 would not survive loadSave;
      // onSelect only stores 0..5.
      GameUtil.writeBits((byte)TextRenderer.language, 8);
      GameUtil.writeBits(checksum >> 16, 16);
      GameUtil.writeBits(checksum & 65535, 16);
      GameUtil.saveData(recordBuffer);
      GameUtil.setBitBuffer(null);
   }

   private static void resetSave() {
      for(int i = 0; i < saveData.length; ++i) {
         saveData[i] = 0;
      }

      // A fresh save stores 1 in its data byte and resets the language to 0.
      saveData[0] = 1;
      TextRenderer.language = 0;
   }

   /**
    * Adds bytes as unsigned values, so a byte of -1 adds 255.
    */
   private static int checksumRange(int start, int count) {
      int sum = 0;

      for(int i = start; i < start + count; ++i) {
         sum += recordBuffer[i] & 255;
      }

      return sum;
   }

   static {
      // Each key code matches the letters at the same index in keyLetters.
      keyCodes = new int[]{50, 51, 52, 53, 54, 55, 56, 57, 35};
      keyLetters = new String[]{"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "-"};
   }
}
