/*
 * Keeps an in-memory registry of sandboxed APKs, each stored as a PackageParserBase keyed by
 * package name, and answers package-manager style lookups and intent queries from that registry.
 * The constructor first loads the per-package permission sets persisted in mock.ini, then scans
 * the install directory to rebuild the registry. installApk adds packages later: it copies or
 * moves the APK, stores its signatures as numbered files, extracts native libraries and optimizes
 * its dex. uninstall removes packages again. Lookups synchronize on the packages map and many take
 * a caller-supplied set of package names, looking only at those. The mock map feeds isAllowed and
 * makes checkUpdate set a parser's mode to 0.
 */
package com.melvabex.sandbox.hook;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.SparseArray;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.DeviceInfo;
import com.ixtatec.assistant.SandboxPackageManager;
import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.s.service.AltPackage;
import com.melvabex.sandbox.s.service.SandboxPackageService;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class VirtualPackageManager {
	/**
	 * Process-wide singleton created lazily by getInstance.
	 */
	private static VirtualPackageManager instance;
	private Context context;

	/**
	 * Outcome of installApk: code stays 0 on success and is set to a negative value at the first
	 * failing step; newInstall and replaced tell which install path succeeded.
	 */
	public static final class InstallResult {
		public boolean newInstall = false;
		public boolean replaced = false;
		public int code;
		public String packageName;
	}

	/**
	 * Serializes whole installApk calls so two installs cannot interleave their directory work;
	 * registry reads use the packages monitor instead.
	 */
	private Object lock = new Object();

	/**
	 * Package name to parser for every package registered in the sandbox; guarded by synchronizing
	 * on the map itself, and nested synchronized blocks on it are fine because Java monitors are
	 * reentrant.
	 */
	private Map<String, PackageParserBase> packages;
	// Orders by priority, preferred order, default flag and match quality, highest first
	private static final Comparator<ResolveInfo> RESOLVE_COMPARATOR = new Comparator<ResolveInfo>() {
		// Returning -1 when lhs ranks higher makes Collections.sort put it first; for example,
		// priorities 10 and 5 order 10 first, and only when priorities tie is preferredOrder
		// compared.
		@Override
		public int compare(ResolveInfo lhs, ResolveInfo rhs) {
			if (lhs.priority != rhs.priority) {
				return lhs.priority > rhs.priority ? -1 : 1;
			}
			if (lhs.preferredOrder != rhs.preferredOrder) {
				return lhs.preferredOrder > rhs.preferredOrder ? -1 : 1;
			}
			if (lhs.isDefault != rhs.isDefault) {
				return lhs.isDefault ? -1 : 1;
			}
			if (lhs.match != rhs.match) {
				return lhs.match > rhs.match ? -1 : 1;
			}
			return 0;
		}
	};

	/**
	 * Package name to a set of allowed permission names, loaded from and saved to mock.ini; a
	 * present but empty set means no permission is allowed, while an absent entry means no
	 * restriction.
	 */
	private Map<String, Set<String>> mockData;

	/**
	 * Mock data is loaded before the scan because scanInstalledPackages calls checkUpdate, which
	 * consults hasMockData.
	 */
	private VirtualPackageManager(Context ctx) {
		this.context = ctx;
		packages = new HashMap<String, PackageParserBase>();
		mockData = new HashMap<String, Set<String>>();

		loadMockData();
		scanInstalledPackages();
	}

	/**
	 * Stores the application context rather than the caller's, so the singleton does not keep an
	 * Activity alive; later calls ignore their argument.
	 */
	public static synchronized VirtualPackageManager getInstance(Context context) {
		if (null == instance) {
			instance = new VirtualPackageManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Optimizes a batch of APKs off the caller's thread; each output path sits beside its source,
	 * as computed by toDexPath.
	 */
	static final class DexOptimizeTask implements Runnable {
		private String[] sourcePaths;
		private String[] outputPaths;

		public DexOptimizeTask(String[] srcs) {
			sourcePaths = srcs;
			// The empty output files are created on the constructing thread before run starts; a
			// failure to create one is ignored and loadDex is still attempted.
			outputPaths = new String[sourcePaths.length];
			for (int i = 0; i < srcs.length; i++) {
				final File path = new File(srcs[i]);
				final File dir = path.getParentFile();
				outputPaths[i] = toDexPath(path, dir);
				try {
					new File(outputPaths[i]).createNewFile();
				} catch (IOException e) {
				}
			}
		}

		@Override
		public void run() {
			for (int i = 0; i < sourcePaths.length; i++) {
				try {
					DebugLog.debug();
					// A failure on one entry is printed and the loop moves on to the next source.
					DexFile.loadDex(sourcePaths[i], outputPaths[i], 0).close();
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					DebugLog.debug();
				}
			}
		}
	};

	/**
	 * Shared tail of both install paths in installApk. It reports failure only through rst.code
	 * and leaves the registry untouched in that case. The package is registered only after the
	 * APK, signatures, libraries and dex have all been handled. parser and pkgInfo may be null,
	 * and are then built from the copied APK.
	 */
	private void installPackage(InstallResult rst, PackageInfo pkgInfo, PackageParserBase parser, String packageName, String apkPath, String destApk,
			String outputLib, String outputSig, boolean immediate) {
		// outputLib is the package's home directory, which is created before the APK is placed
		// inside it.
		prepareDir(outputLib);
		try {
			DebugLog.info();
			// With immediate set, the source APK is moved rather than copied, so the caller's file
			// no longer exists at apkPath afterwards.
			if (immediate) {
				DeviceInfo.renameFile(apkPath, destApk);
			} else {
				DeviceInfo.copyFile(apkPath, destApk);
			}
		} catch (IOException e) {
			rst.code = -8;
			return;
		}

		if (parser == null) {
			try {
				// Signatures previously cached under the cache directory for this package decide
				// the parser action: 1 with cached signatures, which are then injected, and 3
				// without.
				final File cachePath = new File(context.getCacheDir().getAbsolutePath(), packageName);
				final Signature[] signatures = readSignatures(cachePath.getAbsolutePath());
				if (signatures != null) {
					parser = PackageParserBase.newParser(context, destApk, 1);
					parser.setSignatures(signatures);
				} else {
					parser = PackageParserBase.newParser(context, destApk, 3);
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
				DebugLog.warn();
				rst.code = -9;
				return;
			}
		}
		if (pkgInfo == null) {
			try {
				pkgInfo = parser.getPackageInfo(PackageManager.GET_SIGNATURES);
				// A package with no signatures is rejected, because signatures are written to disk
				// next and compared on later replacements.
				if (pkgInfo.signatures == null || pkgInfo.signatures.length == 0) {
					rst.code = -11;
					return;
				}
			} catch (Throwable th2) {
				rst.code = -11;
				return;
			}
		}
		if (!writeSignatures(pkgInfo, outputSig)) {
			rst.code = -10;
			return;
		}

		try {
			String abi;
			// On Lollipop and later, the library directory is named after the first 32-bit ABI and
			// all 32-bit ABIs are offered as fallbacks; older releases use CPU_ABI and, when
			// present, CPU_ABI2.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				abi = Build.SUPPORTED_32_BIT_ABIS[0];
			} else {
				abi = Build.CPU_ABI;
			}
			final String libBase = SandboxPackageManager.getLibDirForVersion(pkgInfo.packageName, abi, true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				extractLibraries(destApk, libBase, Build.SUPPORTED_32_BIT_ABIS);
			} else {
				String[] supportedAbis = null;
				if (Build.CPU_ABI2 != null) {
					supportedAbis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
				} else {
					supportedAbis = new String[] { Build.CPU_ABI };
				}
				extractLibraries(destApk, libBase, supportedAbis);
			}
		} catch (Exception ex2) {
			rst.code = -14;
			return;
		}

		// Dex optimization runs synchronously here, unlike requestOptimizeCheck, which uses a
		// background thread.
		preloadDex(destApk);

		DebugLog.debug();
		synchronized (packages) {
			// Registered under the package name parsed from the APK, which is the name the lookups
			// use.
			packages.put(pkgInfo.packageName, parser);
		}
	}

	/**
	 * Copies the native libraries from the APK into libPath, choosing one copy of each library by
	 * ABI preference. A library that fails to copy is skipped while the rest continue, and the zip
	 * file is closed even when enumeration fails.
	 */
	private static void extractLibraries(String apkPath, String libPath, String[] supportedAbi) throws Exception {
		prepareDir(libPath);
		final ZipFile zipFile = new ZipFile(apkPath);

		try {
			Map<String, Map<String, ZipEntry>> abiEntries = new HashMap<String, Map<String, ZipEntry>>();
			final Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				if (!entry.isDirectory() && entry.getName().startsWith("lib/")) {
					final String[] pair = entry.getName().split("/");

					if (pair == null || pair.length != 3)
						continue;

					Map<String, ZipEntry> libs = abiEntries.get(pair[1]);
					if (libs == null) {
						libs = new HashMap<String, ZipEntry>();
						abiEntries.put(pair[1], libs);
					}
					libs.put(pair[2], entry);
				}
			}

			Map<String, ZipEntry> bestLibraries = new HashMap<String, ZipEntry>();

			// ABIs are walked in preference order and the first ABI providing a given file name
			// wins. Example: with {armeabi-v7a, armeabi} and an APK holding
			// lib/armeabi-v7a/libfoo.so, lib/armeabi/libfoo.so and lib/armeabi/libbar.so, libfoo
			// comes from armeabi-v7a and libbar from armeabi.
			for (String abi : supportedAbi) {
				Map<String, ZipEntry> entryMap = abiEntries.get(abi);
				if (entryMap != null) {
					for (Entry<String, ZipEntry> entry : entryMap.entrySet()) {
						if (!bestLibraries.containsKey(entry.getKey())) {
							bestLibraries.put(entry.getKey(), entry.getValue());
						}
					}
				}
			}

			for (Entry<String, ZipEntry> entry : bestLibraries.entrySet()) {
				final File lib = new File(libPath, entry.getKey());
				try {
					final FileOutputStream fos = new FileOutputStream(lib);
					SandboxPackageService.copyStream(zipFile.getInputStream(entry.getValue()), fos);
					fos.close();
					// Readable and executable by everyone but writable only by the owner, so
					// processes other than the owning one can still load the library.
					lib.setReadable(true, false);
					lib.setWritable(true, true);
					lib.setExecutable(true, false);

					DebugLog.debug();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Writes each signature to a file named by its index (0, 1, 2, and so on), which is the layout
	 * readSignatures expects. Returns false when there is nothing to write or any write fails;
	 * files written before the failure stay on disk.
	 */
	private static boolean writeSignatures(PackageInfo info, String outputPath) {
		if (null != info && null != info.signatures) {
			prepareDir(outputPath);

			int index = 0;
			for (Signature sig : info.signatures) {
				try {
					final File sigFile = new File(outputPath, Integer.toString(index));
					DeviceInfo.writeFile(sigFile, sig.toByteArray());

					DebugLog.debug();

					index++;
				} catch (Exception ex) {
					ex.printStackTrace();

					DebugLog.error();
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Derives the optimized-dex path in dir by replacing the last extension with .dex. Examples:
	 * base.apk becomes base.dex, classes becomes classes.dex, and a name already ending in .dex is
	 * kept unchanged.
	 */
	public static String toDexPath(final File path, final File dir) {
		String fileName = path.getName();

		if (!fileName.endsWith(".dex")) {
			int dotPos = fileName.lastIndexOf(".");
			if (dotPos < 0) {
				fileName += ".dex";
			} else {
				// The capacity of dotPos + 4 is exactly the kept prefix plus the four characters
				// of ".dex".
				StringBuilder sb = new StringBuilder(dotPos + 4);
				sb.append(fileName, 0, dotPos).append(".dex");
				fileName = sb.toString();
			}
		}
		return new File(dir, fileName).getPath();
	}

	/**
	 * Two arrays match only when both are non-null, both are non-empty, they have equal length and
	 * their entries are equal position by position. A null entry in s1 is not compared, so order
	 * matters: {A, B} does not match {B, A}.
	 */
	private static boolean signaturesMatch(Signature[] s1, Signature[] s2) {
		if (null == s1 || null == s2)
			return false;
		if (s1.length == 0 || s2.length == 0)
			return false;

		if (s1.length == s2.length) {
			for (int i = 0; i < s1.length; i++) {
				if (null != s1[i]) {
					if (!s1[i].equals(s2[i])) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the registry from disk. Each subdirectory of the install directory is taken as a
	 * package name, and only those with a base APK are loaded; the .installtmp directory is
	 * excluded. Each loaded package then goes through checkUpdate to set its mode against the
	 * device's own install.
	 */
	private void scanInstalledPackages() {
		final String appInstallPath = SandboxPackageManager.getAppInstallDir();
		File appInstallDir = new File(appInstallPath);
		if (appInstallDir.isDirectory()) {
			File[] pkgDirs = appInstallDir.listFiles();
			if (pkgDirs != null && pkgDirs.length > 0) {
				synchronized (packages) {
					for (File pkgDir : pkgDirs) {
						if (pkgDir.isDirectory()) {
							String targetPackage = pkgDir.getName();
							File basePkg = new File(SandboxPackageManager.getBaseApk(targetPackage));
							if (basePkg.exists() && !TextUtils.equals(".installtmp", targetPackage)) {
								String path = basePkg.getAbsolutePath();
								PackageParserBase parser = null;
								try {
									String sigDir = SandboxPackageManager.getSignatureDirFor(targetPackage);
									Signature[] sigs = readSignatures(sigDir);
									// Parser action 1 is chosen when stored signatures exist and 3
									// when none do, matching the choice made in installPackage.
									int action = sigs != null && sigs.length > 0 ? 1 : 3;
									parser = PackageParserBase.newParser(context, path, action);

									// A parser without a package object is not registered, and the
									// package then has no registry entry.
									if (parser.getPackageObject() != null) {
										if (null != sigs) {
											parser.setSignatures(sigs);
										}
										packages.put(targetPackage, parser);
										DebugLog.debug();
									}
								} catch (Exception e) {
									DebugLog.warn();
									// A package that fails to parse has its base APK path removed,
									// so it is not retried on the next scan.
									NativeUtils.nativeRmDir(path);
								}
								if (parser != null) {
									// checkUpdate takes the packages monitor again; this thread
									// already holds it, so the reentrant lock makes this safe.
									checkUpdate(targetPackage, false);
									DebugLog.debug();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads files named 0 up to one less than the number of directory entries, keeping the order
	 * that writeSignatures wrote. Missing, unreadable or empty files are skipped. Returns null
	 * rather than an empty array when nothing usable is found.
	 */
	private static Signature[] readSignatures(String sigDir) {
		final File dir = new File(sigDir);
		if (dir.isDirectory()) {
			final String[] files = dir.list();
			if (files != null && files.length > 0) {
				List<Signature> signatures = new ArrayList<Signature>();
				for (int i = 0; i < files.length; i++) {
					File sig = new File(dir, String.valueOf(i));
					if (sig.isFile()) {
						// data starts as an empty array, so a read that throws falls through to
						// the length check and adds no signature.
						byte[] data = new byte[] {};
						try {
							data = DeviceInfo.readFile(sig);
						} catch (IOException e) {
						}
						if (data != null && data.length > 0) {
							signatures.add(new Signature(data));
						}
					}
				}
				if (signatures.size() > 0) {
					return signatures.toArray(new Signature[signatures.size()]);
				}
			}
		}
		return null;
	}

	/**
	 * Ensures dirPath names a directory: a plain file in its place is deleted first, and a null
	 * path does nothing.
	 */
	private static void prepareDir(String dirPath) {
		if (dirPath != null) {
			File dirFile = new File(dirPath);
			if (dirFile.isFile()) {
				dirFile.delete();
			}
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}
	}

	/**
	 * mock.ini holds a marshalled Parcel laid out as version int, entry count, then for each entry
	 * the package name, the set size and that many strings. Files with version above 1 are ignored
	 * and leave the map empty. Version 0 or below is read and then rewritten as version 1. Any
	 * parse error is logged, and the entries read before it are kept.
	 */
	private void loadMockData() {
		File f = SandboxPackageManager.getFileInSandbox("mock.ini");
		if (f.exists()) {
			Parcel p = Parcel.obtain();
			try {
				FileInputStream is = new FileInputStream(f);
				byte[] buf = new byte[(int) f.length()];
				int readCount = is.read(buf);
				is.close();
				boolean need_update = false;
				// The whole file must come back in a single read; a short read aborts loading,
				// leaving mockData empty.
				if (readCount != buf.length) {
					DebugLog.error();
					return;
				}

				p.unmarshall(buf, 0, buf.length);
				p.setDataPosition(0);

				int ver = p.readInt();
				if (ver > 1) {
					DebugLog.debug();
					return;
				}
				if (ver <= 0) {
					need_update = true;
				}

				int c = p.readInt();
				for (int i = 0; i < c; i++) {
					String packageName = p.readString();
					int size = p.readInt();
					Set<String> set = new HashSet<String>();
					for (int j = 0; j < size; j++) {
						set.add(p.readString());
					}
					mockData.put(packageName, set);
				}

				if (need_update) {
					saveMockData();
				}
			} catch (Throwable xt) {
				DebugLog.error();
				xt.printStackTrace();
			} finally {
				p.recycle();
			}
		}
	}

	/**
	 * Marshals the map while holding its monitor, so concurrent edits cannot change it mid-write.
	 * The bytes are written with mode rws, which forces the content and metadata to storage on
	 * each write. An I/O failure is logged and not reported to the caller.
	 */
	private void saveMockData() {
		Parcel p = Parcel.obtain();
		byte[] buf;
		try {
			p.writeInt(1);
			synchronized (mockData) {
				p.writeInt(mockData.size());
				for (Entry<String, Set<String>> entry : mockData.entrySet()) {
					p.writeString(entry.getKey());
					Set<String> v = entry.getValue();
					p.writeInt(v.size());
					for (String s : v) {
						p.writeString(s);
					}
				}
			}
			buf = p.marshall();
		} finally {
			p.recycle();
		}

		File f = SandboxPackageManager.getFileInSandbox("mock.ini");
		try {
			RandomAccessFile raf = new RandomAccessFile(f.getPath(), "rws");
			raf.write(buf);
			raf.close();
		} catch (IOException e) {
			DebugLog.error();
			e.printStackTrace();
		}
	}

	/**
	 * Synchronous single-APK version of DexOptimizeTask, writing the optimized dex next to the
	 * APK; failures are only printed.
	 */
	public static void preloadDex(String apk) {
		try {
			DebugLog.debug();
			File f = new File(apk);
			DexFile.loadDex(apk, toDexPath(f, f.getParentFile()), 0).close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares a registered package with the same package name as installed on the device itself
	 * and sets the parser's mode from the result. Returns 0 normally, -1 when the package is not
	 * registered or the device copy is not older, and -2 on a signature mismatch. Signatures are
	 * fetched and compared only when dangerous is true.
	 */
	public final int checkUpdate(String packageName, boolean dangerous) {
		int rst;
		PackageParserBase parser;
		synchronized (packages) {
			// The parser is read under the lock, but the device query below runs outside it so a
			// slow system call does not block lookups.
			parser = packages.get(packageName);
		}
		if (null != parser) {
			PackageInfo sandboxPkgInfo = parser.getPackageInfo(dangerous ? PackageManager.GET_SIGNATURES : 0);
			rst = 0;

			try {
				PackageInfo realPkgInfo = context.getPackageManager().getPackageInfo(packageName, dangerous ? PackageManager.GET_SIGNATURES : 0);
				if (null == realPkgInfo) {
					parser.setMode(0);
				} else if (hasMockData(packageName)) {
					parser.setMode(0);
				} else {
					// Example: with dangerous false, sandbox versionCode 20 and device versionCode
					// 15, the mode becomes 2 and the method returns 0; with both at 15 the mode
					// becomes 1 and it returns -1.
					if (dangerous && !signaturesMatch(sandboxPkgInfo.signatures, realPkgInfo.signatures)) {
						rst = -2;
						parser.setMode(0);
					} else {
						if (sandboxPkgInfo.versionCode > realPkgInfo.versionCode) {
							parser.setMode(2);
						} else {
							rst = -1;
							parser.setMode(1);
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// If the device does not have the package, or the query fails for any reason, the
				// mode falls back to 0 and the result stays 0.
				parser.setMode(0);
			} catch (Throwable th) {
				parser.setMode(0);
			}
			DebugLog.debug();
		} else {
			rst = -1;
		}
		return rst;
	}

	/**
	 * Null unless the package is registered and the parser knows this exact component.
	 */
	public final ActivityInfo getActivityInfo(ComponentName name, int flags) {
		synchronized (packages) {
			PackageParserBase parser = packages.get(name.getPackageName());
			if (parser != null) {
				Object activity = parser.getActivityObject(name);
				if (activity != null) {
					return parser.getActivityInfo(activity, flags);
				}
			}
			return null;
		}
	}

	/**
	 * Packages are searched in the iteration order of the given collection, and the first one
	 * defining the permission wins.
	 */
	public final PermissionInfo getPermissionInfo(Collection<String> packages, String name) {
		synchronized (this.packages) {
			for (String pkg : packages) {
				PackageParserBase parser = this.packages.get(pkg);
				if (parser != null) {
					PermissionInfo pi = parser.getPermissions().get(name);
					if (pi != null) {
						return pi;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Scans the allowed packages' providers for an exact authority string match and returns the
	 * first one, re-fetched through its provider object so that the flags are applied.
	 */
	public final ProviderInfo resolveProvider(String authority, int flags, Set<String> packageNames) {
		if (packageNames != null && packageNames.size() > 0) {
			synchronized (this.packages) {
				for (String pkg : packageNames) {
					PackageParserBase parser = this.packages.get(pkg);
					if (parser != null) {
						for (ProviderInfo info : parser.getProviderInfos()) {
							if (TextUtils.equals(info.authority, authority)) {
								return parser.getProviderInfo(parser.getProviderObject(new ComponentName(info.packageName, info.name)), flags);
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Installs or replaces an APK inside the sandbox. Bit value 1 of flag allows replacing an
	 * existing sandbox package, and bit value 2 moves the file instead of copying it. For example,
	 * flag 3 does both. Any directory left by a failed attempt is deleted after the lock is
	 * released.
	 */
	public final InstallResult installApk(String apk, int flag) {
		String pkgPath = null;

		InstallResult rst = new InstallResult();
		rst.code = 0;

		synchronized (lock) {
			if (TextUtils.isEmpty(apk)) {
				rst.code = -5;
			} else {
				File f = new File(apk);
				if (!f.exists()) {
					rst.code = -5;
				} else if (!f.canRead()) {
					rst.code = -6;
				} else {
					final PackageInfo pkgInfo;
					final PackageManager packageManager = context.getPackageManager();
					try {
						// Only the package name and versionCode are needed here, so the archive is
						// read with no flags.
						pkgInfo = packageManager.getPackageArchiveInfo(apk, 0);
					} catch (Exception e) {
						rst.code = -9;
						return rst;
					}

					if (null == pkgInfo) {
						rst.code = -9;
					} else {
						final String packageName = pkgInfo.packageName;
						rst.packageName = packageName;
						if (isHostPackage(packageName)) {
							rst.code = -4;
						} else {
							boolean replace = 0 != (flag & 1);
							try {
								// A package that the device itself has installed is refused with
								// -13. When it is not installed, the NameNotFoundException is
								// swallowed and installation continues.
								if (packageManager.getApplicationInfo(packageName, 0) != null) {
									rst.code = -13;
									return rst;
								}
							} catch (Throwable th) {
							}

							final String destApk = SandboxPackageManager.getBaseApk(packageName);
							PackageParserBase oldParser;
							synchronized (this.packages) {
								oldParser = this.packages.get(packageName);
							}

							if (replace && null != oldParser) {
								// A replacement must carry a strictly higher versionCode: old 5
								// and new 5 gives -15, while new 6 goes on to the signature check.
								if (oldParser.getVersionCode() >= pkgInfo.versionCode) {
									rst.code = -15;
								} else {
									PackageParserBase newParser = null;
									try {
										// The new APK is parsed from its source path before being
										// placed, because its signatures must be compared with the
										// old ones before anything on disk changes.
										newParser = PackageParserBase.newParser(context, apk, 3);
									} catch (Exception ex) {
										DebugLog.warn();
										rst.code = -9;
										return rst;
									}

									PackageInfo newPkg;
									try {
										newPkg = newParser.getPackageInfo(PackageManager.GET_SIGNATURES);
										if (newPkg.signatures == null || newPkg.signatures.length == 0) {
											rst.code = -11;
											return rst;
										}
									} catch (Throwable th2) {
										rst.code = -11;
										return rst;
									}

									Signature[] sigs = oldParser.getPackageInfo(PackageManager.GET_SIGNATURES).signatures;

									if (!signaturesMatch(sigs, newPkg.signatures)) {
										rst.code = -16;
									} else {
										String newPkgName = newPkg.packageName;
										// Work happens in a fresh temporary package directory,
										// cleared first, so a failure leaves the old install in
										// place; pkgPath remembers it for cleanup.
										String tmpHome = SandboxPackageManager.getPackageDir(newPkgName, true, true);
										pkgPath = tmpHome;
										NativeUtils.nativeRmDir(tmpHome);
										SandboxPackageManager.getLibPath(newPkgName, true, true);
										String destSig = SandboxPackageManager.getSignatureDir(newPkgName, true);
										String newDestApk = SandboxPackageManager.getBaseApkPath(newPkgName, true);

										String pkgHome = SandboxPackageManager.getAppDir(newPkgName);

										installPackage(rst, newPkg, newParser, newPkgName, apk, newDestApk, tmpHome, destSig, 0 != (flag & 2));
										if (rst.code == 0) {
											final File tmpFile = new File(tmpHome);
											if (tmpFile.exists()) {
												NativeUtils.nativeRmDir(pkgHome);
											}
											// Only after a successful install is the old home
											// removed and the temporary directory renamed over it;
											// clearing pkgPath then prevents the final cleanup
											// from deleting the new home.
											tmpFile.renameTo(new File(pkgHome));
											rst.replaced = true;
											pkgPath = null;
										}
									}
								}
							} else if (null != oldParser) {
								// Without the replace bit, an already registered package is
								// refused with -7.
								rst.code = -7;
							} else {
								final File f2 = new File(destApk);
								// An APK left on disk without a registry entry also blocks a fresh
								// install with -7.
								if (f2.exists()) {
									rst.code = -7;
								} else {
									String pkgHome = SandboxPackageManager.getAppDir(packageName);
									SandboxPackageManager.getLibPathForPkg(packageName, true);
									String destSig = SandboxPackageManager.getSignatureDirFor(packageName);
									installPackage(rst, null, null, packageName, apk, destApk, pkgHome, destSig, 0 != (flag & 2));
									if (rst.code == 0) {
										rst.newInstall = true;
									} else {
										// On a failed fresh install the partly built home
										// directory is scheduled for deletion.
										pkgPath = pkgHome;
									}
								}
							}
						}
					}
				}
			}

		}

		if (pkgPath != null) {
			NativeUtils.nativeRmDir(pkgPath);
		}

		return rst;
	}

	/**
	 * Unregistered names are skipped, so the list may be shorter than the set; a null or empty set
	 * gives an empty list.
	 */
	public final List<PackageInfo> getPackageInfos(int flags, Set<String> packageNames) {
		List<PackageInfo> rst = new ArrayList<PackageInfo>();

		if (packageNames != null && packageNames.size() > 0) {
			synchronized (packages) {
				for (String pkgName : packageNames) {
					PackageParserBase pi = packages.get(pkgName);
					if (null != pi) {
						rst.add(pi.getPackageInfo(flags));
					}
				}
			}
		}
		return rst;
	}

	/**
	 * Explicit targets, taken from the intent's component or, on API 15 and later, its selector's
	 * component, yield at most one result and return early without sorting. Otherwise, a
	 * package-scoped intent is matched against that package only, and an unscoped intent against
	 * every allowed package. Packages outside availPrivs are never considered.
	 */
	public final List<ResolveInfo> queryActivities(Intent intent, int flags, Set<String> availPrivs) {
		List<ResolveInfo> ris = new ArrayList<ResolveInfo>(1);
		if (availPrivs == null || availPrivs.size() == 0) {
			return ris;
		}
		ComponentName compName = intent.getComponent();
		Intent _intent = intent;
		// The selector is consulted only when the intent has no component, and it then replaces
		// the intent for the package lookup as well.
		if (compName == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (intent.getSelector() != null) {
					_intent = intent.getSelector();
					compName = _intent.getComponent();
				}
			}
		}

		synchronized (packages) {
			if (compName != null && compName.getPackageName() != null) {
				if (availPrivs.contains(compName.getPackageName())) {
					if (packages.get(compName.getPackageName()) != null) {
						ActivityInfo ai = getActivityInfo(compName, flags);
						if (ai != null) {
							ResolveInfo ri = new ResolveInfo();
							ri.activityInfo = ai;
							ris.add(ri);
						}
					}
				}
				return ris;
			}
			// _intent is the selector when one was used, so its package, not the outer intent's,
			// decides the scope.
			final String pkgName = _intent.getPackage();

			if (pkgName != null) {
				if (availPrivs.contains(pkgName)) {
					PackageParserBase parser = packages.get(pkgName);
					if (parser != null) {
						AppInviteContent.Builder.copyActivityResolves(context, parser, _intent, flags, ris);
					}
				}
			} else {
				for (String availPkg : availPrivs) {
					PackageParserBase parser = packages.get(availPkg);
					if (parser != null) {
						AppInviteContent.Builder.copyActivityResolves(context, parser, _intent, flags, ris);
					}
				}
			}
		}
		Collections.sort(ris, RESOLVE_COMPARATOR);
		return ris;
	}

	/**
	 * Groups from every listed package are concatenated; no de-duplication is done across
	 * packages.
	 */
	public final List<PermissionGroupInfo> getPermissionGroups(Collection<String> packages) {
		List<PermissionGroupInfo> rst = new ArrayList<PermissionGroupInfo>();
		synchronized (this.packages) {
			for (String pkg : packages) {
				PackageParserBase parser = this.packages.get(pkg);
				if (parser != null) {
					rst.addAll(parser.getPermissionGroups().values());
				}
			}
		}
		return rst;
	}

	/**
	 * A package is included once if its getPermissions map contains any of the requested names; an
	 * empty permissions array includes none.
	 */
	public final List<PackageInfo> getPackagesHoldingPermissions(Collection<String> packages, String[] permissions, int flags) {
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		synchronized (this.packages) {
			for (String pkg : packages) {
				PackageParserBase parser = this.packages.get(pkg);
				if (parser != null) {
					Map<String, PermissionInfo> infos = parser.getPermissions();
					boolean anyIn = false;
					for (String p : permissions) {
						if (infos.containsKey(p)) {
							anyIn = true;
							break;
						}
					}
					if (anyIn)
						list.add(parser.getPackageInfo(flags));
				}
			}
		}
		return list;
	}

	/**
	 * Returns a copy, so callers can iterate it without holding the lock.
	 */
	public final Set<String> getPackageNames() {
		synchronized (packages) {
			return new HashSet<String>(packages.keySet());
		}
	}

	/**
	 * Always returns a fresh set, empty when the package has no entry, so callers cannot modify
	 * mockData through it.
	 */
	public final Set<String> getMockPackages(String packageName) {
		Set<String> set = new HashSet<String>();
		synchronized (mockData) {
			Set<String> set2 = mockData.get(packageName);
			if (null != set2 && set2.size() > 0) {
				set.addAll(set2);
			}
		}
		return set;
	}

	/**
	 * For each listed package, rebuilds its native library directories from the APK at
	 * publicSourceDir: 32-bit always, plus 64-bit when the device reports 64-bit ABIs. It then
	 * marks the package as having custom libraries in every map of altPackages. Finally, dex
	 * optimization for all the APKs runs on a new background thread.
	 */
	public final boolean requestOptimizeCheck(SparseArray<Map<String, AltPackage>> altPackages, Map<String, ApplicationInfo> disabledPackages,
			Set<String> availPrivs) {

		List<String> pkgs = new ArrayList<String>();
		Map<String, String> libs = new HashMap<String, String>();

		for (String pkg : availPrivs) {
			ApplicationInfo ai = disabledPackages.get(pkg);
			try {
				// setup libs
				String abi = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					abi = Build.SUPPORTED_32_BIT_ABIS[0];
				} else {
					abi = Build.CPU_ABI;
				}
				String libPath = SandboxPackageManager.getLibDirForVersion(pkg, abi, true);
				// The old library directory is deleted before extraction, so stale libraries from
				// an earlier version do not remain.
				NativeUtils.nativeRmDir(libPath);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					extractLibraries(ai.publicSourceDir, libPath, Build.SUPPORTED_32_BIT_ABIS);
				} else {
					String[] supportedAbis = null;
					if (Build.CPU_ABI2 != null) {
						supportedAbis = new String[] { Build.CPU_ABI, Build.CPU_ABI2 };
					} else {
						supportedAbis = new String[] { Build.CPU_ABI };
					}
					extractLibraries(ai.publicSourceDir, libPath, supportedAbis);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
					String abi64 = Build.SUPPORTED_64_BIT_ABIS[0];
					String libPath64 = SandboxPackageManager.getLibDirForVersion(pkg, abi64, true);
					NativeUtils.nativeRmDir(libPath64);
					extractLibraries(ai.publicSourceDir, libPath64, Build.SUPPORTED_64_BIT_ABIS);
				}
			} catch (Exception ex) {
			}

			final String pkgName = ai.packageName;

			// altPackages holds one map per key of the SparseArray, and each map that contains
			// this package gets the flag.
			for (int i = 0, len = altPackages.size(); i < len; i++) {
				Map<String, AltPackage> maps = altPackages.valueAt(i);
				AltPackage altPackage = maps.get(pkg);
				if (altPackage != null) {
					altPackage.customLibraries = true;
				}
			}
			pkgs.add(ai.publicSourceDir);
		}
		String[] szPkgs = pkgs.toArray(new String[0]);
		new Thread(new DexOptimizeTask(szPkgs)).start();

		if (libs.size() > 0) {
			String[] keys = new String[libs.size()];
			String[] values = new String[libs.size()];
			int k = 0;
			for (Entry<String, String> e : libs.entrySet()) {
				keys[k] = e.getKey();
				values[k] = e.getValue();
				k++;
			}
			SandboxProvider.requestOptimize(context, values, keys);
		}

		return true;
	}

	/**
	 * A package with no entry is unrestricted; once an entry exists, only the permissions listed
	 * in it are allowed, so an empty set denies everything.
	 */
	public final boolean isAllowed(String pkg, String permission) {
		synchronized (mockData) {
			Set<String> set = mockData.get(pkg);
			if (null == set) {
				return true;
			}
			return set.contains(permission);
		}
	}

	/**
	 * Same lookup pattern as getActivityInfo, but against the parser's receivers.
	 */
	public final ActivityInfo getReceiverInfo(ComponentName cn, int flags) {
		synchronized (this.packages) {
			PackageParserBase pkg = this.packages.get(cn.getPackageName());

			if (pkg != null) {
				Object info = pkg.getReceiverObject(cn);

				if (info != null) {
					return pkg.getReceiverInfo(info, flags);
				}
			}

			return null;
		}
	}

	/**
	 * Null for packages not registered in the sandbox.
	 */
	public final PackageInfo getPackageInfo(String pkgName, int flags) {
		synchronized (this.packages) {
			PackageParserBase pkg = this.packages.get(pkgName);

			return pkg != null ? pkg.getPackageInfo(flags) : null;
		}
	}

	/**
	 * Returns the first group with this name, taken in the iteration order of the given
	 * collection.
	 */
	public final PermissionGroupInfo getPermissionGroupInfo(Collection<String> packages, String name) {
		synchronized (this.packages) {
			for (Iterator i = packages.iterator(); i.hasNext();) {
				PackageParserBase parser = this.packages.get(i.next());
				if (parser != null) {
					PermissionGroupInfo gp = parser.getPermissionGroups().get(name);
					if (gp != null) {
						return gp;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Unregistered names are skipped, and the result order follows the set's iteration order.
	 */
	public final List<ApplicationInfo> getApplicationInfos(int flag, Set<String> packageNames) {
		List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		if (packageNames != null && packageNames.size() > 0) {
			synchronized (packages) {
				for (String packageName : packageNames) {
					PackageParserBase parser = packages.get(packageName);
					if (null != parser) {
						ApplicationInfo ai = parser.getApplicationInfo(flag);
						list.add(ai);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Mirrors queryActivities, with getReceiverInfo for explicit targets and
	 * collectReceiverResolves for implicit ones.
	 */
	public final List<ResolveInfo> queryReceivers(Intent intent, int flags, Set<String> availPrivs) {
		List<ResolveInfo> ris = new ArrayList<ResolveInfo>(1);

		if (availPrivs == null || availPrivs.size() == 0) {
			return ris;
		}
		ComponentName compName = intent.getComponent();
		Intent _intent = intent;
		if (compName == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (intent.getSelector() != null) {
					_intent = intent.getSelector();
					compName = _intent.getComponent();
				}
			}
		}

		synchronized (packages) {
			if (compName != null && compName.getPackageName() != null) {
				if (availPrivs.contains(compName.getPackageName())) {
					if (packages.get(compName.getPackageName()) != null) {
						ActivityInfo ai = getReceiverInfo(compName, flags);
						if (ai != null) {
							ResolveInfo ri = new ResolveInfo();
							ri.activityInfo = ai;
							ris.add(ri);
						}
					}
				}
				return ris;
			}
			final String pkgName = _intent.getPackage();

			if (pkgName != null) {
				if (availPrivs.contains(pkgName)) {
					PackageParserBase parser = packages.get(pkgName);
					if (parser != null) {
						AppInviteContent.Builder.collectReceiverResolves(context, parser, _intent, flags, ris);
					}
				}
			} else {
				for (String availPkg : availPrivs) {
					PackageParserBase parser = packages.get(availPkg);
					if (parser != null) {
						AppInviteContent.Builder.collectReceiverResolves(context, parser, _intent, flags, ris);
					}
				}
			}
		}
		Collections.sort(ris, RESOLVE_COMPARATOR);
		return ris;
	}

	/**
	 * An empty or null processName matches every provider; otherwise only providers whose
	 * processName equals it exactly are returned.
	 */
	public final List<ProviderInfo> queryProviders(String processName, int flags, Set<String> availPrivs) {
		List<ProviderInfo> list = new ArrayList<ProviderInfo>();
		if (availPrivs == null || availPrivs.size() == 0) {
			return list;
		}
		synchronized (packages) {
			for (String availPkg : availPrivs) {
				PackageParserBase parser = packages.get(availPkg);
				if (parser == null) {
					continue;
				}

				for (ProviderInfo info : parser.getProviderInfos()) {
					if (!TextUtils.isEmpty(processName) && !TextUtils.equals(processName, info.processName)) {
						continue;
					}
					Object provider = parser.getProviderObject(new ComponentName(info.packageName, info.name));
					list.add(parser.getProviderInfo(provider, flags));
				}
			}
		}
		return list;
	}

	/**
	 * Collects the packages whose parser mode is 1, the mode checkUpdate sets when the device copy
	 * is at least as new.
	 */
	public final Set<String> getEnabledPackages() {
		Set<String> set = new HashSet<String>();
		synchronized (packages) {
			for (PackageParserBase parser : packages.values()) {
				if (1 == parser.getMode()) {
					set.add(parser.getPackageName());
				}
			}
		}
		return set;
	}

	/**
	 * Leaves the package with an empty entry rather than removing it. isAllowed then denies every
	 * permission, and hasMockData stays true. The change is saved to disk immediately.
	 */
	public final void clearMockData(String packageName) {
		synchronized (mockData) {
			Set<String> set = mockData.get(packageName);
			if (null == set) {
				mockData.put(packageName, new HashSet<String>());
			} else {
				set.clear();
			}
		}
		saveMockData();
	}

	public final ApplicationInfo getApplicationInfo(String packageName, int flags) {
		synchronized (this.packages) {
			PackageParserBase pkg = this.packages.get(packageName);

			return pkg != null ? pkg.getApplicationInfo(flags) : null;
		}
	}

	/**
	 * Null unless the package is registered and the parser knows this service component.
	 */
	public final ServiceInfo getServiceInfo(ComponentName componentName, int flags) {
		synchronized (packages) {
			PackageParserBase parser = packages.get(componentName.getPackageName());
			if (parser != null) {
				Object service = parser.getServiceObject(componentName);
				if (service != null) {
					return parser.getServiceInfo(service, flags);
				}
			}
			return null;
		}
	}

	/**
	 * Mirrors queryActivities but fills serviceInfo in each ResolveInfo.
	 */
	public final List<ResolveInfo> queryServices(Intent intent, int flags, Set<String> availPrivs) {
		List<ResolveInfo> ris = new ArrayList<ResolveInfo>(1);
		if (availPrivs == null || availPrivs.size() == 0) {
			return ris;
		}

		ComponentName compName = intent.getComponent();
		Intent _intent = intent;
		if (compName == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (intent.getSelector() != null) {
					_intent = intent.getSelector();
					compName = _intent.getComponent();
				}
			}
		}

		synchronized (packages) {
			if (compName != null && compName.getPackageName() != null) {
				if (availPrivs.contains(compName.getPackageName())) {
					if (packages.get(compName.getPackageName()) != null) {
						ServiceInfo si = getServiceInfo(compName, flags);
						if (si != null) {
							ResolveInfo ri = new ResolveInfo();
							ri.serviceInfo = si;
							ris.add(ri);
						}
					}
				}
				return ris;
			}
			final String pkgName = _intent.getPackage();

			if (pkgName != null) {
				if (availPrivs.contains(pkgName)) {
					PackageParserBase parser = packages.get(pkgName);
					if (parser != null) {
						AppInviteContent.Builder.copyServiceResolves(context, parser, _intent, flags, ris);
					}
				}
			} else {
				for (String availPkg : availPrivs) {
					PackageParserBase parser = packages.get(availPkg);
					if (parser != null) {
						AppInviteContent.Builder.copyServiceResolves(context, parser, _intent, flags, ris);
					}
				}
			}
		}
		Collections.sort(ris, RESOLVE_COMPARATOR);
		return ris;
	}

	/**
	 * Collects permissions whose group equals groupName exactly; a null groupName matches
	 * permissions with a null group.
	 */
	public final List<PermissionInfo> getPermissionsInGroup(Collection<String> packageNames, String groupName) {
		List<PermissionInfo> rst = new ArrayList<PermissionInfo>();
		synchronized (this.packages) {
			for (Iterator it = packageNames.iterator(); it.hasNext();) {
				Object parser = this.packages.get(it.next());
				if (parser != null) {
					for (PermissionInfo item : ((PackageParserBase) parser).getPermissions().values()) {
						if (TextUtils.equals(item.group, groupName)) {
							rst.add(item);
						}
					}
				}

			}
		}
		return rst;
	}

	/**
	 * True even for an empty entry, which is what makes checkUpdate set mode 0 after
	 * clearMockData.
	 */
	public final boolean hasMockData(String packageName) {
		synchronized (mockData) {
			return mockData.containsKey(packageName);
		}
	}

	/**
	 * Null unless the package is registered and the parser knows this provider component.
	 */
	public final ProviderInfo getProviderInfo(ComponentName componentName, int flags) {
		synchronized (this.packages) {
			PackageParserBase parser = this.packages.get(componentName.getPackageName());
			if (parser != null) {
				Object provider = parser.getProviderObject(componentName);
				if (provider != null) {
					return parser.getProviderInfo(provider, flags);
				}
			}
			return null;
		}
	}

	/**
	 * Intent-based provider query following the same explicit, package-scoped and unscoped cases
	 * as queryActivities, filling providerInfo.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final List<ResolveInfo> queryProviders(Intent intent, int flags, Set<String> availPrivs) {
		List<ResolveInfo> ris = new ArrayList<ResolveInfo>(1);

		if (availPrivs == null || availPrivs.size() == 0) {
			return ris;
		}

		ComponentName compName = intent.getComponent();
		Intent _intent = intent;
		if (compName == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (intent.getSelector() != null) {
					_intent = intent.getSelector();
					compName = _intent.getComponent();
				}
			}
		}

		synchronized (packages) {
			if (compName != null && compName.getPackageName() != null) {
				if (availPrivs.contains(compName.getPackageName())) {
					if (packages.get(compName.getPackageName()) != null) {
						ProviderInfo pi = getProviderInfo(compName, flags);
						if (pi != null) {
							ResolveInfo ri = new ResolveInfo();
							ri.providerInfo = pi;
							ris.add(ri);
						}
					}
				}
				return ris;
			}
			final String pkgName = _intent.getPackage();

			if (pkgName != null) {
				if (availPrivs.contains(pkgName)) {
					PackageParserBase parser = packages.get(pkgName);
					if (parser != null) {
						AppInviteContent.Builder.copyProviderResolves(context, parser, _intent, flags, ris);
					}
				}
			} else {
				for (String availPkg : availPrivs) {
					PackageParserBase parser = packages.get(availPkg);
					if (parser != null) {
						AppInviteContent.Builder.copyProviderResolves(context, parser, _intent, flags, ris);
					}
				}
			}
		}
		Collections.sort(ris, RESOLVE_COMPARATOR);

		return ris;
	}

	/**
	 * Drops the mock entry first, rewriting mock.ini only if one existed. It then removes the
	 * registry entry and deletes the app directory. Returns true only when the package was
	 * registered, so an unregistered package's files are left untouched.
	 */
	public final boolean uninstall(String pkg) {
		boolean needSave;
		synchronized (mockData) {
			needSave = mockData.remove(pkg) != null;
		}
		if (needSave) {
			saveMockData();
		}

		synchronized (this.packages) {
			PackageParserBase oldParser = this.packages.remove(pkg);
			String pkgHome = null;
			if (oldParser != null) {
				pkgHome = SandboxPackageManager.getAppDir(pkg);
			}

			if (pkgHome != null) {
				NativeUtils.nativeRmDir(pkgHome);
				return true;
			}
		}

		return false;
	}

	/**
	 * Gives the caller the live parser object rather than a copy.
	 */
	public final PackageParserBase getPackage(String packageName) {
		synchronized (packages) {
			return packages.get(packageName);
		}
	}

	public final boolean isInstalled(String pkgName) {
		synchronized (this.packages) {
			return this.packages.containsKey(pkgName);
		}
	}

	/**
	 * True only for mode 2, the mode checkUpdate sets when the sandbox copy is newer than the
	 * device's.
	 */
	public final boolean isRunning(String pkgName) {
		synchronized (this.packages) {
			PackageParserBase parser = this.packages.get(pkgName);
			return parser != null ? parser.getMode() == 2 : false;
		}
	}

	/**
	 * The host app's own package name; installApk refuses to install it into the sandbox.
	 */
	public final boolean isHostPackage(String packageName) {
		return packageName.equals(context.getPackageName());
	}

	/**
	 * Resets the parser mode to 0; the package stays registered and its files stay on disk.
	 */
	public final void stopPackage(String packageName) {
		synchronized (packages) {
			PackageParserBase parser = packages.get(packageName);
			if (null != parser) {
				DebugLog.debug();
				parser.setMode(0);
			}
		}
	}
}
