/*
 * Runs the sensor on a tester context rooted in a temporary folder, then reads back the string
 * measure it stored on the project for the tag metric, with and without the command-line tag.
 */
package com.zalrolin.sonar.plugins.project;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.sonar.api.batch.sensor.internal.SensorContextTester;

public class ProjectTagSensorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A null tag leaves the property unset; if the sensor stored no measure, measure() gives null
	 * and value() fails.
	 */
	private String measureAfterAnalysis(String tag) {
		SensorContextTester context = SensorContextTester.create(folder.getRoot());
		if (tag != null) {
			context.settings().setProperty(ProjectTagProperties.COMMAND_LINE_TAG_PROPERTY, tag);
		}
		new ProjectTagSensor().execute(context);
		return (String) context.measure(context.project().key(), ProjectTagMetrics.TAG_NAME.getKey()).value();
	}

	@Test
	public void storesCommandLineTagAsProjectMeasure() {
		assertEquals("gold", measureAfterAnalysis("gold"));
	}

	@Test
	public void storesEmptyMeasureWhenTagIsNotGiven() {
		// An absent tag must still store a measure, with an empty value.
		assertEquals("", measureAfterAnalysis(null));
	}
}
