/*
 * Draws text with a bitmap font. loadFont reads a glyph strip image and a table of cumulative
 * right edges; drawText clips each glyph out of the strip; wrapText splits text into lines that
 * fit areaWidth; and paint draws the visible lines inside the area at the current scroll position.
 * All state is static: init must run first to allocate the tables and size the area to the screen,
 * then loadFont before any measuring, wrapping or drawing.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TextRenderer
{

	/**
	 * Indexes the second dimension of charEdges and pageImages, which init sizes to 1; only
	 * resetFont assigns it, always to 0.
	 */
	private static int currentFont;
	private static int areaX;
	private static int areaY;
	private static int areaHeight;
	/**
	 * The scroll position in pixels is firstLine times the line height plus lineOffset, the pixels
	 * already scrolled into firstLine.
	 */
	private static int firstLine;
	private static int lineOffset;
	/**
	 * Kept equal to lines.size() by wrapText.
	 */
	private static int lineCount;
	private static int areaWidth;
	private static int leading;
	private static int spare;
	private static int align;
	/**
	 * charEdges[c][font] is the x in the strip where glyph c ends; entries below 32 stay 0.
	 */
	private static short[][] charEdges;
	private static Image[] pageImages;
	private static InputStream resourceStream;
	private static Vector lines;


	/**
	 * Reads one line from resourceStream, skipping leading CR/LF; ends at the next CR/LF, at the end
	 * of the stream, or when a read fails.
	 */
	private static String readLine()
	{
		StringBuffer result = new StringBuffer();
		try
		{
			byte[] buf = new byte[2];
			boolean started = false;
			do
			{
				if (resourceStream.read(buf, 0, 1) < 0)
				{
					break;
				}
				if ((buf[0] == 10) || (buf[0] == 13))
				{
					if (started)
					{
						break; 
					}
				}
				else
				{
					started = true;
					result.append((char)buf[0]);
				}
			} while (true);
		}
		catch (Exception e) {}

		return result.toString();
	}

	public static void init(int fontId)
	{
		align = 0;
		leading = 0;
		spare = 0;
		lineOffset = 0;
		firstLine = 0;
		areaY = 0;
		areaX = 0;
		areaWidth = FW.currentDisplayable.getWidth();
		areaHeight = FW.currentDisplayable.getHeight();

		// New tables drop any loaded font, so loadFont has to run again after init.
		charEdges = new short[256][1];
		pageImages = new Image[1];
		lines = new Vector();
	}

	public static void setArea(int x, int y, int width, int height)
	{
		areaX = x;
		areaY = y;
		areaWidth = width;
		areaHeight = height;
	}

	public static void loadFont(String resourceName)
	{
		try
		{
			pageImages[currentFont] = Image.createImage("/" + resourceName + ".png");
		}
		catch (Exception e) { }

		// The .dat must hold 224 decimal lines for codes 32 to 255. parseInt is not guarded, so a
		// missing file (readLine then gives an empty string) or a non-numeric line ends loadFont
		// with a NumberFormatException.
		resourceStream = FW.instance.getClass().getResourceAsStream("/" + resourceName + ".dat");

		for (int i = 32; i < 256; i++)
		{
			charEdges[i][currentFont] = (short) Integer.parseInt(readLine());
		}

		try
		{
			resourceStream.close();
		}
		catch (Exception e) { }
	}

	/**
	 * A glyph's width is charEdges[c] - charEdges[c-1]; e.g. edges 40 and 46 give a 6 px glyph
	 * cut from strip x 40.
	 */
	public static void drawText(String text, int x, int y)
	{
		short leftEdge = 0;
		int offset = 0;
		int length = text.length();
		for (int i = 0; i < length; i++)
		{
			int index;
			// A character outside the font's 256 codes is skipped.
			if ((index = mapChar(text.charAt(i))) >= 0 && index < 256)
			{
				leftEdge = 0;
				// Code 32 draws nothing and advances by charEdges[32] itself, because its left
				// edge counts as 0.
				if (index > 32)
				{
					leftEdge = charEdges[index - 1][currentFont];
					GameScreen2.graphics.setClip(x + offset, y, charEdges[index][currentFont] - leftEdge, pageImages[currentFont].getHeight());
					// The strip is shifted left by leftEdge so the glyph lands at x + offset, and
					// the clip hides its neighbours.
					GameScreen2.graphics.drawImage(pageImages[currentFont], x + offset - leftEdge, y, Graphics.TOP | Graphics.LEFT);
				}
				offset += charEdges[index][currentFont] - leftEdge;
			}
		}
		// Resets the clip to the full screen so later drawing is not cut to the last glyph.
		GameScreen2.graphics.setClip(0, 0, FW.currentDisplayable.getWidth(), FW.currentDisplayable.getHeight());
	}

	private static Image captureRegion(int x, int y, int width, int height)
	{
		Image saved;
		(saved = Image.createImage(width, height)).getGraphics().drawImage(GameScreen2.screenImage, -x, -y, Graphics.TOP | Graphics.LEFT);
		return saved;
	}

	public static void paint()
	{
		Image topImage = null;
		Image bottomImage = null;
		int topY = 0;
		// A band up to one line high above the area is saved before drawing and put back
		// afterwards, covering lines that lineOffset or the extra line push past the area. For
		// example, areaY 50 with 12 px lines saves y 38 to 50.
		if (areaY > 0)
		{
			if ((topY = areaY - getLineHeight()) < 0)
			{
				topY = 0;
			}
			topImage = captureRegion(areaX, topY, areaWidth, areaY - topY);
		}
		if (areaY + areaHeight < FW.currentDisplayable.getHeight())
		{
			int h = getLineHeight();
			// The bottom band is cut short where it would pass the screen bottom.
			if (areaY + areaHeight + h > FW.currentDisplayable.getHeight())
			{
				h = FW.currentDisplayable.getHeight() - areaY - areaHeight;
			}
			bottomImage = captureRegion(areaX, areaY + areaHeight, areaWidth, h);
		}

		int lineHeight = getLineHeight();
		// For example, areaHeight 100 with 12 px lines gives 9, so up to 10 lines are drawn from
		// firstLine, or fewer near the end of the text.
		int visibleLines = (areaHeight / lineHeight) + 1;
		int drawLines;
		if (lineCount - firstLine < visibleLines + 1)
		{
			drawLines = lineCount - firstLine;
		}
		else
		{
			drawLines = visibleLines + 1;
		}
		for (int i = 0; i < drawLines; i++)
		{
			String line = (String) lines.elementAt(i + firstLine);
			// Each line moves up by lineOffset, so the first line can be partly above areaY.
			drawText(line, areaX, areaY + (i * lineHeight) - lineOffset);
		}

		if (topImage != null)
		{
			GameScreen2.graphics.drawImage(topImage, areaX, topY, Graphics.TOP | Graphics.LEFT);
		}
		if (bottomImage != null)
		{
			GameScreen2.graphics.drawImage(bottomImage, areaX, areaY + areaHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static int getLineHeight()
	{
		return pageImages[currentFont].getHeight();
	}

	// Maps Unicode Cyrillic characters to their Windows-1251 codes.
	private static int mapChar(int c)
	{
		switch (c)
		{
			case 1031:
				c = 175;
				break;
			case 1030:
				c = 178;
				break;
			case 1111:
				c = 191;
				break;
			case 1110:
				c = 179;
				break;
			case 1028:
				c = 170;
				break;
			case 1108:
				c = 186;
				break;
			case 1168:
				c = 165;
				break;
			case 1169:
				c = 180;
				break;
			case 1025:
				c = 168;
				break;
			case 1105:
				c = 184;
				break;
		}
		if (c > 255)
		{
			// Code points above 255 are shifted down by 848; for example 1040 becomes 192.
			// Anything still outside 0 to 255 is later skipped by drawText and measureText.
			c -= 848;
		}
		return c;
	}

	public static int measureText(String text)
	{
		int width = 0;
		for (int i = 0; i < text.length(); i++)
		{
			int index = mapChar(text.charAt(i));
			// Like drawText, a character outside the font's codes 1..255 adds no width.
			if (index > 0 && index < 256)
			{
				// For code 32 this subtracts charEdges[31], which is 0, so a space is as wide as
				// in drawText.
				width += charEdges[index][currentFont] - charEdges[index - 1][currentFont];
			}
		}
		return width;
	}

	public static void resetFont(int fontId)
	{
		// fontId is not read; the font index is always reset to 0.
		currentFont = 0;
	}

	public static int getScrollPosition()
	{
		return firstLine * getLineHeight() + lineOffset;
	}

	public static void scrollDown(int amount)
	{
		int newOffset;
		if ((newOffset = firstLine * getLineHeight() + lineOffset + amount) + areaHeight < lineCount * getLineHeight())
		{
			firstLine = newOffset / getLineHeight();
			lineOffset = newOffset - firstLine * getLineHeight();
		}
		else if (lineCount * getLineHeight() > areaHeight)
		{
			firstLine = lineCount - areaHeight / getLineHeight() - 1;
			lineOffset = (lineCount - firstLine) * getLineHeight() - areaHeight;
		}
	}

	public static void scrollUp(int amount)
	{
		int newOffset;
		// A position of 0 or less clamps to the top.
		if ((newOffset = firstLine * getLineHeight() + lineOffset - amount) > 0)
		{
			firstLine = newOffset / getLineHeight();
			lineOffset = newOffset - firstLine * getLineHeight();
		}
		else
		{
			lineOffset = 0;
			firstLine = 0;
		}
	}

	public static int wrapText(String text, int width)
	{
		// The trailing space makes the last word flush into the line buffer.
		text = text + " ";
		StringBuffer wordBuffer = new StringBuffer();
		StringBuffer lineBuffer = new StringBuffer();
		lines.removeAllElements();
		lineCount = 0;
		lineOffset = 0;
		firstLine = 0;
		int lineLen = 0;
		int len = text.length();
		for (int i = 0; i < len; i++)
		{

			// Characters are stored already mapped, and mapChar leaves codes up to 255 unchanged,
			// so drawing the lines later does not remap them.
			char ch = (char) mapChar(text.charAt(i));

			wordBuffer.append(String.valueOf(ch));
			int wordLen;
			// A word wider than the whole area is broken: every buffered character except the last
			// becomes a line, and i is stepped back so that last character starts the next piece.
			if ((wordLen = measureText(wordBuffer.toString())) > areaWidth)
			{
				lineLen = 0;
				lines.addElement(wordBuffer.toString().substring(0, wordBuffer.length() - 1));
				--i;
				++lineCount;
				wordBuffer = new StringBuffer();
			}
			else
			{
				// When the word overflows the current line, the scan ahead measures it up to the
				// next space, 13 or 3. If the whole word fits on a line by itself, the current
				// line is emitted and the word moves on; otherwise the line plus the word minus
				// its last character is emitted and that character is processed again.
				if (lineLen + wordLen > areaWidth)
				{
					int j = i;
					int totalLen = wordLen;

					char nextCh = ch;

					while (j < len && nextCh != ' ' && nextCh != 13 && nextCh != 3)
					{
						j++;
						totalLen += measureText(String.valueOf(nextCh));
						nextCh = text.charAt(j);
					}
					if (totalLen < areaWidth)
					{
						lineLen = 0;
						lines.addElement(lineBuffer.toString());
						++lineCount;
						lineBuffer = new StringBuffer();
					}
					else
					{
						lineLen = 0;
						lines.addElement(lineBuffer.toString() + wordBuffer.toString().substring(0, wordBuffer.length() - 1));
						--i;
						++lineCount;
						lineBuffer = new StringBuffer();
						wordBuffer = new StringBuffer();
					}
				}

				// Codes 13 and 3 force a line break after the current word.
				if (ch == 13 || ch == 3)
				{
					lineBuffer.append(wordBuffer.toString());
					wordBuffer = new StringBuffer();
					lineLen = 0;
					lines.addElement(lineBuffer.toString());
					++lineCount;
					lineBuffer = new StringBuffer();
				}
				else

				if (ch == 32)
				{
					lineBuffer.append(wordBuffer.toString());
					lineLen += wordLen;
					wordBuffer = new StringBuffer();
				}
			}
		}
		if (lineBuffer.length() > 0)
		{
			lines.addElement(lineBuffer.toString());
			++lineCount;
		}
		System.gc();
		// Returns the total text height in pixels, which scrollDown compares against the area
		// height.
		return lineCount * getLineHeight();
	}
}
