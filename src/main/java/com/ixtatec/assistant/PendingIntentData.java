package com.ixtatec.assistant;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ComponentInfo;

/**
 * What a stub component's intent carries for the guest component it stands in for: the user,
 * the guest's intent, component and info, and for activities the caller and task details.
 */
public class PendingIntentData {
    /**
     * The intents are stored as passed, not copied, so a later change to them shows here.
     */
    public final int vuid;
    public final Intent intent;
    public final ComponentName component;
    /** ActivityInfo for an activity, ServiceInfo for a service. */
    public final ComponentInfo info;
    public final String callerPackage;
    public final String callerActivity;
    public final String affinity;
    public final Intent taskRoot;
    public final int clearTarget;

    public PendingIntentData(int vuid, Intent intent, ComponentName component, ComponentInfo info,
            String callerPackage, String callerActivity, String affinity, Intent taskRoot, int clearTarget) {
        this.vuid = vuid;
        this.intent = intent;
        this.component = component;
        this.info = info;
        this.callerPackage = callerPackage;
        this.callerActivity = callerActivity;
        this.affinity = affinity;
        this.taskRoot = taskRoot;
        this.clearTarget = clearTarget;
    }

    /**
     * For a component with no caller or task details, such as a service: those fields are null and
     * clearTarget is 0.
     */
    public PendingIntentData(int vuid, Intent intent, ComponentName component, ComponentInfo info) {
        this(vuid, intent, component, info, null, null, null, null, 0);
    }
}
