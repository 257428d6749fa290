/*
 * Copies the native libraries for one ABI out of the app's own installed APK into a target
 * directory. It gets the APK path from PackageManager, reads the file as a zip, and writes each
 * .so entry found under lib/ and the ABI folder into the target directory. It returns false on a
 * null context, an empty target path, an unknown APK path or any exception, and true once the
 * archive has been read to the end, even when no entry matched.
 */
package cn.brivovia.library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.brivovia.library.log.core.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * apk工具类
 */

public class ApkUtils {

	private static final Logger LOG = Logger.getLogger(ApkUtils.class.getName());

	public static boolean extractNativeLibs(Context context, String abi, String soExtractPath) {
		if (context == null || TextUtils.isEmpty(soExtractPath)){return false;}
		byte[] buffer = new byte[1024];
		ZipInputStream zis = null;
		String nativeLibPath = null;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			// sourceDir is the path of the installed APK; if the lookup fails it stays null, and
			// the method returns false below.
			nativeLibPath = ai.sourceDir;
		} catch (Exception e) {
			LOG.log(e);
		}
		try {
			File libPath = new File(soExtractPath);
			if (!libPath.exists()) {
				libPath.mkdirs();
			}
			InputStream fis = null;

			if (nativeLibPath != null) {
				fis = new FileInputStream(nativeLibPath);
				zis = new ZipInputStream(fis);
			}

			String libPathInApk = "lib/" + abi + "/";
			if (zis != null) {
				ZipEntry ze;
				while ((ze = zis.getNextEntry()) != null) {

					String name = ze.getName();
					if (name != null && name.endsWith(".so") && name.startsWith(libPathInApk)) {
						// For example, with abi arm64-v8a the entry lib/arm64-v8a/libfoo.so is
						// written as libfoo.so in the target directory.
						String soName = name.substring(libPathInApk.length());
						File file = new File(soExtractPath + File.separator + soName);
						FileOutputStream fos = new FileOutputStream(file);
						int count;
						// read on a ZipInputStream stops at the end of the current entry, so this
						// loop copies one library only.
						while ((count = zis.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
						fos.close();
					}
					zis.closeEntry();
				}
			} else {
				return false;
			}
			LOG.log("unzipApkForGetSo success.");
			return true;
		} catch (Exception e) {
			LOG.log(e);
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					LOG.log(e);
				}
			}
		}
		return false;
	}

}
