/*
 * Plays short sound effects and MIDI music through MMAPI players. init builds one prefetched
 * player for each effect file. playSound starts an effect with this class as its listener, which
 * counts the effects playing, and playerUpdate lowers that count when one ends. Music uses a
 * single player that playMusic creates for each track id and stopMusic closes. _music and
 * _currentMusic decide whether a call restarts the current player or builds a new one. init must
 * run before playSound.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager
  implements PlayerListener
{
  private static boolean	_soundEnabled	= false;
  public static boolean	_music			= false;
  public static byte	_soundVolume	= 100;
  public static byte	_musicVolume	= 100;
  private static SoundManager		_instance		= null;
  private static VolumeControl	_soundVol		= null;
  private static VolumeControl	_musicVol		= null;

  private static final String[]	soundFiles			= { "a1.wav", "a2.wav", "a3.wav", "a4.wav", "ac.wav", "am.wav", "hurt.wav", "skill.wav", "sprint.wav", "levup.wav", "dialog.wav" };
  private static Player[]		soundPlayers			= null;
  private static byte				_activeSounds			= 0;
  private static byte				_waitSounds				= 0;

  private static Player					_musicPlayerSrc			= null;

  private static int							_currentMusic			= -1;

  private static final String[][] mimeTypes        = { { "mid", "audio/midi" }, { "amr", "audio/amr" }, { "wav", "audio/x-wav" } };

  public static final void init()
  {
    _instance = new SoundManager();
    if (soundPlayers == null)
    {
      soundPlayers = new Player[soundFiles.length];
      for (int i = 0; i < soundPlayers.length; i++)
        soundPlayers[i] = createPlayer("/bin/sound/" + soundFiles[i]);
    }
  }

  public static void playSound(byte index)
  {
    // At most two effects play at once. Calls that are refused, whether because the slots are full
    // or because sound is disabled, are counted. After more than five refusals, both counters
    // reset to 0, so a count left high cannot block effects for good.
    if ((_soundEnabled) && (_activeSounds <= 1))
    {
      startPlayer(soundPlayers[index], _instance, 1);
      
      _soundVol = (VolumeControl)soundPlayers[index].getControl("VolumeControl");
      _soundVol.setLevel(_soundVolume);
    }
    else
    {
      _waitSounds = (byte)(_waitSounds + 1);

      if (_waitSounds > 5)
      {
        _waitSounds = 0;
        _activeSounds = 0;
      }
    }
  }

  public static void setSoundVolume(byte volume)
  {
    if (volume <= 0)
    {
      _soundVolume = 0;
      _soundEnabled = false;
      return;
    }
    if (volume > 100)
      volume = 100;
    _soundVolume = volume;
    _soundEnabled = true;
  }

  /**
   * END_OF_MEDIA frees a slot and removes the listener that startPlayer adds on every start, so
   * listeners do not pile up on a player.
   */
  public final void playerUpdate(Player player, String event, Object data)
  {
    if (event.equals(PlayerListener.STARTED))
      return;
    if (event.equals(PlayerListener.END_OF_MEDIA))
    {
      _activeSounds = (byte)(_activeSounds - 1);

      player.removePlayerListener(_instance);
    }
  }

  public static void playMusic(int musicId)
  {
    if (!_music)
    {
      return;
    }

    if (musicId != _currentMusic)
    {
      stopMusic();
      // stopMusic cleared _music, so the flag is set again before the new player is built.
      _music = true;

      _musicPlayerSrc = createPlayer("/bin/sound/" + musicId + ".mid");
    }

    _currentMusic = musicId;

    // A loop count of -1 repeats the track until it is stopped, and passing no listener keeps
    // music out of the effect count.
    startPlayer(_musicPlayerSrc, null, -1);
    
    _musicVol = (VolumeControl)_musicPlayerSrc.getControl("VolumeControl");
    _musicVol.setMute(false);
    _musicVol.setLevel(_musicVolume);
  }

  private static void stopMusic()
  {
    _music = false;
    if (_musicPlayerSrc == null)
    {
      return;
    }
    try
    {
      _musicPlayerSrc.stop();
      _musicPlayerSrc.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    _musicPlayerSrc = null;

    _currentMusic = -1;
  }

  public static void setMusicVolume(byte volume)
  {
    if (volume <= 0)
    {
      _musicVolume = 0;

      if (_music) stopMusic();
      return;
    }
    if (volume > 100)
      volume = 100;

    _musicVolume = volume;

    // Music that was off is started first, because _musicVol is only obtained inside playMusic.
    if (!_music)
    {
      _music = true;
      playMusic(Game.musicId);
    }

    _musicVol.setLevel(volume);
  }

  public static void pauseMusic()
  {
    if (!_music)
      return;
    try
    {
      _musicPlayerSrc.stop();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static void resumeMusic()
  {
    if (!_music)
    {
      return;
    }
    try
    {
      // Calls playMusic with the unchanged id, which reuses the stopped player; startPlayer
      // rewinds it, so the track restarts from the beginning.
      playMusic(Game.musicId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private static void startPlayer(Player player, PlayerListener listener, int loopCount)
  {
    try
    {
      switch (player.getState())
      {
      case Player.CLOSED:
        return;
      case Player.REALIZED:
      case Player.PREFETCHED:
        if (listener != null)
        {
          player.addPlayerListener(listener);
          _activeSounds = (byte)(_activeSounds + 1);
        }

        player.setLoopCount(loopCount);
        player.setMediaTime(0L);
        player.start();
        return;
      case Player.STARTED:
        // Media time is in microseconds, so an effect already past 50 is rewound and restarted
        // instead of being played a second time.
        if (player.getMediaTime() > 50L)
          player.setMediaTime(0L);
        return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private static Player createPlayer(String path)
  {
    Player player = null;
    InputStream stream = "".getClass().getResourceAsStream(path);

    try
    {
      String mimeType = null;
      // Matches the end of the path against the table, and an unmatched extension leaves the type
      // null. realize and prefetch run here so that a later start does not need to load the media.
      for (int i = mimeTypes.length; --i >= 0; )
      {
        if (path.endsWith(mimeTypes[i][0]))
        {
          mimeType = mimeTypes[i][1];
          break;
        }
      }
      player = Manager.createPlayer(stream, mimeType);
      player.realize();
      player.prefetch();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        stream.close();
      }
      catch (Exception e)
      {
      }
    }

    return player;
  }
}
