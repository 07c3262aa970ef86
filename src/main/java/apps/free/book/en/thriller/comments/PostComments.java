/*
 * Screen where the user rates a book, writes a comment and posts both to a web service. The book
 * id comes from the starting intent, and the rating bar keeps the rating field current as a
 * whole-number string. Pressing post shows a progress dialog and runs PostComentMethod on a
 * background thread. That thread then sends a success or failure message to a Handler, which
 * dismisses the dialog and shows a toast.
 */
package apps.free.book.en.thriller.comments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import apps.free.book.en.thriller.R;
import apps.free.book.en.thriller.marketing.common.CommonActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PostComments extends CommonActivity implements RatingBar.OnRatingBarChangeListener{
	
	protected static final int INITIALIZE_FAILURE = 1;
	protected static final int INITIALIZE_SUCCESS = 0;
	private ProgressDialog pd;
	private Context context;
	private String idBook="";
	private String bookTitle="";
	private RatingBar rtbar;
	/**
	 * Sent when the bar is untouched, matching its initial five stars.
	 */
	private String rating="5";
	private String content="No Comment";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcoment);
		context=this;

		Bundle bd = this.getIntent().getExtras();
	    
	    // getExtras returns null when the intent carries no extras, so the starting intent must
	    // supply String values under these keys.
	    idBook=(String)bd.getSerializable("BOOKID");
	    bookTitle=(String)bd.getSerializable("BookTitle");
	   
	    

	    rtbar=(RatingBar)findViewById(R.id.postcoment_ratingbar);
	    rtbar.setRating(5);
	    rtbar.setOnRatingBarChangeListener(this);

	    Button buttonpost=(Button)findViewById(R.id.postcoment_buttonpost);
	    buttonpost.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View arg0) { 
            	pd = ProgressDialog.show(PostComments.this, "", "Please wait ...", true); 
          	 
            	 
		 		 // The network call runs off the UI thread, and the result comes back through the
		 		 // Handler rather than by touching the dialog from here.
		 		 Thread dataInitializationThread = new Thread() { 
		 	            @Override 
		 	            public void run() { 
		 	            	try {
								PostComentMethod();
							} catch (ParserConfigurationException | SAXException
									| IOException e) {
								// PostComentMethod already catches every exception and returns an
								// empty string; an empty output here leads to the failure message.
								output="";
							}
		 	            	// Only this exact reply text counts as success; any other reply,
		 	            	// including an empty one, is a failure.
		 	            	if (output.equals("Insert successfully")) {
		 		                hInitialization.sendEmptyMessage(INITIALIZE_SUCCESS);
		 		            } else {
		 		                hInitialization.sendEmptyMessage(INITIALIZE_FAILURE);

		 		            }
		 	            }
        		 };
		  
        		 dataInitializationThread.start();
         	} 
        }); 
	}
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rateBar,
			boolean fromUser) {
		ratingBar.getNumStars();
		// The float is truncated, so 3.5 stars becomes "3".
		this.rating=Integer.toString((int)rateBar);
	}
	 /**
	  * Created without a Looper while the activity is built on the main thread, so handleMessage
	  * runs there and may change views.
	  */
	 Handler hInitialization = new Handler() { 
		 @Override 
		 public void handleMessage(Message msg) { 
			 Toast successMsg=null;  
			 switch (msg.what) { 
			 	case INITIALIZE_FAILURE: 
			 		pd.dismiss(); 
			 		successMsg = Toast.makeText(PostComments.this, "Some errors occurred", Toast.LENGTH_SHORT);
			 		successMsg.show();
			 		break; 
			 	case INITIALIZE_SUCCESS: 
			 		pd.dismiss(); 
			 		EditText comenttext; 
			 		comenttext=(EditText)findViewById(R.id.postcoment_edittext);
				    comenttext.setText(""); 
					successMsg = Toast.makeText(PostComments.this, "Comment added", Toast.LENGTH_SHORT);
			 		successMsg.show();
			 		break; 
			 } 
		 } 
		};
	
	/**
	 * The dialog cannot be dismissed by back or outside taps; its single button closes it and
	 * finishes the activity.
	 */
	private void showFailure(String messages) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("Error");
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setMessage(messages).setCancelable(false)
				.setNegativeButton("Exit",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
		private String output;
		/**
		 * Reads the comment, replacing empty text with "No comment", and sends it with the book id
		 * and rating. It then parses the XML reply with ParserXMLPostComent and stores and returns
		 * the handler's output text, or an empty string on any exception.
		 */
		public String PostComentMethod() throws ParserConfigurationException, SAXException, IOException
		{
			try
			{
				EditText comenttext=(EditText)findViewById(R.id.postcoment_edittext);
				content=comenttext.getText().toString();
	           if(content==null||content.equals(""))
	        	   content="No comment";
	          	  RestClient client = new RestClient("http://manybook.example/Service.asmx/InsertComment");
			      client.AddParam("idBook", idBook);
			      client.AddParam("Rate", rating);
			      client.AddParam("Content", content);
			      client.AddParam("username","");
			      client.AddParam("user", "YOUR_SERVICE_USER");
				  client.AddParam("pass", "YOUR_SERVICE_PASSWORD");
				 
				  client.Execute();
				  String response = client.getResponse();
				 
				  InputStream myinput=InputStreamFromString(response);
				  
				  
				    SAXParserFactory spf = SAXParserFactory.newInstance(); 
				    SAXParser sp = spf.newSAXParser();
				    
				    ParserXMLPostComent myXMLHandler = new ParserXMLPostComent();
				    // The reply is turned into UTF-8 bytes and read back as UTF-8, so its
				    // characters pass through unchanged.
				    Reader reader = new InputStreamReader(myinput,"UTF-8");
		            InputSource myInputSource = new InputSource(reader);
		            myInputSource.setEncoding("UTF-8");
		            sp.parse(myInputSource,myXMLHandler);
				    output=myXMLHandler.getoutputdata();
				    return output;
			}
			catch(Exception e)
			{
				output="";
				return "";
			}
		}
		
		/**
		 * Back finishes the activity and still passes the key on to the default handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
		}
			return super.onKeyDown(keyCode, event);
	    }
		public InputStream InputStreamFromString(String str)
		{
			try
			{
				// UTF-8 is a charset every Java platform must support, so the null return is not
				// expected to occur.
				byte[] instr=str.getBytes("UTF-8");
				ByteArrayInputStream is=new ByteArrayInputStream(instr);
				return is;
			}catch(UnsupportedEncodingException e)
			{
				return null;
			}
		}
}
