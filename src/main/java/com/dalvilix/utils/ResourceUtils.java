/*
 * Resolves layout and view ids at run time from resource names in the app's own package.
 */
package com.dalvilix.utils;

import android.content.Context;

/** Looks resources up by name, 0 when there is none. */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getLayoutId(Context context, String name) {
        // The resource type string decides which kind of resource is searched.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
