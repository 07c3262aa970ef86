package apps.free.book.en.thriller.marketing.common;

/** One promotion text of a popup ad, in one language (e.g. "en-US"). */
public class AdsPopupPromotionTextObject 
{
	public String text = "";
	public String languageCode = "";
}
