package apps.free.book.en.thriller.marketing.common;

import java.util.ArrayList;
import java.util.List;

/** One popup ad as RequestAds returns it. isMedia is "True", "False" or "" (no ad). */
public class AdsPopupObject 
{
	public String adsId = "";
	public String adsName = "";
	public String adsURL = "";
	public String isMedia = "";
	public String mediaURL = "";
	public List<AdsPopupPromotionTextObject> listAdsPopupPromotionTextObject = new ArrayList<AdsPopupPromotionTextObject>();
}
