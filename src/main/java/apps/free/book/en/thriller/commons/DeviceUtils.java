/*
 * Gives a per-install id that is created once and stored in the default shared preferences, plus a
 * readable device name made from the manufacturer and the model.
 */
package apps.free.book.en.thriller.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.UUID;

public class DeviceUtils
{
	private Context context;

	public DeviceUtils(Context context)
	{
		this.context = context;
	}

	/**
	 * @return the id of this install, made once and kept in the preferences
	 */
	public String getUUID()
	{
		// The class lock stops two threads from both finding no id and then storing two different
		// ones; commit writes the new id before it is returned.
		synchronized (DeviceUtils.class) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String key = context.getPackageName() + ".uuid";
			String uuid = sp.getString(key, null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				sp.edit().putString(key, uuid).commit();
			}
			return uuid;
		}
	}

	public String getDeviceName()
	{
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
