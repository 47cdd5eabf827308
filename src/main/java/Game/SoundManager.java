package Game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Static audio manager holding parallel per-slot arrays (player, state, loop flag, media time,
 * start time) indexed by sound id.
 */
public final class SoundManager
  implements PlayerListener
{
  private static SoundManager instance;
  private static boolean soundEnabled = true;
  private static long delayTicks = 0L;
  private static boolean delayActive = false;
  public static int volume = 50;
  private static boolean muted = false;
  private static int savedVolume = 50;
  private static VolumeControl volumeControl;
  private static int playerCount = 0;
  private static int[] playerStates;
  private static boolean[] loopFlags;
  private static long[] mediaTimes;
  private static long[] startTimes;
  private static Player[] players = null;

  
  public SoundManager()
  {
    instance = this;
    new String("no error");
  }

  /**
   * Muting stores the current volume and zeroes it; unmuting restores it, on the players too.
   * Players still at state 0 (closed) are skipped. Always returns 0.
   */
  public static int setMuted(boolean paramBoolean)
  {
    if ((paramBoolean) && (!muted))
    {
      savedVolume = volume;
      volume = 0;
    }

    // Checked against the old muted value, so repeated calls with the same argument never
    // overwrite savedVolume.
    if ((!paramBoolean) && (muted))
    {
      volume = savedVolume;
    }

    muted = paramBoolean;
    for (int i = 0; i < playerCount; i++)
    {
      if ((players[i] == null) || (players[i].getState() == 0)) {

        continue;
      }

      volumeControl = (VolumeControl)players[i].getControl("VolumeControl");

      volumeControl.setLevel(volume);
      volumeControl.setMute(paramBoolean);
    }
    return 0;
  }

  public static boolean isMuted()
  {
    return muted;
  }

  /**
   * Counts delayTicks down once per tick while delayActive is set; the flag clears on the tick
   * after the count reaches zero.
   */
  private static void tickDelay()
  {
    if (delayActive)
    {
      if (delayTicks <= 0L)
      {
        delayTicks = 0L;
        delayActive = false;
        return;
      }
      delayTicks -= 1L;
    }
  }

  public static void tick()
  {
    tickDelay();
  }

  /**
   * Finds the slot for the reporting player; if it is not found, slot 0 is used.
   */
  public final void playerUpdate(Player paramPlayer, String paramString, Object paramObject)
  {
    int i = 0;

    for (int j = 0; players != null && j < players.length; j++) {
      if (players[j] == paramPlayer) {
        i = j;
      }
    }
    try
    {
      if ((paramString.equals("endOfMedia")) && (paramPlayer.getState() != 0))
      {
        // Looping players keep their playing state at end of media; one-shot players return to
        // state 0.
        if (loopFlags[i])
        {
          return;
        }
        else
        {
          playerStates[i] = 0;
          return;
        }
      }

      if ((paramString.equals("deviceUnavailable")) && (paramPlayer.getState() != 0))
      {
        // Saves the position when the device is taken away so it can be started again later.
        mediaTimes[i] = paramPlayer.getMediaTime();

        paramPlayer.stop();
        return;
      }

      if ((paramString.equals("deviceAvailable")) && 
        (paramPlayer.getState() != 0)) {
        // Restarts only slots still marked playing (state 1), restoring their loop count first.
        if (playerStates[i] == 1) {
          if (loopFlags[i])
            paramPlayer.setLoopCount(-1);
          else {
            paramPlayer.setLoopCount(1);
          }
          paramPlayer.start();
        }
      }
    }
    catch (Exception localException)
    {
      String str = new StringBuffer().append("MADMedia::playerUpdate: ").append(localException.getMessage()).toString();

      return;
    }
  }

  /**
   * Sizes the slot arrays once. Returns 1 when arrays are created and 0 when slots already exist;
   * startTimes begin at -1 for "not started".
   */
  public static int initPlayers(int paramInt)
  {
    if (playerCount != 0)
    {
      return 0;
    }
    playerCount = paramInt;
    // Arrays left from an earlier run are kept even if their length differs from the new count.
    if ((players != null) && (players.length > 0))
    {
      return 0;
    }
    players = new Player[playerCount];
    for (int i = 0; i < playerCount; i++)
    {
      players[i] = null;
    }
    playerStates = new int[playerCount];
    for (int i = 0; i < playerCount; i++)
    {
      playerStates[i] = 0;
    }
    loopFlags = new boolean[playerCount];
    for (int i = 0; i < playerCount; i++)
    {
      loopFlags[i] = false;
    }
    mediaTimes = new long[playerCount];
    for (int i = 0; i < playerCount; i++)
    {
      mediaTimes[i] = 0L;
    }

    startTimes = new long[playerCount];
    for (int i = 0; i < playerCount; i++)
    {
      startTimes[i] = -1L;
    }

    return 1;
  }

  /**
   * Adds one empty slot by copying every array into a copy one longer; the new last slot gets the
   * same defaults as initPlayers.
   */
  private static void growPlayers()
  {
    int i;
    if (playerCount == 0)
    {
      initPlayers(1);
      return;
    }

    playerCount += 1;
    boolean[] arrayOfBoolean = new boolean[playerCount];
    long[] arrayOfLong1 = new long[playerCount];
    long[] arrayOfLong2 = new long[playerCount];
    int[] arrayOfInt = new int[playerCount];
    Player[] arrayOfPlayer = new Player[playerCount];

    for (i = 0; i < playerCount - 1; i++) {
      arrayOfPlayer[i] = players[i];
      arrayOfInt[i] = playerStates[i];
      arrayOfBoolean[i] = loopFlags[i];
      arrayOfLong1[i] = mediaTimes[i];
      arrayOfLong2[i] = startTimes[i];
    }

    arrayOfPlayer[i] = null;
    arrayOfBoolean[i] = false;
    arrayOfLong1[i] = 0L;
    arrayOfLong2[i] = -1L;
    arrayOfInt[i] = 0;

    players = null;
    playerStates = null;
    loopFlags = null;
    mediaTimes = null;
    startTimes = null;

    players = arrayOfPlayer;
    loopFlags = arrayOfBoolean;
    mediaTimes = arrayOfLong1;
    startTimes = arrayOfLong2;
    playerStates = arrayOfInt;
  }

  /**
   * Reuses the first null slot or grows by one. Returns the slot index, or -2 if the player cannot
   * be created or realized, leaving that slot null.
   */
  private static int createPlayer(byte[] paramArrayOfByte, String paramString)
  {
    int i = 0;
    while (i < playerCount) {
      if (players[i] == null) 
      {
        break;
      }
      i++;
    }

    if (i == playerCount)
    {
      growPlayers();
    }
    try
    {
      players[i] = Manager.createPlayer(new ByteArrayInputStream(paramArrayOfByte), paramString);

      players[i].realize();
      volumeControl = (VolumeControl)players[i].getControl("VolumeControl");

      volumeControl.setLevel(volume);
      volumeControl.setMute(muted);
      // The listener is the instance stored by the constructor, so a SoundManager must be
      // constructed before any sound loads.
      players[i].addPlayerListener(instance);
      return i;
    }
    catch (Exception localException)
    {
      String str = new StringBuffer().append("MADMedia::loadSound -- ").append(localException.toString()).append(": ").append(localException.getMessage()).toString();

      if (players[i] != null) {
        players[i].close();
      }
      players[i] = null;
      return -2;
    }
  }

  /**
   * Returns the slot from createPlayer; the search and growth here run again inside createPlayer.
   */
  public static int loadSound(int paramInt, String paramString)
  {
    int i = 0;
    while (i < playerCount) {
      if (players[i] == null) 
      {
        break;
      }
      i++;
    }

    if (i == playerCount)
    {
      growPlayers();
    }
    byte[] arrayOfByte = ResourceLoader.readBytes(paramInt);
    return createPlayer(arrayOfByte, paramString);
  }

  /**
   * Stops, frees and nulls one slot. Returns 1 if released, 0 if already empty, -2 on error.
   */
  public static int releaseSound(int paramInt)
  {
    try
    {
      if ((players == null) || (players[paramInt] == null)) {
        return 0;
      }

      players[paramInt].stop();
      players[paramInt].deallocate();
      players[paramInt].close();
      players[paramInt] = null;
      return 1;
    }
    catch (Exception localException)
    {
      String str = new StringBuffer().append("MADMedia::releaseSound -- ").append(localException.toString()).append(": ").append(localException.getMessage()).toString();

      return -2;
    }
  }

  /**
   * Returns how many slots held a player; afterwards the count is zero and the player array is
   * null.
   */
  public static int releaseAllSounds()
  {
    int i = 0;
    for (int j = 0; j < playerCount; j++)
    {
      int k = releaseSound(j);
      if (k == 1)
      {
        i++;
      }
    }
    playerCount = 0;
    players = null;
    return i;
  }

  /**
   * Return codes: 1 started, 0 empty slot, -3 sound disabled, -2 failure.
   */
  public static int playSound(int paramInt, boolean paramBoolean)
  {
    if (!soundEnabled) {
      return -3;
    }

    // The loop flag is stored before the null check, so a bad index throws here rather than
    // returning 0.
    loopFlags[paramInt] = paramBoolean;
    try
    {
      if ((players == null) || (players[paramInt] == null)) {
        return 0;
      }

      startTimes[paramInt] = System.currentTimeMillis();
      mediaTimes[paramInt] = 0L;
      playerStates[paramInt] = 1;
      // Loop count is only set on players that are neither closed (0) nor started (400).
      if ((players[paramInt].getState() == 400) || (players[paramInt].getState() == 0))
      {
      }
      else if (paramBoolean)
        players[paramInt].setLoopCount(-1);
      else {
        players[paramInt].setLoopCount(1);
      }
      players[paramInt].start();

      return 1;
    }
    catch (Exception localException)
    {
      String str = new StringBuffer().append("MADMedia::playLoadedSound (").append(paramInt).append(") -- ").append(localException.toString()).append(": ").append(localException.getMessage()).toString();

      // On a start failure, frees every other player to release audio resources and retries once.
      try
      {
        for (int i = 0; i < playerCount; i++) {
          if ((i == paramInt) || (players[i] == null))
            continue;
          players[i].deallocate();
        }
        players[paramInt].start();
        return 1;
      }
      catch (Exception localException1)
      {
      }
    }
    return -2;
  }

  public static int stopSound(int paramInt)
  {
    if (!soundEnabled) {
      return -3;
    }
    try
    {
      if ((players == null) || (players[paramInt] == null)) {
        return 0;
      }

      startTimes[paramInt] = -1L;
      mediaTimes[paramInt] = 0L;
      playerStates[paramInt] = 0;
      players[paramInt].stop();

      // Looping players are also deallocated to free their resources when stopped.
      if (loopFlags[paramInt])
      {
        players[paramInt].deallocate();
      }

      // Rewinds to the start (mediaTimes was just set to 0) unless the player is unrealized (100).
      if (players[paramInt].getState() != 100) {
        players[paramInt].setMediaTime(mediaTimes[paramInt]);
      }
      return 1;
    }
    catch (Exception localException)
    {
      String str = new StringBuffer().append("MADMedia::stopLoadedSound (").append(paramInt).append(") -- ").append(localException.toString()).append(": ").append(localException.getMessage()).toString();

      return -2;
    }
  }

  public static int pauseSound(int paramInt)
  {
    if (!soundEnabled) {
      return -3;
    }
    try
    {
      if ((players == null) || (players[paramInt] == null)) {
        return 0;
      }
      // State 3 marks paused; the saved media time is used by resumeSound.
      playerStates[paramInt] = 3;
      mediaTimes[paramInt] = players[paramInt].getMediaTime();
      players[paramInt].stop();

      return 1;
    }
    catch (Exception localException)
    {
      String str = new StringBuffer().append("MADMedia::pauseLoadedSound (").append(paramInt).append(") -- ").append(localException.toString()).append(": ").append(localException.getMessage()).toString();

      return -2;
    }
  }

  public static int resumeSound(int paramInt)
  {
    if (!soundEnabled) {
      return -3;
    }
    try
    {
      if ((players == null) || (players[paramInt] == null))
      {
        return 0;
      }

      playerStates[paramInt] = 1;

      if ((players[paramInt].getState() == 400) || (players[paramInt].getState() == 0))
      {
      }
      else if (loopFlags[paramInt])
        players[paramInt].setLoopCount(-1);
      else {
        players[paramInt].setLoopCount(1);
      }
      // Continues from the position saved by pauseSound.
      players[paramInt].setMediaTime(mediaTimes[paramInt]);

      players[paramInt].start();

      return 1;
    }
    catch (Exception localException)
    {
      String str = new StringBuffer().append("MADMedia::resumeLoadedSound (").append(paramInt).append(") -- ").append(localException.toString()).append(": ").append(localException.getMessage()).toString();

      try
      {
        for (int i = 0; i < playerCount; i++) {
          if ((i == paramInt) || (players[i] == null))
            continue;
          players[i].deallocate();
        }
        players[paramInt].start();

        return 1;
      }
      catch (Exception localException1)
      {
      }
    }
    return -2;
  }
}
