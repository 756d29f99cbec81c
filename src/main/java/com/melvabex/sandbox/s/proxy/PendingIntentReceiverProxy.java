package com.melvabex.sandbox.s.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.IntentRecord;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

public class PendingIntentReceiverProxy
        extends BroadcastReceiver
{
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    AltActivityManagerService localAltActivityManagerService = AltActivityManagerService.getInstance(paramContext);
    if (paramIntent != null)
    {
      IntentRecord localIntentRecord = AppInviteContent.Builder.parseSandboxCallerIntent(paramIntent, false);
      // logout broadcasts are not forwarded
      if ((localIntentRecord != null) && ((!localIntentRecord.targetsGooglePackage()) || (localAltActivityManagerService.isUserAllowed(localIntentRecord.userId))) && ((!localIntentRecord.hasAlarmCount()) || (localAltActivityManagerService.isPackageAllowed(localIntentRecord.userId, localIntentRecord.packageName)))
              && ((localIntentRecord.intent == null) || (!"com.whatsapp.messaging.MessageService.LOGOUT_ACTION".equals(localIntentRecord.intent.getAction())))
              && ((localIntentRecord.intent == null) || (!"com.whatsapp.messaging.bc.LOGOUT_ACTION".equals(localIntentRecord.intent.getAction()))))
      {
        localAltActivityManagerService.sendBroadcastInternal(localIntentRecord.userId, localIntentRecord.intent);
      }
    }
  }
}
