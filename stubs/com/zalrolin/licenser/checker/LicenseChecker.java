// Stand-in for the maker's licence checker, which cannot be had: it refuses every certificate.
package com.zalrolin.licenser.checker;

import com.zalrolin.licenser.common.data.LicenseStatus;

public final class LicenseChecker {

	private LicenseChecker() {
	}

	public static LicenseStatus getLicenseStatus(String licenseCert) {
		return LicenseStatus.INVALID;
	}
}
