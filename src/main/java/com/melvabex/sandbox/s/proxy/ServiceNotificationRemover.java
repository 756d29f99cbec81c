package com.melvabex.sandbox.s.proxy;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixtatec.assistant.SandboxManager;
import com.ixtatec.assistant.minecraft.R;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

public class ServiceNotificationRemover
        extends Service
{
  public static void showNotification(Service paramService, int paramInt)
  {
    Notification.Builder localBuilder = new Notification.Builder(paramService.getApplicationContext());
    localBuilder.setSmallIcon(R.mipmap.b);
    localBuilder.setContentTitle("不可见通知");
    localBuilder.setContentText("点击移除");
    localBuilder.setContentIntent(paramInt < 0 ? AltActivityManagerService.getInstance(paramService).getNotificationRemoverIntent(paramInt) : SandboxManager.getInstance().getNotificationRemoverIntent(paramInt));
    paramService.startForeground(218759168, localBuilder.getNotification());
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N)
    {
      if (paramInt < 0)
      {
        paramService.startService(new Intent(paramService, ServiceNotificationRemover.class));
        return;
      }
      SandboxManager.getInstance().startNotificationRemover(paramInt);
    }
  }
  
  @Override
  @Nullable
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    try
    {
      Notification.Builder localBuilder = new Notification.Builder(getBaseContext());
      localBuilder.setSmallIcon(R.mipmap.b);
      localBuilder.setContentTitle("移除服务通知");
      localBuilder.setContentText("移除服务通知");
      startForeground(218759168, localBuilder.getNotification());
      stopForeground(true);
      stopSelf();
      return 2;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return 2;
  }
}
