/*
 * Checks menu navigation: a key press moves the highlight one row and wraps between rows 1 and 5,
 * a held key repeats, and a tap highlights the row it hits. Each test ends on row 1, so the
 * suite's later tests can count on it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void keysMoveOneRowAndWrap() throws Exception
	{
		Phone.start();
		assertEquals(1, Phone.highlightedRow());
		Phone.press(Phone.gameKey(Canvas.DOWN));
		assertEquals(2, Phone.highlightedRow());
		Phone.press(Phone.gameKey(Canvas.UP));
		Phone.press(Phone.gameKey(Canvas.UP));
		assertEquals("wraps from the first row to the last", 5, Phone.highlightedRow());
		Phone.press(Phone.gameKey(Canvas.DOWN));
		assertEquals("wraps from the last row to the first", 1, Phone.highlightedRow());
	}

	@Test
	public void aHeldKeyMovesAboutOneRowEvery150Ms() throws Exception
	{
		Phone.start();
		int key = Phone.gameKey(Canvas.DOWN);
		GameScreen2.instance.keyPressed(key);
		// Held for 250 ms, the key gives the first move plus about one repeat at 150 ms, so timing
		// leaves row 2 or row 3.
		Thread.sleep(250);
		GameScreen2.instance.keyReleased(key);
		Thread.sleep(250);
		int row = Phone.highlightedRow();
		assertTrue("row " + row, row == 2 || row == 3);
		// Puts the highlight back on row 1 for the tests that follow.
		Phone.selectRow(1);
	}

	@Test
	public void aTapSelectsEachRowItHits() throws Exception
	{
		Phone.start();
		Phone.tap(60, Phone.rowY(3));
		assertEquals(3, Phone.highlightedRow());
		Phone.tap(60, Phone.rowY(2));
		// A tap that comes right after a tap on a different row must still register.
		assertEquals("a tap right after a tap elsewhere", 2, Phone.highlightedRow());
		Phone.tap(60, Phone.rowY(1));
		assertEquals(1, Phone.highlightedRow());
	}
}
