/*
 * Base for units of work whose single action is supplied by execute().
 */
package com.vivo.springkit.core;

public abstract class SpringTask {
    public SpringTask() {

    }

    abstract public void execute();
}
