/*
 * Collects ad entries from XML as a SAX handler, storing each field in its own list of strings in
 * document order. startElement takes six attributes from each MoreAppAd element and starts a fresh
 * text buffer for every element. characters appends text only between an element's start and its
 * end, and endElement files the buffered text into the list named for that element. Callers read
 * the lists through the getters after parsing. Entry i of one list matches entry i of another only
 * if every ad carries each field exactly once.
 */
package apps.free.book.en.thriller.network;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MoreAppsParser extends DefaultHandler
{
	/**
	 * MoreAppAd names the ad element, the next six names are its attributes, and the str and bool
	 * names are child elements whose text is collected; all are matched against localName.
	 */
	private final String MoreAppAd = "MoreAppAd";
	private final String idApp = "idApp";
	private final String idLanguage = "idLanguage";
	private final String idCategory = "idCategory";
	private final String idConfig = "idConfig";
	private final String idMarket = "idMarket";
	private final String screenShotUrl = "screenShotUrl";
	
	private final String strLanguage = "strLanguage";
	private final String strCategory = "strCategory";
	private final String strConfiguration = "strConfiguration";
	private final String strMarket = "strMarket";
	private final String strAppName = "strAppName";
	private final String strUrlAppStore = "strUrlAppStore";
	private final String strThumbnail = "strThumbnail";
	private final String strDescription = "strDescription";
	private final String strKeywords = "strKeywords";
	private final String boolPublished = "boolPublished";
	
	private final String boolFree = "boolFree";
	private final String strUrlScreenShot = "strUrlScreenShot";
	
	/**
	 * Attribute lists gain one entry per MoreAppAd element, holding null for any attribute that
	 * element lacks.
	 */
	private List<String> listIdApp = new ArrayList<String>();
	private List<String> listIdLanguage = new ArrayList<String>();
	private List<String> listIdCategory= new ArrayList<String>();
	private List<String> listIdConfig = new ArrayList<String>();
	private List<String> listIdMarket = new ArrayList<String>();
	private List<String> listScreenShotUrl = new ArrayList<String>();
	
	/**
	 * Text lists gain one entry each time an element of the matching name closes, empty text
	 * included.
	 */
	private List<String> listLanguage = new ArrayList<String>();
	private List<String> listCategory = new ArrayList<String>();
	private List<String> listConfiguration = new ArrayList<String>();
	private List<String> listMarket = new ArrayList<String>();
	private List<String> listAppName = new ArrayList<String>();
	private List<String> listUrlAppStore = new ArrayList<String>();
	private List<String> listThumbnail = new ArrayList<String>();
	private List<String> listDescription = new ArrayList<String>();
	private List<String> listKeywords = new ArrayList<String>();
	private List<String> listPublished = new ArrayList<String>();
	private List<String> listFree = new ArrayList<String>();
	private List<String> listUrlScreenShot = new ArrayList<String>();
	
	/**
	 * Text of the element being read; replaced on every start tag and emptied on every end tag.
	 */
	private StringBuilder builder;
	/**
	 * True from a start tag to the next end tag; text outside that span, such as whitespace
	 * between a closing and an opening tag, is ignored.
	 */
	private Boolean currentElement = false;

	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		this.currentElement = true;
		if (localName.equals(MoreAppAd)) {
			listIdApp.add(attributes.getValue(idApp));
			listIdLanguage.add(attributes.getValue(idLanguage));
			listIdCategory.add(attributes.getValue(idCategory));
			listIdConfig.add(attributes.getValue(idConfig));
			listIdMarket.add(attributes.getValue(idMarket));
			listScreenShotUrl.add(attributes.getValue(screenShotUrl));
		}
		// A new buffer per start tag means a parent's text before a child is lost, e.g. in
		// <a>x<b>y</b>z</a> element b yields "y" and a yields "", since "z" arrives after the flag
		// was cleared.
		this.builder = new StringBuilder();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The checks are independent, and an element whose name matches none of them adds nothing
		// to any list.
		if (localName.equals(strLanguage)) {
			listLanguage.add(builder.toString());
		}
		if (localName.equals(strCategory)) {
			listCategory.add(builder.toString());
		}
		if (localName.equals(strConfiguration)) {
			listConfiguration.add(builder.toString());
		}
		if (localName.equals(strMarket)) {
			listMarket.add(builder.toString());
		}
		
		if (localName.equals(strAppName)) {
			listAppName.add(builder.toString());
		}
		if (localName.equals(strUrlAppStore))
		{
			listUrlAppStore.add(builder.toString());
		}
		
		if (localName.equals(strThumbnail))
		{
			listThumbnail.add(builder.toString());
		}
		if (localName.equals(strDescription)) {
			listDescription.add(builder.toString());
		}
		if (localName.equals(strKeywords)) {
			listKeywords.add(builder.toString());
		}
		if (localName.equals(boolPublished)) {
			listPublished.add(builder.toString());
		}
		if (localName.equals(boolFree)) {
			listFree.add(builder.toString());
		}
		if (localName.equals(strUrlScreenShot)) {
			listUrlScreenShot.add(builder.toString());
		}
		this.currentElement = false;
		// Emptying the buffer here keeps one element's text from carrying into the next end tag
		// when two end tags come in a row.
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (currentElement) {
			// SAX may deliver an element's text over several calls, so the pieces are appended
			// rather than replacing the buffer.
			this.builder.append(ch, start, length);
		}
	}
	/**
	 * @return the listIdApp
	 */
	public List<String> getListIdApp() {
		// Returns the handler's own list, not a copy, so later parsing and any changes by the
		// caller are seen through both references.
		return listIdApp;
	}
	/**
	 * @param listIdApp the listIdApp to set
	 */
	public void setListIdApp(List<String> listIdApp) {
		// Replaces the list; if called before parsing, the new list receives the entries that
		// parsing appends.
		this.listIdApp = listIdApp;
	}
	/**
	 * @return the listIdLanguage
	 */
	public List<String> getListIdLanguage() {
		return listIdLanguage;
	}
	/**
	 * @param listIdLanguage the listIdLanguage to set
	 */
	public void setListIdLanguage(List<String> listIdLanguage) {
		this.listIdLanguage = listIdLanguage;
	}
	/**
	 * @return the listIdCategory
	 */
	public List<String> getListIdCategory() {
		return listIdCategory;
	}
	/**
	 * @param listIdCategory the listIdCategory to set
	 */
	public void setListIdCategory(List<String> listIdCategory) {
		this.listIdCategory = listIdCategory;
	}
	/**
	 * @return the listIdConfig
	 */
	public List<String> getListIdConfig() {
		return listIdConfig;
	}
	/**
	 * @param listIdConfig the listIdConfig to set
	 */
	public void setListIdConfig(List<String> listIdConfig) {
		this.listIdConfig = listIdConfig;
	}
	/**
	 * @return the listIdMarket
	 */
	public List<String> getListIdMarket() {
		return listIdMarket;
	}
	/**
	 * @param listIdMarket the listIdMarket to set
	 */
	public void setListIdMarket(List<String> listIdMarket) {
		this.listIdMarket = listIdMarket;
	}
	/**
	 * @return the listScreenShotUrl
	 */
	public List<String> getListScreenShotUrl() {
		return listScreenShotUrl;
	}
	/**
	 * @param listScreenShotUrl the listScreenShotUrl to set
	 */
	public void setListScreenShotUrl(List<String> listScreenShotUrl) {
		this.listScreenShotUrl = listScreenShotUrl;
	}
	/**
	 * @return the listLanguage
	 */
	public List<String> getListLanguage() {
		// MoreApps copies this list with addAll, so its rows do not change if this handler's list
		// changes afterwards.
		return listLanguage;
	}
	/**
	 * @param listLanguage the listLanguage to set
	 */
	public void setListLanguage(List<String> listLanguage) {
		this.listLanguage = listLanguage;
	}
	/**
	 * @return the listCategory
	 */
	public List<String> getListCategory() {
		return listCategory;
	}
	/**
	 * @param listCategory the listCategory to set
	 */
	public void setListCategory(List<String> listCategory) {
		this.listCategory = listCategory;
	}
	/**
	 * @return the listConfiguration
	 */
	public List<String> getListConfiguration() {
		return listConfiguration;
	}
	/**
	 * @param listConfiguration the listConfiguration to set
	 */
	public void setListConfiguration(List<String> listConfiguration) {
		this.listConfiguration = listConfiguration;
	}
	/**
	 * @return the listMarket
	 */
	public List<String> getListMarket() {
		return listMarket;
	}
	/**
	 * @param listMarket the listMarket to set
	 */
	public void setListMarket(List<String> listMarket) {
		this.listMarket = listMarket;
	}
	/**
	 * @return the listAppName
	 */
	public List<String> getListAppName() {
		// Row titles in MoreApps, each paired with the store link at the same index in
		// getListUrlAppStore.
		return listAppName;
	}
	/**
	 * @param listAppName the listAppName to set
	 */
	public void setListAppName(List<String> listAppName) {
		this.listAppName = listAppName;
	}
	/**
	 * @return the listUrlAppStore
	 */
	public List<String> getListUrlAppStore() {
		return listUrlAppStore;
	}
	/**
	 * @param listUrlAppStore the listUrlAppStore to set
	 */
	public void setListUrlAppStore(List<String> listUrlAppStore) {
		this.listUrlAppStore = listUrlAppStore;
	}
	/**
	 * @return the listThumbnail
	 */
	public List<String> getListThumbnail() {
		return listThumbnail;
	}
	/**
	 * @param listThumbnail the listThumbnail to set
	 */
	public void setListThumbnail(List<String> listThumbnail) {
		this.listThumbnail = listThumbnail;
	}
	/**
	 * @return the listDescription
	 */
	public List<String> getListDescription() {
		return listDescription;
	}
	/**
	 * @param listDescription the listDescription to set
	 */
	public void setListDescription(List<String> listDescription) {
		this.listDescription = listDescription;
	}
	/**
	 * @return the listKeywords
	 */
	public List<String> getListKeywords() {
		return listKeywords;
	}
	/**
	 * @param listKeywords the listKeywords to set
	 */
	public void setListKeywords(List<String> listKeywords) {
		this.listKeywords = listKeywords;
	}
	/**
	 * @return the listPublished
	 */
	public List<String> getListPublished() {
		return listPublished;
	}
	/**
	 * @param listPublished the listPublished to set
	 */
	public void setListPublished(List<String> listPublished) {
		this.listPublished = listPublished;
	}
	/**
	 * @return the listFree
	 */
	public List<String> getListFree() {
		return listFree;
	}
	/**
	 * @param listFree the listFree to set
	 */
	public void setListFree(List<String> listFree) {
		this.listFree = listFree;
	}
	/**
	 * @return the listUrlScreenShot
	 */
	public List<String> getListUrlScreenShot() {
		// Text of the strUrlScreenShot child elements, separate from getListScreenShotUrl, which
		// holds the screenShotUrl attribute of each MoreAppAd.
		return listUrlScreenShot;
	}
	/**
	 * @param listUrlScreenShot the listUrlScreenShot to set
	 */
	public void setListUrlScreenShot(List<String> listUrlScreenShot) {
		// Like the other setters, stores the given list itself rather than a copy.
		this.listUrlScreenShot = listUrlScreenShot;
	}

}
