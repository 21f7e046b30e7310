// Stand-in for the platform's media API (JSR-135); plays silently, so volume is only kept.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public class VolumeControl
  implements Control
{
  private int level = 100;
  private boolean muted;

  public synchronized int setLevel(int level)
  {
    return this.level = Math.max(0, Math.min(100, level));
  }

  public synchronized void setMute(boolean mute)
  {
    muted = mute;
  }
}
