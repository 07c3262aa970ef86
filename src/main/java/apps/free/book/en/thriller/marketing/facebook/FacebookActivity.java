/*
 * On creation, the activity gets or builds the active Facebook session, then after a two-second
 * countdown tries to post a fixed link to the user's feed. If the session is already open, the
 * post goes out at once. Otherwise the session is opened for publishing and the post is recorded
 * as pending, and onActivityResult carries it out once login returns with an open session. A
 * successful post, one with an id and no error, adds one to the shared free-book counter, saves it
 * and shows a toast, and every completed request then calls onBackPressed. The pending action
 * survives recreation through the saved instance state bundle.
 */
package apps.free.book.en.thriller.marketing.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import apps.free.book.en.thriller.commons.ConstStrings;
import apps.free.book.en.thriller.marketing.common.CommonActivity;
import apps.free.book.en.thriller.marketing.common.MarketingCommon;

import com.easy.facebook.android.facebook.FBLoginManager;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for sharing a status update to the Facebook wall.
 */
public class FacebookActivity extends CommonActivity {

	/**
	 * Application id used to build new sessions here and also passed by FacebookLike to its like
	 * button.
	 */
	public static final String		KODEFUNFBAPP_ID		= "YOUR_FACEBOOK_APP_ID";
	/**
	 * Bundle key under which the pending action's enum name is saved and restored.
	 */
	static final String				PENDING_REQUEST_BUNDLE_KEY	= "edulab.vn:PendingRequest";
	/**
	 * Publish permission requested when the session is opened, required to post to the feed.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * Session for using FB API
	 */
	private Session session;

	/**
	 * Action for sharing to FB wall.
	 */
	private enum PendingAction {
		/**
		 * Only NONE and POST_STATUS_UPDATE are assigned in this class, and onActivityResult will
		 * not post for POST_PHOTO.
		 */
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	/**
	 * Starts as null, and onActivityResult compares it only against NONE and POST_PHOTO, so null
	 * also lets a post go through once the session is open.
	 */
	private PendingAction	pendingRequest;

	private FBLoginManager	fbLoginManager;

	private WebView GetFacebookAccessToken;

	/**
	 * Delays the first share attempt, and onDestroy cancels it so it cannot fire after the
	 * activity is gone.
	 */
	private CountDownTimer countTimer;

	/**
	 * Creates the session and starts sharing after a short delay.
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CookieSyncManager.createInstance(this);

		// Must be assigned before the countdown ends, because shareFacebook reads the field
		// directly.
		session = createSession();
		//create new countdown
		countTimer= new CountDownTimer(2000, 1000) 
        {
            public void onTick(long millisUntilFinished) {
            	//Don't worry and do nothing
            }
            // Called once after the full 2000 ms, while the 1000 ms ticks are ignored, so sharing
            // starts about two seconds after onCreate.
            public void onFinish() {
            	//share when finished
            	shareFacebook();
            }
        };      
        countTimer.start();
		

	}

	/**
	 * Reuses the process-wide active session unless it is missing or closed; in that case a new
	 * one is built with the app id and registered as active so later lookups return it.
	 */
	private Session createSession() {
		Session session = Session.getActiveSession();
		if (session == null || session.getState().isClosed()) {
			session = new  Session.Builder(this).setApplicationId(KODEFUNFBAPP_ID).build();
			Session.setActiveSession(session);
		}

		return session;
	}

	/**
	 * Login to Facebook and share by {@link #shareToWall()}.
	 */
	public void shareFacebook() {
		
		 // An open session posts straight away, and a closed one first goes through login.
		 if (session.isOpened()) {
			 System.out.println("Share to wall");
			 // if the session is already open,
            // try to publish the story
			 shareToWall();
        
		 } else {
			 System.out.println("Not open session, create new sessino");
            // otherwise open the session, which will present the
            // login UX to the user
			 Session.StatusCallback callback = new Session.StatusCallback() {
		            // On an error the field is replaced with a fresh session; on success nothing
		            // happens here, because the post is triggered from onActivityResult.
		            @Override
		            public void call(Session session,
		                    SessionState state, Exception exception) {
		            	
		            	
		                if (exception != null) {
		                	exception.printStackTrace();
		                	//Must renew session
		                	FacebookActivity.this.session = createSession();
		                  
		                }
		                
		                
		           
		                
		            }
		        };
			// Attaches the status callback and the publish permission, and openForPublish then
			// shows the login UI with this activity as host.
			Session.OpenRequest request = new Session.OpenRequest(this).setCallback(callback).setPermissions(PERMISSIONS);
			session.openForPublish(request);
			 // Marks a status post as owed so onActivityResult performs it when the login result
			 // arrives.
			 pendingRequest = PendingAction.POST_STATUS_UPDATE;
		 }
        
	}
	
	
	/**
	 * Builds the post parameters and starts an asynchronous POST to me/feed from the UI thread,
	 * using the current session field.
	 */
	private void shareToWall() {
	    
		 runOnUiThread(new Runnable() {
		        public void run() {
		                

		                // The name, caption, description, link and picture fields make up the
		                // shared story.
		                Bundle postParams = new Bundle();
		                postParams.putString("name", "Thriller Books");
		                postParams.putString("caption", "Read many Thriller Books");
		                postParams.putString("description", "An absolutely FREE for people wanting to read Thriller Books");
		                postParams.putString("link", ConstStrings.FACEBOOK_SHARE_LINK);
		                postParams.putString("picture", "http://images.example/MediaURL/SocialShare/Manybooks/Thriller_Books_Icon_144.png");
		                Request.Callback callback= new Request.Callback() {
		                    public void onCompleted(Response response) {
		                        // Stays null unless the response carries an id, and a null id
		                        // means no reward.
		                        String postId = null;
		                        // a failed request carries no graph object
		                        if (response.getGraphObject() != null) {
		                            JSONObject graphResponse = response
		                                                       .getGraphObject()
		                                                       .getInnerJSONObject();
		                            try {
		                                // getString throws JSONException when "id" is missing,
		                                // which is logged and leaves postId null.
		                                postId = graphResponse.getString("id");
		                            } catch (JSONException e) {
		                                Log.i("vpoint",
		                                    "JSON error "+ e.getMessage());
		                            }
		                        }
		                        FacebookRequestError error = response.getError();
		                        // The reward needs both no error and a post id; the counter goes
		                        // up by one, for example 3 becomes 4, and is saved at once.
		                        if (error == null && postId != null) {
		                            MarketingCommon.REMAIN_FREE_BOOKS = MarketingCommon.REMAIN_FREE_BOOKS+1;
		                            MarketingCommon.saveRemainFreeBooks();
		                            Toast.makeText(getApplicationContext(), "!We present you "+ 1 +" books", Toast.LENGTH_LONG).show();
		                        }
		                        
		                        // Leaves the screen after every completed request, whether the
		                        // post succeeded or failed.
		                        FacebookActivity.this.onBackPressed();
		                      

		                    }
		                };

		                // POST to the me/feed graph path publishes on the logged-in user's own
		                // wall.
		                Request request = new Request(session, "me/feed", postParams, 
		                                      HttpMethod.POST, callback);

		                RequestAsyncTask task = new RequestAsyncTask(request);
		                task.execute();
		      
		 

		                
		        }
		});
				// Cleared as soon as the request is scheduled, not when its response arrives, so a
				// failed post is not retried from onActivityResult.
				pendingRequest = PendingAction.NONE;
	}
	
	/**
	 * Stops the share that has not started yet.
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Stops a countdown that has not finished, so shareFacebook is not called after
		// destruction.
		countTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Restore state after rotation.
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_REQUEST_BUNDLE_KEY);
			if (name != null) {
				// The stored string comes from name() in onSaveInstanceState, so it matches a
				// PendingAction constant for valueOf.
				pendingRequest = PendingAction.valueOf(name);
			}
		}
	}

	/**
	 * Save state before rotation.
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is stored while pendingRequest is still null.
		if (outState != null && pendingRequest != null) {
			outState.putString(PENDING_REQUEST_BUNDLE_KEY, pendingRequest.name());
		}
	}

	/**
	 * Passes the result to the session and shares to the wall once it is open.
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only results that the session handles are acted on, and a post follows only if one is
	    // owed, it is not POST_PHOTO and the session is now open.
	    if (session.onActivityResult(this, requestCode, resultCode, data)) {
	        if (pendingRequest != PendingAction.NONE && session.getState().isOpened() && pendingRequest != PendingAction.POST_PHOTO) {
                shareToWall();
            }	       
	    }
	}
}
