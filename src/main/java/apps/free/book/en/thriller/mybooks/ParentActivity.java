/*
 * Base activity supplying empty refreshListView and loadAd hooks for subclasses to override.
 */
package apps.free.book.en.thriller.mybooks;

import apps.free.book.en.thriller.marketing.common.CommonActivity;

public class ParentActivity extends CommonActivity
{
	public void refreshListView()
	{
	}
	
	public void loadAd(){
		
	}
}
