/*
 * Opens a system chooser with a send intent that has no recipients. Its subject comes from
 * resources, and its HTML body is the share text followed by the app download link.
 */
package apps.free.book.en.thriller.mailclient;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;

public class ShareMailApp
{
	Context mycontext;
	
	public ShareMailApp(Context mc)
	{
		this.mycontext = mc;
	}
	
	public void sharemailfunction()
	{
		Intent fbemail = new Intent(Intent.ACTION_SEND);
		fbemail.setType("text/html");
		// An empty recipient array, so the user enters addresses in the chosen mail app.
		String[] reciver = new String[]{};
		fbemail.putExtra(Intent.EXTRA_EMAIL, reciver);
		String subject_text = mycontext.getString(R.string.share_email_subject);
		String content_text = mycontext.getString(R.string.share_email_content);
		fbemail.putExtra(Intent.EXTRA_SUBJECT, subject_text);
		// Html.fromHtml turns the markup into styled text; the two breaks separate the share text
		// from the link.
		fbemail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html>" + content_text + "<br><br>" + MarketingCommon.DOWNLOAD_APP_LINK + "</html>"));
		mycontext.startActivity(Intent.createChooser(fbemail,"Send mail..."));
	}
}
