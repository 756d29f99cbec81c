package com.melvabex.sandbox.s.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Marshalling shared by the sandbox's binder interfaces (the AIDL-like Stubs). Transaction codes
 * are the interface's methods in signature order, so both sides agree without generated code.
 * A binder of this process answers with its local object; a remote one gets a proxy that sends
 * every argument with {@link Parcel#writeValue}, interfaces as binders, and copies List and
 * AltParceledListSlice arguments back from the reply (AIDL "out" parameters).
 */
public final class BinderBridge {
    /**
     * One sorted method table per interface. Two threads may build it at once, but both get the
     * same order, so the extra put does no harm.
     */
    private static final Map<Class<?>, Method[]> METHODS = new ConcurrentHashMap<>();

    private BinderBridge() {
    }

    private static Method[] methods(Class<?> itf) {
        Method[] methods = METHODS.get(itf);
        if (methods == null) {
            List<Method> list = new ArrayList<>();
            for (Method m : itf.getMethods()) {
                if (m.getDeclaringClass() != IInterface.class && !Modifier.isStatic(m.getModifiers())) {
                    list.add(m);
                }
            }
            methods = list.toArray(new Method[0]);
            // getMethods has no fixed order, so codes follow the full generic signature, return
            // type included. For example, "public abstract int X.b()" sorts before "public
            // abstract void X.a()", so b gets FIRST_CALL_TRANSACTION and a gets the next code.
            Arrays.sort(methods, Comparator.comparing(Method::toGenericString));
            METHODS.put(itf, methods);
        }
        return methods;
    }

    /** Registers the stub as the local implementation of itf. */
    public static void attach(Binder stub, Class<?> itf) {
        stub.attachInterface((IInterface) stub, itf.getName());
    }

    /** The local object when the binder lives here, otherwise a marshalling proxy; null for null. */
    @SuppressWarnings("unchecked")
    public static <T> T asInterface(final IBinder binder, final Class<T> itf) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(itf.getName());
        if (itf.isInstance(local)) {
            return (T) local;
        }
        return (T) Proxy.newProxyInstance(itf.getClassLoader(), new Class<?>[]{itf}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                switch (method.getName()) {
                    case "asBinder":
                        return binder;
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return binder.hashCode();
                    case "toString":
                        return itf.getSimpleName() + "Proxy{" + binder + "}";
                    default:
                        return transact(binder, itf, method, args);
                }
            }
        });
    }

    private static Object transact(IBinder binder, Class<?> itf, Method method, Object[] args) throws RemoteException {
        int code = Arrays.asList(methods(itf)).indexOf(method) + IBinder.FIRST_CALL_TRANSACTION;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(itf.getName());
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                // args is null for a method without parameters. The loop is bounded by the
                // parameter count, so it never reads it.
                writeArg(data, args[i]);
            }
            binder.transact(code, data, reply, 0);
            // Rethrows the server's exception before any value is read. The reply holds the
            // exception header, then the result, then each out parameter in parameter order,
            // exactly as onTransact writes it.
            reply.readException();
            ClassLoader loader = itf.getClassLoader();
            Object result = convert(reply.readValue(loader), method.getReturnType());
            for (int i = 0; i < types.length; i++) {
                if (isOut(types[i])) {
                    // Copies into the caller's own object, because the caller keeps its reference,
                    // not the reply.
                    copyOut(args[i], reply.readValue(loader));
                }
            }
            return result;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** Answers a transaction for target; false when the code is not one of itf's methods. */
    public static boolean onTransact(Object target, Class<?> itf, int code, Parcel data, Parcel reply) {
        Method[] methods = methods(itf);
        int index = code - IBinder.FIRST_CALL_TRANSACTION;
        if (index < 0 || index >= methods.length) {
            return false;
        }
        data.enforceInterface(itf.getName());
        Method method = methods[index];
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        ClassLoader loader = itf.getClassLoader();
        for (int i = 0; i < types.length; i++) {
            args[i] = convert(data.readValue(loader), types[i]);
        }
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Only runtime exceptions pass through unchanged. Any other cause, such as a
            // RemoteException from the target, reaches the caller as an IllegalStateException
            // carrying its text.
            reply.writeException(cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(String.valueOf(cause)));
            return true;
        } catch (IllegalAccessException e) {
            reply.writeException(new IllegalStateException(e));
            return true;
        }
        reply.writeNoException();
        // A void method returns null, which is still written so the proxy's reads stay aligned
        // with the out parameters.
        writeArg(reply, result);
        for (int i = 0; i < types.length; i++) {
            if (isOut(types[i])) {
                reply.writeValue(args[i]);
            }
        }
        return true;
    }

    private static boolean isOut(Class<?> type) {
        return type == List.class || type == AltParceledListSlice.class;
    }

    @SuppressWarnings("unchecked")
    private static void copyOut(Object arg, Object value) {
        // Replaces the contents whole; a reply value of another type leaves the argument
        // unchanged.
        if (arg instanceof List && value instanceof List) {
            ((List<Object>) arg).clear();
            ((List<Object>) arg).addAll((List<Object>) value);
        } else if (arg instanceof AltParceledListSlice && value instanceof AltParceledListSlice) {
            ((AltParceledListSlice) arg).setList(((AltParceledListSlice) value).getList());
        }
    }

    private static void writeArg(Parcel parcel, Object value) {
        parcel.writeValue(value instanceof IInterface ? ((IInterface) value).asBinder() : value);
    }

    /** Turns a read value back into the declared type: binders into interfaces, Object[] into typed arrays. */
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof IBinder && IInterface.class.isAssignableFrom(type)) {
            return interfaceOf((IBinder) value, type);
        }
        // Parcelable arrays read back as Parcelable[]. An Intent[] parameter, for example, arrives
        // as Parcelable[] and is copied into a new Intent[] of the same length. A null value stays
        // null.
        if (value instanceof Object[] && type.isArray() && !type.isInstance(value)) {
            Object[] from = (Object[]) value;
            Object to = Array.newInstance(type.getComponentType(), from.length);
            System.arraycopy(from, 0, to, 0, from.length);
            return to;
        }
        return value;
    }

    private static Object interfaceOf(IBinder binder, Class<?> type) {
        // Prefers a static asInterface on a nested class (the Stub) before falling back to a plain
        // proxy.
        for (Class<?> nested : type.getDeclaredClasses()) {
            try {
                Method asInterface = nested.getMethod("asInterface", IBinder.class);
                if (Modifier.isStatic(asInterface.getModifiers())) {
                    return asInterface.invoke(null, binder);
                }
            } catch (ReflectiveOperationException ignored) {
                // not the stub
            }
        }
        return asInterface(binder, type);
    }
}
