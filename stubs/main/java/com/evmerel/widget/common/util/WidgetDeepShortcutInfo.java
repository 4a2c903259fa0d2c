/*
 * Stand-in for the vendor launcher SDK's com.evmerel.widget.common.util.WidgetDeepShortcutInfo: one
 * entry of a widget's long-press menu, an id and a label with the component, action and value of
 * the intent the launcher starts when the entry is tapped.
 */
package com.evmerel.widget.common.util;

import android.content.ComponentName;

public class WidgetDeepShortcutInfo {
    final int id;
    final String label;
    final ComponentName componentName;
    final String action;
    final String value;

    private WidgetDeepShortcutInfo(Builder builder) {
        this.id = builder.id;
        this.label = builder.label;
        this.componentName = builder.componentName;
        this.action = builder.action;
        this.value = builder.value;
    }

    public static class Builder {
        private final int id;
        private final String label;
        private ComponentName componentName;
        private String action;
        private String value;

        public Builder(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public Builder setComponentName(ComponentName componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        public WidgetDeepShortcutInfo build() {
            return new WidgetDeepShortcutInfo(this);
        }
    }
}
