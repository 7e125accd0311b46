/*
 * Serves the settings page as HTML rendered from Velocity templates on the classpath. Each request
 * first takes the locale from the Accept-Language header and the public root URL from the
 * configuration. It then checks the stored license certificate: an accepted status gets the
 * configuration template and any other status gets the invalid-license template. Both templates
 * receive a localized message bundle and the base URL. The merged text is written to the response
 * as UTF-8 bytes.
 */
package com.zalrolin.sonar.plugins.project;

import com.zalrolin.licenser.checker.LicenseChecker;
import com.zalrolin.licenser.common.data.LicenseStatus;
import com.zalrolin.sonar.plugins.project.utils.ProjectTagPluginUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.ResourceBundle;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.sonar.api.config.Configuration;
import org.sonar.api.server.ws.Request;
import org.sonar.api.server.ws.RequestHandler;
import org.sonar.api.server.ws.Response;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class ProjectTagWebServiceRenderHandler implements RequestHandler {

	private static final Logger LOG = Loggers.get(ProjectTagWebServiceRenderHandler.class);
	/**
	 * Charset used both when reading templates and when encoding the response body.
	 */
	public final static String ENCODING_UTF8 = "UTF-8";

	/**
	 * Server configuration; supplies the public root URL and the license certificate.
	 */
	private Configuration settings;

	public ProjectTagWebServiceRenderHandler(Configuration settings) {
		this.settings = settings;
	}

	@Override
	public void handle(Request request, Response response) {
		LOG.debug("Requesting project tag configuration page...");
		String html = "";
		Locale locale = getUserLocaleFromRequest(request);
		String baseUrl = ProjectTagPluginUtils.getPublicRootUrl(settings);
		if (isValidLicense(settings)) {
			LOG.debug("Se muestra plantilla");
			html = renderReportTemplate("/static/templates/autoModeConfigurationPage.vm", baseUrl, locale);
		} else {
			html = renderSimpleTemplate("/static/templates/invalidLicense.vm", baseUrl, locale);
		}
		try {
			// An IOException while writing is logged at debug level and not rethrown, so handle
			// still completes and logs the page as rendered.
			response.stream().output().write(html.getBytes(ENCODING_UTF8));
		} catch (IOException e) {
			LOG.debug("Couldn't read the html: ", e);
		}
		LOG.debug("Project Tag configuration rendered");
	}

	/**
	 * Builds and initializes a new Velocity engine on every call, configured to load templates
	 * from the classpath, so paths such as /static/templates/invalidLicense.vm are classpath
	 * resource paths.
	 */
	private String renderSimpleTemplate(String templatePath, String baseUrl, Locale locale) {
		VelocityEngine ve = new VelocityEngine();
		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
		ve.init();
		Template t = ve.getTemplate(templatePath, ENCODING_UTF8);
		VelocityContext context = new VelocityContext();
		t.setEncoding(ENCODING_UTF8);
		context.put("messages", getResourceBundle(locale));
		context.put("baseUrl", baseUrl);
		StringWriter sw = new StringWriter();
		t.merge(context, sw);
		return sw.toString();
	}

	private String renderReportTemplate(String templatePath, String baseUrl, Locale locale) {
		VelocityEngine ve = new VelocityEngine();
		ve.setProperty("resource.loader", "classpath");
		ve.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
		ve.init();
		Template t = ve.getTemplate(templatePath, ENCODING_UTF8);
		VelocityContext context = new VelocityContext();
		t.setEncoding(ENCODING_UTF8);
		context.put("messages", getResourceBundle(locale));
		context.put("baseUrl", baseUrl);
		// Unlike the simple renderer, this exposes the Integer class to the template so it can
		// call Integer's static methods.
		context.put("Integer", Integer.class);
		StringWriter sw = new StringWriter();
		t.merge(context, sw);
		return sw.toString();
	}

	/**
	 * Public and static so it can be called without a handler instance. Only EVALUATION, LICENSED
	 * and SUPPORTED count as valid; any other status returned by LicenseChecker yields false.
	 */
	public static boolean isValidLicense(Configuration configuration) {
		LOG.debug("Checking license...");

		// An unset license setting is still checked, as an empty certificate, rather than
		// short-circuited.
		String licenseCert = configuration.get(ProjectTagProperties.LICENSE_KEY).orElse("");
		LicenseStatus status = LicenseChecker.getLicenseStatus(licenseCert);

		if ((!status.equals(LicenseStatus.EVALUATION)) && (!status.equals(LicenseStatus.LICENSED)) && (!status.equals(LicenseStatus.SUPPORTED))) {
			LOG.debug("Project tag license status is not valid: " + status.name());
			return false;
		}
		LOG.debug("Project tag license is valid.");
		return true;
	}

	/**
	 * Uses the JVM default locale when the header is absent or parses to no ranges.
	 */
	private Locale getUserLocaleFromRequest(Request request) {
		Locale result = Locale.getDefault();
		Optional<String> acceptLanguage = request.header("Accept-Language");
		if (acceptLanguage.isPresent()) {
			LOG.debug("Accept-Language header: " + acceptLanguage);
			// parse orders ranges by descending weight, so element 0 is the most preferred; for
			// "fr-CA;q=0.5, de" the chosen tag is "de".
			List<Locale.LanguageRange> list = Locale.LanguageRange.parse(acceptLanguage.get());
			if (!list.isEmpty()) {
				Locale.LanguageRange languageRange = list.get(0);
				LOG.debug("Locale Language Range: " + languageRange.getRange());
				result = Locale.forLanguageTag(languageRange.getRange());
			}

		}
		LOG.debug("User locale language:  " + result.getLanguage());
		LOG.debug("User locale country:  " + result.getCountry());
		LOG.debug("User display language: " + result.getDisplayLanguage());
		return result;
	}

	/**
	 * Returns the translation bundle named after the plugin key.
	 *
	 * @return ResourceBundle
	 */
	private ResourceBundle getResourceBundle(Locale locale) {
		// ResourceBundle falls back from the requested locale to the default locale and then to
		// the base bundle, and throws MissingResourceException if no bundle with this base name
		// exists.
		return ResourceBundle.getBundle("org.sonar.l10n." + ProjectTagProperties.PLUGIN_KEY,
				locale);
	}
}
