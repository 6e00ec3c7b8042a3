import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelSelectTest
{
	private static boolean fifthRowDrawn()
	{
		return Phone.drawn(10, 5 * 15 + 4, 60, 15, Phone.MENU);
	}

	private static void openList() throws Exception
	{
		Phone.selectRow(2);
		Phone.press(Phone.gameKey(Canvas.FIRE));
		Phone.waitFor("the list of four levels", () -> !fifthRowDrawn() && Phone.highlightedRow() == 1, 3000);
	}

	@Test
	public void levelThreePlaysStageThreeAndBackLoadsNothing() throws Exception
	{
		Phone.start();
		openList();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", LevelSelectTest::fifthRowDrawn, 3000);
		assertEquals(0, GameLevel.stage);

		openList();
		Phone.press(Phone.gameKey(Canvas.DOWN));
		Phone.press(Phone.gameKey(Canvas.DOWN));
		assertEquals(3, Phone.highlightedRow());
		Phone.press(Phone.gameKey(Canvas.FIRE));
		Phone.waitFor("the intro of stage 3", Phone::dialogueShown, 3000);
		assertEquals(3, GameLevel.stage);
		Phone.skipDialogue();
		assertEquals(30, Phone.level("goalX"));
		assertEquals(3, Phone.level("playerX"));

		// back to the menu for the tests that follow
		Phone.finishStage();
		Phone.finishStage();
		Phone.waitFor("the main menu", () -> Phone.pixel(1, 1) == Phone.MENU && fifthRowDrawn(), 8000);
	}
}
