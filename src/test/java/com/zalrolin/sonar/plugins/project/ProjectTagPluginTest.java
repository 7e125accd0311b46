/*
 * Checks that the plug-in entry point registers its extensions on a server-side plugin context,
 * and that the page definition yields a global, admin-only page whose script is packed on the
 * classpath.
 */
package com.zalrolin.sonar.plugins.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalrolin.license.ws.ZalrolinLicenseService;

import java.util.List;

import org.junit.Test;
import org.sonar.api.Plugin;
import org.sonar.api.SonarEdition;
import org.sonar.api.SonarQubeSide;
import org.sonar.api.config.PropertyDefinition;
import org.sonar.api.config.internal.MapSettings;
import org.sonar.api.internal.PluginContextImpl;
import org.sonar.api.internal.SonarRuntimeImpl;
import org.sonar.api.utils.Version;
import org.sonar.api.web.page.Context;
import org.sonar.api.web.page.Page;

public class ProjectTagPluginTest {

	@Test
	public void defineRegistersEveryExtension() {
		// Gives define a server-side runtime and an empty boot configuration to register against.
		Plugin.Context context = new PluginContextImpl.Builder()
				.setSonarRuntime(SonarRuntimeImpl.forSonarQube(Version.create(7, 9), SonarQubeSide.SERVER,
						SonarEdition.COMMUNITY))
				.setBootConfiguration(new MapSettings().asConfig())
				.build();
		new ProjectTagPlugin().define(context);

		List<?> extensions = context.getExtensions();
		// Seven is the sum of the checks below: four extension classes, two property definitions
		// and one licence service instance.
		assertEquals(7, extensions.size());
		// containsAll compares Class objects, so these four must be added as classes and not as
		// instances.
		assertTrue(extensions.containsAll(List.of(ProjectTagMetrics.class, ProjectTagSensor.class,
				ProjectTagPageDefinition.class, ProjectTagWebService.class)));
		assertEquals(2, extensions.stream().filter(PropertyDefinition.class::isInstance).count());
		assertTrue(extensions.stream().anyMatch(ZalrolinLicenseService.class::isInstance));
	}

	@Test
	public void pageIsAGlobalAdminPageWhoseScriptIsPacked() {
		Context context = new Context();
		new ProjectTagPageDefinition().define(context);

		// Assumes define added at least one page; with none, next() throws NoSuchElementException.
		Page page = context.getPages().iterator().next();
		assertEquals(ProjectTagProperties.PLUGIN_KEY + "/settings", page.getKey());
		assertTrue(page.isAdmin());
		assertEquals(Page.Scope.GLOBAL, page.getScope());
		// The leading slash makes the lookup start at the classpath root.
		assertNotNull(getClass().getResource("/static/settings.js"));
	}
}
