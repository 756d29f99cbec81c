package com.melvabex.sandbox.s.proxy;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.IntentRecord;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

public class PendingIntentActivityProxy
        extends Activity
{
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    AltActivityManagerService localAltActivityManagerService = AltActivityManagerService.getInstance(this);
    IntentRecord localIntentRecord = AppInviteContent.Builder.parseSandboxCallerIntent(getIntent(), true);
    if (localIntentRecord != null)
    {
      if ((localIntentRecord.targetsGooglePackage()) && (!localAltActivityManagerService.isUserAllowed(localIntentRecord.userId)))
      {
        finish();
        return;
      }
      if ((localIntentRecord.hasAlarmCount()) && (!localAltActivityManagerService.isPackageAllowed(localIntentRecord.userId, localIntentRecord.packageName)))
      {
        finish();
        return;
      }
      localIntentRecord.intent.addFlags(33554432);
      if ((localIntentRecord.token != null) && (!isTaskRoot()))
      {
        AppInviteContent.Builder.restoreExtras(localIntentRecord.intent, getClassLoader());
        localAltActivityManagerService.startActivityInternal(this, localIntentRecord.userId, localIntentRecord.callback, localIntentRecord.token, null, localIntentRecord.intent, -1);
      }
      else
      {
        AppInviteContent.Builder.restoreExtras(localIntentRecord.intent, getClassLoader());
        localAltActivityManagerService.startActivityInternal(this, localIntentRecord.userId, null, null, null, localIntentRecord.intent, -1);
      }
    }
    finish();
  }
}
