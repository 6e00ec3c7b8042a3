/*
 * Puts the player one column short of stage 1's goal and walks right onto it, then checks the
 * outro face and that stage 2 loads with its goal at 34 and the start at column 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GoalTest
{
	@Test
	public void theGoalPlaysTheOutroAndLoadsTheNextStage() throws Exception
	{
		Phone.start();
		assertEquals(1, GameLevel.stage);
		Phone.setField(GameLevel.class, "playerX", Phone.level("goalX") - 1);
		Phone.holdUntil(220, 300, "the outro", Phone::dialogueShown);
		assertEquals("the friend of stage 1 speaks", 0x2040D0, Phone.pixel(10, 10));
		Phone.skipDialogue();
		assertEquals(2, GameLevel.stage);
		assertEquals(34, Phone.level("goalX"));
		assertEquals(3, Phone.level("playerX"));
	}
}
