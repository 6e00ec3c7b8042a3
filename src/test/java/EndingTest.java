/*
 * Finishes stages 1 to 3, then finishes stage 4 and checks that the ending pictures appear, that
 * the stage becomes 5, and that the main menu comes back with row 1 highlighted and responding to
 * keys.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class EndingTest
{
	@Test
	public void stageFoursGoalPlaysTheEndingThenTheMenuWorks() throws Exception
	{
		Phone.start();
		while (GameLevel.stage < 4)
		{
			Phone.finishStage();
		}
		Phone.finishStage();
		Phone.waitFor("the two pictures together on the gradient",
				() -> Phone.pixel(0, 0) == 0x69B2C9 && Phone.pixel(40, 160) == 0xE07010 && Phone.pixel(110, 160) == 0x705030, 3000);
		assertEquals(5, GameLevel.stage);
		// The ending returns to the menu without any input, so this wait is longer.
		Phone.waitFor("the main menu", () -> Phone.pixel(1, 1) == Phone.MENU && Phone.highlightedRow() == 1, 6000);
		Phone.press(Phone.gameKey(Canvas.DOWN));
		assertEquals(2, Phone.highlightedRow());
	}
}
