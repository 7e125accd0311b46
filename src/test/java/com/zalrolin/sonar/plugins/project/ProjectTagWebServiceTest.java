/*
 * Runs the web service definition and its handlers without a server. The Response mock writes into
 * a byte buffer that is read back as UTF-8. The Request mock answers only the Accept-Language
 * header and, for updateTags, a local connector. That connector fakes project search and component
 * measures, and it records every other call as a tag update.
 */
package com.zalrolin.sonar.plugins.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.junit.Test;
import org.sonar.api.config.internal.MapSettings;
import org.sonar.api.server.ws.LocalConnector;
import org.sonar.api.server.ws.Request;
import org.sonar.api.server.ws.RequestHandler;
import org.sonar.api.server.ws.Response;
import org.sonar.api.server.ws.WebService;
import org.sonarqube.ws.Common;
import org.sonarqube.ws.Components;
import org.sonarqube.ws.Measures;

public class ProjectTagWebServiceTest {

	private static String call(RequestHandler handler, Request request) throws Exception {
		// Deep stubs let the chained stream().output() call be stubbed in one step.
		Response response = mock(Response.class, RETURNS_DEEP_STUBS);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		when(response.stream().output()).thenReturn(output);
		handler.handle(request, response);
		return output.toString("UTF-8");
	}

	private static Request request(String acceptLanguage) {
		Request request = mock(Request.class);
		// ofNullable turns null into an empty Optional, as if the header were absent.
		when(request.header("Accept-Language")).thenReturn(Optional.ofNullable(acceptLanguage));
		return request;
	}

	@Test
	public void definesRenderAndInternalUpdateTags() {
		WebService.Context context = new WebService.Context();
		new ProjectTagWebService(new MapSettings().asConfig()).define(context);

		// If the path or the action keys differ from define, controller() or action() returns null
		// and the asserts fail with an exception.
		WebService.Controller controller = context.controller("api/zalrolin/projecttag");
		assertFalse(controller.action("render").isInternal());
		assertTrue(controller.action("updateTags").isInternal());
	}

	@Test
	public void renderAnswersInvalidLicensePageWithOrWithoutCertificate() throws Exception {
		MapSettings settings = new MapSettings();
		String withoutCertificate = call(new ProjectTagWebServiceRenderHandler(settings.asConfig()), request(null));
		settings.setProperty(ProjectTagProperties.LICENSE_KEY, "any-certificate");
		String withCertificate = call(new ProjectTagWebServiceRenderHandler(settings.asConfig()), request(null));

		assertTrue(withoutCertificate.contains("Plugin License Key"));
		// The page must not change when a licence key is set.
		assertEquals(withoutCertificate, withCertificate);
	}

	@Test
	public void renderUsesCallerLanguageAndWebContext() throws Exception {
		// The trailing slash must be dropped, giving "/sonar/admin/settings" and not
		// "/sonar//admin".
		MapSettings settings = new MapSettings().setProperty("sonar.web.context", "/sonar/");
		String html = call(new ProjectTagWebServiceRenderHandler(settings.asConfig()), request("fr-FR,fr;q=0.9"));

		assertTrue(html.contains("href=\"/sonar/admin/settings"));
		// A French request is expected to get the English phrase, while a Spanish request gets the
		// Spanish heading.
		assertTrue(html.contains("is not valid"));
		String spanish = call(new ProjectTagWebServiceRenderHandler(settings.asConfig()), request("es-ES,es;q=0.9"));
		assertTrue(spanish.contains("<h1>Etiqueta de proyecto</h1>"));
	}

	@Test
	public void updateTagsAddsMeasuredTagToExistingTags() throws Exception {
		List<String> setCalls = new ArrayList<>();
		// Dispatches on the path suffix; any path not matched below is treated as a tag update.
		LocalConnector connector = localRequest -> {
			String path = localRequest.getPath();
			if (path.endsWith("search_projects")) {
				// Total 2: "tagged" already carries "java" and "untagged" carries no tags.
				return answer(Components.SearchProjectsWsResponse.newBuilder()
						.setPaging(Common.Paging.newBuilder().setTotal(2))
						.addComponents(Components.Component.newBuilder().setKey("tagged")
								.setTags(Components.Component.Tags.newBuilder().addTags("java")))
						.addComponents(Components.Component.newBuilder().setKey("untagged"))
						.build().toByteArray());
			}
			if (path.endsWith("measures/component")) {
				String key = localRequest.getParam("component");
				// The measure is "gold" for "tagged" and empty for any other key.
				return answer(Measures.ComponentWsResponse.newBuilder()
						.setComponent(Measures.Component.newBuilder().setKey(key).addMeasures(Measures.Measure.newBuilder()
								.setMetric(ProjectTagMetrics.TAG_NAME.getKey()).setValue("tagged".equals(key) ? "gold" : "")))
						.build().toByteArray());
			}
			// Records path, project and tags so the test can check the exact update calls.
			setCalls.add(path + " " + localRequest.getParam("project") + " " + localRequest.getParam("tags"));
			return answer(new byte[0]);
		};
		Request request = request(null);
		when(request.localConnector()).thenReturn(connector);

		String html = call(new ProjectTagWebServiceUpdateTagsHandler(), request);

		assertTrue(html.contains("2 projects processed"));
		// Trace: "tagged" has java plus measure gold, giving one call with "java,gold"; "untagged"
		// has an empty measure and must get no call, yet both count as processed.
		assertEquals(Collections.singletonList("api/project_tags/set tagged java,gold"), setCalls);
	}

	private static LocalConnector.LocalResponse answer(byte[] bytes) {
		// Every answer reports status 200, a protobuf media type and no headers, and returns the
		// given array itself.
		return new LocalConnector.LocalResponse() {
			public int getStatus() {
				return 200;
			}

			public String getMediaType() {
				return "application/x-protobuf";
			}

			public byte[] getBytes() {
				return bytes;
			}

			public Collection<String> getHeaderNames() {
				return Collections.emptyList();
			}

			public String getHeader(String name) {
				return null;
			}
		};
	}
}
