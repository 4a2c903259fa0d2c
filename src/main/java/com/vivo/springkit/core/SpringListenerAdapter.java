/*
 * Implements every SpringListener callback as an empty method, so a subclass overrides only the
 * callbacks it needs.
 */
package com.vivo.springkit.core;

public class SpringListenerAdapter
    implements SpringListener
{

    public SpringListenerAdapter()
    {
    }

    public void onSpringEnd(SpringState springstate)
    {
    }

    public void onSpringReset(SpringState springstate)
    {
    }

    public void onSpringStart(SpringState springstate)
    {
    }

    public void onSpringUpdate(SpringState springstate)
    {
    }
}
