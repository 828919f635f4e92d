/*
 * Filename filter accepting only names that end in ".ts", matched case-sensitively.
 */
package com.yixia.weibo.sdk.download;

import java.io.File;
import java.io.FilenameFilter;

final class TsFileFilter implements FilenameFilter {
	
	@Override
	public final boolean accept(File parent, String name) {
		return name.endsWith(".ts");
	}
}
