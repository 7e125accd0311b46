/*
 * Checks that getPublicRootUrl drops trailing slashes from sonar.web.context, returning an empty
 * string when the context is "/" or unset.
 */
package com.zalrolin.sonar.plugins.project.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.sonar.api.config.internal.MapSettings;

public class ProjectTagPluginUtilsTest {

	private static String rootUrl(String context) {
		MapSettings settings = new MapSettings();
		if (context != null) {
			settings.setProperty("sonar.web.context", context);
		}
		return ProjectTagPluginUtils.getPublicRootUrl(settings.asConfig());
	}

	@Test
	public void stripsTrailingSlashesOfWebContext() {
		// Repeated trailing slashes are all removed.
		assertEquals("/sonar", rootUrl("/sonar//"));
		assertEquals("", rootUrl("/"));
		assertEquals("", rootUrl(null));
	}
}
