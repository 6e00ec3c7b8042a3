/*
 * Pointer-aware GameScreen2 subclass that stores the latest press, release and drag in static
 * fields, which callers poll through the getters. init replaces GameScreen2.instance with a new
 * GameScreen, makes a fresh off-screen image and Graphics of its size, and shows it, using the
 * FW.instance that FW.startApp sets.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

final class GameScreen extends GameScreen2 implements Runnable
{
	public static int pointerX;
	public static int pointerY;
	public static int dragX;
	public static int dragY;
	/**
	 * 1 from a press until the next release, then 0.
	 */
	public static int pointerDown;

	GameScreen()
	{
		this.hasPointerEvents();
		this.hasPointerMotionEvents();
	}

	public static void init()
	{
		GameScreen2.instance = new GameScreen();
		pointerY = 0;
		pointerX = 0;
		GameScreen2.screenImage = Image.createImage(GameScreen2.instance.getWidth(), GameScreen2.instance.getHeight());
		GameScreen2.graphics = GameScreen2.screenImage.getGraphics();
		FW.currentDisplayable = GameScreen2.instance;
		Display.getDisplay(FW.instance).setCurrent(GameScreen2.instance);
	}

	public static int getPointerX()
	{
		return pointerX;
	}

	public static int isPointerDown()
	{
		return pointerDown;
	}

	public static int getPointerY()
	{
		return pointerY;
	}

	public static int getDragX()
	{
		return dragX;
	}

	public static int getDragY()
	{
		return dragY;
	}

	protected final void pointerPressed(int x, int y)
	{
		pointerX = x;
		pointerY = y;
		pointerDown = 1;
	}

	protected final void pointerReleased(int x, int y)
	{
		pointerDown = 0;
	}

	/**
	 * Dragging updates only dragX and dragY; pointerX and pointerY keep the position of the last
	 * press.
	 */
	protected final void pointerDragged(int x, int y)
	{
		dragX = x;
		dragY = y;
	}
}
