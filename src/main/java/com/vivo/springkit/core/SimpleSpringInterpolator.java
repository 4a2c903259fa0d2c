/*
 * Declares no members of its own, so it behaves exactly like SpringBase.
 */
package com.vivo.springkit.core;

public class SimpleSpringInterpolator extends SpringBase {
}
