/*
 * Copies a w by h rectangle at (x, y) from the image given to setSource into a new image with
 * alpha; if any step throws, including when no source is set, a new 1 by 1 image is returned
 * instead.
 */
import javax.microedition.lcdui.Image;

public final class ImageCutter
{

	private static Image source;


	ImageCutter() { }

	public static void reset()
	{
		source = null;
	}

	public static void setSource(Image img)
	{
		source = img;
	}

	public static Image cropImage(int x, int y, int w, int h)
	{
		try
		{
			int[] rgbData = new int[w * h];

			source.getRGB(rgbData, 0, w, x, y, w, h);

			return Image.createRGBImage(rgbData, w, h, true);
		}
		catch(Exception e) {}

		return Image.createImage(1, 1);
	}
}
