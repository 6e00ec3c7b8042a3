import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

/**
 * Test helper: starts the real MIDlet once per JVM in MicroEmulator's Headless host and drives it
 * as a user would, with key presses and taps, reading what it shows.
 */
final class Phone
{
	/**
	 * These are the soft key codes, checked in StartTest.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int MENU = 0xC89664;
	private static boolean started;

	static synchronized void start() throws Exception
	{
		if (!started)
		{
			started = true;
			// The device is 240 by 320, the size every coordinate in the tests assumes.
			Thread host = new Thread(() -> org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "FW"}));
			// As a daemon, the host thread does not keep the JVM alive after the tests end.
			host.setDaemon(true);
			host.start();
			// The splash shows for 3 s before the menu.
			waitFor("the main menu", () -> GameScreen2.instance instanceof GameScreen && highlightedRow() > 0, 20000);
			Thread.sleep(300);
		}
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	static void waitFor(String what, Condition condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds())
		{
			// The condition is checked before the deadline, so one that holds at the last check
			// still passes.
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	static int gameKey(int gameAction)
	{
		return GameScreen2.instance.getKeyCode(gameAction);
	}

	/** A short press of a key code, then a pause so the MIDlet sees the release. */
	static void press(int keyCode) throws Exception
	{
		GameScreen2.instance.keyPressed(keyCode);
		Thread.sleep(70);
		GameScreen2.instance.keyReleased(keyCode);
		// The pause lets the MIDlet act on the release before the next step reads the screen.
		Thread.sleep(250);
	}

	static void hold(int x, int y, long millis) throws Exception
	{
		GameScreen screen = (GameScreen) GameScreen2.instance;
		screen.pointerPressed(x, y);
		Thread.sleep(millis);
		screen.pointerReleased(x, y);
	}

	static void tap(int x, int y) throws Exception
	{
		hold(x, y, 80);
		Thread.sleep(300);
	}

	static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		GameScreen2.screenImage.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return rgb[0] & 0xFFFFFF;
	}

	/** True where something other than the flat colour behind it is drawn in the box. */
	static boolean drawn(int x, int y, int w, int h, int background)
	{
		for (int i = x; i < x + w; i++)
		{
			for (int j = y; j < y + h; j++)
			{
				int p = pixel(i, j);
				// Sky colour is always treated as background as well.
				if (p != background && p != 0x00C8FF)
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The list row (1-based, 15 px rows below a 15 px title) painted with the highlight. */
	static int highlightedRow()
	{
		// Row 18's probe at y 280 is the lowest one checked; 0 means no row is highlighted.
		for (int row = 1; row <= 18; row++)
		{
			if (pixel(2, row * 15 + 10) == MENU)
			{
				return row;
			}
		}
		return 0;
	}

	/** Moves the highlight to a row with the DOWN key. */
	static void selectRow(int row) throws Exception
	{
		// The cap of 20 presses stops the loop on a screen where the row never appears.
		for (int i = 0; i < 20 && highlightedRow() != row; i++)
		{
			press(gameKey(Canvas.DOWN));
		}
		if (highlightedRow() != row)
		{
			throw new AssertionError("row " + row + " cannot be highlighted");
		}
	}

	static int rowY(int row)
	{
		// Row 1 gives y 26, inside that row below the 15 px title bar.
		return row * 15 + 11;
	}

	static boolean dialogueShown()
	{
		// A dialogue shows a green top-left pixel and a menu-coloured box edge.
		return pixel(0, 0) == 0x009600 && pixel(5, 45) == MENU;
	}

	/** Presses fire for each dialogue line until no box is shown; returns how many it took. */
	static int skipDialogue() throws Exception
	{
		int lines = 0;
		// The cap of 20 ends the loop if the box never closes.
		while (dialogueShown() && lines < 20)
		{
			press(gameKey(Canvas.FIRE));
			lines++;
		}
		return lines;
	}

	static void holdUntil(int x, int y, String what, Condition condition) throws Exception
	{
		GameScreen screen = (GameScreen) GameScreen2.instance;
		screen.pointerPressed(x, y);
		try
		{
			waitFor(what, condition, 6000);
		}
		finally
		{
			// The release runs in finally so a timeout never leaves the pointer held for later
			// tests.
			screen.pointerReleased(x, y);
		}
	}

	static int level(String name) throws Exception
	{
		return (Integer) field(GameLevel.class, name);
	}

	/** Puts the player beside the goal, walks onto it and plays the dialogues that follow. */
	static void finishStage() throws Exception
	{
		setField(GameLevel.class, "playerX", level("goalX") - 1);
		holdUntil(220, 300, "the closing dialogue", Phone::dialogueShown);
		skipDialogue();
	}

	static Object field(Class<?> owner, String name) throws Exception
	{
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		// The null target reads static fields only.
		return f.get(null);
	}

	static void setField(Class<?> owner, String name, Object value) throws Exception
	{
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
