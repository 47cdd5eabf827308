/*
 * Manages MMAPI players in slots. Parallel arrays give each slot id its Player, state (0 stopped,
 * 1 playing, 3 paused), loop flag, saved media time and start time. Sounds load from resource
 * bytes into the first free slot, and the arrays grow by one when none is free. Each new player
 * gets the current volume and mute, and the registered listener updates the same arrays on media
 * and device events. Play, stop, pause and resume return 1 on success, 0 for an empty slot, -2 on
 * failure and -3 when sound is disabled.
 */
package Game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
  implements PlayerListener
{
  private static SoundManager instance;
  private static boolean soundEnabled = true;
  /**
   * tick() counts delayTicks down by one per call while delayActive is set; reaching zero clears
   * delayActive.
   */
  private static long delayTicks = 0L;
  private static boolean delayActive = false;
  public static int volume = 50;
  private static boolean muted = false;
  private static int savedVolume = 50;
  /**
   * Reused for whichever player is being set up; it holds no per-player state.
   */
  private static VolumeControl volumeControl;
  private static int playerCount = 0;
  private static int[] playerStates;
  private static boolean[] loopFlags;
  private static long[] mediaTimes;
  /**
   * -1 means the slot has not been started.
   */
  private static long[] startTimes;
  private static Player[] players = null;

  
  public SoundManager()
  {
    instance = this;
  }

  /**
   * Muting stores the current volume and zeroes it; unmuting restores it, on the players too.
   * Players still at state 0 (closed) are skipped. Always returns 0.
   */
  public static int setMuted(boolean mute)
  {
    if ((mute) && (!muted))
    {
      savedVolume = volume;
      volume = 0;
    }

    if ((!mute) && (muted))
    {
      volume = savedVolume;
    }

    muted = mute;
    for (int i = 0; i < playerCount; i++)
    {
      if ((players[i] == null) || (players[i].getState() == Player.CLOSED)) {

        continue;
      }

      // A control is fetched for each open player, so all of them get the same level and mute.
      volumeControl = (VolumeControl)players[i].getControl("VolumeControl");

      volumeControl.setLevel(volume);
      volumeControl.setMute(mute);
    }
    return 0;
  }

  public static boolean isMuted()
  {
    return muted;
  }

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

  public final void playerUpdate(Player player, String event, Object eventData)
  {
    int slot = 0;

    // The firing player is matched by identity against each slot.
    for (int j = 0; players != null && j < players.length; j++) {
      if (players[j] == player) {
        slot = j;
      }
    }
    try
    {
      // A finished looping player keeps its state. A one-shot player goes back to 0, so it is not
      // restarted when the device returns.
      if ((event.equals(END_OF_MEDIA)) && (player.getState() != Player.CLOSED))
      {
        if (loopFlags[slot])
        {
          return;
        }
        else
        {
          playerStates[slot] = 0;
          return;
        }
      }

      if ((event.equals(DEVICE_UNAVAILABLE)) && (player.getState() != Player.CLOSED))
      {
        // On device loss the position is saved and the player stopped, and its state is kept.
        mediaTimes[slot] = player.getMediaTime();

        player.stop();
        return;
      }

      if ((event.equals(DEVICE_AVAILABLE)) && 
        (player.getState() != Player.CLOSED)) {
        // Only players in state 1 restart when the device returns, with the loop count set again
        // from loopFlags.
        if (playerStates[slot] == 1) {
          if (loopFlags[slot])
            player.setLoopCount(-1);
          else {
            player.setLoopCount(1);
          }
          player.start();
        }
      }
    }
    catch (Exception e)
    {
      return;
    }
  }

  /**
   * Allocates the arrays only while playerCount is 0 and players is empty, returning 1, and
   * returns 0 otherwise. releaseAllSounds resets both, so a later call allocates again.
   */
  public static int initPlayers(int count)
  {
    if (playerCount != 0)
    {
      return 0;
    }
    playerCount = count;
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
   * With no slots this defers to initPlayers(1). Otherwise it adds one slot at the end: old
   * entries are copied, and the new one starts empty with state 0 and start time -1. Example: a
   * count of 1 becomes 2, with slot 1 free.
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
    boolean[] newLoopFlags = new boolean[playerCount];
    long[] newMediaTimes = new long[playerCount];
    long[] newStartTimes = new long[playerCount];
    int[] newStates = new int[playerCount];
    Player[] newPlayers = new Player[playerCount];

    for (i = 0; i < playerCount - 1; i++) {
      newPlayers[i] = players[i];
      newStates[i] = playerStates[i];
      newLoopFlags[i] = loopFlags[i];
      newMediaTimes[i] = mediaTimes[i];
      newStartTimes[i] = startTimes[i];
    }

    newPlayers[i] = null;
    newLoopFlags[i] = false;
    newMediaTimes[i] = 0L;
    newStartTimes[i] = -1L;
    newStates[i] = 0;

    players = null;
    playerStates = null;
    loopFlags = null;
    mediaTimes = null;
    startTimes = null;

    players = newPlayers;
    loopFlags = newLoopFlags;
    mediaTimes = newMediaTimes;
    startTimes = newStartTimes;
    playerStates = newStates;
  }

  /**
   * Returns the slot id used. The player is realized before its volume control is read, and the
   * current volume and mute are applied. On failure any partial player is closed, the slot is
   * emptied and -2 is returned.
   */
  private static int createPlayer(byte[] data, String contentType)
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
      players[i] = Manager.createPlayer(new ByteArrayInputStream(data), contentType);

      players[i].realize();
      volumeControl = (VolumeControl)players[i].getControl("VolumeControl");

      volumeControl.setLevel(volume);
      volumeControl.setMute(muted);
      players[i].addPlayerListener(instance);
      return i;
    }
    catch (Exception e)
    {
      if (players[i] != null) {
        players[i].close();
      }
      players[i] = null;
      return -2;
    }
  }

  /**
   * The arrays grow here before the bytes are read, so createPlayer then finds the new empty slot
   * at the same index.
   */
  public static int loadSound(int resourceId, String contentType)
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
    byte[] data = ResourceLoader.readBytes(resourceId);
    return createPlayer(data, contentType);
  }

  /**
   * Stops, deallocates and closes in that order, then empties the slot.
   */
  public static int releaseSound(int id)
  {
    try
    {
      if ((players == null) || (players[id] == null)) {
        return 0;
      }

      players[id].stop();
      players[id].deallocate();
      players[id].close();
      players[id] = null;
      return 1;
    }
    catch (Exception e)
    {
      return -2;
    }
  }

  public static int releaseAllSounds()
  {
    int released = 0;
    for (int j = 0; j < playerCount; j++)
    {
      int result = releaseSound(j);
      if (result == 1)
      {
        released++;
      }
    }
    // Count and player array are dropped, so a later initPlayers allocates every array afresh.
    playerCount = 0;
    players = null;
    return released;
  }

  public static int playSound(int id, boolean loop)
  {
    if (!soundEnabled) {
      return -3;
    }

    loopFlags[id] = loop;
    try
    {
      if ((players == null) || (players[id] == null)) {
        return 0;
      }

      startTimes[id] = System.currentTimeMillis();
      mediaTimes[id] = 0L;
      playerStates[id] = 1;
      // The loop count is set only on a player that is neither started nor closed, since MMAPI
      // rejects setLoopCount in those states.
      if ((players[id].getState() == Player.STARTED) || (players[id].getState() == Player.CLOSED))
      {
      }
      else if (loop)
        players[id].setLoopCount(-1);
      else {
        players[id].setLoopCount(1);
      }
      players[id].start();

      return 1;
    }
    catch (Exception e)
    {
      // On failure every other player is deallocated, releasing its resources, and start is tried
      // once more; a second failure returns -2.
      try
      {
        for (int i = 0; i < playerCount; i++) {
          if ((i == id) || (players[i] == null))
            continue;
          players[i].deallocate();
        }
        players[id].start();
        return 1;
      }
      catch (Exception retryException)
      {
      }
    }
    return -2;
  }

  public static int stopSound(int id)
  {
    if (!soundEnabled) {
      return -3;
    }
    try
    {
      if ((players == null) || (players[id] == null)) {
        return 0;
      }

      startTimes[id] = -1L;
      mediaTimes[id] = 0L;
      playerStates[id] = 0;
      players[id].stop();

      // A looping player is also deallocated. The position is then reset to 0 unless the player is
      // unrealized, where setMediaTime is not allowed.
      if (loopFlags[id])
      {
        players[id].deallocate();
      }

      if (players[id].getState() != Player.UNREALIZED) {
        players[id].setMediaTime(mediaTimes[id]);
      }
      return 1;
    }
    catch (Exception e)
    {
      return -2;
    }
  }

  public static int pauseSound(int id)
  {
    if (!soundEnabled) {
      return -3;
    }
    try
    {
      if ((players == null) || (players[id] == null)) {
        return 0;
      }
      // State 3 and the saved position let resumeSound continue from where playback stopped.
      playerStates[id] = 3;
      mediaTimes[id] = players[id].getMediaTime();
      players[id].stop();

      return 1;
    }
    catch (Exception e)
    {
      return -2;
    }
  }

  public static int resumeSound(int id)
  {
    if (!soundEnabled) {
      return -3;
    }
    try
    {
      if ((players == null) || (players[id] == null))
      {
        return 0;
      }

      playerStates[id] = 1;

      if ((players[id].getState() == Player.STARTED) || (players[id].getState() == Player.CLOSED))
      {
      }
      else if (loopFlags[id])
        players[id].setLoopCount(-1);
      else {
        players[id].setLoopCount(1);
      }
      // The saved position is restored before start; on failure the fallback below retries like
      // playSound.
      players[id].setMediaTime(mediaTimes[id]);

      players[id].start();

      return 1;
    }
    catch (Exception e)
    {
      try
      {
        for (int i = 0; i < playerCount; i++) {
          if ((i == id) || (players[i] == null))
            continue;
          players[i].deallocate();
        }
        players[id].start();

        return 1;
      }
      catch (Exception retryException)
      {
      }
    }
    return -2;
  }
}
