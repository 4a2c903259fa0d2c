/*
 * Empty BaseEvent subtype; it carries no data, so only its type matters.
 */
package com.vivo.musicwidgetmix.event;

public class FavoriteStateChangeEvent extends BaseEvent {
}
