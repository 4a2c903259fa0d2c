/*
 * Stand-in for the vendor ROM's android.widget.BbkMoveBoolButton (the on/off switch of the
 * vendor's settings screens): a Switch that reports changes to its own listener type.
 */
package android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BbkMoveBoolButton extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(BbkMoveBoolButton button, boolean isChecked);
    }

    private OnCheckedChangeListener bbkListener;

    public BbkMoveBoolButton(Context context) {
        this(context, null);
    }

    public BbkMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (bbkListener != null) {
                    bbkListener.onCheckedChanged(BbkMoveBoolButton.this, isChecked);
                }
            }
        });
    }

    public void setOnBBKCheckedChangeListener(OnCheckedChangeListener listener) {
        bbkListener = listener;
    }
}
