/*
 * Maps a URL or name to a path in the app's files directory under cache/<kind>, making the folder
 * on each call. The file name is the MD5 of the whole input plus the extension of its path, so the
 * same URL always gives the same file.
 */
package com.jh.common.cache;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.Md5Util;

import java.io.File;

/**
 * Where the app keeps a downloaded or made file: one folder per kind of file in the app's files,
 * the file named by the MD5 of its URL or name, keeping the URL's extension.
 */
public class FileCache {
	private static FileCache instance;

	public enum FileEnum {
		IMAGE("image"), AUDIO("audio"), VIDEO("video"), FILE("file");

		private final String folder;

		FileEnum(String folder) {
			this.folder = folder;
		}
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	/**
	 * The absolute path that the file with this URL or name has in the cache, its folder made.
	 */
	public String getLocalFileAbsoluteName(String urlOrName, FileEnum type) {
		File dir = new File(AppSystem.getInstance().getContext().getFilesDir(), "cache/" + type.folder);
		dir.mkdirs();
		String name = Md5Util.getMD5Str(urlOrName);
		// Cuts the query and fragment before looking for the extension; for example, a/pic.jpg?x=1
		// gives .jpg.
		String path = urlOrName.split("[?#]")[0];
		int dot = path.lastIndexOf('.');
		// The dot must come after the last slash and lie at most five characters from the end, dot
		// included: .jpeg passes, while a dot in a folder name or .backup (seven characters) gets
		// no extension.
		if (dot > path.lastIndexOf('/') && path.length() - dot <= 5) {
			name += path.substring(dot);
		}
		return new File(dir, name).getAbsolutePath();
	}
}
