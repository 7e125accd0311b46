/*
 * Runs once per project analysis. It reads the tag from the analysis configuration and saves it as
 * a string measure on the project, where the update-tags handler later reads it back over the
 * measures web service.
 */
package com.zalrolin.sonar.plugins.project;

import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.SensorDescriptor;
import org.sonar.api.scanner.sensor.ProjectSensor;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class ProjectTagSensor implements ProjectSensor {

	private static final Logger LOG = Loggers.get(ProjectTagSensor.class);

	@Override
	public void describe(SensorDescriptor descriptor) {
		descriptor.name("Stores project tag measure");
	}

	@Override
	public void execute(SensorContext context) {

		// A missing property becomes an empty string that is still saved; the update handler
		// treats an empty measure value as no tag and leaves that project untouched.
		String tag = context.config().get(ProjectTagProperties.COMMAND_LINE_TAG_PROPERTY).orElse("");
		LOG.debug("Command line project tag: {}", tag);

		context.newMeasure().on(context.project()).forMetric(ProjectTagMetrics.TAG_NAME).withValue(tag).save();
		LOG.debug("Project tag saved as a measure on project sensor.");

	}

}
