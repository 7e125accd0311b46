/*
 * Entry point that registers the plugin's extensions with the platform: setting definitions, the
 * tag metric, the scanner sensor, the admin page, the web service and a license service built from
 * boot configuration.
 */
package com.zalrolin.sonar.plugins.project;

import com.zalrolin.license.ws.ZalrolinLicenseService;

import org.sonar.api.Plugin;

public class ProjectTagPlugin implements Plugin {

	@Override
	public void define(Context context) {

		context.addExtensions(ProjectTagProperties.getProperties());
		context.addExtension(ProjectTagMetrics.class);
		context.addExtension(ProjectTagSensor.class);

		context.addExtension(ProjectTagPageDefinition.class);

		context.addExtension(ProjectTagWebService.class);

		context.addExtension(new ZalrolinLicenseService(context.getBootConfiguration(),
                ProjectTagProperties.PLUGIN_KEY));
	}

}
