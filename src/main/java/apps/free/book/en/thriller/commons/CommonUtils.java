package apps.free.book.en.thriller.commons;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils extends UtilsFunctions
{
	public CommonUtils(Context context)
	{
		super(context);
	}

	/**
	 * @return the device's date and time now, as yyyy-MM-dd HH:mm:ss
	 */
	public static String getSysDateTime()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
