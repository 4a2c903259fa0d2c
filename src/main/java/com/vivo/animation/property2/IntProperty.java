package com.vivo.animation.property2;

import android.util.Property;

/**
 * A Property holding an <code>Integer</code> value that can be animated.
 * Subclasses implement {@link #setValue(Object, Integer)} to apply the value
 * to the target object.
 */
public abstract class IntProperty<T> extends Property {
    /**
     * A constructor that takes an identifier name for the property.
     *
     * @param name A unique identifier string for the property
     */
    public IntProperty(String name) {
        // The value type is fixed to Integer, so the framework only ever passes Integer values to
        // set.
        super(Integer.class, name);
    }

    @Override
    public void set(Object object, Object value) {
        // The casts are unchecked; a non-Integer value throws ClassCastException here.
        setValue((T)object, (Integer)value);
    }

    /**
     * Type-specific setter called by set; value may be null if the caller passes null.
     */
    abstract public void setValue(T object, Integer value);
}
