/*
 * Wraps one remote persistent-storage service handle behind a lazily created singleton. Each
 * method forwards exactly one call to the service. A RemoteException is printed and turned into a
 * fallback value: -1, null or false. Void methods simply return instead.
 */
package com.ixtatec.assistant;

import android.os.RemoteException;
import com.melvabex.sandbox.s.service.AltPersistentStorageInterface;

/**
 * 客户端对Service的封装，远程调用失败时返回默认值
 */
public final class SandboxServiceClient {
    /**
     * Set only while still null, so the service handle fetched on the first call is kept for every
     * later caller.
     */
    private static SandboxServiceClient instance = null;
    /**
     * Assigned once in the constructor; no method checks it for null before calling it.
     */
    private AltPersistentStorageInterface service;

    private SandboxServiceClient(AltPersistentStorageInterface service) {
        this.service = service;
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static synchronized SandboxServiceClient getInstance() {
        // The synchronized method makes this check-and-create run once even when threads call
        // concurrently.
        if (instance == null) {
            AltPersistentStorageInterface altPersistentStorageInterface = SandboxServiceProvider.getInstance()
                    .getPersistentService();
            instance = new SandboxServiceClient(altPersistentStorageInterface);
        }

        return instance;
    }

    /**
     * 写入byte数组
     *
     * @return 远程调用失败时返回-1
     */
    public final int writeBytes(byte[] bytes) {
        try {
            // The service's result passes through unchanged, so a service that itself returns -1
            // looks the same as a failed call.
            return service.writeDataBlock(bytes);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final void setOemUnlockEnabled(boolean enabled) {
        try {
            service.setOemUnlockEnabled(enabled);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 读取byte数组
     *
     * @return 远程调用失败时返回null
     */
    public final byte[] readBytes() {
        byte[] result = null;

        try {
            // Stays null when the call fails, which is the same as the service returning null.
            result = service.getDataBlock();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * As with setOemUnlockEnabled, a failure is only logged and the caller is not told.
     */
    public final void wipe() {
        try {
            service.clearDataBlock();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The data block's size.
     *
     * @return 远程调用失败时返回-1
     */
    public final int getDataBlockSize() {
        try {
            return service.getDataBlockSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The largest data block the service takes.
     *
     * @return 远程调用失败时返回-1
     */
    public final long getMaximumDataBlockSize() {
        try {
            // Returns a long, unlike getDataBlockSize's int, so the failure value is -1L.
            return service.getMaxDataBlockSize();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1L;
        }
    }

    /**
     * Whether OEM unlock is enabled.
     *
     * @return 远程调用失败时返回false
     */
    public final boolean isOemUnlockEnabled() {
        try {
            return service.isOemUnlockEnabled();
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed call reads as "disabled", so callers cannot tell the two apart.
            return false;
        }
    }
}
