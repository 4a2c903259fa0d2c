/*
 * Declares start(), which AnimationHolder subclasses implement to begin running.
 */
package com.vivo.animation.core;

public interface Startable {
    void start();
}
