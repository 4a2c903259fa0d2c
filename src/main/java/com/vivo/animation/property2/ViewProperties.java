/*
 * Provides ready-made animatable properties as static instances, each an anonymous FloatProperty
 * or IntProperty whose setValue writes a number to a target and whose get reads it back through a
 * readValue helper. Most properties target Views, covering scale, colors, elevation, margins,
 * padding, scroll offsets and layout size; two of them instead keep a value inside the property
 * itself and ignore the target. Setters that feed integer pixel or color fields truncate the float
 * with intValue, so fractions are dropped on every frame. Layout-parameter setters mutate the
 * View's existing params in place and then request layout.
 */
package com.vivo.animation.property2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.vivo.animation.util.AnimationLog;

/**
 * Define View Property
 */
public class ViewProperties {

    /**
     * Holds the float in the property object itself and ignores the target, so every object
     * animated through this instance reads and writes the same single value; it starts at 0 before
     * the first set.
     */
    public static Property<Object, Float> floatValue = new FloatProperty<Object>("VALUE") {
        private float storedValue = 0;

        @Override
        public void setValue(Object object, Float value) {
            // Logs the previous value before overwriting it, so a set of 5 after a set of 2 logs
            // set=2.
            AnimationLog.debug("devuser", "set=" + storedValue);
            storedValue = value;
        }

        public Float readValue(Object object) {
            AnimationLog.debug("devuser", "get=" + storedValue);
            return storedValue;
        }

        // Animators call get to read a start value; it routes through readValue, which ignores the
        // argument and returns the shared stored value.
        @Override
        public Object get(Object object) {
            return readValue(object);
        }
    };

    /**
     * Integer counterpart of floatValue: one int per property instance, starting at 0, shared by
     * every target passed in.
     */
    public static Property<Object, Integer> intValue = new IntProperty<Object>("VALUE_INT") {
        private int storedValue = 0;

        @Override
        public void setValue(Object object, Integer value) {
            storedValue = value;
        }

        public Integer readValue(Object object) {
            return storedValue;
        }

        @Override
        public Object get(Object object) {
            return readValue(object);
        }
    };

    /**
     * Applies one value to both X and Y scale for uniform scaling; readValue reports only the X
     * scale, so if the two differ when the animation starts, it begins from X.
     */
    public static Property<View, Float> scale
            = new FloatProperty<View>("SCALE") {
        @Override
        public void setValue(View object, Float value) {
            object.setScaleX(value);
            object.setScaleY(value);
        }

        public Float readValue(View object) {
            return object.getScaleX();
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    public static Property<View, Float> backgroundColor
            = new FloatProperty<View>("BACKGROUND_COLOR") {
        @Override
        public void setValue(View object, Float value) {
            // The float carries a color int; intValue converts it back before it is applied as the
            // background color.
            object.setBackgroundColor(value.intValue());
        }

        // Yields a color only when the background is a ColorDrawable; another drawable type raises
        // ClassCastException and a missing background raises NullPointerException, both logged and
        // turned into a null result.
        public Float readValue(View object) {
            try {
                return Float.valueOf(((ColorDrawable) object.getBackground()).getColor());
            } catch (ClassCastException e) {
                Log.e("ViewProperties", "" + e.getMessage());
            } catch (NullPointerException e) {
                Log.e("ViewProperties", "" + e.getMessage());
            }
            return null;
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Requires the target to be a CardView; any other View fails the cast in both setValue and
     * readValue.
     */
    public static final Property<View, Float> cardBackgroundColor
            = new FloatProperty<View>("CARD_BACKGROUND_COLOR") {

        @Override
        public void setValue(View object, Float value) {
            ((CardView) object).setCardBackgroundColor(value.intValue());
        }

        public Float readValue(View object) {
            // An empty state array asks for the color of the default state, with the parsed
            // literal returned when the list gives no match.
            ColorStateList color = ((CardView) object).getCardBackgroundColor();
            return Float.valueOf(color.getColorForState(new int[]{}, Color.parseColor("#ff000000")));
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }

    };

    /**
     * Elevation is already a float on View, so it is passed through and read back without
     * rounding.
     */
    public static Property<View, Float> elevation
            = new FloatProperty<View>("ELEVATION") {
        @Override
        public void setValue(View object, Float value) {
            object.setElevation(value);
        }

        public Float readValue(View object) {
            return object.getElevation();
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Requires MarginLayoutParams; the margin field is written directly and a layout is requested
     * so the change shows during the animation.
     */
    public static Property<View, Float> marginLeft
            = new FloatProperty<View>("MARGIN_LEFT") {
        // Casts the current layout params, so the View must already carry MarginLayoutParams or
        // this throws ClassCastException; a value of 12.7 becomes a margin of 12.
        @Override
        public void setValue(View object, Float value) {
            ((ViewGroup.MarginLayoutParams) object.getLayoutParams()).leftMargin = value.intValue();
            object.requestLayout();
        }

        // Reads the integer margin back as a float, so the start value is always a whole number.
        public Float readValue(View object) {
            return Float.valueOf(((ViewGroup.MarginLayoutParams) object.getLayoutParams()).leftMargin);
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Same pattern as marginLeft for the right margin: cast to MarginLayoutParams, truncate, write
     * the field, then request layout.
     */
    public static Property<View, Float> marginRight
            = new FloatProperty<View>("MARGIN_RIGHT") {
        @Override
        public void setValue(View object, Float value) {
            ((ViewGroup.MarginLayoutParams) object.getLayoutParams()).rightMargin = value.intValue();
            object.requestLayout();
        }

        public Float readValue(View object) {
            return Float.valueOf(((ViewGroup.MarginLayoutParams) object.getLayoutParams()).rightMargin);
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Same pattern as marginLeft, applied to the top margin.
     */
    public static Property<View, Float> marginTop
            = new FloatProperty<View>("MARGIN_TOP") {
        @Override
        public void setValue(View object, Float value) {
            ((ViewGroup.MarginLayoutParams) object.getLayoutParams()).topMargin = value.intValue();
            object.requestLayout();
        }

        public Float readValue(View object) {
            return Float.valueOf(((ViewGroup.MarginLayoutParams) object.getLayoutParams()).topMargin);
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Same pattern as marginLeft, applied to the bottom margin.
     */
    public static Property<View, Float> marginBottom
            = new FloatProperty<View>("MARGIN_BOTTOM") {
        @Override
        public void setValue(View object, Float value) {
            ((ViewGroup.MarginLayoutParams) object.getLayoutParams()).bottomMargin = value.intValue();
            object.requestLayout();
        }

        public Float readValue(View object) {
            return Float.valueOf(((ViewGroup.MarginLayoutParams) object.getLayoutParams()).bottomMargin);
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * setPadding takes all four sides at once, so the other three are reread from the View and
     * passed back unchanged; only the left side moves.
     */
    public static Property<View, Float> paddingLeft
            = new FloatProperty<View>("PADDING_LEFT") {
        @Override
        public void setValue(View object, Float value) {
            object.setPadding(value.intValue(),
                    object.getPaddingTop(),
                    object.getPaddingRight(),
                    object.getPaddingBottom());
        }

        public Float readValue(View object) {
            return Float.valueOf(object.getPaddingLeft());
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Same as paddingLeft, but only the right argument carries the animated value.
     */
    public static Property<View, Float> paddingRight
            = new FloatProperty<View>("PADDING_RIGHT") {
        @Override
        public void setValue(View object, Float value) {
            object.setPadding(object.getPaddingLeft(),
                    object.getPaddingTop(),
                    value.intValue(),
                    object.getPaddingBottom());
        }

        public Float readValue(View object) {
            return Float.valueOf(object.getPaddingRight());
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Same as paddingLeft, but only the top argument carries the animated value.
     */
    public static Property<View, Float> paddingTop
            = new FloatProperty<View>("PADDING_TOP") {
        @Override
        public void setValue(View object, Float value) {
            object.setPadding(object.getPaddingLeft(),
                    value.intValue(),
                    object.getPaddingRight(),
                    object.getPaddingBottom());
        }

        public Float readValue(View object) {
            return Float.valueOf(object.getPaddingTop());
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Same as paddingLeft, but only the bottom argument carries the animated value.
     */
    public static Property<View, Float> paddingBottom
            = new FloatProperty<View>("PADDING_BOTTOM") {
        @Override
        public void setValue(View object, Float value) {
            object.setPadding(object.getPaddingLeft(),
                    object.getPaddingTop(),
                    object.getPaddingRight(),
                    value.intValue());
        }

        public Float readValue(View object) {
            return Float.valueOf(object.getPaddingBottom());
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Scroll offsets are ints; intValue truncates toward zero, so 10.9 scrolls to 10 and -10.9
     * scrolls to -10.
     */
    public static Property<View, Float> scrollX
            = new FloatProperty<View>("SCROLL_X") {

        @Override
        public void setValue(View object, Float value) {
            object.setScrollX(value.intValue());
        }

        public Float readValue(View object) {
            return Float.valueOf(object.getScrollX());
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }

    };

    /**
     * Vertical counterpart of scrollX, with the same truncation of fractional values.
     */
    public static Property<View, Float> scrollY
            = new FloatProperty<View>("SCROLL_Y") {

        @Override
        public void setValue(View object, Float value) {
            object.setScrollY(value.intValue());
        }

        public Float readValue(View object) {
            return Float.valueOf(object.getScrollY());
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Writes the layout width field directly and requests layout; negative values such as
     * MATCH_PARENT and WRAP_CONTENT are read back as-is.
     */
    public static Property<View, Float> viewWidth
            = new FloatProperty<View>("VIEW_WIDTH") {
        @Override
        public void setValue(View object, Float value) {
            // getLayoutParams must return non-null here, so the View needs layout params before
            // the animation starts.
            object.getLayoutParams().width = value.intValue();
            object.requestLayout();
        }

        public Float readValue(View object) {
            return Float.valueOf(object.getLayoutParams().width);
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };

    /**
     * Writes the layout height field directly and requests layout; special negative values are
     * read back unchanged.
     */
    public static Property<View, Float> viewHeight
            = new FloatProperty<View>("VIEW_HEIGHT") {
        @Override
        public void setValue(View object, Float value) {
            // As with viewWidth, the View must already have layout params, and fractional heights
            // are truncated toward zero.
            object.getLayoutParams().height = value.intValue();
            object.requestLayout();
        }

        public Float readValue(View object) {
            return Float.valueOf(object.getLayoutParams().height);
        }

        @Override
        public Object get(Object object) {
            return readValue((View) object);
        }
    };
}
