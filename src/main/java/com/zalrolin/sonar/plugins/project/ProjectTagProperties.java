/*
 * Holds the keys shared across the plugin and builds the two setting definitions it registers.
 * These are a password-typed license certificate and an enabled flag defaulting to "true", both
 * grouped under one settings category.
 */
package com.zalrolin.sonar.plugins.project;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.PropertyType;
import org.sonar.api.config.PropertyDefinition;

public class ProjectTagProperties {

	public static final String PLUGIN_NAME = "zalrolin Project Tag";
	public static final String PLUGIN_KEY = "zalrolinProjectTag";
    /**
     * The render handler reads this setting to choose between the configuration page and the
     * invalid-license page.
     */
    public static final String LICENSE_KEY = PLUGIN_KEY + ".license_cert.secured";
	public static final String ENABLED = PLUGIN_KEY + ".enabled";
	/**
	 * The sensor reads this key from the analysis configuration; it is not among the settings
	 * defined below.
	 */
	public static final String COMMAND_LINE_TAG_PROPERTY = "zalrolin.project.tag";

	public static final String CATEGORY = "zalrolin Project Tag";


	/**
	 * Private so the class serves only as a holder of constants and the static definition list.
	 */
	private ProjectTagProperties() {
	}

	public static List<PropertyDefinition> getProperties() {
		return Arrays.asList(
                PropertyDefinition.builder(LICENSE_KEY)
                        .name("Plugin License Key")
						.type(PropertyType.PASSWORD)
                        .category(CATEGORY)
                        .build(),
				PropertyDefinition.builder(ENABLED)
						.name("Enabled")
						.defaultValue("true")
						.category(CATEGORY)
	                    .type(PropertyType.BOOLEAN)
                        .build()
		);
	}
}
