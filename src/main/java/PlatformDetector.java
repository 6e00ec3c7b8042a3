/**
 * Guesses the handset maker and picks soft-key codes for it. getVendor must run first: it stores
 * its result in vendor, which both key-code methods compare against; while vendor is null they
 * throw inside their try and return the defaults -6 and -7. detectVendor reads the
 * microedition.platform property, then probes for maker-specific classes with Class.forName, and
 * for Motorola also asks GameScreen2.instance for key names. The key-code methods return fixed
 * codes for some makers and search key names containing SOFT for the others.
 */
public final class PlatformDetector
{

	private static String VENDOR_MOTOROLA = "motorola";
	private static String VENDOR_NOKIA = "nokia";
	private static String VENDOR_SONY_ERICSSON = "SE";
	private static String VENDOR_SIEMENS = "siemens";
	private static String VENDOR_SAMSUNG = "samsung";
	private static String VENDOR_LG = "LG";
	/**
	 * Selects the full key-name scan in both key-code methods.
	 */
	private static String VENDOR_UNKNOWN = "NA";
	private static String vendor;
	private static int SONY_LEFT_KEY = -6;
	private static int SONY_RIGHT_KEY = -7;
	private static int SAMSUNG_LEFT_KEY = -6;
	private static int SAMSUNG_RIGHT_KEY = -7;
	private static int SIEMENS_LEFT_KEY = -1;
	private static int SIEMENS_RIGHT_KEY = -4;
	private static int NOKIA_LEFT_KEY = -6;
	private static int NOKIA_RIGHT_KEY = -7;
	private static int MOTOROLA_LEFT_KEY_1 = -21;
	private static int MOTOROLA_RIGHT_KEY_2 = -22;
	private static int MOTOROLA_LEFT_KEY_3 = -20;
	private static int MOTOROLA_LEFT_KEY_4 = 21;
	private static int MOTOROLA_RIGHT_KEY_5 = 22;
	/**
	 * Compared against upper-cased key names, so any case of SOFT in a name matches.
	 */
	private static String KEY_NAME_MARKER = "SOFT";

	public static String getVendor()
	{
		// Each call runs detection again and overwrites vendor.
		return vendor = detectVendor();
	}

	private static String detectVendor()
	{
		try
		{
			String platform;
			// The match is case-sensitive. If the property is null, indexOf throws, the catch
			// below swallows it, and detection moves on to the class probes.
			if ((platform = System.getProperty("microedition.platform")).indexOf("Nokia") != -1)
			{
				return VENDOR_NOKIA;
			}
			if (platform.indexOf("SonyEricsson") != -1)
			{
				return VENDOR_SONY_ERICSSON;
			}
		}
		catch (Throwable t) { }

		try
		{
			// Class.forName throws when the class is absent, and each catch tries the next probe.
			// The order is Samsung, then four Motorola classes, Motorola key names, Siemens, four
			// LG classes, and finally the unknown vendor.
			Class.forName("com.samsung.util.Vibration");
			return VENDOR_SAMSUNG;
		}
		catch (Throwable t)
		{
			try
			{
				Class.forName("com.motorola.multimedia.Vibrator");
				return VENDOR_MOTOROLA;
			}
			catch (Throwable t2)
			{
				try
				{
					Class.forName("com.motorola.graphics.j3d.Effect3D");
					return VENDOR_MOTOROLA;
				}
				catch (Throwable t3)
				{
					try
					{
						Class.forName("com.motorola.multimedia.Lighting");
						return VENDOR_MOTOROLA;
					}
					catch (Throwable t4)
					{
						try
						{
							Class.forName("com.motorola.multimedia.FunLight");
							return VENDOR_MOTOROLA;
						}
						catch (Throwable t5)
						{
							try
							{
								// getKeyName can throw for a code the device lacks; only a throw
								// moves on to the next code (21, then -20). If the name for -21
								// exists but lacks SOFT, the other two codes are not tried and
								// detection goes straight to the Siemens probe.
								if (GameScreen2.instance.getKeyName(MOTOROLA_LEFT_KEY_1).toUpperCase().indexOf(KEY_NAME_MARKER) >= 0)
								{
									return VENDOR_MOTOROLA;
								}
							}
							catch (Throwable t6)
							{
								try
								{
									if (GameScreen2.instance.getKeyName(MOTOROLA_LEFT_KEY_4).toUpperCase().indexOf(KEY_NAME_MARKER) >= 0)
									{
										return VENDOR_MOTOROLA;
									}
								}
								catch (Throwable t7)
								{
									try
									{
										if (GameScreen2.instance.getKeyName(MOTOROLA_LEFT_KEY_3).toUpperCase().indexOf(KEY_NAME_MARKER) >= 0)
										{
											return VENDOR_MOTOROLA;
										}
									}
									catch (Throwable t8) { }
								}
							}
							// Reached when the key-name checks did not identify Motorola.
							try
							{
								Class.forName("com.siemens.mp.io.File");
								return VENDOR_SIEMENS;
							}
							catch (Throwable t6)
							{
								try
								{
									Class.forName("mmpp.media.MediaPlayer");
									return VENDOR_LG;
								}
								catch (Throwable t7)
								{
									try
									{
										Class.forName("mmpp.phone.Phone");
										return VENDOR_LG;
									}
									catch (Throwable t8)
									{
										try
										{
											Class.forName("mmpp.lang.MathFP");
											return VENDOR_LG;
										}
										catch (Throwable t9)
										{
											try
											{
												Class.forName("mmpp.media.BackLight");
												return VENDOR_LG;
											}
											catch (Throwable t10)
											{
												return VENDOR_UNKNOWN;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	public static int getLeftKeyCode()
	{
		// Stays 0 unless the unknown-vendor scan finds a key; 0 leads to the default -6 at the
		// end.
		int result = 0;
		try
		{
			if (vendor.equals(VENDOR_MOTOROLA))
			{
				String keyName1 = "";
				// The empty default lets the indexOf tests below fail quietly when a code has no
				// name.
				try { keyName1 = GameScreen2.instance.getKeyName(MOTOROLA_LEFT_KEY_1).toUpperCase(); } catch (IllegalArgumentException e) { }
				String keyName2 = "";
				try { keyName2 = GameScreen2.instance.getKeyName(MOTOROLA_LEFT_KEY_4).toUpperCase(); } catch (IllegalArgumentException e) { }
				String keyName3 = "";
				try { keyName3 = GameScreen2.instance.getKeyName(MOTOROLA_LEFT_KEY_3).toUpperCase(); } catch (IllegalArgumentException e) { }
				// A SOFT name containing 1 is preferred over one containing LEFT, and codes are
				// tried in the order -21, 21, -20 within each test. For example, -21 named SOFT1
				// gives -21. If nothing matches, result is still 0 and the method returns -6.
				if (keyName1.indexOf(KEY_NAME_MARKER) >= 0 && keyName1.indexOf("1") >= 0)
				{
					return MOTOROLA_LEFT_KEY_1;
				}
				if (keyName2.indexOf(KEY_NAME_MARKER) >= 0 && keyName2.indexOf("1") >= 0)
				{
					return MOTOROLA_LEFT_KEY_4;
				}
				if (keyName3.indexOf(KEY_NAME_MARKER) >= 0 && keyName3.indexOf("1") >= 0)
				{
					return MOTOROLA_LEFT_KEY_3;
				}
				if (keyName1.indexOf(KEY_NAME_MARKER) >= 0 && keyName1.indexOf("LEFT") >= 0)
				{
					return MOTOROLA_LEFT_KEY_1;
				}
				if (keyName2.indexOf(KEY_NAME_MARKER) >= 0 && keyName2.indexOf("LEFT") >= 0)
				{
					return MOTOROLA_LEFT_KEY_4;
				}
				if (keyName3.indexOf(KEY_NAME_MARKER) >= 0 && keyName3.indexOf("LEFT") >= 0)
				{
					return MOTOROLA_LEFT_KEY_3;
				}
			}
			else
			{
				if (vendor.equals(VENDOR_NOKIA))
				{
					return NOKIA_LEFT_KEY;
				}
				if (vendor.equals(VENDOR_SAMSUNG))
				{
					return SAMSUNG_LEFT_KEY;
				}
				if (vendor.equals(VENDOR_SIEMENS))
				{
					String keyName;
					// Only code -1 is checked; its name must hold SOFT and either 1 or LEFT.
					// Otherwise the code falls through to -6, and a throw from getKeyName is
					// caught by the outer catch, also giving -6.
					if ((keyName = GameScreen2.instance.getKeyName(SIEMENS_LEFT_KEY).toUpperCase()).indexOf(KEY_NAME_MARKER) >= 0)
					{
						if (keyName.indexOf("1") >= 0)
						{
							return SIEMENS_LEFT_KEY;
						}
						if (keyName.indexOf("LEFT") >= 0)
						{
							return SIEMENS_LEFT_KEY;
						}
					}
				}
				else
				{
					if (vendor.equals(VENDOR_SONY_ERICSSON))
					{
						return SONY_LEFT_KEY;
					}
					if (vendor.equals(VENDOR_UNKNOWN))
					{
						// Tries every code from -125 to 125 and keeps the first, in ascending
						// order, whose name holds SOFT plus 1 or LEFT. For example, with -7 named
						// SOFT2 and -6 named SOFT1, -7 is passed over and -6 is returned.
						for (int code = -125; code <= 125; code++)
						{
							// Zero is skipped by moving straight to 1 within the same pass.
							if (code == 0) code++;
							String keyName = "";
							try { keyName = GameScreen2.instance.getKeyName(code).toUpperCase(); } catch (IllegalArgumentException e) { }
							if (keyName.indexOf(KEY_NAME_MARKER) >= 0)
							{
								if (keyName.indexOf("1") >= 0)
								{
									result = code;
									break;
								}
								if (keyName.indexOf("LEFT") >= 0)
								{
									result = code;
									break;
								}
							}
						}
					}
				}
			}
			if (result != 0)
			{
				return result;
			}
			// Makers with no fixed code whose name checks failed get the -6 code.
			return NOKIA_LEFT_KEY;
		}

		catch (Throwable t) { }

		return NOKIA_LEFT_KEY;
	}

	public static int getRightKeyCode()
	{
		int result = 0;
		try
		{
			// Reads names for the codes 21, -22 and 22. Names holding SOFT and 2 are tested before
			// names holding RIGHT, and each branch returns the code written in it.
			if (vendor.equals(VENDOR_MOTOROLA))
			{
				String keyName1 = "";
				try { keyName1 = GameScreen2.instance.getKeyName(MOTOROLA_LEFT_KEY_4).toUpperCase(); } catch (IllegalArgumentException e) { }
				String keyName2 = "";
				try { keyName2 = GameScreen2.instance.getKeyName(MOTOROLA_RIGHT_KEY_2).toUpperCase(); } catch (IllegalArgumentException e) { }
				String keyName3 = "";
				try { keyName3 = GameScreen2.instance.getKeyName(MOTOROLA_RIGHT_KEY_5).toUpperCase(); } catch (IllegalArgumentException e) { }
				if (keyName2.indexOf(KEY_NAME_MARKER) >= 0 && keyName2.indexOf("2") >= 0)
				{
					return MOTOROLA_RIGHT_KEY_2;
				}
				if (keyName1.indexOf(KEY_NAME_MARKER) >= 0 && keyName1.indexOf("2") >= 0)
				{
					return MOTOROLA_RIGHT_KEY_2;
				}
				if (keyName3.indexOf(KEY_NAME_MARKER) >= 0 && keyName3.indexOf("2") >= 0)
				{
					return MOTOROLA_RIGHT_KEY_5;
				}
				if (keyName2.indexOf(KEY_NAME_MARKER) >= 0 && keyName2.indexOf("RIGHT") >= 0)
				{
					return MOTOROLA_LEFT_KEY_1;
				}
				if (keyName1.indexOf(KEY_NAME_MARKER) >= 0 && keyName1.indexOf("RIGHT") >= 0)
				{
					return MOTOROLA_RIGHT_KEY_5;
				}
				if (keyName3.indexOf(KEY_NAME_MARKER) >= 0 && keyName3.indexOf("RIGHT") >= 0)
				{
					return MOTOROLA_RIGHT_KEY_2;
				}
			}
			else
			{
				if (vendor.equals(VENDOR_NOKIA))
				{
					return NOKIA_RIGHT_KEY;
				}
				if (vendor.equals(VENDOR_SAMSUNG))
				{
					return SAMSUNG_RIGHT_KEY;
				}
				if (vendor.equals(VENDOR_SIEMENS))
				{
					String keyName;
					// Only code -4 is checked; its name must hold SOFT and either 4 or RIGHT,
					// otherwise the result is -7.
					if ((keyName = GameScreen2.instance.getKeyName(SIEMENS_RIGHT_KEY).toUpperCase()).indexOf(KEY_NAME_MARKER) >= 0)
					{
						if (keyName.indexOf("4") >= 0)
						{
							return SIEMENS_RIGHT_KEY;
						}
						if (keyName.indexOf("RIGHT") >= 0)
						{
							return SIEMENS_RIGHT_KEY;
						}
					}
				}
				else
				{
					if (vendor.equals(VENDOR_SONY_ERICSSON))
					{
						return SONY_RIGHT_KEY;
					}
					if (vendor.equals(VENDOR_UNKNOWN))
					{
						// Same ascending scan as the left key, but a name matches with SOFT plus
						// 2, 4 or RIGHT. For example, with -7 named SOFT2, -7 is returned.
						for (int code = -125; code <= 125; code++)
						{
							if (code == 0) code++;
							String keyName = "";
							try { keyName = GameScreen2.instance.getKeyName(code).toUpperCase(); } catch (IllegalArgumentException e) { }
							if (keyName.indexOf(KEY_NAME_MARKER) >= 0)
							{
								if (keyName.indexOf("2") >= 0)
								{
									result = code;
									break;
								}
								if (keyName.indexOf("4") >= 0)
								{
									result = code;
									break;
								}
								if (keyName.indexOf("RIGHT") >= 0)
								{
									result = code;
									break;
								}
							}
						}
					}
				}
			}
			if (result != 0)
			{
				return result;
			}
			// Makers with no fixed code whose name checks failed get the -7 code.
			return NOKIA_RIGHT_KEY;
		}

		catch (Throwable t) { }

		return NOKIA_RIGHT_KEY;
	}
}
