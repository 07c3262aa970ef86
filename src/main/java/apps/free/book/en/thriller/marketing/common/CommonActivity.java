package apps.free.book.en.thriller.marketing.common;

import android.app.Activity;

/**
 * Base of the app's screens: keeps MarketingCommon.isAppOnForeGround while one
 * of them is shown. HomeScreen overrides the exit and point hooks.
 */
public class CommonActivity extends Activity
{
	@Override
	protected void onResume()
	{
		super.onResume();
		MarketingCommon.isAppOnForeGround = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MarketingCommon.isAppOnForeGround = false;
	}

	public void tryShowPopupAdsBeforeExit()
	{
	}

	public void onDestroyMarketingCommon()
	{
	}

	public void callUpdatePointTask()
	{
	}
}
