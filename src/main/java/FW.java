/*
 * MIDlet entry point. On first start it builds the GameScreen2 canvas, gives it a screen-sized
 * off-screen image and that image's Graphics through GameScreen2's static fields, shows it, and
 * runs the canvas on one new thread. Later starts only repaint it. destroyApp clears the shared
 * statics and then notifies the platform.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet implements CommandListener
{

	private boolean started;
	private GameScreen2 canvas;
	/**
	 * Set in startApp; other classes use it to reach the MIDlet, for
	 * getClass().getResourceAsStream and Display.getDisplay.
	 */
	public static FW instance = null;
	private Display display;
	/**
	 * Read by TextRenderer for the screen width and height and to reset the clip.
	 */
	public static Displayable currentDisplayable;
	private static Form form;


	public FW()
	{
		started = false;
		canvas = null;
	}

	public void startApp()
	{
		display = Display.getDisplay(this);
		instance = this;
		// startApp can run again after a pause; the null test keeps the canvas and its image from
		// being rebuilt.
		if (canvas == null)
		{
			canvas = new GameScreen2();
			GameScreen2.instance = canvas;
			GameScreen2.screenImage = Image.createImage(canvas.getWidth(), canvas.getHeight());
			GameScreen2.graphics = GameScreen2.screenImage.getGraphics();
			new TextBox("", "", 2, 0);
			new Alert("", "", null, AlertType.INFO);
			new List("", Choice.IMPLICIT);
			display.setCurrent(canvas);
			currentDisplayable = canvas;
			try
			{
				canvas.setCommandListener(this);
			}
			catch (Exception e) { }
			form = new Form("");
			form.setCommandListener(this);
		}
		else
		{
			canvas.repaint();
			canvas.serviceRepaints();
		}

		// started keeps the canvas thread from being started a second time when startApp is called
		// again.
		if (!started)
		{
			(new Thread(canvas)).start();
			started = true;
		}
	}

	public void pauseApp() { }
	public void destroyApp(boolean unconditional)
	{
		canvas = null;
		GameScreen2.screenImage = null;
		GameScreen2.graphics = null;
		currentDisplayable = null;
		form = null;
		instance = null;
		notifyDestroyed();
	}

	public void commandAction(Command c, Displayable d) {}
}
