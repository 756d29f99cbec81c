package com.melvabex.sandbox.hook;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.IInterface;

import com.ixtatec.assistant.DownloadCompat;
import com.ixtatec.assistant.SandboxServiceProvider;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.r.android.provider.Downloads;
import com.melvabex.sandbox.s.download.AltDownloadRequest;
import com.melvabex.sandbox.s.download.IDownloadService;

import java.lang.reflect.Method;

/**
 * Hooks the "downloads" provider: a download a sandboxed app enqueues is inserted for the host
 * package, and the sandbox's download service records whom to tell when it completes.
 */
final class DownloadProviderHook extends ProviderHook {

    DownloadProviderHook(Context hostContext, IInterface original) {
        super(hostContext, original);
    }

    @Override
    protected void registerHooks() {
        super.registerHooks();
        hooks.put("insert", new InsertHook());
    }

    static final class InsertHook extends CallingPackageHook {
        /**
         * The sandboxed request of this thread's call, read back by afterInvoke.
         */
        private final ThreadLocal<ContentValues> request = new ThreadLocal<>();

        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            // This is cleared first so that afterInvoke cannot read a request left on this thread
            // by an earlier call that set one.
            request.set(null);
            int index = BaseServiceHook.indexOfArgType(args, ContentValues.class, 0);
            // When Downloads.Impl.Class is null, no rewrite happens and only the calling-package
            // step runs.
            if (index >= 0 && Downloads.Impl.Class != null) {
                ContentValues values = (ContentValues) args[index];
                if (isSandboxedPackage(values.getAsString(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE.get()))) {
                    ContentValues hostValues = DownloadCompat.DownloadInterceptor.buildDownloadValues(values, context.getPackageName());
                    if (hostValues != null) {
                        // The app's own values are kept, not hostValues, because afterInvoke needs
                        // the sandboxed notification package, class and extras.
                        request.set(values);
                        // The argument is replaced only when buildDownloadValues returned values.
                        // A null leaves the insert as the app made it.
                        args[index] = hostValues;
                    }
                }
            }
            return super.beforeInvoke(proxy, method, args, context);
        }

        @Override
        protected Object afterInvoke(Object proxy, Method method, Object[] args, Object result, Context context) {
            ContentValues values = request.get();
            // This is cleared right after reading so the values do not outlive this call on the
            // thread.
            request.set(null);
            if (values != null && result instanceof Uri) {
                // The row id is the Uri's last path segment; a Uri ending in "/42" gives 42.
                long id = ContentUris.parseId((Uri) result);
                String pkg = values.getAsString(Downloads.Impl.COLUMN_NOTIFICATION_PACKAGE.get());
                IDownloadService downloads = SandboxServiceProvider.getInstance().getDownloadService();
                try {
                    if (downloads != null) {
                        // A failure here is logged and does not stop the interceptor below or
                        // change the returned result.
                        downloads.addRequest(ClientProcess.getVuid(), new AltDownloadRequest(id, pkg, pkg,
                                values.getAsString("notificationclass"), values.getAsString("notificationextras")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DownloadCompat.DownloadInterceptor interceptor = DownloadCompat.forPackage(pkg);
                if (interceptor != null) {
                    interceptor.interceptInsert(context, values, id);
                }
            }
            return super.afterInvoke(proxy, method, args, result, context);
        }
    }
}
