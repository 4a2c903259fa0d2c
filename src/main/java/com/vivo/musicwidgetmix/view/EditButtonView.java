package com.vivo.musicwidgetmix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;

/**
 * The add or remove button of an app row on the "manage music sources" page. AppEditAdapter gives
 * it only a background (ic_music_move removes the app from the card, ic_edit_button_remove adds it),
 * so the button shows the word for that action itself.
 */
public class EditButtonView extends TextView {
    public EditButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Any other resource, including 0, shows "add". setBackground and setBackgroundDrawable do
        // not change the text.
        setText(resid == R.drawable.ic_music_move ? R.string.edit_remove : R.string.edit_add);
    }
}
