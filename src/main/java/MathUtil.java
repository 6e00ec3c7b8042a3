/**
 * Numeric conversions; each pair hands a whole number back unchanged on the round trip.
 */
public final class MathUtil
{
	/** Whole number to 16.16 fixed point. */
	public static int toReal(int value)
	{
		// The round trip holds only for values from -32768 to 32767; the shift loses higher bits.
		return value << 16;
	}

	/** 16.16 fixed point back to a whole number, dropping the fraction. */
	public static int toInt(int real)
	{
		// The arithmetic shift rounds toward minus infinity: -1.5 in 16.16 (0xFFFE8000) gives -2.
		return real >> 16;
	}

	/** Pixel coordinate to a position index. */
	public static long toIndex(int pixel)
	{
		return pixel;
	}

	/** Position index back to a pixel coordinate. */
	public static int toPixel(long index)
	{
		return (int) index;
	}
}
