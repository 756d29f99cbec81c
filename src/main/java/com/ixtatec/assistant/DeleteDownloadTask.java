/*
 * Runnable that deletes one row, by id, from the download provider's table and then calls
 * onPackageDied on the sandbox download service for the given package;
 * DownloadInterceptor.interceptInsert posts it to the main looper after a short delay.
 */
package com.ixtatec.assistant;

import android.content.ContentUris;
import android.content.Context;
import android.os.RemoteException;

import com.melvabex.sandbox.r.android.provider.Downloads;

final class DeleteDownloadTask implements Runnable {

	private Context context;
	private long downloadId;
	private String packageName;

	DeleteDownloadTask(Context context, long downloadId, String packageName) {
		this.context = context;
		this.downloadId = downloadId;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		// Delete the download record
		context.getContentResolver().delete(ContentUris.withAppendedId(Downloads.Impl.CONTENT_URI.get(), downloadId), null, null);
		// Runs after the delete in every case; a RemoteException here is printed and the deleted
		// row is not restored.
		try {
			SandboxServiceProvider.getInstance().getDownloadService().onPackageDied(packageName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
