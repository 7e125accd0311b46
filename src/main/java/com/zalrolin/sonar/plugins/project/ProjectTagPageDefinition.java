/*
 * Registers a global page keyed by the plugin key plus "/settings", marked admin-only and
 * role-restricted, where the web app shows the tag configuration screen.
 */
package com.zalrolin.sonar.plugins.project;

import org.sonar.api.web.UserRole;
import org.sonar.api.web.page.Context;
import org.sonar.api.web.page.Page;
import org.sonar.api.web.page.PageDefinition;

@UserRole(UserRole.ADMIN)
public class ProjectTagPageDefinition implements PageDefinition {

	@Override
	public void define(Context context) {
		context.addPage(Page.builder("zalrolinProjectTag/settings")
				.setAdmin(true)
				.setScope(Page.Scope.GLOBAL)
				.setName("Project Tag")
				.build());
	}

}
