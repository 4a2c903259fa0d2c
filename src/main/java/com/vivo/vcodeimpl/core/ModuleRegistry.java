package com.vivo.vcodeimpl.core;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules reporting in this process. A module registers with its first event; the first one
 * is the app's own module, later ones are its sub-modules, whose quality counters are merged into
 * the app module's.
 */
public final class ModuleRegistry {
    private static final String TAG = RuleUtil.genTag(ModuleRegistry.class);
    public static final int TYPE_APP = 1;
    public static final int TYPE_SUB = 2;

    /**
     * Written only inside the synchronized register. Unlocked reads rely on the concurrent map and
     * the volatile field.
     */
    private static final Map<String, Module> modules = new ConcurrentHashMap<>();
    private static volatile String appModuleId;

    private ModuleRegistry() {
    }

    /**
     * A module as registered.
     */
    public static final class Module {
        private final String moduleId;
        private final int type;

        Module(String moduleId, int type) {
            this.moduleId = moduleId;
            this.type = type;
        }

        public String getModuleId() {
            return moduleId;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Registers the module if it is new; returns true when it became the app module.
     */
    public static synchronized boolean register(String moduleId) {
        // Illegal or already registered ids change nothing and give false.
        if (!RuleUtil.isLegalModuleId(moduleId) || modules.containsKey(moduleId)) {
            return false;
        }
        // appModuleId is set once, by the first legal id, and nothing in this class resets it.
        boolean first = appModuleId == null;
        // The map entry is written before appModuleId. Until both are written, getModule can see
        // the app module while getAppModuleId is still null.
        modules.put(moduleId, new Module(moduleId, first ? TYPE_APP : TYPE_SUB));
        if (first) {
            appModuleId = moduleId;
        }
        LogUtil.i(TAG, "register module " + moduleId + (first ? " (app)" : ""));
        return first;
    }

    public static Module getModule(String moduleId) {
        return moduleId == null ? null : modules.get(moduleId);
    }

    /**
     * The module's type, 0 when it is not registered.
     */
    public static int getModuleType(String moduleId) {
        Module module = getModule(moduleId);
        return module == null ? 0 : module.getType();
    }

    public static String getAppModuleId() {
        return appModuleId;
    }

    /**
     * The module this process reports for: the app module.
     */
    public static String getCurrentModuleId() {
        return appModuleId;
    }

    /**
     * A new list of the registered modules, the caller's to change.
     */
    public static List<String> getModuleIds() {
        // A copy made at the call; later registrations do not appear in it.
        return new ArrayList<>(modules.keySet());
    }

    /**
     * Modules that stopped reporting while their data is still stored. Modules are never
     * unregistered in a running process, so the list is empty; it is a new list, the caller's to
     * change.
     */
    public static List<String> getStoppedModuleIds() {
        // A new empty list on every call, so callers may add to it.
        return new ArrayList<>();
    }

    public static boolean shouldMergeToAppModule(String moduleId) {
        // A sub-module exists only after an app module, so any registered sub-module merges.
        return getModuleType(moduleId) == TYPE_SUB && appModuleId != null;
    }
}
