package com.melvabex.sandbox.hook;

import android.content.AttributionSource;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;

import com.ixtatec.assistant.SandboxPackageManager;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The invocation handler behind a proxy over a system service interface. Calls whose method name
 * has a MethodHook go through that hook with the original interface; every other call goes to the
 * original unchanged. Subclasses fill {@code hooks} (also named {@code handlers}) in
 * registerHooks or registerHandlers, which run in this constructor.
 */
public abstract class BaseServiceHook implements InvocationHandler {
    protected final Map<String, MethodHook> hooks = new HashMap<>();
    protected final Map<String, MethodHook> handlers = hooks;
    private final Context hostContext;
    private final IInterface original;
    private IInterface proxy;

    protected BaseServiceHook(Context hostContext, IInterface original) {
        this.hostContext = hostContext;
        this.original = original;
        registerHooks();
        registerHandlers();
    }

    protected boolean isAvailable() {
        return true;
    }

    protected boolean isEnabled() {
        return isAvailable();
    }

    protected void registerHooks() {
    }

    protected void registerHandlers() {
    }

    /**
     * Registers one CallingPackageHook under each of the given method names.
     */
    protected final void hookCallingPackage(String... methodNames) {
        MethodHook hook = new CallingPackageHook();
        for (String name : methodNames) {
            hooks.put(name, hook);
        }
    }

    public final void setProxy(IInterface proxy) {
        this.proxy = proxy;
    }

    /**
     * The binder to put into ServiceManager's cache: it hands out the proxy to Stub.asInterface.
     */
    public final IBinder createBinder() {
        return new HookedBinder(original.asBinder(), proxy);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(name)) {
                return proxy == args[0];
            }
            if ("hashCode".equals(name)) {
                return System.identityHashCode(proxy);
            }
            return getClass().getSimpleName() + "(" + original + ")";
        }
        if ("asBinder".equals(name) && (args == null || args.length == 0)) {
            return original.asBinder();
        }
        MethodHook hook = hooks.get(name);
        if (hook == null || !isEnabled()) {
            return callOriginal(method, args);
        }
        hook.setResult(null);
        if (hook.beforeInvoke(original, method, args, hostContext)) {
            return orDefault(method, hook.getResult());
        }
        Object result = callOriginal(method, args);
        return orDefault(method, hook.afterInvoke(original, method, args, result, hostContext));
    }

    private Object callOriginal(Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(original, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * A null answer for a primitive return type becomes that type's zero value.
     */
    private static Object orDefault(Method method, Object value) {
        Class<?> type = method.getReturnType();
        if (value != null || !type.isPrimitive() || type == void.class) {
            return value;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }

    /**
     * The index of the first argument at or after start that is an instance of type, or -1.
     */
    public static int indexOfArgType(Object[] args, Class<?> type, int start) {
        if (args != null) {
            for (int i = Math.max(start, 0); i < args.length; i++) {
                if (type.isInstance(args[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * True for a package installed in the sandbox, whose name the system does not know.
     */
    static boolean isSandboxedPackage(String packageName) {
        SandboxPackageManager manager = SandboxPackageManager.getInstance();
        return packageName != null && manager != null && manager.hasPackage(packageName);
    }

    /**
     * Replaces every argument that names a sandboxed package (a String, or from API 31 an
     * AttributionSource) with the host package.
     */
    static void replaceSandboxedPackages(Object[] args, String hostPackage) {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String && isSandboxedPackage((String) args[i])) {
                args[i] = hostPackage;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && args[i] instanceof AttributionSource) {
                AttributionSource source = (AttributionSource) args[i];
                if (isSandboxedPackage(source.getPackageName())) {
                    args[i] = new AttributionSource.Builder(source.getUid()).setPackageName(hostPackage)
                            .setAttributionTag(source.getAttributionTag()).build();
                }
            }
        }
    }

    /**
     * Gives the host package in place of a sandboxed package, then lets the call proceed.
     */
    static class CallingPackageHook extends MethodHook {
        @Override
        protected boolean beforeInvoke(Object proxy, Method method, Object[] args, Context context) {
            replaceSandboxedPackages(args, context.getPackageName());
            return super.beforeInvoke(proxy, method, args, context);
        }
    }

    /**
     * Stands in ServiceManager's cache for a hooked service: queryLocalInterface answers the
     * proxy, everything else goes to the real binder.
     */
    public static final class HookedBinder implements IBinder {
        private final IBinder binder;
        private final IInterface proxy;

        HookedBinder(IBinder binder, IInterface proxy) {
            this.binder = binder;
            this.proxy = proxy;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return proxy;
        }

        @Override
        public String getInterfaceDescriptor() throws RemoteException {
            return binder.getInterfaceDescriptor();
        }

        @Override
        public boolean pingBinder() {
            return binder.pingBinder();
        }

        @Override
        public boolean isBinderAlive() {
            return binder.isBinderAlive();
        }

        @Override
        public void dump(FileDescriptor fd, String[] args) throws RemoteException {
            binder.dump(fd, args);
        }

        @Override
        public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
            binder.dumpAsync(fd, args);
        }

        @Override
        public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                ShellCallback callback, ResultReceiver resultReceiver) throws RemoteException {
            binder.shellCommand(in, out, err, args, callback, resultReceiver);
        }

        @Override
        public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return binder.transact(code, data, reply, flags);
        }

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
            binder.linkToDeath(recipient, flags);
        }

        @Override
        public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
            return binder.unlinkToDeath(recipient, flags);
        }
    }
}
