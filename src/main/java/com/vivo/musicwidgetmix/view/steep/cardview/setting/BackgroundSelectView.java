/*
 * A two-option picker for a light or dark background. It inflates its layout into itself and wires
 * a click handler to each option. Clicking the option that is not already selected notifies the
 * listener, updates the check icons and preview images through setIsDarkMode, then reports a
 * "back_color" click event tagged with the orientation. A host can call setIsDarkMode directly to
 * sync the initial state without notifying the listener or reporting.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;

public class BackgroundSelectView extends LinearLayout {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts false, but the icons and images keep the layout's defaults until setIsDarkMode is
     * first called.
     */
    private boolean darkMode;
    private RelativeLayout whiteLayout;
    private ImageView whiteSelectedIcon;
    private ImageView whiteBgImage;
    private RelativeLayout blackLayout;
    private ImageView blackSelectedIcon;
    private ImageView blackBgImage;
    private OnBackgroundChangedListener listener;
    private boolean portrait = true;

    public BackgroundSelectView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public BackgroundSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this view and returns it, so
        // the lookups below search this view's own children.
        View view = inflater.inflate(R.layout.music_card_view_personalized_bg_set,this);

        whiteLayout = view.findViewById(R.id.layout_white);
        whiteLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Announce the layout as a button to accessibility services
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
            }
        });
        whiteSelectedIcon = view.findViewById(R.id.iv_white_selected);
        whiteBgImage = view.findViewById(R.id.iv_white_bg);
        blackLayout = view.findViewById(R.id.layout_black);
        blackLayout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription",
                        getResources().getString(R.string.text_description_button));
            }
        });
        blackSelectedIcon = view.findViewById(R.id.iv_black_selected);
        blackBgImage = view.findViewById(R.id.iv_black_bg);
        // Both handlers ignore the View argument.
        whiteLayout.setOnClickListener(v -> onWhiteClick(v));
        blackLayout.setOnClickListener(v -> onBlackClick(v));
    }

    private void onWhiteClick(View v) {
        // Clicking the option that is already selected does nothing: no callback, no redraw and no
        // report.
        if (!darkMode) {
            return;
        }
        if (listener != null) {
            // The listener is called before the visuals change, with false meaning the white
            // option was chosen.
            listener.onBackgroundChanged(false);
        }
        setIsDarkMode(false);
        DataCollectUtils.reportPanelSettingClickEvent("back_color",
                "bc_w", portrait ? "portrait"
                        : "landscape");
    }

    private void onBlackClick(View v) {
        if (darkMode) {
            return;
        }
        if (listener != null) {
            listener.onBackgroundChanged(true);
        }
        setIsDarkMode(true);
        DataCollectUtils.reportPanelSettingClickEvent("back_color",
                "bc_b", portrait ? "portrait"
                        : "landscape");
    }

    /**
     * Only redraws; it never calls the listener or reports an event. For example,
     * setIsDarkMode(true) hides the white check, shows the black check and gives the white option
     * its "_pure" image, so the unselected option always gets the "_pure" drawable.
     */
    public void setIsDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        whiteSelectedIcon.setVisibility(darkMode ? INVISIBLE : VISIBLE);
        // The hidden white check becomes INVISIBLE and keeps its space, while the hidden black
        // check becomes GONE and is removed from the layout.
        blackSelectedIcon.setVisibility(darkMode ? VISIBLE : GONE);
        whiteBgImage.setImageResource(darkMode ? R.drawable.bg_white_filled_with_corner_pure : R.drawable.bg_white_filled_with_corner);
        blackBgImage.setImageResource(darkMode ? R.drawable.bg_black_filled_with_corner : R.drawable.bg_black_filled_with_corner_pure);
    }

    /**
     * May be null; clicks still update the visuals and report events.
     */
    public void setListener(OnBackgroundChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Only changes the orientation label sent with click events.
     */
    public void setIsPortrait(boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * darkMode is true when the black option was chosen and false for white.
     */
    public interface OnBackgroundChangedListener {
        void onBackgroundChanged(boolean darkMode);
    }
}
