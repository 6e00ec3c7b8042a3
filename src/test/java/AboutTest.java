/*
 * Drives the About screen from the main menu and calls TextRenderer directly to check wrapping,
 * scroll clamping and glyphs missing from the font. Phone.start launches the MIDlet only once, so
 * each test starts from the main menu and leaves the app there for the tests that follow.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AboutTest
{
	/**
	 * Passed as Phone.drawn's background, which is the colour drawn already skips, so only pixels
	 * of any other colour count as text.
	 */
	private static final int SKY = 0x00C8FF;

	/**
	 * The bottom-left box holds a soft-key label on the menu and is left plain on the About
	 * screen, which is how the two screens are told apart.
	 */
	private static boolean inMenu()
	{
		return Phone.drawn(0, 305, 40, 15, Phone.MENU);
	}

	@Test
	public void aboutShowsTheTextAndGoesBack() throws Exception
	{
		Phone.start();
		// Row 4 takes two taps: the first highlights it, and the second on the same row opens it.
		Phone.tap(60, Phone.rowY(4));
		Phone.tap(60, Phone.rowY(4));
		Phone.waitFor("the About screen", () -> !inMenu(), 3000);
		// Gives the new screen time to finish painting before its boxes are sampled.
		Thread.sleep(200);
		assertTrue("title", Phone.drawn(80, 0, 80, 15, Phone.MENU));
		assertTrue("text", Phone.drawn(2, 20, 236, 100, SKY));
		assertTrue("back label", Phone.drawn(200, 305, 40, 15, Phone.MENU));
		assertTrue("clock", Phone.drawn(100, 305, 40, 15, Phone.MENU));
		// The text fits its area, so DOWN must leave the scroll position at 0.
		Phone.press(Phone.gameKey(Canvas.DOWN));
		assertEquals("the text fits, so it does not scroll", 0, TextRenderer.getScrollPosition());
		// (225, 312) lies inside the back-label box checked above, which spans x 200..240 and y
		// 305..320.
		Phone.tap(225, 312);
		Phone.waitFor("the main menu", AboutTest::inMenu, 3000);
		assertEquals(4, Phone.highlightedRow());
	}

	@Test
	public void textWrapsBreaksSplitsAndClampsTheScroll() throws Exception
	{
		Phone.start();
		int lineHeight = TextRenderer.getLineHeight();
		// The area is exactly as wide as "abc abc " and two lines tall, so the first line must
		// hold exactly those two words and their trailing space.
		int width = TextRenderer.measureText("abc abc ");
		TextRenderer.setArea(0, 0, width, lineHeight * 2);
		// The CR forces a line break, and the run of m's is wider than the area, so it has to be
		// split; the returned height must equal the number of lines times lineHeight.
		int height = TextRenderer.wrapText("abc abc abc\rmmmmmmmmmmmmmm", 0);
		Vector lines = (Vector) Phone.field(TextRenderer.class, "lines");
		assertEquals(lines.size() * lineHeight, height);
		assertEquals("abc abc ", lines.elementAt(0));
		assertEquals("a forced break on CR", "abc\r", lines.elementAt(1));
		StringBuffer joined = new StringBuffer();
		// From index 2 on, the lines are pieces of the long word: each must be non-empty and fit
		// the width, and together they must rebuild the word.
		for (int i = 2; i < lines.size(); i++)
		{
			String piece = ((String) lines.elementAt(i)).trim();
			assertFalse(piece, piece.length() == 0);
			assertTrue(piece, TextRenderer.measureText(piece) <= width);
			joined.append(piece);
		}
		assertEquals("the long word is split, nothing lost", "mmmmmmmmmmmmmm", joined.toString());
		// The scroll clamps at the text height minus the area height; with lineHeight 14 and five
		// lines, for example, that is 70 − 28 = 42.
		TextRenderer.scrollDown(10000);
		assertEquals(height - lineHeight * 2, TextRenderer.getScrollPosition());
		TextRenderer.scrollUp(10000);
		assertEquals(0, TextRenderer.getScrollPosition());
	}

	@Test
	public void charactersOutsideTheFontAreSkippedAndAnAreaAtTheTopEdgePaints() throws Exception
	{
		Phone.start();
		// a typographic quote maps above the font's 256 codes, a Latin Extended letter below 0
		String text = "a\u201C\u0152b";
		// The two unmapped characters add no width.
		assertEquals(TextRenderer.measureText("ab"), TextRenderer.measureText(text));
		TextRenderer.setArea(2, 0, 100, TextRenderer.getLineHeight() * 2);
		TextRenderer.wrapText(text + " " + text, 0);
		// Passes as long as painting an area that touches the top edge and contains the skipped
		// characters does not throw.
		TextRenderer.paint();
	}
}
