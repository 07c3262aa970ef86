// Stands in for the maker's ad servers: popup ads (adserver.example /adspopup.asmx/, ads from ads.xml, images under /Media/)
// and the more-apps list (ads.example GetAllApps, served from apps.xml, icons under /Media/). Counts impressions and clicks.
package stubs.server;

import static stubs.server.StubServer.esc;
import static stubs.server.StubServer.intParam;
import static stubs.server.StubServer.string;
import static stubs.server.StubServer.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * answer serves ads.example straight from apps.xml and the placeholder image, and builds
 * adserver.example replies from ads.xml, which is parsed once on first use into id, category and a
 * finished Ad element. RequestAds filters by categoryID, then pages with 0-based from (inclusive)
 * to to (exclusive). An image is served only for the id of a loaded ad.
 */
final class AdService {
	static final Map<String, Integer> IMPRESSIONS = new ConcurrentHashMap<>(), CLICKS = new ConcurrentHashMap<>();
	private static List<String[]> ads; // id, category, <Ad> element

	static synchronized byte[] answer(String host, String path, Map<String, String> p) {
		if (host.equals("ads.example")) {
			if (path.equals("/WebServices/adSystem.asmx/GetAllApps")) return StubServer.resource("apps.xml");
			return path.matches("/Media/[^/]+\\.png") ? StubServer.png() : null;
		}
		if (ads == null) load();
		switch (path) {
		case "/adspopup.asmx/RequestAds":
			String category = p.get("categoryID");
			List<String> page = ads.stream().filter(a -> category == null || a[1].equals(category)).map(a -> a[2]).toList();
			int from = Math.max(intParam(p, "from", 0), 0), to = Math.min(intParam(p, "to", page.size()), page.size());
			return xml("<Result><Message>enable</Message><Ads>" + (from < to ? String.join("", page.subList(from, to)) : "") + "</Ads></Result>");
		case "/adspopup.asmx/InsertImpression":
			IMPRESSIONS.merge(p.getOrDefault("idads", ""), 1, Integer::sum);
			return string("Insert successful!");
		case "/adspopup.asmx/UpdateClick":
			CLICKS.merge(p.getOrDefault("idads", ""), 1, Integer::sum);
			return string("Insert successful!");
		default:
			return path.matches("/Media/\\d+/[^/]+\\.png") && ads.stream().anyMatch(a -> path.startsWith("/Media/" + a[0] + "/")) ? StubServer.png() : null;
		}
	}

	private static void load() {
		ads = new ArrayList<>();
		NodeList list = StubServer.document("ads.xml").getElementsByTagName("Ad");
		for (int i = 0; i < list.getLength(); i++) {
			Element a = (Element) list.item(i);
			StringBuilder s = new StringBuilder("<Ad><AdsId>").append(esc(a.getAttribute("Id"))).append("</AdsId><AdsName>")
					.append(esc(a.getAttribute("Name"))).append("</AdsName><AdsURL>").append(esc(a.getAttribute("URL")))
					.append("</AdsURL><IsMedia>").append(a.getAttribute("IsMedia")).append("</IsMedia><MediaURL>")
					.append(esc(a.getAttribute("MediaURL"))).append("</MediaURL><PromotionTexts>");
			NodeList texts = a.getElementsByTagName("PromotionText");
			for (int j = 0; j < texts.getLength(); j++) {
				Element t = (Element) texts.item(j);
				s.append("<PromotionText><LanguageCode>").append(esc(t.getAttribute("LanguageCode"))).append("</LanguageCode><Text>")
						.append(esc(t.getTextContent().trim())).append("</Text></PromotionText>");
			}
			ads.add(new String[] { a.getAttribute("Id"), a.getAttribute("Category"), s + "</PromotionTexts></Ad>" });
		}
	}
}
