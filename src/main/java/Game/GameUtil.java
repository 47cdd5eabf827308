/*
 * Gathers shared helpers. It starts and stops the resource loader, random source, lookup table and
 * sound, and keeps save data in one record named savLT. It also loads images, strings and fonts
 * through ResourceLoader and DrawUtil, plays one MIDI track tracked by musicId, maps keys, and
 * reads and writes bits MSB-first over bitBuffer.
 */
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
  /**
   * -1 while no track is loaded; playMusic loads one only then, and stopMusic sets it back to -1.
   */
  public static int musicId;
  public static Random random;
  /**
   * Next bit to read or write: byte bitPos >> 3, bit 7 - (bitPos & 7) within that byte.
   */
  public static int bitPos;
  public static byte[] bitBuffer;

  public static void init(MIDlet midlet)
  {
    if (!initResourceLoader()) {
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
   * On first run a zero-filled record of buffer.length bytes is created, so buffer reads back as
   * zeros. Any failure, including a stored record shorter than buffer, leaves buffer unchanged.
   */
  public static void loadSave(byte[] buffer) {
    try {
      if (!RecordStorage.recordExists("savLT"))
      {
        RecordStorage.createRecord("savLT", buffer.length);
      }
      byte[] record = RecordStorage.readRecord("savLT");

      System.arraycopy(record, 0, buffer, 0, buffer.length);
      System.gc();
    }
    catch (Exception e) {
    }
  }

  /**
   * writeRecord writes nothing if the record does not exist yet, and its result is ignored here.
   */
  public static void saveData(byte[] buffer) {
    try {
      RecordStorage.writeRecord("savLT", buffer);
      System.gc();
    }
    catch (Exception e) {
    }
  }

  private static void setImage(ImageBank bank, int index, Image image) {
    bank.images[index] = image;
  }

  public static void releaseImages(ImageBank bank) {
    if ((bank != null) && (bank.images != null)) {
      for (int i = 0; i < bank.images.length; i++) {
        bank.images[i] = null;
      }
      bank.images = null;
    }
  }

  private static boolean initResourceLoader() {
    ResourceLoader.setLoadMode(0);
    return true;
  }

  public static ImageBank loadImages(int resourceId, int languageId) {
    ImageBank bank = new ImageBank(1);
    setImage(bank, 0, ResourceLoader.loadImage(resourceId, languageId));
    return bank;
  }

  public static String getString(int resourceId) {
    return ResourceLoader.readString(resourceId);
  }

  public static void setLanguage(int languageId) {
    ResourceLoader.setLanguage(languageId);
  }

  public static void loadFont(int resourceId) {
    DrawUtil.loadFont(resourceId);
  }

  public static void unloadFont(int resourceId) {
    DrawUtil.unloadFont(resourceId);
  }

  /**
   * Each of the 256 entries is its index shifted right eight times, with the constant xored in
   * after each shift that drops a 1 bit.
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

  /**
   * Sound starts muted, with one player slot and no music loaded.
   */
  private static void startSound() {
    loopMusic = false;
    musicId = -1;
    SoundManager.setMuted(true);
    SoundManager.initPlayers(1);
  }

  private static void stopSound() {
    stopMusic();
    SoundManager.releaseAllSounds();
  }

  /**
   * Returns the muted state after the change.
   */
  public static boolean toggleMute(boolean mute) {
    if (mute) {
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
   * The MIDI data is loaded once and reused by later calls; loopMusic is read at each play.
   */
  public static void playMusic(int resourceId) {
    if (musicId == -1) {
      musicId = SoundManager.loadSound(resourceId, "audio/midi");
    }
    SoundManager.playSound(musicId, loopMusic);
  }

  public static void stopMusic() {
    SoundManager.stopSound(musicId);
    SoundManager.releaseSound(musicId);
    musicId = -1;
  }

  public static void setBitBuffer(byte[] buffer) {
    bitBuffer = buffer;
    bitPos = 0;
  }

  public static void setBitPos(int pos) {
    bitPos = pos;
  }

  /**
   * Soft keys, numeric and symbol keys pass through unchanged and 5 is FIRE (8); all other keys
   * become game actions.
   */
  public static int mapKey(GameCanvas canvas, int keyCode)
  {
    switch (keyCode) {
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
      return keyCode;
    case 53:
      return 8;
    }
    return canvas.getGameAction(keyCode);
  }

  /**
   * Reads count bits MSB-first from bitPos and advances it; bitPos + count must stay within the
   * buffer's bits. Example: with first byte 0xB0 and bitPos 0, readBits(3) takes 1, 0, 1, returns
   * 5 and leaves bitPos at 3.
   */
  public static int readBits(int count)
  {
    int value = 0;
    int j = 1;

    while (j <= count) {
      int byteIndex = bitPos >> 3;
      int bitIndex = bitPos - (byteIndex << 3);

      int bit = bitBuffer[byteIndex] >> 7 - bitIndex & 0x1;

      value += (bit << count - j);

      bitPos += 1;

      j++;
    }
    return value;
  }

  /**
   * Writes the low count bits of value MSB-first at bitPos, setting or clearing each bit
   * in place.
   */
  public static void writeBits(int value, int count) {
    // Example: writeBits(5, 3) at bitPos 0 on a zero byte sets 0x80 and 0x20, leaving 0xA0 with
    // bitPos 3.
    int byteIndex = 0;
    int bitIndex = 0;

    int j = 1;

    while (j <= count) {
      byteIndex = bitPos >> 3;
      bitIndex = bitPos - (byteIndex << 3);
      int mask = (byte)(1 << 7 - bitIndex);

      int bit = value & 1 << count - j;

      if (bit != 0) {
        bitBuffer[byteIndex] = ((byte)(bitBuffer[byteIndex] | mask));
      } else {
        bitBuffer[byteIndex] = ((byte)(bitBuffer[byteIndex] & (byte)(0xFF ^ mask)));
      }

      bitPos += 1;

      j++;
    }
  }
}
