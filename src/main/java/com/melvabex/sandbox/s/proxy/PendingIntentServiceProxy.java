package com.melvabex.sandbox.s.proxy;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.IntentRecord;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

public class PendingIntentServiceProxy
        extends Service
{
  @Override
  @Nullable
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }
  
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    AltActivityManagerService localAltActivityManagerService = AltActivityManagerService.getInstance(this);
    if (paramIntent != null)
    {
      IntentRecord localIntentRecord = AppInviteContent.Builder.parseSandboxCallerIntent(paramIntent, false);
      if (localIntentRecord != null)
      {
        if ((localIntentRecord.targetsGooglePackage()) && (!localAltActivityManagerService.isUserAllowed(localIntentRecord.userId)))
        {
          stopSelf();
          return 2;
        }
        if ((localIntentRecord.hasAlarmCount()) && (!localAltActivityManagerService.isPackageAllowed(localIntentRecord.userId, localIntentRecord.packageName)))
        {
          stopSelf();
          return 2;
        }
        localAltActivityManagerService.startServiceInternal(localIntentRecord.userId, localIntentRecord.intent);
      }
    }
    stopSelf();
    return 2;
  }
}
