package com.pellanix.playchat.common;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.sylania.memberplay.model.FileInfo;
import net.sylania.memberplay.model.fileserver.FileServer;

import org.apache.commons.io.FileUtils;

/**
 * FileInfo.Meta Utility class
 */
public class MetaHelper {
	/**
	 * Guarded by synchronizing on itself; it maps a file name to the lock object that loadFile
	 * threads share.
	 */
	private static Map<String, Object> metaLoadLock = new HashMap<>();

	public static File getFile(FileInfo.Meta meta) {
		return C.getDataFile("file_" + meta.category, meta.getName());
	}


	public static File getDownloadingFile(FileInfo.Meta meta) {
		return C.getDataFile("downloading", meta.getName());
	}

	/**
	 * Uses the same file_ prefix as getFile, so it removes the directory that getFile maps that
	 * number to. A failure is logged rather than thrown.
	 */
	public static void deleteDir(long chatNo) {
		try {
			FileUtils.deleteDirectory(C.getDataDir("file_" + chatNo));
		} catch (IOException ex) {
			C.log(ex);
		}
	}

	private static Object getOrNewLock(String key) {
		// Lookup and insert happen under one monitor, so concurrent callers for the same name
		// always get the same object.
		synchronized (metaLoadLock) {
			Object lock = metaLoadLock.get(key);
			if (lock == null) {
				lock = new Object();
				metaLoadLock.put(key, lock);
			}
			return lock;
		}
	}

	/**
	 * 파일 이름별 lock을 걸고, 디스크에 없으면 서버에서 내려받는다.
	 */
	public static File loadFile(FileInfo.Meta meta) throws Exception {
		File file;
		synchronized (getOrNewLock(meta.getName())) {
			try {
				file = getFile(meta);
				if (!file.exists()) {
					File downloadingFile = getDownloadingFile(meta);
					// Removes a partial file from an earlier failed attempt before downloading
					// again.
					if (downloadingFile.exists()) {
						downloadingFile.delete();
					}
					// Blocks this thread until the file server details arrive, while still holding
					// the per-name lock.
					FileServer fileServer = C.conn().requestFileServer(meta.serverNo).send().get();
					ServerParser.download(fileServer, meta, downloadingFile, file);
					C.log("loadData.file.fromServer:" + file + ",len:" + file.length());
				} else {
					C.log("loadData.file.fromDisk:" + file + ",len:" + file.length());
				}
			} finally {
				// Removed once the file is in place, so the map only holds names still loading. A
				// failed load keeps the lock for the threads still waiting on it.
				synchronized (metaLoadLock) {
					if (getFile(meta).exists()) metaLoadLock.remove(meta.getName());
				}
			}
		}

		return file;
	}

	public static Uri toUri(FileInfo.Meta meta) {
		return toUri(meta, -1);
	}

	public static Uri toUri(FileInfo.Meta meta, int index) {
		if (meta == null) {
			// A null meta yields a resource-scheme URI built from C.getPeopleResourceId(1L)
			// instead of a meta URI.
			return new Uri.Builder().scheme("resource").appendPath("" + C.getPeopleResourceId(1L)).build();
		}

		return new Uri.Builder()
				.scheme("roleplay")
				.encodedAuthority("meta")
				.appendPath("" + meta.serverNo)
				.appendPath("" + meta.category)
				.appendPath("" + meta.no)
				.appendPath("" + index)
				.build();
	}

	/**
	 * Expects a URI built by toUri and reads only the first three path segments, so the index is
	 * dropped. Non-numeric segments throw NumberFormatException.
	 */
	public static FileInfo.Meta parse(Uri uri) {
		int serverNo = Integer.valueOf(uri.getPathSegments().get(0));
		long category = Long.valueOf(uri.getPathSegments().get(1));
		long no = Long.valueOf(uri.getPathSegments().get(2));
		return new FileInfo.Meta(serverNo, category, no);
	}

	public static boolean isMetaUri(Uri uri) {
		// The scheme and host must both match what toUri writes.
		if (!uri.getScheme()
				.equals("roleplay")) {
			return false;
		}

		if (!uri.getHost()
				.equals("meta")) {
			return false;
		}

		return true;
	}
}
