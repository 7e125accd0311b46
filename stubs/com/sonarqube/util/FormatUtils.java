// Replacement for an outside helper that cannot be had: the number format used in the log.
package com.sonarqube.util;

import java.text.NumberFormat;
import java.util.Locale;

public final class FormatUtils {

	private FormatUtils() {
	}

	public static NumberFormat getNumber() {
		NumberFormat format = NumberFormat.getNumberInstance(Locale.ENGLISH);
		format.setMaximumFractionDigits(2);
		return format;
	}
}
