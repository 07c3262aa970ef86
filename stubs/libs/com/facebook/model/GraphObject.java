// Stand-in for the Facebook SDK's GraphObject: the JSON a Graph request answered with.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	/**
	 * Only this method; the SDK's interface also has getProperty, asMap and cast.
	 */
	JSONObject getInnerJSONObject();
}
