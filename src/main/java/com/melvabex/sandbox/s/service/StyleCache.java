/*
 * Caches the TypedArray results of Context.obtainStyledAttributes run against other packages'
 * contexts. The singleton built by init holds a WeakHashMap from package name to PackageStyles.
 * Each PackageStyles keeps the package Context and, for each style resource id, a map from the
 * attrs array to its StyleHolder. obtainStyledAttributes walks these levels under the instance
 * lock and fills in any missing level on a miss.
 */
package com.melvabex.sandbox.s.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.WeakHashMap;

public final class StyleCache {

	public static final class PackageStyles {
		/**
		 * int[] keys compare by identity, so a hit needs the very same array object. An array with
		 * equal contents misses and adds a second entry.
		 */
		private final SparseArray<HashMap<int[],StyleHolder>> styleMap = new SparseArray<HashMap<int[],StyleHolder>>();
		public final Context context;

		public PackageStyles(Context context) {
			this.context = context;
		}
	}
	
	public static final class StyleHolder {
		public final TypedArray typedArray;
		
		public StyleHolder(TypedArray typedArray) {
            this.typedArray = typedArray;
        }
	}
	
	/**
	 * The keys are weak, so an entry can disappear once its name string is no longer strongly
	 * referenced elsewhere. The next call then creates a new package context.
	 */
	private final WeakHashMap<String, PackageStyles> cache = new WeakHashMap<String, PackageStyles>();
	private final Context appContext;
    
	private static StyleCache instance = null;
	
	public static void init(Context context) {
        if (instance == null) {
            instance = new StyleCache(context);
        }
    }
	
	public static StyleCache getInstance() {
        // Returns null until init has run.
        return instance;
    }

    private StyleCache(Context appContext) {
    	new Configuration();
        this.appContext = appContext;
    }

    public final StyleHolder obtainStyledAttributes(String packageName, int resid, int[] attrs) {
    	HashMap<int[], StyleHolder> styleMap = null;
    	synchronized (this) {
            PackageStyles holder = cache.get(packageName);
            StyleHolder style = null;
            if (holder != null) {
            	styleMap = holder.styleMap.get(resid);
            	if (styleMap != null) {
                	// On a hit, every caller passing this array gets the same StyleHolder object.
                	style = styleMap.get(attrs);
                	if (style != null) {
						return style;
					}
				}
			}else {
				Context packageContext = null;
				try {
					// If the package is unknown, the method returns null and nothing is cached.
					packageContext = appContext.createPackageContext(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return style;
				}
				if (packageContext == null) {
					return style;
				}
				holder = new PackageStyles(packageContext);
	            cache.put(packageName, holder);
			}
        	if (styleMap == null) {
				styleMap = new HashMap<int[], StyleCache.StyleHolder>();
				holder.styleMap.put(resid, styleMap);
			}
        	try {
        		// If the resource is missing, style stays null and null is returned, so the next
        		// call retries. The empty map for resid stays in place.
        		style = new StyleHolder(holder.context.obtainStyledAttributes(resid, attrs));	
	            styleMap.put(attrs, style);
	        } catch (Resources.NotFoundException e) {
	        }
            return style;
        }
    }

}
