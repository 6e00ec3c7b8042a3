/*
 * Taps row 3 twice, once to highlight and once to act, and checks that musicPlaying becomes 0 and
 * the player stops. A third tap must set -1 and start a newly created Player.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest
{
	@Test
	public void musicStopsAndStartsAgain() throws Exception
	{
		Phone.start();
		Player tune = (Player) Phone.field(SoundPlayer.class, "player");
		Phone.tap(60, Phone.rowY(3));
		Phone.tap(60, Phone.rowY(3));
		assertEquals(0, Phone.field(GameScreen2.class, "musicPlaying"));
		assertNotEquals(Player.STARTED, tune.getState());
		Phone.tap(60, Phone.rowY(3));
		assertEquals(-1, Phone.field(GameScreen2.class, "musicPlaying"));
		Player again = (Player) Phone.field(SoundPlayer.class, "player");
		assertNotSame("loaded again", tune, again);
		assertEquals(Player.STARTED, again.getState());
		assertNotNull(FW.instance);
	}
}
