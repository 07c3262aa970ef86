/*
 * Background task that downloads one ad image to external storage, under a folder named by the ad
 * id. If the copy fails, the partly written file is deleted. The task always returns null.
 */
package apps.free.book.en.thriller.marketing.common;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Saves a popup ad's image to the SD card, where AdsPopupCommon.isImageExist() looks for it. */
public class AdsPopupDownloadImage extends AsyncTask<String, String, String> 
{
	private String mediaURL;
	private String adsId;
	
	public AdsPopupDownloadImage(String mediaURL, String adsId)
	{
		this.mediaURL = mediaURL;
		this.adsId = adsId;
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		String directoryPath = Environment.getExternalStorageDirectory().toString() + "/vBooksFree/Thriller" + "/AdsPopup/" + adsId;
		// The file name is the URL's last path segment, so a URL ending in /img/banner.png saves
		// banner.png. With no slash, lastIndexOf gives -1 and the whole URL is used.
		String fileName = mediaURL.substring(mediaURL.lastIndexOf("/") + 1);
		File f = new File(directoryPath + "/" + fileName);
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try
		{
			new File(directoryPath).mkdirs();
			inputStream = new URL(mediaURL).openStream();
			fileOutputStream = new FileOutputStream(f);
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((bufferLength = inputStream.read(buffer)) > 0)
			{
				fileOutputStream.write(buffer, 0, bufferLength);
			}
			fileOutputStream.close();
			inputStream.close();
			Log.d("popupads", "Downloaded: " + f.getPath());
		}
		catch (Exception e)
		{
			// no half-written image: isImageExist() would take it for a whole one
			f.delete();
			e.printStackTrace();
		}
		finally
		{
			// This closes whatever an exception left open before the closes above ran. Closing a
			// stream that is already closed does nothing.
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
				if (inputStream != null)
					inputStream.close();
			} catch (Exception ex) {
			}
		}
		return null;
	}
}
