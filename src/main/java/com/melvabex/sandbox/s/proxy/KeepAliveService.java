package com.melvabex.sandbox.s.proxy;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixtatec.assistant.BuildFlags;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

import java.util.HashMap;
import java.util.Map;

public class KeepAliveService
        extends Service
{
  private Map<Integer, ContentProviderClient> clients;
  
  /**
   * Opens at most one client per number, on the authority sandboxName followed by that number. An
   * unstable client keeps this process alive when the provider's process dies.
   */
  @TargetApi(16)
  public final void acquireProvider(int paramInt)
  {
    if (clients.get(paramInt) == null)
    {
      Uri localUri = Uri.parse("content://" + BuildFlags.sandboxName + paramInt);
      ContentProviderClient localContentProviderClient = getContentResolver().acquireUnstableContentProviderClient(localUri);
      clients.put(paramInt, localContentProviderClient);
    }
  }
  
  /**
   * Removing the map entry lets a later acquireProvider open a fresh client.
   */
  public final void releaseProvider(int paramInt)
  {
    ContentProviderClient localContentProviderClient = clients.get(paramInt);
    if (localContentProviderClient != null)
    {
      localContentProviderClient.release();
      clients.remove(Integer.valueOf(paramInt));
    }
  }
  
  @Override
  @Nullable
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    clients = new HashMap();
    ServiceNotificationRemover.showNotification(this, -1);
    // Before initialization, getInstance runs on a new thread, so registration can finish after
    // onCreate returns.
    if (!AltActivityManagerService.isInitialized()) {
      // not ready yet: register from a background thread
      new Thread(new Runnable()
      {
        @Override
        public final void run()
        {
          AltActivityManagerService.getInstance(getBaseContext()).setKeepAliveService(KeepAliveService.this);
        }
      }).start();
    } else {
      AltActivityManagerService.getInstance(getBaseContext()).setKeepAliveService(this);
    }
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    super.onStartCommand(paramIntent, paramInt1, paramInt2);
    // 1 is START_STICKY, so the system restarts the service after killing it.
    return 1;
  }
}
