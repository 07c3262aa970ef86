package apps.free.book.en.thriller.commons;

import java.util.HashMap;
import java.util.Map;

public class FlurryEvent
{
	/**
	 * @return the parameters every event carries: AppName
	 */
	public static Map<String, String> defaultParams()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("AppName", ConstStrings.APP_NAME);
		return params;
	}
}
