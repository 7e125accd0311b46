/*
 * Declares the single string-valued metric that carries a project's tag. It is exposed both as the
 * Metrics extension list and as a plain key list for measure queries.
 */
package com.zalrolin.sonar.plugins.project;

import java.util.Collections;
import java.util.List;

import org.sonar.api.measures.Metric;
import org.sonar.api.measures.Metrics;

public class ProjectTagMetrics implements Metrics {

	public static final String DOMAIN = "Management";
	public static final Metric TAG_NAME = new Metric.Builder("zalrolin_project_tag", "Project Tag", Metric.ValueType.STRING)
			.setDomain(DOMAIN).create();

	public final List<Metric> getMetrics() {
		return getMetricsStatic();
	}
	
	public static List<Metric> getMetricsStatic() {
		return Collections.singletonList(TAG_NAME);
	}
	/**
	 * Used by the update-tags handler so the measures request asks for the tag metric only.
	 */
	public static List<String> getMetricKeys() {
		return Collections.singletonList(TAG_NAME.getKey());
	}

}
