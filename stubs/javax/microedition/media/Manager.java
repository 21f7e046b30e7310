// Stand-in for the platform's media API (JSR-135); plays silently. The clip is read only to learn
// its length; nothing is sent to a sound device.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Manager
{
  public static Player createPlayer(InputStream stream, String type)
    throws IOException, MediaException
  {
    // A null stream gives MediaException in this stub, unlike the media API, which throws
    // IllegalArgumentException.
    if (stream == null)
      throw new MediaException("null stream");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = stream.read(buf)) > 0; )
      out.write(buf, 0, n);
    InputStream in = new ByteArrayInputStream(out.toByteArray());
    long length = -1;
    try
    {
      if ("audio/x-wav".equals(type))
      {
        AudioInputStream audio = AudioSystem.getAudioInputStream(in);
        length = (long)(audio.getFrameLength() * 1000000.0 / audio.getFormat().getFrameRate());
      }
      else if ("audio/midi".equals(type))
        length = MidiSystem.getSequence(in).getMicrosecondLength();
    }
    catch (Exception e)
    {
      throw new MediaException(e.toString());
    }
    if (length < 0)
      throw new MediaException("cannot play " + type);
    return new Player(length);
  }
}
