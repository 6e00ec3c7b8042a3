import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startShowsTheMainMenu() throws Exception
	{
		Phone.start();
		assertNotNull(FW.instance);
		assertSame(GameScreen2.instance, FW.currentDisplayable);
		// The soft key codes found by the MIDlet must match -6 and -7.
		assertEquals(Phone.LEFT_SOFT, Phone.field(GameScreen2.class, "leftSoftKey"));
		assertEquals(Phone.RIGHT_SOFT, Phone.field(GameScreen2.class, "rightSoftKey"));
		assertNotNull("the tune is loaded", Phone.field(SoundPlayer.class, "player"));
		assertEquals(14, TextRenderer.getLineHeight());
		// title bar with the title, five rows of text and nothing below them
		assertEquals(Phone.MENU, Phone.pixel(1, 1));
		assertTrue(Phone.drawn(0, 0, 240, 15, Phone.MENU));
		assertEquals(1, Phone.highlightedRow());
		for (int row = 1; row <= 5; row++)
		{
			assertTrue("row " + row, Phone.drawn(10, row * 15 + 4, 60, 15, Phone.MENU));
		}
		// Nothing is drawn below the fifth row.
		assertFalse(Phone.drawn(0, 6 * 15 + 4, 240, 180, Phone.MENU));
		// soft labels at both ends of the bottom bar and the clock between them
		assertTrue(Phone.drawn(0, 305, 40, 15, Phone.MENU));
		assertTrue(Phone.drawn(200, 305, 40, 15, Phone.MENU));
		assertTrue(Phone.drawn(100, 305, 40, 15, Phone.MENU));
	}

	/**
	 * The timeout fails the test if reading never ends at the end of the stream.
	 */
	@Test(timeout = 30000)
	public void aLastLineWithoutALineBreakEndsAtTheEndOfTheStream() throws Exception
	{
		Phone.start();
		// Fnt.dat's table with no line break after its last edge, 1578
		TextRenderer.loadFont("FntNoNewline");
		// The last edge still loads when no line break follows it.
		assertEquals(1578, ((short[][]) Phone.field(TextRenderer.class, "charEdges"))[255][0]);
		// The last line is returned even though no line break ends it.
		assertEquals("03 18", ResourceUtil.readLine(new ByteArrayInputStream("03 18".getBytes())));
	}
}
