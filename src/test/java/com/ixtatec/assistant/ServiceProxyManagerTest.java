package com.ixtatec.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules a client process keeps its guest services by. */
@RunWith(RobolectricTestRunner.class)
public class ServiceProxyManagerTest {

    /**
     * Created with new and never attached, so it has no base context.
     */
    static final class GuestService extends Service {
        boolean destroyed;

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public ClassLoader getClassLoader() {
            // ContextWrapper.getClassLoader would go to the missing base context; this answers
            // without one.
            return GuestService.class.getClassLoader();
        }

        @Override
        public void onDestroy() {
            destroyed = true;
        }
    }

    /** stopSelf(startId) stops only for the latest start, and a destroy is counted for the next start intent. */
    @Test
    public void startedServiceStopsOnlyForItsLatestStart() {
        ServiceProxyManager.init(RuntimeEnvironment.getApplication());
        ServiceProxyManager manager = ServiceProxyManager.getInstance();
        ComponentName component = new ComponentName("com.example.app", "com.example.app.Sync");
        // With create set to false, no record is made for an unknown service.
        assertNull(manager.getOrCreateRecord(component, false));
        ServiceProxyManager.ServiceRecord record = manager.getOrCreateRecord(component, true);
        GuestService service = new GuestService();
        record.setService(service);
        record.markStarted();
        // Two starts, so the start ids are 1 and 2 and only 2 is the latest.
        record.incrementStartCount();
        record.incrementStartCount();

        // Start id 1 is stale, so this stop is ignored and the service stays.
        assertFalse(manager.scheduleDestroy(component, 1));
        assertFalse(service.destroyed);
        assertTrue(manager.scheduleDestroy(component, 2));
        assertTrue(service.destroyed);
        // Destroys are counted by class name.
        assertEquals(1, manager.getDestroyCount(component.getClassName()));
        // The record is removed once the service is destroyed.
        assertNull(manager.getOrCreateRecord(component, false));
    }

    /** A bound service outlives its stopSelf until the last binding goes. */
    @Test
    public void boundServiceStaysUntilUnbound() {
        ServiceProxyManager.init(RuntimeEnvironment.getApplication());
        ServiceProxyManager manager = ServiceProxyManager.getInstance();
        ComponentName component = new ComponentName("com.example.app", "com.example.app.Music");
        ServiceProxyManager.ServiceRecord record = manager.getOrCreateRecord(component, true);
        GuestService service = new GuestService();
        record.setService(service);
        record.markStarted();
        record.incrementStartCount();
        record.addBinding();

        // Start id -1 is not compared with the latest start. The stop is accepted, but the binding
        // still keeps the service alive.
        assertTrue(manager.scheduleDestroy(component, -1));
        assertFalse(service.destroyed);
        // Removing the only binding is what destroys the service.
        manager.unbindService(component, new Intent());
        assertTrue(service.destroyed);
    }
}
