/*
 * A final MapBase subclass parameterised with its own type.
 */
package com.vivo.animation.dynamic;

public final class SelfTypedMap extends MapBase<SelfTypedMap> {
    public SelfTypedMap() {
    }
}
