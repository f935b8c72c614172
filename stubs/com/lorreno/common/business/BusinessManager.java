// Stand-in for the SDK's business layer: prepare is answered by the cloud stand-in.
package com.lorreno.common.business;

import com.lorreno.cloud.Cloud;
import com.lorreno.opensdk.api.RestApiConfig;

public class BusinessManager {
	private RestApiConfig mConfig;

	public void createBusiness(String name) {
	}

	public void initRestApi(RestApiConfig config) {
		mConfig = config;
	}

	// Without a REST config no request goes out: the cloud answers none with an error.
	public String prepare(String json) {
		return Cloud.prepare(mConfig == null ? null : json);
	}
}
