/*
 * Holds an intent for one user together with its package name, an extras bundle, a client callback
 * and a binder token. It answers two questions about that intent: whether it targets a package on
 * the lists in PackageLists, and whether the bundle carries an alarm count.
 */
package com.ixtatec.assistant;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.melvabex.sandbox.core.client.ClientCallback;

public final class IntentRecord
{
        public ClientCallback callback;
        public Intent intent;
        public int userId;
        public String packageName;
        private Bundle bundle;
        public IBinder token;

        public IntentRecord(int userId,String packageName,Intent intent,Bundle bundle,ClientCallback callback,IBinder token){
                this.userId = userId;
                this.packageName = packageName;
                this.intent = intent;
                this.bundle = bundle;
                this.callback = callback;
                this.token = token;
        }

        /**
         * The explicit component's package decides first, then the intent's package, then the
         * stored package name; a null intent goes straight to the stored name. For example, when a
         * component is set, only its package is checked and the other two are ignored.
         */
        public final boolean targetsGooglePackage()
        {
                if (this.intent != null)
                {
                        ComponentName localComponentName = this.intent.getComponent();
                        if (localComponentName != null)
                                return PackageLists.isGooglePackage(localComponentName.getPackageName());
                        String  str = this.intent.getPackage();
                        if (str != null)
                                return PackageLists.isGooglePackage(this.intent.getPackage());
                }
                if(this.packageName != null){
                        return PackageLists.allGooglePackages.contains(this.packageName);
                }
                return false;
        }

        public final boolean hasAlarmCount(){
                try{
                        if(this.bundle != null){
                                // Checks a copy, so the stored bundle keeps its own class loader;
                                // any error while reading it, such as during unparcelling, yields
                                // false.
                                Bundle b = new Bundle(this.bundle);
                                b.setClassLoader(getClass().getClassLoader());
                                return b.containsKey("android.intent.extra.ALARM_COUNT");
                        }
                } catch (Throwable localThrowable)
                {
                }
                return false;
        }
}
