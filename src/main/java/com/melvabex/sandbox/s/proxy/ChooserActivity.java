package com.melvabex.sandbox.s.proxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PatternMatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.ClientBinding;
import com.ixtatec.assistant.DebugLog;
import com.ixtatec.assistant.HostPackageManager;
import com.ixtatec.assistant.minecraft.R;
import com.melvabex.sandbox.hook.ActivityManagerHook;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.SandboxPackageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ChooserActivity
        extends Activity
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener
{
  private ChoiceAdapter adapter;
  private CheckBox alwaysCheck;
  private TextView alwaysHint;
  private ClientBinding launchInfo;
  private AltActivityManagerService manager;
  private PackageManager packageManager;
  private SandboxPackageService permissions;
  
  private Drawable loadAppIcon(ActivityInfo paramActivityInfo)
  {
    Drawable localDrawable = null;
    try
    {
      localDrawable = packageManager.getResourcesForApplication(paramActivityInfo.applicationInfo).getDrawable(paramActivityInfo.getIconResource());
    }
    catch (Exception localException)
    {
      // falls back to the default icon below
    }
    if (localDrawable == null) {
      localDrawable = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
    }
    return localDrawable;
  }
  
  private void startChosenIntent(Intent paramIntent, boolean paramBoolean)
  {
    if (paramBoolean)
    {
      manager.startActivityInternal(this, launchInfo.userId, launchInfo.callback, launchInfo.token, null, paramIntent, -1);
      return;
    }
    try
    {
      AppInviteContent.Builder.translateIntentUris(launchInfo.userId, this, paramIntent);
      startActivity(paramIntent);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  /**
   * True for ACTION_CHOOSER and for an intent aimed at the system's chooser or resolver.
   */
  public static boolean isChooserIntent(Intent intent) {
    ComponentName component = intent.getComponent();
    return Intent.ACTION_CHOOSER.equals(intent.getAction()) || (component != null
        && "android".equals(component.getPackageName())
        && (component.getClassName().endsWith(".ChooserActivity") || component.getClassName().endsWith(".ResolverActivity")));
  }

  protected void onComponentChosen(ComponentName paramComponentName) {}
  
  protected final void showChooser(Bundle paramBundle, Intent paramIntent, CharSequence paramCharSequence, Intent[] paramArrayOfIntent, boolean paramBoolean)
  {
    super.onCreate(paramBundle);
    try
    {
      launchInfo = AppInviteContent.Builder.parseClientBinding(getIntent());
    }
    catch (Exception localException)
    {
      DebugLog.debug();
    }
    if (launchInfo == null)
    {
      finish();
      return;
    }
    manager = AltActivityManagerService.getInstance(this);
    permissions = AltActivityManagerService.getInstance(this).getPackageManager();
    packageManager = new HostPackageManager(this, launchInfo.userId);
    paramIntent.setComponent(null);
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this).setTitle(paramCharSequence);
    if (paramBoolean)
    {
      View localView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.az, null);
      localBuilder.setView(localView);
      alwaysCheck = ((CheckBox)localView.findViewById(R.id.f0));
      alwaysCheck.setText(R.string.fo);
      alwaysCheck.setOnCheckedChangeListener(this);
      alwaysHint = ((TextView)localView.findViewById(R.id.f1));
      alwaysHint.setVisibility(View.GONE);
    }
    adapter = new ChoiceAdapter(this, paramIntent, paramArrayOfIntent);
    int i = adapter.getCount();
    if (i > 1)
    {
      localBuilder.setAdapter(adapter, this);
    }
    else
    {
      if (i == 1)
      {
        startChosenIntent(adapter.getIntentAt(0), adapter.isDefaultAt(0));
        finish();
        return;
      }
      localBuilder.setMessage(R.string.fr);
    }
    AlertDialog localAlertDialog = localBuilder.show();
    localAlertDialog.setOnCancelListener(this);
    localAlertDialog.show();
  }
  
  @Override
  public void onCancel(DialogInterface paramDialogInterface)
  {
    finish();
  }
  
  @Override
  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    if (alwaysHint != null)
    {
      if (paramBoolean)
      {
        alwaysHint.setVisibility(View.VISIBLE);
        return;
      }
      alwaysHint.setVisibility(View.GONE);
    }
  }
  
  @Override
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    ResolveInfo localResolveInfo = adapter.getResolveInfo(paramInt);
    Intent localIntent = adapter.getIntentAt(paramInt);
    Boolean localBoolean = adapter.isDefaultAt(paramInt);
    boolean bool;
    if ((alwaysCheck != null) && (alwaysCheck.isChecked())) {
      bool = true;
    } else {
      bool = false;
    }
    boolean bool2 = localBoolean;
    if (bool)
    {
      // build a preferred-activity filter matching the chosen intent
      IntentFilter localIntentFilter = new IntentFilter();
      if (localIntent.getAction() != null) {
        localIntentFilter.addAction(localIntent.getAction());
      }
      Set<String> localSet = localIntent.getCategories();
      if (localSet != null)
      {
        for (String localCategory : localSet) {
          localIntentFilter.addCategory(localCategory);
        }
      }
      localIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      int i = localResolveInfo.match & 0xFFF0000;
      Uri localUri = localIntent.getData();
      if (i == 6291456)
      {
        String localType = localIntent.resolveType(this);
        if (localType != null) {
          try
          {
            localIntentFilter.addDataType(localType);
          }
          catch (IntentFilter.MalformedMimeTypeException localMalformedMimeTypeException)
          {
            DebugLog.debug();
            localIntentFilter = null;
          }
        }
      }
      if ((localUri != null) && (localUri.getScheme() != null) && ((i != 6291456) || ((!"file".equals(localUri.getScheme())) && (!"content".equals(localUri.getScheme())))))
      {
        localIntentFilter.addDataScheme(localUri.getScheme());
        Iterator<IntentFilter.AuthorityEntry> localAuthorityIterator = localResolveInfo.filter.authoritiesIterator();
        if (localAuthorityIterator != null) {
          while (localAuthorityIterator.hasNext())
          {
            IntentFilter.AuthorityEntry localAuthorityEntry = localAuthorityIterator.next();
            if (localAuthorityEntry.match(localUri) >= 0)
            {
              int j = localAuthorityEntry.getPort();
              localIntentFilter.addDataAuthority(localAuthorityEntry.getHost(), j >= 0 ? Integer.toString(j) : null);
              break;
            }
          }
        }
        Iterator<PatternMatcher> localPathIterator = localResolveInfo.filter.pathsIterator();
        if (localPathIterator != null)
        {
          String localPath = localUri.getPath();
          while ((localPath != null) && (localPathIterator.hasNext()))
          {
            PatternMatcher localPatternMatcher = localPathIterator.next();
            if (localPatternMatcher.match(localPath))
            {
              localIntentFilter.addDataPath(localPatternMatcher.getPath(), localPatternMatcher.getType());
              break;
            }
          }
        }
      }
      if (localIntentFilter != null)
      {
        int j = adapter.entries.size();
        ComponentName[] arrayOfComponentName = new ComponentName[j];
        int k = 0;
        for (int m = 0; m < j; m++)
        {
          ResolveInfo localEntryInfo = adapter.entries.get(m).resolveInfo;
          arrayOfComponentName[m] = new ComponentName(localEntryInfo.activityInfo.packageName, localEntryInfo.activityInfo.name);
          if (localEntryInfo.match > k) {
            k = localEntryInfo.match;
          }
        }
        packageManager.addPreferredActivity(localIntentFilter, k, arrayOfComponentName, localIntent.getComponent());
      }
    }
    if (localIntent != null)
    {
      startChosenIntent(localIntent, bool2);
      onComponentChosen(localIntent.getComponent());
    }
    finish();
  }
  
  @Override
  @SuppressLint({"MissingSuperCall"})
  protected void onCreate(Bundle paramBundle)
  {
    Intent target = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
    if (Intent.ACTION_CHOOSER.equals(getIntent().getAction()) && target != null) {
      // a share sheet lists the targets of the intent it wraps, under its title
      CharSequence title = getIntent().getCharSequenceExtra(Intent.EXTRA_TITLE);
      showChooser(paramBundle, target, title != null ? title : getResources().getText(R.string.fu), null, false);
      return;
    }
    Intent localIntent = new Intent(getIntent());
    localIntent.setFlags(localIntent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    showChooser(paramBundle, localIntent, getResources().getText(R.string.fu), null, true);
  }
  
  final class ChoiceAdapter
          extends BaseAdapter
  {
    private final Intent baseIntent;
    private final LayoutInflater inflater;
    private ChooserActivity host;
    private List<ChooserActivity.ChoiceEntry> entries;
    
    public ChoiceAdapter(Context paramContext, Intent paramIntent, Intent[] paramArrayOfIntent)
    {
      host = ChooserActivity.this;
      baseIntent = new Intent(paramIntent);
      baseIntent.setComponent(null);
      inflater = ((LayoutInflater)paramContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
      List<ResolveInfo> localList = packageManager.queryIntentActivities(paramIntent, (ChooserActivity.this.alwaysCheck != null ? PackageManager.GET_RESOLVED_FILTER : 0) | PackageManager.MATCH_DEFAULT_ONLY);
      if (localList != null)
      {
        int i = localList.size();
        if (i > 0)
        {
          // keep only candidates with the same priority and default state as the first
          ResolveInfo localFirstInfo = localList.get(0);
          for (int j = 1; j < i; j++)
          {
            ResolveInfo localOtherInfo = localList.get(j);
            if ((localFirstInfo.priority != localOtherInfo.priority) || (localFirstInfo.isDefault != localOtherInfo.isDefault))
            {
              while (j < i)
              {
                localList.remove(j);
                i--;
              }
              break;
            }
          }
          if (i > 1) {
            Collections.sort(localList, new ResolveInfo.DisplayNameComparator(packageManager));
          }
          entries = new ArrayList();
          if (paramArrayOfIntent != null)
          {
            for (int j = 0; j < paramArrayOfIntent.length; j++)
            {
              Intent localExtraIntent = paramArrayOfIntent[j];
              if (localExtraIntent != null)
              {
                ActivityInfo localActivityInfo = localExtraIntent.resolveActivityInfo(packageManager, 0);
                if (localActivityInfo == null)
                {
                  DebugLog.debug();
                }
                else
                {
                  ResolveInfo localExtraInfo = new ResolveInfo();
                  localExtraInfo.activityInfo = localActivityInfo;
                  if ((localExtraIntent instanceof LabeledIntent))
                  {
                    LabeledIntent localLabeledIntent = (LabeledIntent)localExtraIntent;
                    localExtraInfo.resolvePackageName = localLabeledIntent.getSourcePackage();
                    localExtraInfo.labelRes = localLabeledIntent.getLabelResource();
                    localExtraInfo.nonLocalizedLabel = localLabeledIntent.getNonLocalizedLabel();
                    localExtraInfo.icon = localLabeledIntent.getIconResource();
                  }
                  entries.add(new ChooserActivity.ChoiceEntry(localExtraInfo, localExtraInfo.loadLabel(packageManager), null, localExtraIntent, false));
                }
              }
            }
          }
          // group consecutive candidates that share a label
          ResolveInfo localGroupInfo = localList.get(0);
          int k = 0;
          CharSequence localGroupLabel = localGroupInfo.loadLabel(packageManager);
          for (int j = 1; j < i; j++)
          {
            if (localGroupLabel == null) {
              localGroupLabel = localGroupInfo.activityInfo.packageName;
            }
            ResolveInfo localCurrentInfo = localList.get(j);
            CharSequence localCurrentLabel = localCurrentInfo.loadLabel(packageManager);
            if (localCurrentLabel == null) {
              localCurrentLabel = localCurrentInfo.activityInfo.packageName;
            }
            if (!localCurrentLabel.equals(localGroupLabel))
            {
              addEntries(localList, k, j - 1, localGroupInfo, localGroupLabel);
              k = j;
            }
            else
            {
              localCurrentLabel = localGroupLabel;
              localCurrentInfo = localGroupInfo;
            }
            localGroupLabel = localCurrentLabel;
            localGroupInfo = localCurrentInfo;
          }
          addEntries(localList, k, i - 1, localGroupInfo, localGroupLabel);
        }
      }
      if (entries != null) {
        // drop the own share proxy and mark or duplicate entries that can run in the sandbox
        for (int i = 0; i < entries.size(); i++)
        {
          ChooserActivity.ChoiceEntry localChoiceEntry = entries.get(i);
          String localPackageName = localChoiceEntry.resolveInfo.activityInfo.applicationInfo.packageName;
          if ((localPackageName.equals(getPackageName())) && (localChoiceEntry.resolveInfo.activityInfo.targetActivity != null) && (localChoiceEntry.resolveInfo.activityInfo.targetActivity.contains("ShareProxyActivity")))
          {
            entries.remove(i);
            i--;
          }
          else if (permissions.isPluginPackage(launchInfo.userId, localPackageName))
          {
            localChoiceEntry.inSandbox = true;
          }
          else if (permissions.isPackageInstalledForUser(launchInfo.userId, localPackageName))
          {
            entries.add(i, new ChooserActivity.ChoiceEntry(localChoiceEntry.resolveInfo, localChoiceEntry.label, localChoiceEntry.subLabel, localChoiceEntry.intent, true));
            i++;
            if ((localChoiceEntry.resolveInfo != null) && (localChoiceEntry.resolveInfo.activityInfo != null) && (!localChoiceEntry.resolveInfo.activityInfo.exported))
            {
              entries.remove(i);
              i--;
            }
          }
        }
      }
    }
    
    private void addEntries(List<ResolveInfo> paramList, int paramInt1, int paramInt2, ResolveInfo paramResolveInfo, CharSequence paramCharSequence)
    {
      if (paramInt2 - paramInt1 + 1 == 1)
      {
        entries.add(new ChooserActivity.ChoiceEntry(paramResolveInfo, paramCharSequence, null, null, false));
        return;
      }
      boolean bool = false;
      CharSequence localCharSequence = paramResolveInfo.activityInfo.applicationInfo.loadLabel(host.packageManager);
      if (localCharSequence == null) {
        bool = true;
      }
      if (!bool)
      {
        // fall back to package names when application labels are missing or not unique
        HashSet<CharSequence> localHashSet = new HashSet();
        localHashSet.add(localCharSequence);
        for (int k = paramInt1 + 1; k <= paramInt2; k++)
        {
          CharSequence localOtherLabel = paramList.get(k).activityInfo.applicationInfo.loadLabel(host.packageManager);
          if ((localOtherLabel == null) || (localHashSet.contains(localOtherLabel)))
          {
            bool = true;
            break;
          }
          localHashSet.add(localOtherLabel);
        }
        localHashSet.clear();
      }
      for (int i = paramInt1; i <= paramInt2; i++)
      {
        ResolveInfo localResolveInfo = paramList.get(i);
        if (bool) {
          entries.add(new ChooserActivity.ChoiceEntry(localResolveInfo, paramCharSequence, localResolveInfo.activityInfo.packageName, null, false));
        } else {
          entries.add(new ChooserActivity.ChoiceEntry(localResolveInfo, paramCharSequence, localResolveInfo.activityInfo.applicationInfo.loadLabel(host.packageManager), null, false));
        }
      }
    }
    
    @Override
    public final int getCount()
    {
      if (entries != null) {
        return entries.size();
      }
      return 0;
    }
    
    public final boolean isDefaultAt(int paramInt)
    {
      if (entries == null) {
        return false;
      }
      return entries.get(paramInt).inSandbox;
    }
    
    public final Intent getIntentAt(int paramInt)
    {
      if (entries == null) {
        return null;
      }
      ChooserActivity.ChoiceEntry localChoiceEntry = entries.get(paramInt);
      Intent localIntent = new Intent(localChoiceEntry.intent != null ? localChoiceEntry.intent : baseIntent);
      localIntent.addFlags(50331648);
      ActivityInfo localActivityInfo = localChoiceEntry.resolveInfo.activityInfo;
      localIntent.setComponent(new ComponentName(localActivityInfo.applicationInfo.packageName, localActivityInfo.name));
      return localIntent;
    }
    
    @Override
    public final Object getItem(int paramInt)
    {
      return Integer.valueOf(paramInt);
    }
    
    @Override
    public final long getItemId(int paramInt)
    {
      return paramInt;
    }
    
    public final ResolveInfo getResolveInfo(int paramInt)
    {
      if (entries == null) {
        return null;
      }
      return entries.get(paramInt).resolveInfo;
    }
    
    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      if (paramView == null) {
        paramView = inflater.inflate(R.layout.b2, paramViewGroup, false);
      }
      ChooserActivity.ChoiceEntry localChoiceEntry = entries.get(paramInt);
      TextView localTitleView = (TextView)paramView.findViewById(com.google.android.gms.R.id.text1);
      TextView localTextView = (TextView)paramView.findViewById(com.facebook.ads.R.id.text2);
      ImageView localImageView = (ImageView)paramView.findViewById(com.facebook.ads.R.id.icon);
      localTitleView.setText(localChoiceEntry.inSandbox ? String.format("%s%s", localChoiceEntry.label, ActivityManagerHook.labelSuffix) : localChoiceEntry.label);
      if (localChoiceEntry.subLabel != null)
      {
        localTextView.setVisibility(View.VISIBLE);
        localTextView.setText(localChoiceEntry.subLabel);
      }
      else
      {
        localTextView.setVisibility(View.GONE);
      }
      if (localChoiceEntry.icon == null) {
        localChoiceEntry.icon = host.loadAppIcon(localChoiceEntry.resolveInfo.activityInfo);
      }
      localImageView.setImageDrawable(localChoiceEntry.icon);
      return paramView;
    }
  }
  
  final class ChoiceEntry
  {
    ResolveInfo resolveInfo;
    CharSequence label;
    Drawable icon;
    CharSequence subLabel;
    Intent intent;
    boolean inSandbox;
    
    ChoiceEntry(ResolveInfo paramResolveInfo, CharSequence paramCharSequence1, CharSequence paramCharSequence2, Intent paramIntent, boolean paramBoolean)
    {
      resolveInfo = paramResolveInfo;
      label = paramCharSequence1;
      subLabel = paramCharSequence2;
      intent = paramIntent;
      inSandbox = paramBoolean;
    }
  }
}
