/*
 * Copies each project's tag measure, saved by the sensor during analysis, into that project's tag
 * list. A request first claims a class-wide in-progress flag, so only one update runs at a time.
 * It then builds a client over the local connector and pages through all projects to collect their
 * keys and current tags. For each project it reads the tag measure and, when the measure is
 * non-empty, sets the project's tags to the existing ones plus that tag. The response is a short
 * HTML status span.
 */
package com.zalrolin.sonar.plugins.project;

import com.google.protobuf.ProtocolStringList;
import com.sonarqube.util.FormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sonar.api.server.ws.Request;
import org.sonar.api.server.ws.RequestHandler;
import org.sonar.api.server.ws.Response;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;
import org.sonarqube.ws.Components;
import org.sonarqube.ws.Measures;
import org.sonarqube.ws.client.WsClient;
import org.sonarqube.ws.client.WsClientFactories;
import org.sonarqube.ws.client.components.SearchProjectsRequest;
import org.sonarqube.ws.client.measures.ComponentRequest;
import org.sonarqube.ws.client.measures.MeasuresService;
import org.sonarqube.ws.client.projecttags.SetRequest;

public class ProjectTagWebServiceUpdateTagsHandler implements RequestHandler {

	private static final Logger LOG = Loggers.get(ProjectTagWebServiceUpdateTagsHandler.class);
	/**
	 * Static, so the single-run guard is shared by every instance of this handler in the server
	 * JVM; access goes through class-synchronized accessors.
	 */
	private static boolean inProgress = false;

	private static synchronized boolean isInProgress() {
		return inProgress;
	}

	private static synchronized void setInProgress(boolean inProgress) {
		ProjectTagWebServiceUpdateTagsHandler.inProgress = inProgress;
	}

	@Override
	public void handle(Request request, Response response) throws Exception {
		String html = "";
		boolean alreadyInProgress;
		// Reading and setting the flag under one lock on the class makes check-and-claim atomic:
		// of two simultaneous requests, only one sees false.
		synchronized (ProjectTagWebServiceUpdateTagsHandler.class) {
			alreadyInProgress = isInProgress();
			setInProgress(true);
		}
		// A rejected request never resets the flag, so it cannot release the claim held by the
		// running update.
		if (alreadyInProgress) {
			html = "<span style='color:red'>Already in progress</span>";
		} else {
			try {
				LOG.debug("Updating project tags...");
				long now = System.currentTimeMillis();

				// Calls the server's own web services in-process through the request's local
				// connector.
				WsClient wsClient = WsClientFactories.getLocal().newClient(request.localConnector());

				Map<String, ProtocolStringList> tags = getCurrentProjectTags(wsClient);
				for (Map.Entry<String, ProtocolStringList> entry : tags.entrySet()) {
					updateProjectTag(entry.getKey(), entry.getValue(), wsClient);

				}

				html = "<span style='color:green'>" + tags.size() + " projects processed</span>";
				// Milliseconds become seconds and then minutes; for example, 90000 ms gives 90 s
				// and 1.5 minutes before formatting.
				double elapsedTime = (System.currentTimeMillis() - now) / 1000D;
				double elapsedTimeMinutes = elapsedTime / 60;
				LOG.info("Finished updating tags. Projects: " + tags.size() + ". Elapsed time: "
						+ FormatUtils.getNumber().format(elapsedTimeMinutes) + " minutes ("
						+ FormatUtils.getNumber().format(elapsedTime) + " s)");
			} finally {
				// The finally block releases the flag even when a web service call throws, so a
				// failed run does not block later ones.
				setInProgress(false);
			}
		}
		response.stream().output().write(html.getBytes());

	}

	/**
	 * Maps each project key to its current tags; because keys are map keys, each project is
	 * updated once.
	 */
	private Map<String, ProtocolStringList> getCurrentProjectTags(WsClient wsClient) {
		Map<String, ProtocolStringList> res = new HashMap<>();

		SearchProjectsRequest searchProjectsRequest = new SearchProjectsRequest();
		// A one-item page is enough to read the paging total before the real page loop.
		searchProjectsRequest.setPs("1");

		Components.SearchProjectsWsResponse projectsResponse = wsClient.components().searchProjects(searchProjectsRequest);
		int total = projectsResponse.getPaging().getTotal();
		LOG.debug("Projects found: {}", total);

		int pagesLength = 500;
		// pages = floor(total / 500) + 1; for example, 1200 projects give floor(2.4) + 1 = 3
		// pages, and 0 projects give 1 page.
		int pages = (int) Math.floor(((float) total / pagesLength)) + 1;
		LOG.debug("Pages: {}", pages);

		for (int i = 1; i <= pages; i++) {
			// The same request object is reused; the page size is reset to 500 and only the page
			// number changes per iteration.
			searchProjectsRequest.setPs(String.valueOf(pagesLength));
			searchProjectsRequest.setP(String.valueOf(i));
			Components.SearchProjectsWsResponse searchProjectsWsResponse = wsClient.components()
					.searchProjects(searchProjectsRequest);
			LOG.debug("Projects found in page: {}", searchProjectsWsResponse.getComponentsCount());
			List<Components.Component> components = searchProjectsWsResponse.getComponentsList();
			for (Components.Component component : components) {
				LOG.debug("----------- retrieving tags for component {}", component.getKey());
				LOG.debug("Project in response: ID = {} KEY = {} TAG = {}", component.getId(), component.getKey(), component.getTags().getTagsList());
				res.put(component.getKey(), component.getTags().getTagsList());
			}
		}

		return res;
	}

	/**
	 * Builds a separate ArrayList from the current tags so the measure's tag can be appended
	 * before the list is sent.
	 */
	private void updateProjectTag(String key, ProtocolStringList currentTags, WsClient wsClient) {
		LOG.debug("--------- Updating tags for project {}", key);
		List<String> tags = new ArrayList<>();
		tags.addAll(currentTags);
		String tag = getProjectTagMeasure(key, wsClient);
		// Projects whose measure is absent or empty get no set call. Otherwise, set replaces the
		// project's tags with the copied tags plus the measure's tag.
		if (!"".equals(tag)) {
			tags.add(tag);

			SetRequest setRequest = new SetRequest();
			setRequest.setProject(key);
			setRequest.setTags(tags);
			wsClient.projectTags().set(setRequest);
			LOG.debug("Project {} updated with tag {}", key, tag);
		}
	}

	private String getProjectTagMeasure(String key, WsClient wsClient) {
		MeasuresService measures = wsClient.measures();

		ComponentRequest request = new ComponentRequest();
		request.setComponent(key);
		// Restricts the response to the tag metric, so the first measure in the list is the tag.
		request.setMetricKeys(ProjectTagMetrics.getMetricKeys());
		Measures.ComponentWsResponse componentResponse = measures.component(request);

		Measures.Component component = componentResponse.getComponent();
		List<Measures.Measure> measureList = component.getMeasuresList();
		String res = "";
		// A null or empty measure list, or an empty first value, returns "", which
		// updateProjectTag treats as no tag.
		if (measureList == null || measureList.isEmpty() || "".equals(measureList.get(0).getValue())) {
			LOG.debug("zalrolin project tag measure is not set");
		} else {
			res = measureList.get(0).getValue();
			LOG.debug("zalrolin project tag measure is {}", res);
		}
		return res;

	}

}
