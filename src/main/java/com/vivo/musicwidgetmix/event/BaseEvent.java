/*
 * Empty abstract parent type extended by most event classes here.
 */
package com.vivo.musicwidgetmix.event;

public abstract class BaseEvent {
}
