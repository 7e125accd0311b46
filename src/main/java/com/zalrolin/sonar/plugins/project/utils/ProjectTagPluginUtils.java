/*
 * Builds the web context path prefix from the "sonar.web.context" setting, returning an empty
 * string when the setting is absent or empty.
 */
package com.zalrolin.sonar.plugins.project.utils;

import org.sonar.api.config.Configuration;

public class ProjectTagPluginUtils {

    private ProjectTagPluginUtils(){}

    public static String getPublicRootUrl(Configuration configuration) {
        StringBuilder stringBuilder = new StringBuilder();

        String contextKey = "sonar.web.context";

        if (configuration.hasKey(contextKey)) {
            String context = configuration.get(contextKey).orElse("");
            // Strips every trailing slash, so "/sonar//" becomes "/sonar" and "/" becomes "",
            // letting callers append paths that start with "/".
            context = context.replaceFirst("(\\/+)$", "");
            stringBuilder.append(context);
        }

        if (stringBuilder.toString().endsWith("/")) {
            stringBuilder.setLength(stringBuilder.length()-1);
        }
        return stringBuilder.toString();
    }
}
