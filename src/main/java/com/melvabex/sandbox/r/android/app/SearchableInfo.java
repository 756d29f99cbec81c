package com.melvabex.sandbox.r.android.app;

import com.melvabex.sandbox.r.RefClass;
import com.melvabex.sandbox.r.RefStaticMethod;

/** Mirror of {@code android.app.SearchableInfo}, reached by reflection. */
public class SearchableInfo {

    public static Class<?> Class = RefClass.load(SearchableInfo.class, "android.app.SearchableInfo");
    /**
     * The type is written in full because the simple name SearchableInfo here means this holder
     * class.
     */
    public static RefStaticMethod<android.app.SearchableInfo> getActivityMetaData;
}
