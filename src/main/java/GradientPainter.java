public final class GradientPainter
{
	public static void drawGradient(int x1, int y1, int x2, int y2, int width, int height)
	{
		for (int i1 = 0; i1 < height; i1++)
		{
			// Goes from RGB (105,178,201) at the top toward (0,255,255) at the bottom; the x1, y1
			// and x2 parameters are not read.
			int r1 = 105 + i1 * -105 / height;
			int g1 = 178 + i1 * 77 / height;
			int b1 = 201 + i1 * 54 / height;
			int rgb1 = r1 << 16 | g1 << 8 | b1;
			GameScreen2.graphics.setColor(rgb1);
			GameScreen2.graphics.drawLine(0, i1, width, i1);
		}
	}
}
