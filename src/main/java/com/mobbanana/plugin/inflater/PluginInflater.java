package com.mobbanana.plugin.inflater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates layouts as LayoutInflater does; there are no plug-ins whose resources it would add.
 */
public class PluginInflater {

    private final LayoutInflater inflater;

    private PluginInflater(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public static PluginInflater from(Context context) {
        return new PluginInflater(context);
    }

    /**
     * With a non-null root, the view is attached to it and root is what is returned.
     */
    public View inflate(int resId, ViewGroup root) {
        return inflater.inflate(resId, root);
    }
}
