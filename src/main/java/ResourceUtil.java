import java.io.InputStream;

/**
 * Utilities for resource file managing.
 */
public final class ResourceUtil
{
	/**
	 * Parses a decimal integer.
	 *
	 * @param s a String containing the number to parse
	 * @return the parsed value, or 0 if the string is not a valid number.
	 */
	public static int parseInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch (Exception e) { }

		return 0;
	}

	/**
	 * Get string char.
	 *
	 * @param s String given.
	 * @param i Char position.
	 * @return Char code, or 0 if it cannot be read.
	 */
	public static int charCodeAt(String s, int i)
	{
		try
		{
			return s.charAt(i);
		}
		catch (Exception e) { }

		return 0;
	}

	/**
	 * Open resource file.
	 *
	 * @param fileName File name given.
	 * @return Inputstream of opened resource file.
	 */
	public static InputStream openResource(String fileName)
	{
		InputStream is;
		try
		{
			is = FW.instance.getClass().getResourceAsStream(fileName);
		}
		catch (Exception e)
		{
			return null;
		}
		return is;
	}

	/**
	 * Close resource file.
	 *
	 * @param f Resource stream.
	 */
	public static void closeStream(InputStream f)
	{
		try
		{
			f.close();
		}
		catch (Exception e) { }
	}

	/**
	 * Read line from resource reader.
	 *
	 * @param f Stream reader with resource file.
	 * @return Read line.
	 */
	public static String readLine(InputStream f)
	{
		StringBuffer result = new StringBuffer();
		try
		{
			byte[] buf = new byte[2];
			boolean started = false;
			do
			{
				if (f.read(buf, 0, 1) < 0)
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
		catch (Exception e) { }
		return result.toString();
	}
}
