package com.ixtatec.assistant;

import android.os.IBinder;
import android.os.RemoteException;

import com.melvabex.sandbox.s.download.IDownloadService;
import com.melvabex.sandbox.s.service.AltPersistentStorageInterface;
import com.melvabex.sandbox.s.service.AltServiceManager;

/**
 * The client's way to the sandbox's named services ("persistent", "download"), looked up through
 * the service manager the activity manager hands over when the process attaches.
 */
public final class SandboxServiceProvider {

    private static final SandboxServiceProvider instance = new SandboxServiceProvider();

    private AltServiceManager serviceManager;

    private SandboxServiceProvider() {
    }

    public static SandboxServiceProvider getInstance() {
        return instance;
    }

    /**
     * Until this is called, every service lookup returns null.
     */
    public void setServiceManager(AltServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }

    private IBinder getService(String name) {
        try {
            // Null before the manager is set or when the remote call fails; the asInterface calls
            // below then receive null.
            return serviceManager != null ? serviceManager.getService(name) : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public AltPersistentStorageInterface getPersistentService() {
        return AltPersistentStorageInterface.AltPersistentStorageStub.asInterface(getService("persistent"));
    }

    public IDownloadService getDownloadService() {
        return IDownloadService.DownloadServiceStub.asInterface(getService("download"));
    }
}
