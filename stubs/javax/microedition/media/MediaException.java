// Stand-in for the platform's media API (JSR-135); plays silently.
package javax.microedition.media;

public class MediaException
  extends Exception
{
  public MediaException(String message)
  {
    super(message);
  }
}
