// Stand-in for the platform's media API (JSR-135); plays silently. States, media time, loops and
// listener events follow wall-clock time as if the clip were playing.
package javax.microedition.media;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

public class Player
  implements Controllable
{
  public static final int UNREALIZED = 100;
  public static final int REALIZED = 200;
  public static final int PREFETCHED = 300;
  public static final int STARTED = 400;
  public static final int CLOSED = 0;

  private static final Timer timer = new Timer(true);

  private final long length;
  private final VolumeControl volume = new VolumeControl();
  private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
  private final Vector<Object[]> events = new Vector<Object[]>();
  private int state = UNREALIZED;
  private int loops = 1;
  private int left = 1;
  private long pos;
  private long t0;
  private TimerTask end;

  Player(long length)
  {
    this.length = length;
  }

  public synchronized int getState()
  {
    return state;
  }

  public synchronized void realize() throws MediaException
  {
    if (state == UNREALIZED)
      state = REALIZED;
  }

  public synchronized void prefetch() throws MediaException
  {
    if (state < PREFETCHED)
      state = PREFETCHED;
  }

  public synchronized void addPlayerListener(PlayerListener listener)
  {
    if (listener != null && !listeners.contains(listener))
      listeners.addElement(listener);
  }

  public synchronized void removePlayerListener(PlayerListener listener)
  {
    listeners.removeElement(listener);
  }

  /**
   * A count of zero is kept in this stub, unlike the media API, which throws
   * IllegalArgumentException.
   */
  public synchronized void setLoopCount(int count)
  {
    loops = left = count;
  }

  public synchronized long getMediaTime()
  {
    return state == STARTED ? Math.min(length, pos + (System.nanoTime() - t0) / 1000) : pos;
  }

  public synchronized long setMediaTime(long now) throws MediaException
  {
    pos = Math.max(0, Math.min(length, now));
    if (state == STARTED)
    {
      end.cancel();
      t0 = System.nanoTime();
      schedule();
    }
    return pos;
  }

  /**
   * Starting a closed player goes ahead in this stub, unlike the media API, which throws
   * IllegalStateException.
   */
  public synchronized void start() throws MediaException
  {
    if (state == STARTED)
      return;
    if (pos >= length)
      pos = 0;
    state = STARTED;
    t0 = System.nanoTime();
    post(PlayerListener.STARTED);
    schedule();
  }

  /**
   * Stopping posts no STOPPED event in this stub, unlike the media API.
   */
  public synchronized void stop() throws MediaException
  {
    if (state != STARTED)
      return;
    pos = getMediaTime();
    state = PREFETCHED;
    end.cancel();
    end = null;
  }

  public synchronized void close()
  {
    if (end != null)
      end.cancel();
    end = null;
    state = CLOSED;
  }

  public Control getControl(String controlType)
  {
    // Only the short name matches in this stub, while the media API also accepts the full class
    // name.
    return "VolumeControl".equals(controlType) ? volume : null;
  }

  private void schedule()
  {
    end = new TimerTask()
    {
      public void run()
      {
        reachedEnd(this);
      }
    };
    timer.schedule(end, (length - getMediaTime() + 999) / 1000);
  }

  private synchronized void reachedEnd(TimerTask task)
  {
    if (task != end)
      return;
    if (left == -1 || --left > 0)
    {
      t0 += (length - pos) * 1000;
      pos = 0;
      schedule();
      return;
    }
    state = PREFETCHED;
    pos = length;
    left = loops;
    end = null;
    post(PlayerListener.END_OF_MEDIA);
  }

  // Events queue up in order and go out from the timer thread, never from the caller's.
  private void post(String event)
  {
    events.addElement(new Object[] { event, pos });
    timer.schedule(new TimerTask()
    {
      public void run()
      {
        deliver();
      }
    }, 0);
  }

  private void deliver()
  {
    while (true)
    {
      Object[] event;
      PlayerListener[] targets;
      synchronized (this)
      {
        if (events.isEmpty())
          return;
        event = events.remove(0);
        targets = listeners.toArray(new PlayerListener[0]);
      }
      for (int i = 0; i < targets.length; i++)
        targets[i].playerUpdate(this, (String)event[0], event[1]);
    }
  }
}
