// Stand-in for the maker's licence service, which cannot be had: a plain object that does nothing.
package com.zalrolin.license.ws;

import org.sonar.api.config.Configuration;

public class ZalrolinLicenseService {

	public ZalrolinLicenseService(Configuration configuration, String pluginKey) {
	}
}
