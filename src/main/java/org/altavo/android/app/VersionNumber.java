package org.altavo.android.app;

/**
 * 版本号对象.
 * 
 */
public class VersionNumber implements Comparable<VersionNumber> {
	private int major;
	private int minor;
	private int revision;
	private int build;
	private String versionString;// 版本号原始字符串
	
	public VersionNumber(String versionNumber) {
		// split takes a regex, hence the escaped dot. Parts past the fourth are ignored, so
		// "1.2.3.4.5" keeps 1, 2, 3 and 4.
		String[] array = versionNumber.split("\\.");
		int length = array.length;
		if(length > 0){
			major = parseVersionPart(array[0]);
		}
		if (length >= 2) {
			minor = parseVersionPart(array[1]);
		}
		if (length >= 3) {
			revision = parseVersionPart(array[2]);
		}
		if (length >= 4) {
			build = parseVersionPart(array[3]);
		}
		this.versionString = versionNumber;
	}

	/**
	 * Revision and build stay 0 but are left out of versionString, e.g. "3.1".
	 */
	public VersionNumber(int major, int minor) {
		this.major = major;
		this.minor = minor;
		this.versionString = "" + major + "." + minor;
	}

	public VersionNumber(int major, int minor, int revision) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.versionString = "" + major + "." + minor + "." + revision;
	}
	
	public VersionNumber(int major, int minor, int revision, int build) {
		this.major = major;
		this.minor = minor;
		this.revision = revision;
		this.build = build;
		this.versionString = "" + major + "." + minor + "." + revision + "."+ build;
	}

	
	/**
	 * Any part that fails to parse prints a stack trace and counts as 0, so "1.beta" becomes 1.0
	 * and the empty middle of "1..2" becomes 0.
	 */
	private static int parseVersionPart(String str){
		int result = 0;
		try {
			result = Integer.valueOf(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getVersionNumber() {
		return this.versionString;
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getRevision() {
		return revision;
	}

	public int getBuild() {
		return build;
	}

	@Override
	public int compareTo(VersionNumber obj) {
		System.out.println(this + " compareTo " + obj);
		// Compares major, then minor, revision and build, and returns only -1, 0 or 1. Parts
		// compare as numbers, so 1.10 against 1.9 returns 1.
		if (this.major > obj.major) {
			return 1;
		} else if (this.major < obj.major) {
			return -1;
		} else {
			if (this.minor > obj.minor) {
				return 1;
			} else if (this.minor < obj.minor) {
				return -1;
			} else {
				if (this.revision > obj.revision) {
					return 1;
				} else if (this.revision < obj.revision) {
					return -1;
				} else {
					if (this.build > obj.build) {
						return 1;
					} else if (this.build < obj.build) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Ver:").append(this.versionString);
		return sb.toString();
	}

}
