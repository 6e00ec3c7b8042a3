public final class GradientPainter
{
	public static void drawGradient(int topColor, int bottomColor, int x, int y, int width, int height)
	{
		for (int row = 0; row < height; row++)
		{
			// Goes from RGB (105,178,201) at the top toward (0,255,255) at the bottom; the colour
			// and position parameters are not read.
			int r = 105 + row * -105 / height;
			int g = 178 + row * 77 / height;
			int b = 201 + row * 54 / height;
			int rgb = r << 16 | g << 8 | b;
			GameScreen2.graphics.setColor(rgb);
			GameScreen2.graphics.drawLine(0, row, width, row);
		}
	}
}
