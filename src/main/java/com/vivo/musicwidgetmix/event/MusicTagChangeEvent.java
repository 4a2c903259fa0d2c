/*
 * Empty BaseEvent subtype with no data; only its type is meaningful.
 */
package com.vivo.musicwidgetmix.event;

public class MusicTagChangeEvent extends BaseEvent {
}
