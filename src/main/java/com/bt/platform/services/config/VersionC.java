/*
 * Holds a major.minor version, built either from two ints or by parsing text, with an optional
 * description that is set separately.
 */
package com.bt.platform.services.config;

/**
 * Implementation of a Version.
 * 
 */
public class VersionC implements Version {

	private int majorRelease;
	private int minorRelease;
	private String description;

	public static final String SEPARATOR = ".";

	/**
	 * Create a version with the following format d.d
	 * 
	 * @param majorRelease
	 * @param minorRelease
	 */
	public VersionC(final int majorRelease, final int minorRelease) {
		this.majorRelease = majorRelease;
		this.minorRelease = minorRelease;
	}

	/**
	 * Splits on the first dot: "3.12" gives 3 and 12, "7" gives 7 and 0, and null gives 0 and 0. A
	 * parse failure is printed and swallowed, keeping whatever was already assigned, so "1.2.3"
	 * gives 1 and 0.
	 */
	public VersionC(final String versionNo) {
		try {
			if (versionNo != null) {
				final int sep = versionNo.indexOf(SEPARATOR);
				if (sep != -1) {
					majorRelease = Integer.parseInt(versionNo.substring(0, sep));
					minorRelease = Integer.parseInt(versionNo.substring(sep + 1,
							versionNo.length()));
				} else {
					majorRelease = Integer.parseInt(versionNo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @see com.bt.platform.services.config.Version#getMajorRelease()
	 */
	@Override
	public int getMajorRelease() {
		return this.majorRelease;
	}

	/**
	 * @see com.bt.platform.services.config.Version#getMinorRelease()
	 */
	@Override
	public int getMinorRelease() {
		return this.minorRelease;
	}

	/**
	 * @see com.bt.platform.services.config.Version#getDescription()
	 */
	@Override
	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String desc) {
		this.description = desc;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Always prints both parts, so a version built from "7" becomes "7.0".
		return majorRelease + SEPARATOR + minorRelease;
	}
}
