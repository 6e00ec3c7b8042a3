/*
 * Starts a new game from row 1 and steps through stage 1's intro. The colour at (10, 10)
 * identifies the face that is speaking. It then checks the player at column 3, with the lion drawn
 * over the ground.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NewGameTest
{
	@Test
	public void newGameShowsTheIntroLineByLineThenPlays() throws Exception
	{
		Phone.start();
		Phone.selectRow(1);
		Phone.press(Phone.gameKey(Canvas.FIRE));
		Phone.waitFor("the intro dialogue", Phone::dialogueShown, 3000);
		assertEquals(1, GameLevel.stage);
		assertEquals("face 1 speaks first", 0xD02020, Phone.pixel(10, 10));
		Phone.press(Phone.gameKey(Canvas.FIRE));
		assertTrue(Phone.dialogueShown());
		assertEquals("the next line, with face 2", 0x2040D0, Phone.pixel(10, 10));
		// A count of 2 means one press reached the third line and one more closed the box.
		assertEquals("the last of three lines", 2, Phone.skipDialogue());
		assertEquals(0, Phone.level("introPending"));
		assertEquals(3, Phone.level("playerX"));
		Thread.sleep(100);
		assertEquals("the lion at its start", 0xE0A020, Phone.pixel(75, 245));
		assertEquals("the ground below it", 0x7A5230, Phone.pixel(75, 275));
	}
}
