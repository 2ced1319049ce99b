/*
 * Stores string values on disk in a 10 MB LRU cache, keyed by a lowercase hex MD5 of the caller's
 * key. saveCache queues each write on a shared thread pool, while get reads on the caller's
 * thread. Both reach the cache through getAvailableDiskLruCache, which reuses one open instance or
 * else opens one under the external cache directory, falling back to the internal one. The app's
 * versionCode is passed as the cache version, so DiskLruCache discards entries written under a
 * different versionCode.
 */
package com.uservoice.uservoicesdk.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;
import com.uservoice.uservoicesdk.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A cache manager for EKM data
 * 
 */
public class EKMCacheManager {

	private static final String CACHE_DIR_NAME = "articles";
	private static final int CACHE_SIZE_LIMIT = 10 * 1024 * 1024; // 10MB
	private static final String TAG = EKMCacheManager.class.getSimpleName();
	private static final int VALUES_PER_KEY = 1;
	/**
	 * The ten threads are shared by every saveCache call, so at most ten writes run at once and
	 * the rest wait in the pool's queue.
	 */
	private static ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(10);
	// One open cache for every call, so its journal has a single writer.
	private static DiskLruCache sDiskLruCache;

	public static void saveCache(Context context, final String key, final String value) {
		if (key == null || value == null) {
			LogUtils.v(TAG, "saveCache abort!");
			return;
		}

		// The cache is opened on the caller's thread before the write is queued, so the background
		// task only writes.
		final DiskLruCache diskLruCache = getAvailableDiskLruCache(context);

		if (null == diskLruCache) {
			LogUtils.w(TAG, "Invalid disk LRU cache instance!");
			return;
		}

		try {
			// The write happens later, so a get issued right after saveCache may still return null
			// or the previous value.
			mFixedThreadPool.execute(new Runnable() {

				@Override
				public void run() {
					try {
						String diskKey = hashKeyForDisk(key);
						// edit returns null while another editor holds the same entry, and in that
						// case this value is dropped without a log.
						DiskLruCache.Editor editor = diskLruCache.edit(diskKey);

						if (editor != null) {
							// The value goes into slot 0 as a serialized String, the only slot
							// because VALUES_PER_KEY is 1.
							ObjectOutputStream oos = new ObjectOutputStream(editor.newOutputStream(0));
							oos.writeObject(value);
							oos.close();
							editor.commit();
						}

						// Flushing writes the journal so the committed entry is recorded on disk.
						diskLruCache.flush();
					} catch (IOException e) {
						LogUtils.w(TAG, "Unable to write data to cache!", e);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the cache cannot be opened, the entry is absent, or reading it fails.
	 */
	public static String get(Context context, String key) {
		DiskLruCache diskLruCache = getAvailableDiskLruCache(context);

		if (null == diskLruCache) {
			LogUtils.w(TAG, "Invalid disk LRU cache instance!");
			return null;
		}

		String value = null;

		try {
			String diskKey = hashKeyForDisk(key);
			DiskLruCache.Snapshot snapshot = diskLruCache.get(diskKey);

			if (snapshot != null) {
				ObjectInputStream ois;
				ois = new ObjectInputStream(snapshot.getInputStream(0)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Only java.lang.String may be resolved; any other class makes readObject
						// throw InvalidClassException, which is caught below as an IOException, so
						// get returns null.
						if (!String.class.getName().equals(desc.getName())) {
							throw new InvalidClassException(desc.getName(), "Unexpected class in cache entry");
						}
						return super.resolveClass(desc);
					}

					@Override
					protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
						throw new InvalidClassException("Unexpected proxy class in cache entry");
					}
				};
				value = (String) ois.readObject();
				ois.close();
			}
		} catch (IOException e) {
			LogUtils.w(TAG, "Unable to get data from cache!", e);
		} catch (ClassNotFoundException e) {
			LogUtils.w(TAG, "Unable to get data from cache!", e);
		}

		return value;
	}

	/**
	 * Synchronized so that concurrent callers open and share a single instance.
	 */
	private static synchronized DiskLruCache getAvailableDiskLruCache(Context context) {
		if (sDiskLruCache != null && !sDiskLruCache.isClosed()) {
			return sDiskLruCache;
		}
		DiskLruCache diskLruCache = null;
		final int appVersion = getAppVersion(context);

		// External storage is tried when it is mounted or cannot be removed.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
			|| !Environment.isExternalStorageRemovable()) {

			LogUtils.v(TAG, "Open LRU cache from external storage...");

			try {
				// Open LRU Disk cache on external cache directory (if exists)
				File uniqueDir = null;
				// getExternalCacheDir can return null, and the resulting exception is caught below
				// so the internal directory is tried next.
				String cachePath = context.getExternalCacheDir().getPath();

				uniqueDir = new File(cachePath + File.separator + CACHE_DIR_NAME);

				if (!uniqueDir.exists()) {
					uniqueDir.mkdirs();
				}

				diskLruCache = DiskLruCache.open(uniqueDir, appVersion, VALUES_PER_KEY, CACHE_SIZE_LIMIT);
			} catch (IOException e) {
				LogUtils.w(TAG, "Open disk LRU cache failed!", e);
				diskLruCache = null;
			} catch (Exception e) {
				LogUtils.w(TAG, "Something goes wrong!", e);
				diskLruCache = null;
			}
		}

		if (null == diskLruCache) {
			LogUtils.v(TAG, "Open LRU cache from internal storage...");

			try {
				// Open LRU Disk cache on internal cache directory
				File uniqueDir = null;
				String cachePath = context.getCacheDir().getPath();

				uniqueDir = new File(cachePath + File.separator + CACHE_DIR_NAME);

				if (!uniqueDir.exists()) {
					uniqueDir.mkdirs();
				}
				
				diskLruCache = DiskLruCache.open(uniqueDir, appVersion, VALUES_PER_KEY, CACHE_SIZE_LIMIT);
			} catch (IOException e) {
				LogUtils.w(TAG, "Open disk LRU cache failed!", e);
				diskLruCache = null;
			} catch (Exception e) {
				LogUtils.w(TAG, "Something goes wrong!", e);
				diskLruCache = null;
			}
		}

		// A null result is stored too, so the next call tries to open the cache again.
		sDiskLruCache = diskLruCache;
		return diskLruCache;
	}

	/**
	 * Get the app version code
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Version 1 is used when the package cannot be found.
			return 1;
		}
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for using as a disk filename.
	 * 
	 * @param key
	 *            The key used to store the file
	 */
	private static String hashKeyForDisk(String key) {
		String cacheKey;

		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			// MD5 yields 16 bytes, giving a 32-character hex name; without MD5 the decimal
			// hashCode is used instead.
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}

		return cacheKey;
	}

	/**
	 * Convert a byte array into a lowercase hex string.
	 * 
	 * @param bytes
	 *            byte array to be converted
	 * @return String containing hex values
	 */
	private static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF keeps negative bytes positive, so -1 becomes "ff" rather than
			// "ffffffff"; a byte of 10 gives "a", padded to "0a".
			String hex = Integer.toHexString(0xFF & bytes[i]);

			if (hex.length() == 1) {
				sb.append('0');
			}

			sb.append(hex);
		}

		return sb.toString();
	}
}
