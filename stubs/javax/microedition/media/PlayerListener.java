// Stand-in for the platform's media API (JSR-135); plays silently.
package javax.microedition.media;

public interface PlayerListener
{
  String STARTED = "started";
  String END_OF_MEDIA = "endOfMedia";

  void playerUpdate(Player player, String event, Object eventData);
}
