package apps.free.book.en.thriller.utilities;

import android.os.Handler;

/*
 * @Class: BackgroundThread
 * @Desc : Posts the GUI update runnable to the handler
 */
public class BackgroundThread extends Thread {
	public Handler handler = null;
	public Runnable doUpdateGUI = null;

	/**
	 * Does nothing unless both fields are set. The runnable then runs on the handler's thread, not
	 * on this one.
	 */
	public void run() {
		if (handler != null && doUpdateGUI != null) {
			handler.post(doUpdateGUI);
		}
	}
}
