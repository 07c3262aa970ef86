/*
 * Opens a system chooser with a send intent addressed to the feedback address in MarketingCommon.
 * Its subject is tagged with the store name and the app name, and its body text comes from
 * resources.
 */
package apps.free.book.en.thriller.mailclient;

import android.content.Context;
import android.content.Intent;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;

public class FeedBackMail
{
    Context mycontext;

    public FeedBackMail(Context mc)
    {
        this.mycontext = mc;
    }

	public void feedbackfunction() 
	{
        String appName = mycontext.getString(R.string.app_name);
		Intent fbemail = new Intent(Intent.ACTION_SEND);
		fbemail.setType("text/html"); 
		fbemail.putExtra(Intent.EXTRA_EMAIL, MarketingCommon.GOAL_MAIL_FEEDBACK);
		// With store "S" and app "A", this gives "[S][A] - Feedback".
		String subject_text = "["+ ConstStrings.STORE_NAME + "][" + appName + "] - Feedback";		
		String content_text = mycontext.getString(R.string.feedback_email_content);
		fbemail.putExtra(Intent.EXTRA_SUBJECT, subject_text);
		fbemail.putExtra(Intent.EXTRA_TEXT, content_text);
		// The chooser lets the user pick which installed app sends the message.
		mycontext.startActivity(Intent.createChooser(fbemail, "Send mail..."));
	}
}
