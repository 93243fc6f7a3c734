/*
 * Fetches one string by reopening strings.dat, skipping to the offset that
 * Midlet.loadStringOffsets recorded and reading bytes up to the form-feed terminator.
 */
package unnamed;

import java.io.InputStream;

import transit.Midlet;

public final class StringTable
{
	public static String getString(int id)
	{
		// These ids mean no string and return null without touching the offset table.
		if (id == -1 || id == 0xFFFF || id == 0xFF)
		{
			return null;
		}

		int offset = Midlet.stringOffsets[id];
		String str = "";
		try
		{
			char b;
			InputStream istr = Midlet.instance.getClass().getResourceAsStream("/strings.dat");

			istr.skip(offset);

			b = (char) istr.read();

			while (b != 12)
			{
				str += b;
				b = (char) istr.read();
			}
			istr.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return str;
	}
}
