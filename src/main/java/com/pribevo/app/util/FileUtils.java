/*
 * Reads and writes files as UTF-8 text or raw streams, creating missing parent folders through
 * open and moving bytes through copy. readNetData and saveNetData apply this to the app's cache
 * folder, where a key names each file.
 */
package com.pribevo.app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作工具类, including the page cache: each page's JSON is kept in the cache folder in a
 * file named by the key (MD5 of the page's url).
 */
public class FileUtils {
	private FileUtils(){}

	/**
	 * 读取缓存的网络数据, null when nothing is cached under key.
	 */
	public static String readNetData(Context ctx, String key) {
		File file = new File(ctx.getCacheDir(), key);
		// A missing file and a folder with that name both count as nothing cached.
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out);
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Any read failure is logged and returned as null, the same as a cache miss.
			LogUtil.info("FileUtils", "读取缓存失败:" + e.getMessage());
			return null;
		}
	}

	/**
	 * 缓存网络数据, replacing what was cached under key.
	 */
	public static boolean saveNetData(Context ctx, String key, String data) {
		// append is false, so an existing file is truncated first.
		return writeFile(new File(ctx.getCacheDir(), key).getPath(), data, false);
	}

	public static boolean isFileExist(String path) {
		return new File(path).isFile();
	}

	/**
	 * Writes the stream to path, creating missing parent folders, and closes the stream.
	 */
	public static boolean writeFile(String path, InputStream in) throws IOException {
		OutputStream out = null;
		try {
			// open can throw before out is assigned, hence the null check below; the input stream
			// is closed either way.
			out = open(path, false);
			copy(in, out);
			return true;
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Writes content (UTF-8) to path, creating missing parent folders; false when it can't.
	 */
	public static boolean writeFile(String path, String content, boolean append) {
		try {
			OutputStream out = open(path, append);
			try {
				// Only IOException becomes false; a null content throws.
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			LogUtil.info("FileUtils", "写入文件失败:" + path + " " + e.getMessage());
			return false;
		}
	}

	private static OutputStream open(String path, boolean append) throws IOException {
		File parent = new File(path).getParentFile();
		// parent is null for a bare file name such as "a.json". An existing file in the parent's
		// place makes mkdirs fail, and this throws.
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			throw new IOException("无法创建目录 " + parent);
		}
		return new FileOutputStream(path, append);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads up to 8192 bytes at a time until read returns -1. It closes neither stream;
		// closing is left to the callers.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
