package org.daldelin.oak.core.servlet;

import java.io.File;

import org.daldelin.oak.OakConfig;

/**
 * The licence of this installation, in OakConfig.getLicenseFile(). No licence format is known
 * here, so no licence can be verified: the check fails and says why, and nothing is registered.
 */
public final class LicenseInfo {

	public LicenseInfo() {
	}

	public static void check() throws PageException {
		File file = new File(OakConfig.getLicenseFile());
		if (!file.isFile()) {
			throw new PageException("No licence: " + file + " is missing.");
		}
		throw new PageException("The licence " + file + " cannot be verified.");
	}

	public boolean isRegisted() {
		return false;
	}

	public String getRegistName() {
		return null;
	}

	public String getRegistCompany() {
		return null;
	}

	public String getExpireDate() {
		return null;
	}
}
