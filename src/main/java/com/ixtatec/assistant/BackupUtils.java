/*
 * Builds up to three encrypted zip archives of a sandboxed app's files in destFolder, following a
 * JSON backup rule from AppInviteContent.Builder.getBackupRule(). backup parses the rule with Gson
 * into include and exclude regex lists for three storage areas. For each area it opens a
 * ZipArchive and calls addFilesToZip, which walks the folder recursively and filters each relative
 * path with matchesAnyPattern. Each archive gets fresh options from createZipParameters, and
 * extractZip unpacks an archive into a folder.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.facebook.share.model.AppInviteContent;
import com.google.gson.Gson;
import com.ixtatec.assistant.sdk.bean.ConfigBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.util.Zip4jConstants;

public final class BackupUtils {

    /**
     * Format string that takes the host package name and the box id to build the per-box sandbox
     * data folder on external storage.
     */
    private static final String sandboxDataPathFormat = Environment
            .getExternalStorageDirectory() + "/Android/data/%s/sandbox/0/%s/";
    /**
     * Fixed path of the sandbox's Android/data folder on external storage.
     */
    private static final String sandboxRootPath = Environment.getExternalStorageDirectory() + "/sandbox/0/Android/data/";

    /**
     * Deflate compression with encryption; a new options object is built per archive because
     * addFilesToZip changes its root folder for every file it adds.
     */
    private static ZipOptions createZipParameters() {
        ZipOptions zipParameters = new ZipOptions();
        // Encryption is always enabled.
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        if (true) {
            zipParameters.enableEncryption();
        }

        return zipParameters;
    }

    // Walks entryName below sourcePath and adds files that pass either the exclude patterns
    // (when only excludes are given) or the include patterns (when only includes are given).
    private static final void addFilesToZip(String sourcePath,
                                            String root,
                                            String entryName,
                                            ZipArchive zipFile,
                                            ZipOptions zipParameters,
                                            String boxId,
                                            List<String> include,
                                            List<String> exclude) throws Exception {
        // Exclude mode: the exclude check runs before descending, so a matching directory is
        // skipped along with everything below it. Paths are relative to sourcePath; with files
        // a.txt and cache/b under "files", the walk visits "", "files", "files/a.txt",
        // "files/cache" and so on.
        if (include.isEmpty() && !exclude.isEmpty()) {
            // An empty entryName means the walk is at sourcePath itself, which backup always ends
            // with a separator so that appending a child name forms a valid path.
            File sourceFile = new File(sourcePath + (TextUtils.isEmpty(entryName) ? "" : entryName));
            if (!sourceFile.exists()) {
                return;
            }
            if (matchesAnyPattern(exclude, entryName)) {
                return;
            } else {
                if (sourceFile.isFile()) {
                    // root is the parent's relative path, so "files/a.txt" goes into the zip
                    // folder "files", and a file directly under sourcePath gets root "".
                    zipParameters.setRootFolderInZip(root);
                    zipFile.addFile(sourceFile, zipParameters);
                } else {
                    // File.list() returns null on an I/O error, and such a directory is skipped
                    // without error.
                    String[] list = sourceFile.list();
                    if (list != null) {
                        for (int i = 0; i < list.length; i++) {
                            addFilesToZip(sourcePath,
                                    entryName,
                                    TextUtils.isEmpty(entryName) ? list[i] : entryName + File.separator + list[i],
                                    zipFile,
                                    zipParameters,
                                    boxId,
                                    include,
                                    exclude);
                        }
                    }
                }
            }
        } else if (!include.isEmpty() && exclude.isEmpty()) {
            File sourceFile = new File(sourcePath + (TextUtils.isEmpty(entryName) ? "" : entryName));
            if (!sourceFile.exists()) {
                return;
            }
            if (sourceFile.isFile()) {
                if (!matchesAnyPattern(include, entryName)) {
                    return;
                }
                zipParameters.setRootFolderInZip(root);
                zipFile.addFile(sourceFile, zipParameters);
            } else {
                String[] list = sourceFile.list();
                if (list != null) {
                    for (int i = 0; i < list.length; i++) {
                        addFilesToZip(sourcePath,
                                entryName,
                                TextUtils.isEmpty(entryName) ? list[i] : entryName + File.separator + list[i],
                                zipFile,
                                zipParameters,
                                boxId,
                                include,
                                exclude);
                    }
                }
            }
        }
    }

    /**
     * String.matches needs the regex to match the whole path, not a substring. A null or empty
     * list matches nothing, and a malformed pattern throws, which propagates out of backup.
     */
    private static boolean matchesAnyPattern(List<String> patternList, String filePath) {
        if (patternList == null || patternList.isEmpty()) return false;
        for (String pattern : patternList) {
            if (filePath.matches(pattern)) return true;
        }
        return false;
    }

    /**
     * Returns false without creating anything when the rule is empty, has no files section, or
     * names none of the three areas. Otherwise it returns true once all three areas have been
     * processed, and parse, I/O and zip errors propagate to the caller.
     */
    public static boolean backup(Context context, File destFolder, String boxId) throws Exception {
        String rule = AppInviteContent.Builder.getBackupRule();
        if (TextUtils.isEmpty(rule)) {
            return false;
        }
        Gson gson = new Gson();
        ConfigBean.BackupRule backupRule = gson.fromJson(rule, ConfigBean.BackupRule.class);
        ConfigBean.BackupRule.BackupFiles backupFiles = backupRule.getFiles();
        if (backupFiles == null) {
            return false;
        }
        ConfigBean.BackupRule.DataData dataData = backupFiles.getData();
        ConfigBean.BackupRule.SdcardData sdcardData = backupFiles.getSdcardData();
        ConfigBean.BackupRule.SdcardRoot sdcardRoot = backupFiles.getSdcardRoot();
        // A missing include or exclude array stays an empty list, which addFilesToZip reads as
        // "not given".
        List<String> dataFilter = new ArrayList<>();
        List<String> dataExclude = new ArrayList<>();
        List<String> dataSdcardFilter = new ArrayList<>();
        List<String> dataSdcardExclude = new ArrayList<>();
        List<String> sdcardRootFilter = new ArrayList<>();
        List<String> sdcardRootExclude = new ArrayList<>();
        if (dataData == null && sdcardData == null && sdcardRoot == null) {
            return false;
        }
        if (dataData != null) {
            if (dataData.getInclude() != null) {
                dataFilter.addAll(dataData.getInclude());
            }
            if (dataData.getExclude() != null) {
                dataExclude.addAll(dataData.getExclude());
            }
        }
        if (sdcardData != null) {
            if (sdcardData.getInclude() != null) {
                dataSdcardFilter.addAll(sdcardData.getInclude());
            }
            if (sdcardData.getExclude() != null) {
                dataSdcardExclude.addAll(sdcardData.getExclude());
            }
        }
        if (sdcardRoot != null) {
            if (sdcardRoot.getInclude() != null) {
                sdcardRootFilter.addAll(sdcardRoot.getInclude());
            }
            if (sdcardRoot.getExclude() != null) {
                sdcardRootExclude.addAll(sdcardRoot.getExclude());
            }
        }
        destFolder.mkdirs();
        String sourcePath = AppInviteContent.Builder.resolveSandboxPackageDir(boxId);
        File zipFile = new File(destFolder, "data.zip");
        ZipArchive zipFile1 = new ZipArchive(zipFile);
        zipFile1.setFileNameCharset("GBK");
        // When resolveSandboxPackageDir gives no path, the data area is skipped.
        if (!TextUtils.isEmpty(sourcePath)) {
            zipFile = new File(sourcePath);
            String parent = zipFile.getParent();
            // Rebuilding the path from parent and name gives exactly one trailing separator,
            // whether or not sourcePath ended with one; for example ".../pkg" and ".../pkg/" both
            // become ".../pkg/".
            addFilesToZip(parent + File.separator + zipFile.getName() + File.separator,
                    null, "", zipFile1, createZipParameters(), boxId, dataFilter, dataExclude);
        }
        // The second area is the per-box folder built from this app's package name and boxId.
        sourcePath = String.format(sandboxDataPathFormat, context.getPackageName(), boxId);
        zipFile = new File(destFolder, "SdcardData.zip");
        zipFile1 = new ZipArchive(zipFile);
        zipFile1.setFileNameCharset("GBK");
        if (!TextUtils.isEmpty(sourcePath)) {
            zipFile = new File(sourcePath);
            String parent = zipFile.getParent();
            addFilesToZip(parent + File.separator + zipFile.getName() + File.separator,
                    null, "", zipFile1, createZipParameters(), boxId, dataSdcardFilter, dataSdcardExclude);
        }
        // sandboxRootPath has no format specifiers, so the arguments leave it unchanged.
        sourcePath = String.format(sandboxRootPath, context.getPackageName(), boxId);
        zipFile = new File(destFolder, "SdcardRoot.zip");
        zipFile1 = new ZipArchive(zipFile);
        zipFile1.setFileNameCharset("GBK");
        if (!TextUtils.isEmpty(sourcePath)) {
            zipFile = new File(sourcePath);
            String parent = zipFile.getParent();
            addFilesToZip(parent + File.separator + zipFile.getName() + File.separator,
                    null, "", zipFile1, createZipParameters(), boxId, sdcardRootFilter, sdcardRootExclude);
        }
        return true;
    }

    /**
     * When isValidZipFile reports false, nothing is extracted and no error is raised.
     */
    public static void extractZip(String destFolder, String zipFilePath) throws ZipException {
        ZipArchive zipFile = new ZipArchive(zipFilePath);
        if (zipFile.isValidZipFile()) {
            zipFile.extractAll(destFolder);
        }
    }
}
