// Stand-in for the platform's media API (JSR-135); plays silently.
package javax.microedition.media;

public interface PlayerListener
{
  void playerUpdate(Player player, String event, Object eventData);
}
