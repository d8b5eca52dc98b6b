/*
 * Sorts files by the integer between the first and second underscore, so "CH_2_a" comes before
 * "CH_10_a".
 */
package com.prirotor.mdvr.direct.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File>{
	@Override
	public int compare(File firstFile, File secondFile) {
		return Integer.valueOf(firstFile.getName().split("_")[1]).compareTo(Integer.valueOf(secondFile
				.getName().split("_")[1]));
	}
}
