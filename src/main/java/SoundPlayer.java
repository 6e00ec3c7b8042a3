/*
 * Keeps one shared Player. loadSound closes the old one, then creates, realizes and prefetches a
 * new player from a resource stream with the given content type; the other methods start it, stop
 * it or set its loop count. Each int-returning method gives -1 on success and 0 otherwise,
 * swallowing exceptions.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{

	private static Player player = null;

	public static int loadSound(String resourceName, String resourceType)
	{
		try
		{
			if (player != null)
			{
				player.close();
			}
			(player = Manager.createPlayer(FW.instance.getClass().getResourceAsStream(resourceName), resourceType)).realize();
			player.prefetch();
			// -1 signals success to callers; 0 means the load threw.
			return -1;
		}
		catch (Exception e) { }
		return 0;
	}

	public static int playSound()
	{
		try
		{
			if (player == null)
			{
				return 0;
			}
			player.start();
			return -1;
		}
		catch (Exception e) { }
		return 0;
	}

	public static void stopSound()
	{
		try
		{
			if (player != null)
			{
				player.stop();
			}
		}
		catch (Exception e) { }
	}

	public static int loopSound(int count)
	{
		try
		{
			if (player != null)
			{
				// Already started
				if (player.getState() == Player.STARTED)
				{
					// A started player cannot take a new loop count, so this returns 0 without
					// trying.
					return 0;
				}
				player.setLoopCount(count);
				return -1;
			}
		}
		catch (Exception e) { }
		return 0;
	}
}
