/*
 * Builds the list of popup ads and the result message from the RequestAds XML. The builder is
 * cleared at every start and end tag, so each value is the trimmed text of the innermost element.
 * The current ad and the current promotion text are open objects that are filled field by field
 * until their closing tag adds them to their owner.
 */
package apps.free.book.en.thriller.marketing.common;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** Reads the RequestAds reply: Result/Message and Result/Ads/Ad. */
public class AdsPopupRequestParser extends DefaultHandler
{
	public String message = "";
	public List<AdsPopupObject> ListAdsPopupObj = new ArrayList<AdsPopupObject>();
	
	private AdsPopupObject ads;
	private AdsPopupPromotionTextObject promotionText;
	private StringBuilder builder = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("Ad")) {
			ads = new AdsPopupObject();
		}
		else if (localName.equals("PromotionText")) {
			promotionText = new AdsPopupPromotionTextObject();
		}
		// Clearing here keeps text from a parent tag out of the child's value.
		builder.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String value = builder.toString().trim();
		if (localName.equals("Message")) {
			message = value;
		}
		else if (localName.equals("Ad")) {
			ListAdsPopupObj.add(ads);
			ads = null;
		}
		else if (localName.equals("PromotionText")) {
			// A PromotionText is expected inside an Ad, since it is added to the current ad.
			ads.listAdsPopupPromotionTextObject.add(promotionText);
			promotionText = null;
		}
		else if (promotionText != null) {
			if (localName.equals("LanguageCode"))
				promotionText.languageCode = value;
			else if (localName.equals("Text"))
				promotionText.text = value;
		}
		else if (ads != null) {
			if (localName.equals("AdsId"))
				ads.adsId = value;
			else if (localName.equals("AdsName"))
				ads.adsName = value;
			else if (localName.equals("AdsURL"))
				ads.adsURL = value;
			else if (localName.equals("IsMedia"))
				ads.isMedia = value;
			else if (localName.equals("MediaURL"))
				ads.mediaURL = value;
		}
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		builder.append(ch, start, length);
	}
}
