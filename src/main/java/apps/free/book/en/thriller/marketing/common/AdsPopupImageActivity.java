/*
 * Shows the image of the current popup ad, which is read from external storage under the ad's id,
 * and records an impression once the screen is built. Tapping the image records a click and opens
 * the ad's URL. Closing, either by that tap or by the close button, can also end the home screen.
 */
package apps.free.book.en.thriller.marketing.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import apps.free.book.en.thriller.R;

/** Shows a media popup ad: the image AdsPopupDownloadImage saved for AdsPopupCommon.mAdsPopupObj. */
public class AdsPopupImageActivity extends CommonActivity
{
	private AdsPopupCommon adsPopupCommon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_ads_image);
		adsPopupCommon = new AdsPopupCommon(this);
		
		AdsPopupObject obj = AdsPopupCommon.mAdsPopupObj;
		String directoryPath = Environment.getExternalStorageDirectory().toString() + "/vBooksFree/Thriller" + "/AdsPopup/" + obj.adsId;
		// The file name is the last segment of mediaURL, for example ".../img/ad.png" gives
		// "ad.png".
		String fileName = obj.mediaURL.substring(obj.mediaURL.lastIndexOf("/") + 1);
		ImageView promotionImage = (ImageView) findViewById(R.id.promotion_image);
		promotionImage.setImageBitmap(BitmapFactory.decodeFile(directoryPath + "/" + fileName));
		promotionImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					adsPopupCommon.doUpdateClick();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdsPopupCommon.mAdsPopupObj.adsURL)));
				}
				catch (ActivityNotFoundException anfe)
				{
					// When no app can open the URL, the click has still been recorded and the
					// popup still closes.
					anfe.printStackTrace();
				}
				closePopupAds();
			}
		});
		
		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				closePopupAds();
			}
		});
		
		adsPopupCommon.doInsertImpression();
	}
	
	private void closePopupAds()
	{
		// When the popup was shown on exit from home, marketing is torn down and the home activity
		// is finished along with the popup.
		if (AdsPopupCommon.isExitFromHomeActivity) {
			Log.d("popupads", "onDestroy()/finish()");
			MarketingCommon.onDestroy();
			AdsPopupCommon.activityHome.finish();
		}
		finish();
	}
}
