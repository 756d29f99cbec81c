/*
 * Wraps the app's "configuration" shared preferences as a lazily created singleton, forwarding
 * every SharedPreferences method unchanged and adding typed getters and savers. The typed getters
 * fall back to a small map of built-in defaults, while the inherited getters use the caller's
 * default. Each saver writes at once with commit and returns whether the write succeeded.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.share.model.AppInviteContent;
import com.melvabex.sandbox.s.service.HostConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ConfigPreferences implements SharedPreferences {
    private static ConfigPreferences instance;
    private SharedPreferences prefs;
    /**
     * Built-in fallbacks keyed by preference name, filled once in the constructor.
     */
    private HashMap<String, Object> defaults;

    /**
     * Lazily creates the single instance under a class lock, using the application context from
     * AppInviteContent.Builder.getApplication().
     */
    public final static ConfigPreferences getInstance(){
        synchronized (ConfigPreferences.class){
            if (instance == null){
                instance = new ConfigPreferences(AppInviteContent.Builder.getApplication());
            }
        }
        return instance;
    }

    /**
     * The application must implement HostConfig, or the cast throws ClassCastException. prepare
     * runs on it before the defaults are filled.
     */
    private ConfigPreferences(final Context context){
        super();
        this.defaults = new HashMap<String, Object>();
        this.prefs = context.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        ((HostConfig)AppInviteContent.Builder.getApplication()).prepare();

        this.defaults.put("has_show_guide_page", false);
        this.defaults.put("version_code", 0);
        this.defaults.put("plugin_support_apps", new HashSet<String>());
    }

    /**
     * Falls back to the built-in default, or to -1 when the key has none. For example, an unsaved
     * version_code reads 0 and any other unsaved key reads -1. The default must be an Integer for
     * the cast to work.
     */
    public final int getIntValue(final String key){
        int value = -1;
        if (this.defaults.containsKey(key)){
            value = (Integer)this.defaults.get(key);
        }
        return this.prefs.getInt(key, value);
    }

    public final boolean saveInt(final String key, final int value){
        SharedPreferences.Editor editor = this.prefs.edit();
        // commit writes to storage before returning, so the result tells whether the write
        // succeeded.
        return editor.putInt(key, value).commit();
    }

    public final boolean saveString(final String key, final String value){
        SharedPreferences.Editor editor = this.prefs.edit();
        return editor.putString(key, value).commit();
    }

    public final boolean saveStringSet(final String key, final Set<String> values){
        SharedPreferences.Editor editor = this.prefs.edit();
        return editor.putStringSet(key, values).commit();
    }

    public final boolean saveBoolean(final String key, final boolean isTrue){
        SharedPreferences.Editor editor = this.prefs.edit();
        return editor.putBoolean(key, isTrue).commit();
    }

    /**
     * An unsaved key with no built-in default returns null. If the key has a built-in default, it
     * must be a String.
     */
    public final String getStringValue(final String key){
        return this.prefs.getString(key, (String)this.defaults.get(key));
    }

    /**
     * An unsaved plugin_support_apps returns the empty set held in the defaults map.
     */
    public final Set<String> getStringSetValue(final String key){
        return this.prefs.getStringSet(key, (Set<String>)this.defaults.get(key));
    }

    @Override
    public final boolean contains(String key){
        return this.prefs.contains(key);
    }

    @Override
    public final Editor edit(){
        return this.prefs.edit();
    }

    @Override
    public final Map<String, ?> getAll(){
        return this.prefs.getAll();
    }

    /**
     * Ignores the built-in defaults and uses the caller's defValue.
     */
    @Override
    public final boolean getBoolean(String key, boolean defValue){
        return this.prefs.getBoolean(key, defValue);
    }

    @Override
    public final float getFloat(String key, float defValue){
        return this.prefs.getFloat(key, defValue);
    }

    @Override
    public final int getInt(String key, int defValue){
        return this.prefs.getInt(key, defValue);
    }

    @Override
    public final long getLong(String key, long defValue){
        return this.prefs.getLong(key, defValue);
    }

    @Override
    public final String getString(String key, String defValue){
        return this.prefs.getString(key, defValue);
    }

    @Override
    public final Set<String> getStringSet(String key, Set<String> defValues){
        return this.prefs.getStringSet(key, defValues);
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener){
        this.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener){
        this.prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static final class Holder {}
}
