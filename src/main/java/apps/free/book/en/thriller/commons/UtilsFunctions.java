package apps.free.book.en.thriller.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UtilsFunctions
{
	private Context context;

	public UtilsFunctions(Context context)
	{
		this.context = context;
	}

	/**
	 * @return whether the active network is connected
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * URL-encodes a text in UTF-8, spaces as %20
	 */
	public static String encode(String s)
	{
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * @return the items of a followed by the items of b
	 */
	public static String[] Concatenate(String[] a, String[] b)
	{
		String[] c = new String[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
