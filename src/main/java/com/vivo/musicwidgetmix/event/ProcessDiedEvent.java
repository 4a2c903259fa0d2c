/*
 * Carries one package name, given at construction and then read or replaced through getPkgName and
 * setPkgName.
 */
package com.vivo.musicwidgetmix.event;

public class ProcessDiedEvent extends BaseEvent {

    private String packageName;

    public ProcessDiedEvent(String packageName) {
        this.packageName = packageName;
    }

    public String getPkgName() {
        return packageName;
    }

    public void setPkgName(String packageName) {
        this.packageName = packageName;
    }
}
