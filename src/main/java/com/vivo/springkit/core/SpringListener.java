/*
 * Callbacks for the start, each update, the end and the reset of a spring's state.
 */
package com.vivo.springkit.core;

public interface SpringListener {
    void onSpringStart(SpringState springState);

    void onSpringUpdate(SpringState springState);

    void onSpringEnd(SpringState springState);

    void onSpringReset(SpringState springState);
}
