package com.vivo.vcodeimpl.util;

import android.content.Context;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.io.File;

/**
 * Where the SDK keeps files next to its databases.
 */
public final class DbPathProvider {
    private DbPathProvider() {
    }

    /**
     * The directory of the database key files, cleared when the keys are made anew.
     */
    public static String getKeyDirectory() {
        // A null context from the config throws here. The path sits in the app's private files
        // directory.
        Context context = TrackerConfigImpl.getInstance().getContext();
        return new File(context.getFilesDir(), "vcode_key").getPath();
    }
}
