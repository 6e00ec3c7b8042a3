/*
 * Opens menu row 5 with two taps and waits for FW.instance to be cleared.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest
{
	@Test
	public void exitDestroysTheMidlet() throws Exception
	{
		Phone.start();
		Phone.tap(60, Phone.rowY(5));
		Phone.tap(60, Phone.rowY(5));
		Phone.waitFor("the MIDlet to be destroyed", () -> FW.instance == null, 3000);
	}
}
