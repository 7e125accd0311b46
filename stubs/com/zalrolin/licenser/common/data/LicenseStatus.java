// Stand-in for the maker's licence library, which cannot be had: the statuses the plug-in names, and INVALID.
package com.zalrolin.licenser.common.data;

public enum LicenseStatus {
	EVALUATION, LICENSED, SUPPORTED, INVALID
}
