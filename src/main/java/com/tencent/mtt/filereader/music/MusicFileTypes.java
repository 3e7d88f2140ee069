package com.tencent.mtt.filereader.music;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The audio extensions that the system player cannot decode: these need the player plugin and a
 * supported CPU.
 */
public enum MusicFileTypes {
	INSTANCE;

	private final Set<String> exts = new HashSet<String>(Arrays.asList("ape", "wma", "ra", "rm", "ac3", "dts"));

	public boolean contains(String ext) {
		// Takes the extension without the dot, in any case, e.g. "APE"; null gives false.
		return ext != null && exts.contains(ext.toLowerCase());
	}
}
