package com.jaltatia.conferencing.api.acp.control;

import java.util.Comparator;

/**
 * Compares dotted version strings such as {@link Package#getImplementationVersion()} returns, part by part:
 * numerically where both parts are numbers, else as text. A missing part counts as 0, so "5.1" equals "5.1.0".
 * A null version, as a class loaded without a manifest has, is lower than any other.
 */
public class VersionStringComparator implements Comparator<String> {
	
	public int compare(String version1, String version2)
	{
		if (version1 == null || version2 == null) {
			return version1 == null ? (version2 == null ? 0 : -1) : 1;
		}
		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			String part1 = i < parts1.length ? parts1[i] : "0";
			String part2 = i < parts2.length ? parts2[i] : "0";
			int rv;
			try {
				rv = Long.compare(Long.parseLong(part1), Long.parseLong(part2));
			} catch (NumberFormatException e) {
				rv = part1.compareTo(part2);
			}
			if (rv != 0) {
				return rv;
			}
		}
		return 0;
	}
}
