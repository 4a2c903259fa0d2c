/*
 * An empty interface with no methods for types to implement.
 */
package com.vivo.springkit.core;

public interface SpringMarker {
}
