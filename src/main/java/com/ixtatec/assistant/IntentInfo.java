/*
 * Groups a user id, an action, a target component and an intent into one mutable record filled by
 * its constructor.
 */
package com.ixtatec.assistant;

import android.content.ComponentName;
import android.content.Intent;

public final class IntentInfo
{
        public int userId;
        public String action;
        public ComponentName component;
        public Intent intent;

        public IntentInfo(int userId,String action,ComponentName component,Intent intent){
                this.userId = userId;
                this.action = action;
                this.component = component;
                this.intent = intent;
        }
}
