package com.vivo.animation.property2;

import android.util.Property;

/**
 * A Property holding a <code>Float</code> value that can be animated.
 * Subclasses implement {@link #setValue(Object, Float)} to apply the value
 * to the target object.
 */

public abstract class FloatProperty<T> extends Property {

    /**
     * A constructor that takes an identifier name for the property.
     *
     * @param name A unique identifier string for the property
     */
    public FloatProperty(String name) {
        // The value type is fixed to Float, so the framework only ever passes Float values to set.
        super(Float.class, name);
    }

    @Override
    public void set(Object object, Object value) {
        // The casts are unchecked; a target of the wrong type or a non-Float value fails here with
        // ClassCastException, and a null value reaches setValue as null.
        setValue((T)object, (Float)value);
    }

    /**
     * Type-specific setter called by {@link #set(Object, Object)}.
     */
    abstract public void setValue(T object, Float value);
}
