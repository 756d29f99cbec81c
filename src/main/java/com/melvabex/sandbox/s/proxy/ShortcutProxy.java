package com.melvabex.sandbox.s.proxy;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.ResultIntent;
import com.ixtatec.assistant.minecraft.R;
import com.melvabex.sandbox.s.service.AltActivityManagerService;

public class ShortcutProxy
        extends Activity
{
  /**
   * Starts the shortcut's target only if it resolves in the sandbox and its package is installed
   * for that user; otherwise a long toast is shown. The activity finishes in every case.
   */
  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    AltActivityManagerService localAltActivityManagerService = AltActivityManagerService.getInstance(this);
    ResultIntent localResultIntent = AppInviteContent.Builder.parseUidIntent(getIntent());
    if (localResultIntent != null)
    {
      ResolveInfo localResolveInfo = localAltActivityManagerService.getPackageManager().resolveActivity(localResultIntent.userId, localResultIntent.intent);
      if ((localResolveInfo != null) && (localResolveInfo.activityInfo != null) && (localAltActivityManagerService.getPackageManager().isPackageInstalledForUser(localResultIntent.userId, localResolveInfo.activityInfo.packageName)))
      {
        localAltActivityManagerService.startActivity(localResultIntent.userId, localResultIntent.intent);
        finish();
        return;
      }
      Toast.makeText(getApplicationContext(), R.mipmap.b, 1).show();
    }
    finish();
  }
}
