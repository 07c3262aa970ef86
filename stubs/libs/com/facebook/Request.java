// Stand-in for the Facebook SDK's Request: there is no Graph service. A request without an open
// session answers with an error; with an open session (only a test can open one) the post is
// taken and answered with its new id.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	private static int lastId;

	private final Session session;
	private final String graphPath;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	Response executeAndWait() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("No open session for " + graphPath));
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("id", graphPath + "_" + (++lastId));
		} catch (JSONException e) {
			return new Response(null, new FacebookRequestError(e.getMessage()));
		}
		return new Response(new GraphObject() {
			public JSONObject getInnerJSONObject() {
				return json;
			}
		}, null);
	}

	Callback getCallback() {
		return callback;
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
