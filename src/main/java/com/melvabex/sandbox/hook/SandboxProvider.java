package com.melvabex.sandbox.hook;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.BuildFlags;
import com.ixtatec.assistant.SandboxPackageManager;
import com.melvabex.sandbox.NativeObserver;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.s.service.AltUser;

import dalvik.system.DexFile;

import java.io.File;
import java.util.Random;

public class SandboxProvider extends ContentProvider {

	private static Uri providerUri = Uri.parse("content://" + BuildFlags.sandbox64HelperName);

	public static void requestOptimize(final Context context, final String[] apkPath, final String[] packageName) {
		Bundle data = new Bundle();
		data.putStringArray("apk", apkPath);
		data.putStringArray("package", packageName);
		try {
			AppInviteContent.Builder.callProvider(context, providerUri, "optimize", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Bundle call(String method, String query, Bundle data) {
		Bundle result = null;
		if ("getPackageSize".equals(method)) {
			int vuid = data.getInt("vuid");
			String packageName = data.getString("package");
			if (!isSinglePathName(packageName)) {
				return null;
			}
			PackageStats pkgStats = new PackageStats(packageName);

			pkgStats.cacheSize = folderSize(SandboxPackageManager.getUserPackageDir(vuid, packageName) + "cache/");
			pkgStats.externalCacheSize = folderSize(SandboxPackageManager.getExternalDataDir(vuid, packageName) + "cache/");

			pkgStats.dataSize = folderSize(SandboxPackageManager.getUserPackageDir(vuid, packageName)) - pkgStats.cacheSize;
			pkgStats.externalDataSize = folderSize(SandboxPackageManager.getExternalDataDir(vuid, packageName)) - pkgStats.externalCacheSize;

			File dvlDex = new File(SandboxPackageManager.getInstalledApkPath(packageName).replace(".apk", ".dex"));
			if (dvlDex.exists()) {
				pkgStats.codeSize = dvlDex.length();
			}

			result = new Bundle();
			result.putParcelable("stats", pkgStats);

		} else if ("clearData".equals(method)) {
			result = clearData(data);
		} else if ("forceStop".equals(method)) {
			result = forceStop(data);
		} else if ("optimize".equals(method)) {
			result = optimize(data);
		} else if ("killOrphans".equals(method)) {
			boolean killAll = data.getBoolean("kill_all");
			NativeUtils.nativeKillOrphans(killAll);
		} else if ("updateAdId".equals(method)) {
			AltUser user = data.getParcelable("user");
			result = new Bundle();
			result.putParcelable("user", user);
		}

		return result;
	}

	private static Bundle clearData(Bundle data) {
		int vuid = data.getInt("vuid");
		String packageName = data.getString("package");
		boolean async = data.getBoolean("async");
		if (!isSinglePathName(packageName)) {
			return null;
		}
		String srcDir = SandboxPackageManager.getUserPackageDir(vuid, packageName);
		String extSrcDir = SandboxPackageManager.getExternalDataDir(vuid, packageName);

		String tmpDir = SandboxPackageManager.getTmpDir();
		String extTmpDir = SandboxPackageManager.getExternalTmpDir();
		File tmp = new File(tmpDir);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
		File exttmp = new File(extTmpDir);
		if (!exttmp.exists()) {
			exttmp.mkdirs();
		}

		String tmpDirName;
		File dstDir;
		File extDstDir;

		do {
			tmpDirName = String.format("%s_%d_%d_%s_%d",
					packageName, 0, System.currentTimeMillis(),
					"rb", new Random().nextInt(1000));
			dstDir = new File(tmpDir, tmpDirName);
			extDstDir = new File(extTmpDir, tmpDirName);
		} while (dstDir.exists() || extDstDir.exists());

		final File tmpTarget = dstDir;
		final File externalTmpTarget = extDstDir;
		new File(srcDir).renameTo(tmpTarget);
		new File(extSrcDir).renameTo(externalTmpTarget);
		Runnable target = new Runnable() {
			@Override
			public void run() {
				NativeUtils.nativeRmDir(tmpTarget.getAbsolutePath());
				NativeUtils.nativeRmDir(externalTmpTarget.getAbsolutePath());
			}
		};
		if (async) {
			new Thread(target).start();
		} else {
			target.run();
		}

		return null;
	}

	private static Bundle forceStop(Bundle data) {
		Object val = data.get("pid");
		if (val == null) {
			; // ignore...
		} else if (val instanceof Integer) {
			android.os.Process.killProcess((Integer) val);
		} else if (val instanceof int[]) {
			for (int pid : (int[]) val) {
				android.os.Process.killProcess(pid);
			}
		}
		return null;
	}

	private static Bundle optimize(Bundle data) {
		String[] paths = data.getStringArray("apk");
		String[] packageNames = data.getStringArray("package");

		for (int i = 0; i < paths.length; i++) {
			if (!isSinglePathName(packageNames[i])) {
				continue;
			}
			File dexDir = new File(SandboxPackageManager.getPrivateApkPath(packageNames[i]));
			dexDir.mkdirs();
			String dexPath = VirtualPackageManager.toDexPath(new File(paths[i]), dexDir);
			try {
				DexFile dex = DexFile.loadDex(paths[i], dexPath, 0);
				dex.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static boolean isSinglePathName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
				&& !".".equals(name) && !"..".equals(name);
	}

	private static long folderSize(String folder) {
		final long[] result = new long[]{0};
		NativeUtils.nativeScanFolder(new ScanObserver() {

			@Override
			public final void onResult(int type, long size) {
				if (type == 1) {
					result[0] = size;
				}
			}
		}, folder);

		return result[0];
	}

	abstract static class ScanObserver implements NativeObserver {
		@Override
		public boolean isCancled() {
			return false;
		}

		@Override
		public int cancelCheckThreshold() {
			return 0;
		}
	}
}
