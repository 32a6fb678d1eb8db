/*
 * Builds a new Apache DefaultHttpClient with default settings on every httpsClient call.
 */
package com.Smart.EMR;

import org.apache.http.impl.client.DefaultHttpClient;

public class ToolsHttps {

	public DefaultHttpClient httpsClient() {
		return new DefaultHttpClient();
	}

}
