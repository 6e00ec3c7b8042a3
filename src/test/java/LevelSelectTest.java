/*
 * Opens the level list from menu row 2 and checks three things. Backing out loads no stage.
 * Choosing row 3 plays stage 3. A press held while the list opens or closes acts only once, rather
 * than acting again on the screen that follows.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelSelectTest
{
	/**
	 * Only the five-row menu paints text at y 79 (5 × 15 + 4), so this tells the menu apart from
	 * the four-row list.
	 */
	private static boolean fifthRowDrawn()
	{
		return Phone.drawn(10, 5 * 15 + 4, 60, 15, Phone.MENU);
	}

	private static void openList() throws Exception
	{
		Phone.selectRow(2);
		Phone.press(Phone.gameKey(Canvas.FIRE));
		// The list must open with row 1 highlighted.
		Phone.waitFor("the list of four levels", () -> !fifthRowDrawn() && Phone.highlightedRow() == 1, 3000);
	}

	@Test
	public void levelThreePlaysStageThreeAndBackLoadsNothing() throws Exception
	{
		Phone.start();
		openList();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", LevelSelectTest::fifthRowDrawn, 3000);
		// Leaving the list must not load a stage.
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
		// Finishing stage 3 and then stage 4 runs the ending, which returns to the menu on its
		// own; 8000 ms covers the ending.
		Phone.finishStage();
		Phone.waitFor("the main menu", () -> Phone.pixel(1, 1) == Phone.MENU && fifthRowDrawn(), 8000);
	}

	@Test
	public void aPressThatOpensOrLeavesTheListActsOnlyOnce() throws Exception
	{
		Phone.start();
		Phone.selectRow(1);
		// The first tap highlights row 2, and the held one opens it; it is held for 300 ms so that
		// a repeat would pick a level in the list.
		Phone.tap(60, Phone.rowY(2));
		Phone.hold(60, Phone.rowY(2), 300);
		Phone.waitFor("the list", () -> !fifthRowDrawn(), 3000);
		Thread.sleep(300);
		assertEquals(1, Phone.highlightedRow());
		// Stage 0 shows that the held tap did not pick a level in the newly opened list.
		assertEquals(0, GameLevel.stage);

		// The soft key is held for 300 ms across the switch back to the menu.
		GameScreen2.instance.keyPressed(Phone.RIGHT_SOFT);
		Thread.sleep(300);
		GameScreen2.instance.keyReleased(Phone.RIGHT_SOFT);
		Phone.waitFor("the main menu", LevelSelectTest::fifthRowDrawn, 3000);
		Thread.sleep(300);
		// A still-set FW.instance shows the held key did not go on to end the MIDlet once the menu
		// was back.
		assertNotNull("the soft key left the list only", FW.instance);

		openList();
		// The held tap at (220, 312) lands on the back label, the same spot the About test taps to
		// go back.
		Phone.hold(220, 312, 300);
		Phone.waitFor("the main menu", LevelSelectTest::fifthRowDrawn, 3000);
		Thread.sleep(300);
		assertNotNull("the tap on Назад left the list only", FW.instance);
	}
}
