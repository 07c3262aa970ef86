/*
 * Lists a book's comments. onCreate shows a progress dialog and starts a worker thread, which
 * downloads the GetComments XML for the book id taken from the intent and parses it with
 * ParserXMLViewComent. The worker reports the outcome to hInitialization, which runs on the main
 * thread and closes the dialog. It then either fills the ListView from the parser's comment,
 * rating and date lists, or shows an error alert whose only button closes the screen.
 */
package apps.free.book.en.thriller.comments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.common.CommonActivity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class ViewComments extends CommonActivity {

	protected static final int INITIALIZE_FAILURE = 1;
	protected static final int INITIALIZE_SUCCESS = 0;
	private ProgressDialog pd;
	private ListView lv;
	private String idBook = "";
	/**
	 * This is set only after a parse has finished without error, and before the success message is
	 * sent, so the success branch never finds it unset.
	 */
	private ParserXMLViewComent parserhandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewcoment);

		idBook = getIntent().getStringExtra("PARAMIDBOOK");
		lv = (ListView) findViewById(R.id.viewcoment_listview);

		pd = ProgressDialog.show(this, "", "Please wait ...", true);
		Thread dataInitializationThread = new Thread() {
			@Override
			public void run() {
				if (initData()) {
					hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
				} else {
					hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);
				}
			}
		};
		dataInitializationThread.start();
	}

	/**
	 * Returns true when the reply was fetched and fully parsed. Any exception is logged and gives
	 * false. The stream is closed in every case, and errors from closing it are ignored.
	 */
	private boolean initData() {
		InputStream myInputStream = null;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			ParserXMLViewComent handler = new ParserXMLViewComent();
			myInputStream = new URL("http://manybook.example/Service.asmx/GetComments?idBook=" + idBook).openStream();
			Reader reader = new InputStreamReader(myInputStream, "UTF-8");
			InputSource myInputSource = new InputSource(reader);
			myInputSource.setEncoding("UTF-8");
			sp.parse(myInputSource, handler);
			// The handler is published only after parse returns, so a reply that fails partway
			// leaves no half-filled lists behind.
			parserhandler = handler;
			return true;
		} catch (Exception e) {
			Log.e("ViewComments", "GetComments failed: " + e);
			return false;
		} finally {
			try {
				if (myInputStream != null)
					myInputStream.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The handler is created along with the activity on the main thread, so its messages run there
	 * and can touch views.
	 */
	Handler hInitialization = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, so it goes away on failure as well as on
			// success.
			pd.dismiss();
			switch (msg.what) {
			case INITIALIZE_SUCCESS:
				lv.setAdapter(new ListComent(ViewComments.this, parserhandler.getValueComment(),
						parserhandler.getValueRating(), parserhandler.getValueDate()));
				break;
			case INITIALIZE_FAILURE:
				showFailure("Server does not response, check your device connection please.");
				break;
			}
		}
	};

	private void showFailure(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.alert_dialog_icon);
		// The alert cannot be cancelled, so Back does not close it. Exit both cancels it and
		// finishes the activity.
		builder.setMessage(message).setCancelable(false)
				.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
