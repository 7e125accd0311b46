/*
 * Defines the plugin's web service controller with two actions. "render" returns the configuration
 * page and uses the injected server configuration. The internal "updateTags" copies each project's
 * tag measure into its project tags.
 */
package com.zalrolin.sonar.plugins.project;

import org.sonar.api.config.Configuration;
import org.sonar.api.server.ws.WebService;

public class ProjectTagWebService implements WebService {

	/**
	 * Injected by the platform container and passed only to the render handler; updateTags needs
	 * no configuration.
	 */
	private Configuration settings;

	public ProjectTagWebService(Configuration settings) {
		this.settings = settings;
	}

	@Override
	public void define(Context context) {
		NewController controller = context.createController("api/zalrolin/projecttag");
		controller.setDescription("Project Tag Web Service");
		controller.setSince("6.7");
		defineResourcesAction(controller);
		// done() registers the controller together with its actions, so it must run after
		// defineResourcesAction has created them.
		controller.done();
	}

	private void defineResourcesAction(NewController controller) {
		controller.createAction("render")
				.setDescription("Render Project Tag Web Service")
				.setSince("6.7")
				.setHandler(new ProjectTagWebServiceRenderHandler(settings));
		controller.createAction("updateTags")
				.setDescription("Updates project tags with tag found in measure")
				.setSince("6.7")
				.setInternal(true)
				.setHandler(new ProjectTagWebServiceUpdateTagsHandler());
	}
}
