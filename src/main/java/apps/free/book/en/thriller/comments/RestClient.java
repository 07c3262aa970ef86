/*
 * Sends name/value pairs as a URL-encoded form POST and keeps the reply body as text. Callers add
 * pairs with AddParam, call Execute, then read getResponse. The pairs list is never cleared, so a
 * second Execute sends the same pairs again, plus any added since.
 */
package apps.free.book.en.thriller.comments;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class RestClient {

	/**
	 * Pairs are kept in the order they were added, and a repeated name is sent as a separate
	 * field.
	 */
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private String url;
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public String getResponse() {
		return response;
	}

	// POSTs the params as an application/x-www-form-urlencoded form in UTF-8
	public void Execute() throws Exception {
		StringBuilder body = new StringBuilder();
		for (String[] p : params) {
			if (body.length() > 0)
				body.append('&');
			// Each name and value is encoded on its own, so a space becomes '+' and '&' becomes
			// %26. For example, the pair (a b, x&y) gives a+b=x%26y.
			body.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(p[1], "UTF-8"));
		}
		byte[] data = body.toString().getBytes("UTF-8");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The fixed length is the byte count of the finished body, so the body has to be encoded
		// in full before the connection is set up.
		conn.setFixedLengthStreamingMode(data.length);
		OutputStream os = conn.getOutputStream();
		try {
			os.write(data);
		} finally {
			os.close();
		}

		// For an error status HttpURLConnection throws here, which leaves response as it was
		// before this call.
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		try {
			while ((count = is.read(buffer)) != -1)
				bos.write(buffer, 0, count);
		} finally {
			is.close();
		}
		response = bos.toString("UTF-8");
	}
}
