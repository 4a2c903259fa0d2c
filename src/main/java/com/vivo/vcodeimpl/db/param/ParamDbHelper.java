package com.vivo.vcodeimpl.db.param;

import com.vivo.vcodeimpl.file.FileReportManager;

/**
 * The data-event (file) storage as the quality counts see it.
 */
public final class ParamDbHelper {
    private static class Holder {
        private static final ParamDbHelper INSTANCE = new ParamDbHelper();
    }

    private ParamDbHelper() {
    }

    public static ParamDbHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Data events stored for the module.
     */
    public long getCount(String moduleId) {
        // Only delegates to FileReportManager; no file is opened here.
        return FileReportManager.getInstance().count(moduleId);
    }
}
