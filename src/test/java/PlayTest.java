/*
 * Works out the player's pixel position from GameLevel fields, read by reflection, as column × 15
 * + offset. Comparing that with the ground row tells walking, jumping and landing apart. Holds in
 * the bottom thirds walk, holds in the top band jump, and a hold at (120, 200) attacks. Each step
 * starts where the previous one left the player, the enemies and stage 1.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The rules of runGameLoop, played in stage 1 by taps in the screen's thirds. Stage 1: a wall in
 * column 1, the start at column 3 of row 18, an enemy patrolling columns 7..10 and another 22..25,
 * and a pit in columns 18..19. The steps build on each other, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	/**
	 * The top of row 18 in pixels, 18 × 15 = 270; a height at or below it with airTimer at 0
	 * counts as standing.
	 */
	private static final int GROUND = 18 * 15;

	private static int x() throws Exception
	{
		// For example, column 3 with offset 0 gives 45.
		return Phone.level("playerX") * 15 + Phone.level("playerOffsetX");
	}

	private static int height() throws Exception
	{
		return Phone.level("playerY") * 15 + Phone.level("playerOffsetY");
	}

	private static int[] enemy(int i) throws Exception
	{
		return ((int[][]) Phone.field(GameLevel.class, "enemies"))[i];
	}

	private static boolean standing() throws Exception
	{
		return height() >= GROUND && Phone.level("airTimer") == 0;
	}

	@Test
	public void a_bottomThirdsWalkAndAWallStops() throws Exception
	{
		Phone.start();
		assertEquals(1, GameLevel.stage);
		int start = x();
		Phone.hold(220, 300, 150);
		assertTrue("walked right", x() > start);
		int right = x();
		Phone.hold(20, 300, 1200);
		assertTrue("walked left", x() < right);
		// 1200 ms of walking left is enough to reach the wall, so the player stops flush in column
		// 2 beside the wall in column 1.
		assertEquals("stopped by the wall in column 1", 2, Phone.level("playerX"));
		assertEquals(0, Phone.level("playerOffsetX"));
	}

	@Test
	public void b_topThirdsJumpButNotInMidAir() throws Exception
	{
		// Jumps from the middle, right and left of the top band; each must rise more than one cell
		// above the ground, which means a height below 255.
		int[] xs = {120, 220, 20};
		for (int x : xs)
		{
			Phone.waitFor("the ground", PlayTest::standing, 3000);
			Phone.hold(x, 50, 60);
			Phone.waitFor("a jump from x " + x, () -> height() < GROUND - 15, 1000);
		}
		// Held, the jump repeats only after landing: a jump restarted in mid-air would keep rising.
		Phone.waitFor("the ground", PlayTest::standing, 3000);
		boolean[] seen = new boolean[2];
		// seen[0] records a rise of more than a cell, and seen[1] a return to the ground after
		// that rise; the hold is released once both have happened.
		Phone.holdUntil(20, 50, "a landing while the jump is held", () -> {
			seen[0] |= height() < GROUND - 15;
			seen[1] |= seen[0] && height() >= GROUND;
			return seen[1];
		});
		Phone.waitFor("the ground", PlayTest::standing, 3000);
	}

	@Test
	public void c_enemyPatrolsAndTurnsAtTheEndOfItsGround() throws Exception
	{
		int[] turnedAt = new int[2];
		// Index 5 of an enemy holds its state and index 0 its column; each change of state records
		// the column where it happened.
		int[] state = {enemy(0)[5]};
		Phone.waitFor("turns at both ends", () -> {
			int now = enemy(0)[5];
			if (now != state[0])
			{
				turnedAt[now == 1 ? 0 : 1] = enemy(0)[0];
				state[0] = now;
			}
			// Zero marks a slot that is still empty, which works only because neither turning
			// column is 0.
			return turnedAt[0] != 0 && turnedAt[1] != 0;
		}, 10000);
		assertEquals("turns right at the left end", 7, turnedAt[0]);
		assertEquals("turns left at the right end", 10, turnedAt[1]);
	}

	@Test
	public void d_touchingAnEnemyKillsAndTheStageReloads() throws Exception
	{
		// Walks right into enemy 1 until the dead flag is set.
		Phone.holdUntil(220, 300, "death", () -> Phone.level("dead") != 0);
		Thread.sleep(300);
		// as if the player had died high up: the reload frames the camera anew
		Phone.setField(GameLevel.class, "posY", -300);
		Phone.waitFor("the reload", Phone::dialogueShown, 3000);
		assertEquals(0, Phone.level("dead"));
		assertEquals(3, Phone.level("playerX"));
		assertEquals(0, Phone.level("posY"));
		assertEquals("the ground behind the dialogue", 0x7A5230, Phone.pixel(120, 305));
		// The reload also puts enemy 1 back at column 9.
		assertEquals(9, enemy(0)[0]);
		Phone.skipDialogue();
	}

	@Test
	public void e_theCameraScrollsWithThePlayer() throws Exception
	{
		assertEquals("at the start the view is at the map's left edge", 0xE0A020, Phone.pixel(75, 245));
		Phone.holdUntil(220, 300, "column 6", () -> Phone.level("playerX") >= 6);
		Thread.sleep(100);
		// The camera's posX is twice the player's pixel x; for example, column 6 with offset 4
		// gives 6 × 30 + 8 = 188.
		assertEquals(Phone.level("playerX") * 30 + (Phone.level("playerOffsetX") << 1), Phone.level("posX"));
		assertEquals("the player stays in the middle", 0xE0A020, Phone.pixel(100, 245));
	}

	@Test
	public void f_theAttackPoseAndLandingKillEnemies() throws Exception
	{
		Phone.holdUntil(120, 200, "the attack to kill enemy 1", () -> enemy(0)[5] == 0);
		assertEquals(0, Phone.level("dead"));
		// The player is only placed once enemy 2's offset (index 2) is under 3 px, so dropping
		// onto its column lands on it.
		Phone.waitFor("enemy 2 mid-cell", () -> Math.abs(enemy(1)[2]) < 3, 3000);
		// Row 17 is one row above the ground, so the player falls onto enemy 2 rather than walking
		// into it.
		Phone.setField(GameLevel.class, "playerY", 17);
		Phone.setField(GameLevel.class, "playerX", enemy(1)[0]);
		Phone.waitFor("the landing to kill enemy 2", () -> enemy(1)[5] == 0, 1000);
		assertEquals(0, Phone.level("dead"));
	}

	@Test
	public void g_fallingIntoAPitReloads() throws Exception
	{
		Phone.waitFor("the ground", PlayTest::standing, 3000);
		// The player starts this step at enemy 2's column, somewhere in 22..25, so walking left
		// reaches the pit in columns 18..19.
		Phone.holdUntil(20, 300, "the reload", Phone::dialogueShown);
		assertEquals(3, Phone.level("playerX"));
		// The fall reloads the same stage instead of advancing.
		assertEquals(1, GameLevel.stage);
		Phone.skipDialogue();
	}
}
