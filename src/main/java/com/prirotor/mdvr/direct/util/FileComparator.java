package com.prirotor.mdvr.direct.util;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File>{
	@Override
	public int compare(File pramMaxFile, File pramMinFile) {
		return Integer.valueOf(pramMaxFile.getName().split("_")[1]).compareTo(Integer.valueOf(pramMinFile
				.getName().split("_")[1]));
	}
}
