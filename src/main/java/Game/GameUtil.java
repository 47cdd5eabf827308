package Game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameUtil
{
  public static Graphics graphics;
  private static int[] crcTable;
  public static boolean loopMusic;
  public static int musicId;
  public static Random random;
  public static int bitPos;
  public static byte[] bitBuffer;

  /**
   * Order matters: the resource loader starts first, then the random source, the table and sound.
   */
  public static void init(MIDlet midlet)
  {
    if (!initInput()) {
      return;
    }
    random = new Random();
    buildCrcTable();
    startSound();
  }

  public static void shutdown() {
    stopSound();
    random = null;
    bitBuffer = null;
    crcTable = null;
    
  }

  /**
   * Fills the buffer from the "savLT" record, creating a zeroed record of that length first.
   * Errors are swallowed, so the buffer may stay unchanged.
   */
  public static void loadSave(byte[] paramArrayOfByte) {
    try {
      if (!RecordStorage.recordExists("savLT"))
      {
        RecordStorage.createRecord("savLT", paramArrayOfByte.length);
      }
      byte[] arrayOfByte = RecordStorage.readRecord("savLT");

      System.arraycopy(arrayOfByte, 0, paramArrayOfByte, 0, paramArrayOfByte.length);
      System.gc();
    }
    catch (Exception localException) {
    }
  }

  public static void saveData(byte[] paramArrayOfByte) {
    try {
      RecordStorage.writeRecord("savLT", paramArrayOfByte);
      System.gc();
    }
    catch (Exception localException) {
    }
  }

  private static void setImage(ImageBank paramImageBank, int paramInt, Image paramImage) {
    paramImageBank.images[paramInt] = paramImage;
  }

  public static void releaseImages(ImageBank paramImageBank) {
    if ((paramImageBank != null) && (paramImageBank.images != null)) {
      for (int i = 0; i < paramImageBank.images.length; i++) {
        paramImageBank.images[i] = null;
      }
      paramImageBank.images = null;
    }
  }

  private static boolean initInput() {
    ResourceLoader.setLoadMode(0);
    return true;
  }

  public static ImageBank loadImages(int paramInt1, int paramInt2) {
    ImageBank localImageBank = new ImageBank(1);
    setImage(localImageBank, 0, ResourceLoader.loadImage(paramInt1, paramInt2));
    return localImageBank;
  }

  public static String getString(int paramInt) {
    return ResourceLoader.readString(paramInt);
  }

  public static void releaseResource(int paramInt) {
    ResourceLoader.setLanguage(paramInt);
  }

  public static void setColor(int paramInt) {
    DrawUtil.loadFont(paramInt);
  }

  public static void setBrightness(int paramInt) {
    DrawUtil.unloadFont(paramInt);
  }

  /**
   * Standard reflected CRC-32 table; -306674912 is the polynomial 0xEDB88320.
   */
  private static void buildCrcTable() {
    crcTable = new int[256];
    for (int i = 0; i < 256; i++) {
      int j = i;
      for (int k = 8; k > 0; k--) {
        if ((j & 0x1) == 1) {
          j >>>= 1;
          j ^= -306674912;
        } else {
          j >>>= 1;
        }
      }
      crcTable[i] = j;
    }
  }

  private static void startSound() {
    loopMusic = false;
    musicId = -1;
    // Sound starts muted; playback needs toggleMute(false).
    SoundManager.setMuted(true);
    SoundManager.initPlayers(1);
  }

  private static void stopSound() {
    stopMusic();
    SoundManager.releaseAllSounds();
  }

  public static boolean toggleMute(boolean paramBoolean) {
    if (paramBoolean) {
      SoundManager.pauseSound(musicId);
      SoundManager.setMuted(true);
    } else {
      SoundManager.resumeSound(musicId);
      SoundManager.setMuted(false);
    }
    return SoundManager.isMuted();
  }

  public static boolean isSoundMuted() {
    return SoundManager.isMuted();
  }

  /**
   * Loads the music once and keeps its slot in musicId until stopMusic sets it back to -1.
   */
  public static void playMusic(int paramInt) {
    if (musicId == -1) {
      musicId = SoundManager.loadSound(paramInt, "audio/midi");
    }
    SoundManager.playSound(musicId, loopMusic);
  }

  public static void stopMusic() {
    SoundManager.stopSound(musicId);
    SoundManager.releaseSound(musicId);
    musicId = -1;
  }

  public static void setBitBuffer(byte[] paramArrayOfByte) {
    bitBuffer = paramArrayOfByte;
    bitPos = 0;
  }

  public static void setBitPos(int paramInt) {
    bitPos = paramInt;
  }

  /**
   * Soft keys, numeric and symbol keys pass through unchanged and 5 is FIRE (8); all other keys
   * become game actions.
   */
  public static int mapKey(GameCanvas paramGameCanvas, int paramInt)
  {
    switch (paramInt) {
    case -7:
    case -6:
    case 9:
    case 10:
    case 11:
    case 12:
    case 35:
    case 42:
    case 48:
    case 49:
    case 51:
    case 55:
    case 57:
      return paramInt;
    case 53:
      return 8;
    }
    return paramGameCanvas.getGameAction(paramInt);
  }

  /**
   * Reads a count of bits MSB-first from bitBuffer starting at bitPos, advancing it. Example: byte
   * 0xA0 at bitPos 0, reading 3 bits gives 5.
   */
  public static int readBits(int paramInt)
  {
    int i = 0;
    int j = 1;

    while (j <= paramInt) {
      int k = bitPos >> 3;
      int m = bitPos - (k << 3);

      int n = bitBuffer[k] >> 7 - m & 0x1;

      i += (n << paramInt - j);

      bitPos += 1;

      j++;
    }
    return i;
  }

  /**
   * Writes the low paramInt2 bits of paramInt1 MSB-first at bitPos, setting or clearing each bit
   * in place.
   */
  public static void writeBits(int paramInt1, int paramInt2) {
    int i = 0;
    int j = 0;

    int k = 1;

    while (k <= paramInt2) {
      i = bitPos >> 3;
      j = bitPos - (i << 3);
      int m = (byte)(1 << 7 - j);

      int n = paramInt1 & 1 << paramInt2 - k;

      if (n != 0) {
        bitBuffer[i] = ((byte)(bitBuffer[i] | m));
      } else {
        bitBuffer[i] = ((byte)(bitBuffer[i] & (byte)(0xFF ^ m)));
      }

      bitPos += 1;

      k++;
    }
  }
}
