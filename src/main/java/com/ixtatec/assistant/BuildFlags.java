/*
 * Global configuration for the sandbox: mutable static flags and names, fixed class names of proxy
 * components, and two lookup tables filled by the static initializer. Most fields are public and
 * non-final, so other code can change them, and values read at runtime may differ from these
 * defaults.
 */
package com.ixtatec.assistant;

import com.ixtatec.assistant.minecraft.R;
import com.melvabex.sandbox.c.proxy.ActivityProxy;
import com.melvabex.sandbox.c.proxy.DialogProxy;
import com.melvabex.sandbox.c.proxy.ServiceProxy;
import com.melvabex.sandbox.s.proxy.ShortcutProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class BuildFlags
{
        public static boolean debugEnabled = false;

        public static boolean verboseLogging = false;

        public static boolean crashReportEnabled = true;

        public static int defaultValue = -1;

        public static boolean forceRestart = false;
        /**
         * Evaluates to 16.
         */
        public static int maxRetries = 8 * 2;
        
        public static boolean strictMode = false;
        
        public static String sandboxSuffix = "(sandbox)";
        public static String sandboxName = "sandbox";
        
        public static String sandbox64Package = "com.melvabex.sandbox64";
        public static String sandbox64HelperName = "sandbox64Helper";
        public static boolean sandbox64Enabled = false;
        
        public static final String jobProxy = com.melvabex.sandbox.s.proxy.JobProxy.class.getName();
        public static final String pendingActivityProxy = com.melvabex.sandbox.s.proxy.PendingIntentActivityProxy.class.getName();
        public static final String pendingServiceProxy = com.melvabex.sandbox.s.proxy.PendingIntentServiceProxy.class.getName();
        public static final String pendingReceiverProxy = com.melvabex.sandbox.s.proxy.PendingIntentReceiverProxy.class.getName();
        /**
         * Each "$P" name refers to a nested class called P inside the proxy class, not to the
         * proxy class itself.
         */
        public static final String activityProxy = ActivityProxy.class.getName() + "$P";
        public static final String dialogProxy = DialogProxy.class.getName() + "$P";
        public static final String serviceProxy = ServiceProxy.class.getName() + "$P";
        /**
         * Same string as serviceProxy, not a distinct class name.
         */
        public static final String serviceProxyAlias = serviceProxy;
        public static final String shortcutProxy = ShortcutProxy.class.getName();
        
        public static String sandboxProcess = "sandbox";
        public static String sandboxPackage = "sandbox";

        /**
         * Host names, set from the application's HostConfig at start; the stub providers'
         * authorities are this prefix and the slot number.
         */
        public static String hostPackageName;
        public static String hostProcessName;
        /**
         * Copies sandboxName once during class initialization; changing sandboxName later leaves
         * this prefix as it was.
         */
        public static String providerAuthorityPrefix = sandboxName;
        public static boolean mainProcess;
        /**
         * Refers to a nested class named IP inside the service proxy class.
         */
        public static final String isolatedServiceStub = ServiceProxy.class.getName() + "$IP";
        
        /**
         * Maps two package names to string resource ids from the app's R class.
         */
        public static Map<String, Integer> appNameResIds = new HashMap();
        
        /**
         * Holds MIME type prefixes, each ending in a slash, filled below.
         */
        public static Set<String> mimePrefixes = new HashSet();
        
        static
	{
		appNameResIds.put("com.tencent.mm", R.string.ft);//微信
		appNameResIds.put("com.tencent.mobileqq", R.string.fs);//qq
		
		mimePrefixes.add("image/");
		mimePrefixes.add("video/");
		mimePrefixes.add("audio/");
	}
}
