/*
 * Animates a lock-screen music card between a small widget drawn at a caller-given rectangle and
 * the full card, moving the cover, titles, control buttons, list and the container's rounded clip.
 * The constructor must run before static setContainer, which binds the shared container views and
 * precomputes pixel sizes and settings. show reads a Bundle and the screen size, lays the views
 * out at the rectangle, then starts a fade animator and an expand animator. The expand animator's
 * progress drives bindAnimProgress, applyAnimFrame, updateOutline, updateButtonColors and
 * updateButtonHeight. Showing runs progress from 0 to 1 and hiding from 1 to 0, so both share one
 * frame mapping, and the end listeners notify the callback, container and application.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.blur;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;
import com.vivo.musicwidgetmix.view.steep.cardview.MenuItemView;
import com.vivo.musicwidgetmix.view.steep.cardview.MusicPlayPanel;
import com.vivo.musicwidgetmix.view.steep.cardview.MusicPlayPanelContainer;
import com.vivo.musicwidgetmix.view.steep.cardview.list.MusicListView;

/**
 * Most sizing and mode state is static, so it is shared by every instance and by setContainer.
 * Per-show view references and animator state live in instance fields, and each show call fills
 * them again.
 */
public class MusicCardLockV2Helper {
    private static final String TAG = "MusicCardLockV2Helper";
    /**
     * Initial value of musicPkgName; every show call replaces it with the Bundle's pkgName string.
     */
    private static final String PACKAGE_NAME_BBKMUSIC = "com.android.bbkmusic";
    /**
     * Settings key written around each transition when keyguardColorMode is 2. It is set to 0 when
     * an animation starts and back to 1 only in the hide branch of onAnimationEnd.
     */
    private static final String LOCK_V2_WIDGET_MODE = "lock_v2_widget_mode";

    /**
     * Read from the keyguard colour mode setting in setContainer, defaulting to 1. Only the value
     * 2 changes behaviour, by toggling LOCK_V2_WIDGET_MODE.
     */
    private static int keyguardColorMode;
    /**
     * Night mode flag read in setContainer. Together with wallpaperDark it picks the dark player
     * icon and the white-to-black button blend.
     */
    private static boolean darkTheme;
    /**
     * True only when a music id is present and the widget manager's support events carry
     * FLAG_CURRENT_LIST. It decides whether an inactive card shows the list while showing.
     */
    private static boolean isListEnabled;

    /**
     * Written by every constructor call, so setContainer uses the context of the most recently
     * created helper.
     */
    private static Context appContext;
    /**
     * Density-adjusted context built from appContext in setContainer. Every later settings,
     * window-size and font-scale read goes through it.
     */
    private static Context resContext;
    private static FrameLayout containerLayout;
    private static MusicPlayPanelContainer panelContainer;

    /**
     * Full card size, 280 by 524 dp. The container is centred by this width and pushed toward the
     * screen bottom by this height.
     */
    private static int cardHeight;
    private static int cardWidth;
    /**
     * Outline sizes. Collapsed and expanded start equal at 259 by 79 dp, and expanded is replaced
     * by the widget rectangle when that rectangle is wider than 100 pixels. The max sizes equal
     * the full card, so updateOutline grows the clip from the widget rectangle to the card.
     */
    private static int collapsedWidth;
    private static int collapsedHeight;
    /**
     * Equal to 40 dp. applyAnimFrame subtracts scaled per-layout offsets from it to shift the play
     * and next items while the panel is small.
     */
    private static int contentOffset;
    private static int expandedWidth;
    private static int expandedHeight;
    private static int maxOutlineHeight;
    private static int maxOutlineWidth;
    /**
     * Corner radius of the full card outline. updateOutline multiplies it by progress, so the
     * collapsed outline starts with square corners.
     */
    private static float outlineRadius;

    // Pixel sizes of the dp values used by the animation, filled in setContainer
    private static int[] dimenTable = new int[43];
    /**
     * A fingerPrintType equal to this value uses the standard geometry. Any other value on a
     * non-foldable device takes the branch that moves the cover 8 dp down.
     */
    private static int defaultFingerPrintType = 1;

    /**
     * Width within which the control panel is centred at full progress. It equals screenWidth,
     * except in compact mode where updateScreenSize widens it.
     */
    private int layoutWidth;
    private boolean isBbkMusic;
    /**
     * isHiding and isShowingAnim are set by the expand animator's start listener and cleared at
     * its end, depending on direction.
     */
    private boolean isHiding = false;
    /**
     * Chosen on each show: always false while playing, otherwise the Bundle's inactive flag. It
     * selects the branch in the frame listener and the view set in onAnimationStart.
     */
    private boolean isInactive;
    private boolean isShowing;
    private boolean isShowingAnim = false;
    private int trackTextColor;
    /**
     * Widget rectangle in container coordinates, taken from the Bundle. show replaces it with a
     * 208 by 66 dp rectangle at the origin when it is absent.
     */
    private Rect location = null;
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Button configuration copied from the container bundle in findViews. buttonStyle 4 has its
     * own layouts, and buttonSize 1 and 2 have their own cases. applyAnimFrame treats any other
     * size like 0.
     */
    private int buttonSize = 0;
    private int buttonStyle = 0;
    private String buttonColor = "";
    private boolean isPlaying = false;
    private boolean isDarkMode = false;
    /**
     * Start pose of the control panel, set by layoutControlPanel. applyAnimFrame interpolates from
     * it to scale 1 and to the centred position near the screen bottom.
     */
    private float panelScale = 0.0f;
    private float panelTranslateX = 0.0f;
    private float panelTranslateY = 0.0f;
    private ValueAnimator expandAnimator = null;
    private ValueAnimator fadeAnimator = null;
    /**
     * Last value from expandAnimator: 0 is the widget pose and 1 is the full card, in either
     * direction.
     */
    private float animProgress = 0.0f;
    private String musicPkgName = PACKAGE_NAME_BBKMUSIC;
    private ImageView coverImage;
    private ImageView lockBall;
    private ImageView textPlayerIcon;
    private LockV2Callback callback;
    private MusicControlPanelView controlPanel;
    private MusicListView listView;
    private MusicPlayPanel playPanel;
    private RelativeLayout animLayout;
    private RelativeLayout inactiveLayout;
    private RelativeLayout infoLayout;
    private RelativeLayout musicContainer;
    private RelativeLayout trackCard;
    private MenuItemView menuMedia;
    private MenuItemView menuNext;
    private MenuItemView menuPlayControl;
    private MenuItemView menuPrev;

    /**
     * Used only together with darkTheme. Both must be true for the dark player icon and the
     * white-to-black button blend.
     */
    private static boolean wallpaperDark;

    private MusicAnimTextView artistNameAnimView;
    private TextView artistNameView;
    private MusicAnimTextView trackNameAnimView;
    private TextView songNameView;

    /**
     * Only stores the context in the shared static field. It has to run before setContainer, which
     * builds resContext from it.
     */
    public MusicCardLockV2Helper(Context context) {
        appContext = context;
    }

    /**
     * Binds the shared views and precomputes sizes and settings for all later show calls. Views
     * are bound only when both arguments are non-null, but the density context, list flag, colour
     * mode, night mode and every size are refreshed regardless. Clipping to the outline is turned
     * off on the music container here; show turns it on just before its animators start.
     */
    public static void setContainer(MusicPlayPanelContainer container, FrameLayout layout) {
        resContext = DisplayUtils.createDensityContext(appContext);
        if (container != null && layout != null) {
            containerLayout = layout;
            panelContainer = container;
            panelContainer.findViewById(R.id.music_container).setClipToOutline(false);
        }

        String musicId = MusicWidgetManager.getInstance().getMusicId();
        // Example: a non-empty music id without FLAG_CURRENT_LIST leaves this false. An inactive
        // card then shows no list, and a finished show from callFrom "2" displays the not-provided
        // tip.
        isListEnabled = !TextUtils.isEmpty(musicId) && BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(), BitUtils.FLAG_CURRENT_LIST);
        keyguardColorMode = DeviceSettingsUtils.getSettingsInt(resContext, "vivo_keyguard_color_mode", 1);
        darkTheme = DeviceSettingsUtils.isNightModeUsed(resContext);

        // Collapsed and expanded sizes start identical. show may replace the expanded ones with
        // the widget rectangle, and because these fields are static that change persists into
        // later shows.
        collapsedWidth = DisplayUtils.dp2px(259.0f);
        collapsedHeight = DisplayUtils.dp2px(79.0f);
        expandedWidth = DisplayUtils.dp2px(259.0f);
        expandedHeight = DisplayUtils.dp2px(79.0f);
        maxOutlineWidth = DisplayUtils.dp2px(280.0f);
        maxOutlineHeight = DisplayUtils.dp2px(524.0f);
        outlineRadius = DisplayUtils.dp2px(17.0f);
        contentOffset = DisplayUtils.dp2px(40.0f);
        cardWidth = DisplayUtils.dp2px(280.0f);
        cardHeight = DisplayUtils.dp2px(524.0f);

        // Each index is a fixed position used throughout the animation code. For example, [34] and
        // [25] give the 208 by 66 dp fallback rectangle, and [35] is the 280 dp panel width.
        // Changing an entry moves every use of that index.
        dimenTable[0] = DisplayUtils.dp2px(2.0f);
        dimenTable[1] = DisplayUtils.dp2px(7.0f);
        dimenTable[2] = DisplayUtils.dp2px(14.8f);
        dimenTable[3] = DisplayUtils.dp2px(16.0f);
        dimenTable[4] = DisplayUtils.dp2px(18.0f);
        dimenTable[5] = DisplayUtils.dp2px(21.0f);
        dimenTable[6] = DisplayUtils.dp2px(22.0f);
        dimenTable[7] = DisplayUtils.dp2px(23.0f);
        dimenTable[8] = DisplayUtils.dp2px(24.0f);
        dimenTable[9] = DisplayUtils.dp2px(25.0f);
        dimenTable[10] = DisplayUtils.dp2px(26.0f);
        dimenTable[11] = DisplayUtils.dp2px(27.0f);
        dimenTable[12] = DisplayUtils.dp2px(28.0f);
        dimenTable[13] = DisplayUtils.dp2px(29.0f);
        dimenTable[14] = DisplayUtils.dp2px(32.0f);
        dimenTable[15] = DisplayUtils.dp2px(35.0f);
        dimenTable[16] = DisplayUtils.dp2px(36.0f);
        dimenTable[17] = DisplayUtils.dp2px(41.0f);
        dimenTable[18] = DisplayUtils.dp2px(52.0f);
        dimenTable[19] = DisplayUtils.dp2px(56.0f);
        dimenTable[20] = DisplayUtils.dp2px(57.0f);
        dimenTable[21] = DisplayUtils.dp2px(60.5f);
        dimenTable[22] = DisplayUtils.dp2px(61.0f);
        dimenTable[23] = DisplayUtils.dp2px(63.0f);
        dimenTable[24] = DisplayUtils.dp2px(65.0f);
        dimenTable[25] = DisplayUtils.dp2px(66.0f);
        dimenTable[26] = DisplayUtils.dp2px(67.0f);
        dimenTable[27] = DisplayUtils.dp2px(72.0f);
        dimenTable[28] = DisplayUtils.dp2px(97.0f);
        dimenTable[29] = DisplayUtils.dp2px(100.0f);
        dimenTable[30] = DisplayUtils.dp2px(102.0f);
        dimenTable[31] = DisplayUtils.dp2px(103.0f);
        dimenTable[32] = DisplayUtils.dp2px(105.0f);
        // Entry 33 is 40 dp and sits outside the ascending order. It is the bottom gap subtracted
        // when the card is pushed toward the screen bottom.
        dimenTable[33] = DisplayUtils.dp2px(40.0f);
        dimenTable[34] = DisplayUtils.dp2px(208.0f);
        dimenTable[35] = DisplayUtils.dp2px(280.0f);
        dimenTable[36] = DisplayUtils.dp2px(300.0f);
        dimenTable[37] = DisplayUtils.dp2px(340.0f);
        // The last five entries are fractional dp values used as travel distances in
        // bindAnimProgress. For example, [42] is the track card's vertical offset and [40] is the
        // player icon's slide.
        dimenTable[38] = DisplayUtils.dp2px(6.6666665f);
        dimenTable[39] = DisplayUtils.dp2px(26.666666f);
        dimenTable[40] = DisplayUtils.dp2px(66.666664f);
        dimenTable[41] = DisplayUtils.dp2px(153.33333f);
        dimenTable[42] = DisplayUtils.dp2px(333.33334f);
    }

    /**
     * Fills screenWidth, screenHeight and layoutWidth on devices that are not flip devices. In
     * compact mode the window width is halved first. If width then exceeds height, the pair is
     * swapped, so screenWidth never exceeds screenHeight, and the swap is logged and reported.
     * Example: compact mode with window width 2160 and real height 1080 gives 1080 by 1080, with
     * no swap.
     */
    private void updateScreenSize(boolean compact) {
        if (compact) {
            this.screenWidth = DeviceSettingsUtils.getWindowWidth(resContext) / 2;
        } else {
            this.screenWidth = DeviceSettingsUtils.getWindowWidth(resContext);
        }
        this.screenHeight = DeviceSettingsUtils.getRealScreenHeight(resContext);
        if (screenWidth > screenHeight) {
            int temp = this.screenWidth;
            this.screenWidth = this.screenHeight;
            this.screenHeight = temp;
            LogUtils.log(TAG, "lockV2 screenWidth==" + screenWidth + ", screenHeight=" + screenHeight);
            DataCollectUtils.reportReverseWidthAndHeightEvent("yes", screenWidth, screenHeight);
        }
        this.layoutWidth = this.screenWidth;
        // Uses the possibly swapped screenWidth. Example: a compact 1080 gives layoutWidth = 2160
        // plus 285 dp in pixels.
        if (compact) {
            this.layoutWidth = this.screenWidth * 2 + DisplayUtils.dp2px(285.0f);
        }
    }

    /**
     * Starts one show or hide transition. isShow picks the direction, isFast shortens both
     * animators, and isCompact selects the smaller text, ball and panel layouts. The Bundle
     * supplies colours, pkgName, fingerPrintType and an optional locationArea; on flip devices it
     * also supplies screenWidth and screenHeight. setContainer must already have bound the
     * container, since findViews and the fade reset dereference it. Each call creates fresh
     * animators, and those are the ones release cancels.
     */
    public void show(final Bundle bundle, Boolean isShow, Boolean isFast, final Boolean isCompact) {
        // findViews must run first. Everything below uses the views it looks up and the isPlaying,
        // isDarkMode and button fields it copies from the container bundle.
        findViews();
        // Flip devices take both sizes straight from the Bundle, with no compact widening or swap.
        // Other devices measure the window in updateScreenSize.
        if (DeviceInfoUtils.isFlipDevice()) {
            this.screenWidth = bundle.getInt("screenWidth");
            this.screenHeight = bundle.getInt("screenHeight");
            this.layoutWidth = this.screenWidth;
        } else {
            updateScreenSize(isCompact);
        }
        final int artistTextColor = bundle.getInt("artistTextColor");
        int lockBallColor = bundle.getInt("lockBallColor");
        int lockCoverColor = bundle.getInt("lockCoverColor");
        int fingerPrintType = bundle.getInt("fingerPrintType");
        trackTextColor = bundle.getInt("trackTextColor");
        musicPkgName = bundle.getString("pkgName");
        isShowing = isShow;
        this.location = (Rect) bundle.getParcelable("locationArea");
        LogUtils.log(TAG, "LockV2Location" + this.location);
        isBbkMusic = com.vivo.musicwidgetmix.utils.AppUtils.isBbkMusicPackage(musicPkgName);
        // The static text views copy the animated views' current text, so the widget pose shows
        // the same track and artist.
        songNameView.setText(trackNameAnimView.getText());
        artistNameView.setText(artistNameAnimView.getText());
        songNameView.setTextColor(trackTextColor);
        artistNameView.setTextColor(artistTextColor);
        // Font scale is capped at 1.54. When capped, Math.min returns that exact constant, so the
        // == 1.54f checks below hold exactly for system scales of 1.54 or more. Example: scale 1.3
        // gives compact track text of 12 × 1.3 = 15.6 dp, and scale 2.0 gives 12 × 1.54 = 18.48
        // dp.
        float mCurrentFontScale = Math.min(resContext.getResources().getConfiguration().fontScale, 1.54f);
        if (isCompact) {
            songNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mCurrentFontScale * 12.0f);
            artistNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mCurrentFontScale * 9.0f);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) artistNameView.getLayoutParams();
            params.setMargins(0, DisplayUtils.dp2px(0.5f), 0, 0);
            artistNameView.setLayoutParams(params);
        } else {
            songNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mCurrentFontScale * 14.0f);
            artistNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mCurrentFontScale * 10.0f);
        }
        // Without a locationArea the widget rectangle falls back to 208 by 66 dp at the origin.
        if (location == null) {
            int defaultWidth = dimenTable[34];
            int defaultHeight = dimenTable[25];
            this.location = new Rect(0, 0, defaultWidth, defaultHeight);
            LogUtils.log(TAG, "mLocation is null!");
        }
        // Rectangles 100 pixels wide or narrower keep the previous expanded outline size. The
        // assignment goes to static fields, so it carries into later shows.
        if (this.location.width() > 100) {
            expandedHeight = this.location.height();
            expandedWidth = this.location.width();
        }
        lockBall.getDrawable().setTint(lockBallColor);
        coverImage.setBackgroundColor(lockCoverColor);
        // The margins place the view at the rectangle's top-left, with the right margin set to the
        // negated right edge; size holds the rectangle's width and height. Example: location (40,
        // 200, 1040, 420) gives margins 40, 200, -1040, 420 and size 1000 by 220, and the width
        // check above then sets the expanded outline to 1000 by 220.
        int[] margins = new int[] { this.location.left, this.location.top, -this.location.right, this.location.bottom };
        int[] size = new int[] { this.location.right - this.location.left, this.location.bottom - this.location.top };
        layoutView(animLayout, margins, size);
        // A value of -1 tells layoutView to keep the view's current width and height, so the
        // container and cover get only the margins.
        size[0] = -1;
        size[1] = -1;
        layoutView(musicContainer, margins, size);
        layoutView(coverImage, margins, size);
        // Compact mode gives the ball a fixed 26 dp square. Otherwise the sizes are still -1 and
        // the ball keeps its own size.
        if (isCompact) {
            size[0] = dimenTable[10];
            size[1] = dimenTable[10];
        }
        layoutView(lockBall, margins, size);
        // The ball's margins are then overridden relative to the rectangle. Compact mode places it
        // 22 dp down and 20 dp in. Otherwise it goes 24 dp in, and 28 dp down on devices reported
        // as phones or 26 dp down on others.
        RelativeLayout.LayoutParams lockBallParams = (RelativeLayout.LayoutParams) lockBall.getLayoutParams();
        if (isCompact) {
            lockBallParams.topMargin = location.top + dimenTable[6];
            lockBallParams.setMarginStart(location.left + DisplayUtils.dp2px(20.0f));
        } else {
            if (DeviceInfoUtils.isAsPhone(resContext)) {
                lockBallParams.topMargin = location.top + dimenTable[12];
                lockBallParams.setMarginStart(location.left + dimenTable[8]);
            } else {
                lockBallParams.topMargin = location.top + dimenTable[10];
                lockBallParams.setMarginStart(location.left + dimenTable[8]);
            }
        }
        lockBall.setLayoutParams(lockBallParams);
        // A top-left pivot makes the scale set by layoutControlPanel and applyAnimFrame grow the
        // panel from its corner, so the translations alone decide where that corner sits.
        controlPanel.setPivotX(0.0f);
        controlPanel.setPivotY(0.0f);
        controlPanel.setIsPlayingForCard(isPlaying, false);
        musicContainer.setClipToOutline(false);
        // Hiding runs the same animator backwards. Each frame listener therefore maps one progress
        // value to one pose, and only the lock ball's alpha checks the direction.
        if (isShow) {
            expandAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        } else {
            expandAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        }
        // A playing card is never inactive. Otherwise the Bundle decides, and that choice selects
        // the frame branch in bindAnimProgress and the view set in onAnimationStart.
        if (!isPlaying) {
            isInactive = bundle.getBoolean("inactive");
        } else {
            isInactive = false;
        }
        // Expansion takes 350 ms, or 150 ms when fast, on the same cubic curve the fade uses.
        expandAnimator.setDuration(isFast ? 150 : 350);
        expandAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) infoLayout.getLayoutParams();
        if (mCurrentFontScale == 1.54f) {
            infoParams.width = DisplayUtils.dp2px(88.0f);
            infoLayout.setLayoutParams(infoParams);
        }
        // Non-default fingerprint types on non-foldable devices take this branch. It moves the
        // cover 8 dp down and shortens it by the same amount, and sets the info top margin to 18
        // or 24 dp by font scale. The panel starts 32 dp in and 41 dp down. The frame listener is
        // bound with isHighOutline true, which sends an inactive lock ball downward instead of
        // upward.
        if (fingerPrintType != defaultFingerPrintType && !DeviceInfoUtils.isFoldable()) {
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            coverParams.topMargin = location.top + DisplayUtils.dp2px(8.0f);
            coverParams.height = location.height() - DisplayUtils.dp2px(8.0f);
            coverParams.width = location.width();
            if (mCurrentFontScale == 1.54f) {
                infoParams.topMargin = DisplayUtils.dp2px(18.0f);
            } else {
                infoParams.topMargin = DisplayUtils.dp2px(24.0f);
            }
            layoutControlPanel(location.left + dimenTable[14], location.top + dimenTable[17], isCompact);
            bindAnimProgress(isCompact, true);
        } else {
            // Standard geometry: the cover fills the rectangle less 2 dp of height, and the
            // panel's start point and the info margins depend on foldable and compact mode.
            float defaultTopMargin;
            RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            coverParams.topMargin = location.top;
            coverParams.height = location.height() - dimenTable[0];
            coverParams.width = location.width();
            coverImage.setLayoutParams(coverParams);
            int infoLeftMargin;
            int panelTopMargin;
            // Foldable compact mode sets the following. The panel starts at location.left plus 29
            // dp and location.top plus 35 dp. The info block gets a top margin of 15 or 21 dp by
            // font scale, an 18 dp end margin and a 72 dp width. The player icon sits 28 dp down,
            // and the inactive block gets 18 dp end padding. Foldable normal mode uses 32 and 41
            // dp, and other devices 36 and 41 dp, both with an info top of 19 or 25 dp.
            if (DeviceInfoUtils.isFoldable()) {
                if (isCompact) {
                    infoLeftMargin = location.left + dimenTable[13];
                    panelTopMargin = location.top + dimenTable[15];
                    float infoTopMargin;
                    if (mCurrentFontScale == 1.54f) {
                        infoTopMargin = 15.0f;
                    } else {
                        infoTopMargin = 21.0f;
                    }
                    infoParams.topMargin = DisplayUtils.dp2px(infoTopMargin);
                    infoParams.setMarginEnd(dimenTable[4]);
                    infoParams.width = dimenTable[27];
                    RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) textPlayerIcon.getLayoutParams();
                    iconParams.topMargin = dimenTable[12];
                    textPlayerIcon.setLayoutParams(iconParams);
                    RelativeLayout.LayoutParams inactiveParams = (RelativeLayout.LayoutParams) inactiveLayout.getLayoutParams();
                    inactiveLayout.setPadding(0, 0, dimenTable[4], 0);
                } else {
                    infoLeftMargin = location.left + dimenTable[14];
                    panelTopMargin = location.top + dimenTable[17];
                    if (mCurrentFontScale == 1.54f) {
                        defaultTopMargin = 19.0f;
                    } else {
                        defaultTopMargin = 25.0f;
                    }
                    infoParams.topMargin = DisplayUtils.dp2px(defaultTopMargin);
                }
            } else {
                infoLeftMargin = location.left + dimenTable[16];
                panelTopMargin = location.top + dimenTable[17];
                if (mCurrentFontScale == 1.54f) {
                    defaultTopMargin = 19.0f;
                } else {
                    defaultTopMargin = 25.0f;
                }
                infoParams.topMargin = DisplayUtils.dp2px(defaultTopMargin);
            }
            // The panel's start pose is set before the frame listener is bound, so panelScale and
            // the panel translations are ready for the first frame.
            layoutControlPanel(infoLeftMargin, panelTopMargin, isCompact);
            bindAnimProgress(isCompact, false);
        }
        // Registered after the frame listener. It sets view visibility when the animation starts
        // and the final state when it ends.
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // An inactive show with list support shows the list beside the play panel, resets
                // their offsets and alpha, and hides the small control panel; without list support
                // it hides the list. An inactive hide restores whichever of the list or the play
                // panel's controls is visible. Active cards in either direction hide the play
                // panel's controls and the list, and show the small control panel and the static
                // titles that the frame listener animates.
                if (MusicCardLockV2Helper.this.isInactive) {
                    if (isShowing) {
                        if (MusicCardLockV2Helper.isListEnabled) {
                            MusicCardLockV2Helper.this.listView.setListType(1, MusicCardLockV2Helper.this.isDarkMode);
                            MusicCardLockV2Helper.this.listView.setClipToOutline(false);
                            MusicCardLockV2Helper.this.controlPanel.setVisibility(View.GONE);
                            MusicCardLockV2Helper.this.playPanel.setTranslationX(0.0f);
                            MusicCardLockV2Helper.this.playPanel.setAlpha(1.0f);
                            MusicCardLockV2Helper.this.listView.setTranslationX(0.0f);
                            MusicCardLockV2Helper.this.listView.setVisibility(View.VISIBLE);
                            MusicCardLockV2Helper.this.listView.setPageFrom("new_ls");
                        } else {
                            MusicCardLockV2Helper.this.listView.setVisibility(View.GONE);
                        }
                    } else {
                        if (MusicCardLockV2Helper.this.listView.getVisibility() == View.GONE) {
                            MusicCardLockV2Helper.this.playPanel.findViewById(R.id.music_control_panel).setVisibility(View.VISIBLE);
                        } else {
                            MusicCardLockV2Helper.this.listView.setClipToOutline(false);
                            MusicCardLockV2Helper.this.playPanel.setTranslationX(0.0f);
                            MusicCardLockV2Helper.this.playPanel.setAlpha(1.0f);
                            MusicCardLockV2Helper.this.listView.setTranslationX(0.0f);
                            MusicCardLockV2Helper.this.listView.setVisibility(View.VISIBLE);
                        }
                        if (MusicCardLockV2Helper.this.controlPanel != null) {
                            MusicCardLockV2Helper.this.controlPanel.setVisibility(View.GONE);
                        }
                    }
                } else {
                    MusicCardLockV2Helper.this.playPanel.findViewById(R.id.music_control_panel).setVisibility(View.GONE);
                    MusicCardLockV2Helper.this.listView.setVisibility(View.GONE);
                    if (MusicCardLockV2Helper.this.controlPanel != null) {
                        MusicCardLockV2Helper.this.controlPanel.setVisibility(View.VISIBLE);
                    }
                    MusicCardLockV2Helper.this.songNameView.setVisibility(View.VISIBLE);
                    MusicCardLockV2Helper.this.artistNameView.setVisibility(View.VISIBLE);
                }
                // The cover is visible during the transition. The cancel listener hides it
                // whenever it is visible, and a finished hide hides it too.
                MusicCardLockV2Helper.this.coverImage.setVisibility(View.VISIBLE);
                // callback must be set before a show starts, because onAnimStart is called here
                // without a null check.
                if (isShowing) {
                    MusicCardLockV2Helper.this.isShowingAnim = true;
                    MusicCardLockV2Helper.this.callback.onAnimStart("0");
                    LogUtils.log(TAG, "onAnimationStart animationType = 0");
                } else {
                    MusicCardLockV2Helper.this.isHiding = true;
                }
                // In colour mode 2 the widget mode setting stays 0 during the transition. It goes
                // back to 1 only in the hide branch of onAnimationEnd.
                if (MusicCardLockV2Helper.keyguardColorMode == 2) {
                    DeviceSettingsUtils.setSettingsInt(resContext, LOCK_V2_WIDGET_MODE, 0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A finished show tells the container the card is open. It then hides the small
                // control panel, player icon and ball, and shows the play panel's own controls. If
                // the Bundle's callFrom is "2" and there is no list support, a not-provided tip
                // follows.
                if (isShowing) {
                    LogUtils.log(TAG, "lockV2AnimEnd = true");
                    MusicCardLockV2Helper.this.isShowingAnim = false;
                    if (MusicCardLockV2Helper.panelContainer != null) {
                        MusicCardLockV2Helper.panelContainer.onMusicCardStateChanged(true);
                    }
                    if (MusicCardLockV2Helper.this.controlPanel != null) {
                        MusicCardLockV2Helper.this.controlPanel.setVisibility(View.GONE);
                    }
                    MusicCardLockV2Helper.this.playPanel.findViewById(R.id.music_control_panel).setVisibility(View.VISIBLE);
                    MusicCardLockV2Helper.this.textPlayerIcon.setVisibility(View.GONE);
                    MusicCardLockV2Helper.this.lockBall.setVisibility(View.GONE);
                    if (!MusicCardLockV2Helper.isListEnabled && bundle.getString("callFrom", "").equals("2")) {
                        MusicCardLockV2Helper.this.playPanel.showFeatureNotSupportTip(R.string.card_main_list_not_provided_yet);
                    }
                } else {
                    // A finished hide first hides the whole container layout. It then resets the
                    // container, titles and track card to the values the frame listeners give at
                    // progress 1, and hides the static titles, small panel, icon, ball and cover.
                    // Finally it reports the end to the callback and the application.
                    LogUtils.log(TAG, "lockV2AnimEnd = false");
                    MusicCardLockV2Helper.this.isHiding = false;
                    if (MusicCardLockV2Helper.keyguardColorMode == 2) {
                        DeviceSettingsUtils.setSettingsInt(resContext, LOCK_V2_WIDGET_MODE, 1);
                    }
                    if (MusicCardLockV2Helper.panelContainer != null) {
                        MusicCardLockV2Helper.panelContainer.onMusicCardStateChanged(false);
                    }
                    if (MusicCardLockV2Helper.containerLayout != null) {
                        MusicCardLockV2Helper.containerLayout.setVisibility(View.GONE);
                    }
                    MusicCardLockV2Helper.this.musicContainer.setAlpha(1.0f);
                    // Compact mode places the container 400 pixels further left than the centred
                    // full-card position. Example: screenWidth 1080 and cardWidth 840 pixels give
                    // 120, or -280 in compact mode.
                    if (isCompact) {
                        MusicCardLockV2Helper.this.musicContainer
                                .setTranslationX((MusicCardLockV2Helper.this.screenWidth - MusicCardLockV2Helper.cardWidth)
                                        / 2.0f - 400.0f);
                    } else {
                        MusicCardLockV2Helper.this.musicContainer
                                .setTranslationX((MusicCardLockV2Helper.this.screenWidth - MusicCardLockV2Helper.cardWidth)
                                        / 2.0f);
                    }
                    // This is the same vertical position updateOutline produces at progress 1:
                    // screen height minus card height, minus 40 dp, minus the rectangle's top.
                    MusicCardLockV2Helper.this.musicContainer.setTranslationY(
                            MusicCardLockV2Helper.this.screenHeight - MusicCardLockV2Helper.cardHeight
                                    - MusicCardLockV2Helper.dimenTable[33] - MusicCardLockV2Helper.this.location.top);
                    // Full card outline: 280 by 524 dp at the origin with the full corner radius,
                    // the same rectangle updateOutline yields at progress 1.
                    MusicCardLockV2Helper.this.musicContainer.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            float currentOutlineWidth = MusicCardLockV2Helper.maxOutlineWidth;
                            float currentOutlineHeight = MusicCardLockV2Helper.maxOutlineHeight;
                            int left = Math.round(0.0f);
                            int right = Math.round(currentOutlineWidth);
                            outline.setRoundRect(left, Math.round(0.0f), right, Math.round(currentOutlineHeight),
                                    MusicCardLockV2Helper.outlineRadius);
                        }
                    });
                    MusicCardLockV2Helper.this.trackNameAnimView.setScaleX(1.0f);
                    MusicCardLockV2Helper.this.trackNameAnimView.setScaleY(1.0f);
                    MusicCardLockV2Helper.this.trackNameAnimView.setTranslationX(0.0f);
                    MusicCardLockV2Helper.this.artistNameAnimView.setTranslationX(0.0f);
                    MusicCardLockV2Helper.this.artistNameAnimView.setTranslationY(0.0f);
                    MusicCardLockV2Helper.this.trackCard.setTranslationX(0.0f);
                    MusicCardLockV2Helper.this.trackCard.setTranslationY(0.0f);
                    MusicCardLockV2Helper.this.songNameView.setVisibility(View.GONE);
                    MusicCardLockV2Helper.this.artistNameView.setVisibility(View.GONE);
                    if (MusicCardLockV2Helper.this.controlPanel != null) {
                        MusicCardLockV2Helper.this.controlPanel.setVisibility(View.GONE);
                    }
                    MusicCardLockV2Helper.this.playPanel.findViewById(R.id.music_control_panel).setVisibility(View.VISIBLE);
                    MusicCardLockV2Helper.this.textPlayerIcon.setVisibility(View.GONE);
                    MusicCardLockV2Helper.this.lockBall.setVisibility(View.GONE);
                    MusicCardLockV2Helper.this.coverImage.setVisibility(View.GONE);
                    if (MusicCardLockV2Helper.this.callback != null) {
                        MusicCardLockV2Helper.this.callback.onAnimEnd("1");
                        LogUtils.log(TAG, "onAnimationStart animationType = 1");
                    }
                    MainApplication.getInstance().finishHideCard(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Restores the full card outline and hides the cover if it is visible. For a hide
                // it also tells the application the hide has finished. Android calls
                // onAnimationEnd after onAnimationCancel, so the end branch for the current
                // direction runs as well.
                LogUtils.log(TAG, "lockV2AnimationCancel = " + MusicCardLockV2Helper.expandedWidth + "--"
                        + MusicCardLockV2Helper.expandedHeight);
                MusicCardLockV2Helper.this.musicContainer.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        float currentOutlineWidth = MusicCardLockV2Helper.maxOutlineWidth;
                        float currentOutlineHeight = MusicCardLockV2Helper.maxOutlineHeight;
                        int left = Math.round(0.0f);
                        int right = Math.round(currentOutlineWidth);
                        outline.setRoundRect(left, Math.round(0.0f), right, Math.round(currentOutlineHeight),
                                MusicCardLockV2Helper.outlineRadius);
                    }
                });
                if (MusicCardLockV2Helper.this.coverImage != null
                        && MusicCardLockV2Helper.this.coverImage.getVisibility() == View.VISIBLE) {
                    MusicCardLockV2Helper.this.coverImage.setVisibility(View.GONE);
                }
                if (!isShowing) {
                    MainApplication.getInstance().finishHideCard(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // The fade animator drives the alpha of the music container and the card background
        // together. It lasts 50 or 200 ms on show and 75 or 280 ms on hide, depending on isFast.
        if (isShow) {
            fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            fadeAnimator.setDuration(isFast ? 50 : 200);
        } else {
            fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            fadeAnimator.setDuration(isFast ? 75 : 280);
        }
        fadeAnimator.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1));
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The background lookup runs on every frame and is skipped when panelContainer has
                // been cleared.
                MusicCardLockV2Helper.this.musicContainer.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                if (MusicCardLockV2Helper.panelContainer != null) {
                    MusicCardLockV2Helper.panelContainer.findViewById(R.id.music_card_bg)
                            .setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
                }
            }
        });
        // Before a show, both faded views start transparent, so nothing is drawn opaque before the
        // delayed fade begins.
        if (isShow) {
            musicContainer.setAlpha(0.0f);
            panelContainer.findViewById(R.id.music_card_bg).setAlpha(0.0f);
        }
        // The static titles stay hidden until onAnimationStart shows them for active cards.
        // Clipping is switched on now so that updateOutline's rectangle crops the container during
        // the transition.
        songNameView.setVisibility(View.GONE);
        artistNameView.setVisibility(View.GONE);
        musicContainer.setClipToOutline(true);
        // new Handler() binds to the calling thread's Looper, so show must be called on a thread
        // that has one. The fade starts 20 ms after this call and the expansion 33 ms after it,
        // giving the fade a 13 ms head start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MusicCardLockV2Helper.this.fadeAnimator.start();
            }
        }, 20);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MusicCardLockV2Helper.this.expandAnimator.start();
            }
        }, 33);
    }

    /**
     * Calls initLazyLayout, then looks up every child view from the shared container. It resets
     * both animated text views with their marquee stopped and copies the button configuration and
     * the isPlaying and isDarkMode flags from the container bundle. Because it runs at the start
     * of each show, those flags reflect the bundle at that moment.
     */
    private void findViews() {
        panelContainer.initLazyLayout();
        controlPanel = panelContainer.mMusicControlPanelView;
        coverImage = panelContainer.findViewById(R.id.lock_info_cover);
        lockBall = panelContainer.findViewById(R.id.lock_v2_ball);
        musicContainer = panelContainer.findViewById(R.id.music_container);
        playPanel = panelContainer.findViewById(R.id.view_music_playpanel);
        listView = panelContainer.findViewById(R.id.view_list);
        // The four menu items are looked up inside the small control panel, not inside the play
        // panel.
        menuMedia = controlPanel.findViewById(R.id.menu_media);
        menuPrev = controlPanel.findViewById(R.id.menu_prev);
        menuPlayControl = controlPanel.findViewById(R.id.menu_play_control);
        menuNext = controlPanel.findViewById(R.id.menu_next);
        trackNameAnimView = (MusicAnimTextView) playPanel.findViewById(R.id.tv_trackname);
        trackNameAnimView.init(true);
        trackNameAnimView.stopMarquee();
        artistNameAnimView = (MusicAnimTextView) playPanel.findViewById(R.id.tv_artistname);
        artistNameAnimView.init(true);
        artistNameAnimView.stopMarquee();
        trackCard = playPanel.findViewById(R.id.tv_card);
        animLayout = panelContainer.findViewById(R.id.anim_lock_v2_layout);
        infoLayout = panelContainer.findViewById(R.id.info_layout);
        songNameView = panelContainer.findViewById(R.id.text_song_name);
        artistNameView = panelContainer.findViewById(R.id.text_artist_name);

        TextViewUtils.setHanyiVarTypeface(songNameView, 65);
        TextViewUtils.setHanyiVarTypeface(artistNameView, 55);

        textPlayerIcon = panelContainer.findViewById(R.id.image_text_player);
        // The dark player icon is used only when both night mode and wallpaperDark are true.
        textPlayerIcon.setImageResource(darkTheme && wallpaperDark ?
                R.drawable.originplayer_dark : R.drawable.originplayer);

        inactiveLayout = panelContainer.findViewById(R.id.inactive_layout);
        buttonSize = panelContainer.getContainerBundle().getInt("buttonSize");
        buttonStyle = panelContainer.getContainerBundle().getInt("buttonStyle");
        // updateButtonColors passes this string to Color.parseColor on every active frame, so it
        // must be a colour string that parseColor accepts.
        buttonColor = panelContainer.getContainerBundle().getString("buttonColor");
        isPlaying = panelContainer.getContainerBundle().getBoolean("isPlaying");
        isDarkMode = panelContainer.getContainerBundle().getBoolean("isDarkMode");
    }

    /**
     * Grows the four menu items' height by 3 dp over the transition, from a base chosen by
     * buttonSize: 61 dp for 1, 67 dp for 2 and 55 dp otherwise. Example: size 1 at progress 0.5
     * gives 62.5 dp. It does nothing when the font_size_level setting is 1 or buttonStyle is 4,
     * and it reads that setting on every frame.
     */
    private void updateButtonHeight(float progress) {
        if (DeviceSettingsUtils.getSettingsInt(resContext, "font_size_level", 0) == 1 ||
                buttonStyle == 4) {
            return;
        }
        ViewGroup.LayoutParams params1 = menuMedia.getLayoutParams();
        ViewGroup.LayoutParams params2 = menuPrev.getLayoutParams();
        ViewGroup.LayoutParams params3 = menuPlayControl.getLayoutParams();
        ViewGroup.LayoutParams params4 = menuNext.getLayoutParams();

        if (buttonSize == 1) {
            float newHeight = 61.0f + progress * 3.0f;
            params1.height = DisplayUtils.dp2px(newHeight);
            params2.height = DisplayUtils.dp2px(newHeight);
            params3.height = DisplayUtils.dp2px(newHeight);
            params4.height = DisplayUtils.dp2px(newHeight);
            menuMedia.setLayoutParams(params1);
            menuPrev.setLayoutParams(params2);
            menuPlayControl.setLayoutParams(params3);
            menuNext.setLayoutParams(params4);
        } else if (buttonSize == 2) {
            float newHeight = 67.0f + progress * 3.0f;
            params1.height = DisplayUtils.dp2px(newHeight);
            params2.height = DisplayUtils.dp2px(newHeight);
            params3.height = DisplayUtils.dp2px(newHeight);
            params4.height = DisplayUtils.dp2px(newHeight);
            menuMedia.setLayoutParams(params1);
            menuPrev.setLayoutParams(params2);
            menuPlayControl.setLayoutParams(params3);
            menuNext.setLayoutParams(params4);
        } else {
            float newHeight = 55.0f + progress * 3.0f;
            params1.height = DisplayUtils.dp2px(newHeight);
            params2.height = DisplayUtils.dp2px(newHeight);
            params3.height = DisplayUtils.dp2px(newHeight);
            params4.height = DisplayUtils.dp2px(newHeight);
            menuMedia.setLayoutParams(params1);
            menuPrev.setLayoutParams(params2);
            menuPlayControl.setLayoutParams(params3);
            menuNext.setLayoutParams(params4);
        }
    }

    /**
     * Rebuilds the view's layout params as RelativeLayout params with the four given margins. A
     * size entry of -1 keeps the copied width or height. The intermediate MarginLayoutParams
     * carries only size and margins, so any RelativeLayout rules the view had are not carried into
     * the new params.
     */
    private void layoutView(View view, int[] layoutMargins, int[] layoutSize) {
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        marginParams.setMargins(layoutMargins[0], layoutMargins[1], layoutMargins[2], layoutMargins[3]);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        if (layoutSize[0] != -1) {
            layoutParams.width = layoutSize[0];
        }
        if (layoutSize[1] != -1) {
            layoutParams.height = layoutSize[1];
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sets the control panel's start pose: a fixed layout size chosen by style and size, a scale
     * below 1, and a start translation measured back from (targetStartX, targetStartY). The X
     * offset is always 109 dp times the scale. Example: normal mode, default style, size 0 gives
     * scale 0.857, X = targetStartX − dp2px(93.4) and Y = targetStartY − 14.8 dp in pixels ×
     * 0.857. A buttonSize other than 0, 1 or 2 leaves size, scale and translations unchanged.
     */
    private void layoutControlPanel(int targetStartX, int targetStartY, boolean isCompact) {
        switch (this.buttonStyle) {
            // Style 4 differs from the default only for sizes 0 and 2, in panel height, Y offset
            // and, for size 2, scale. Size 1 is identical in both.
            case 4:
                switch (this.buttonSize) {
                    case 0:
                        panelScale = isCompact ? 0.78571427f : 0.85714287f;
                        controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                                dimenTable[35], dimenTable[20]));
                        controlPanel.setScaleX(panelScale);
                        controlPanel.setScaleY(panelScale);
                        panelTranslateX = targetStartX - DisplayUtils.dp2px(panelScale * 109.0f);
                        panelTranslateY = targetStartY - dimenTable[3] * panelScale;
                        break;
                    case 1:
                        panelScale = isCompact ? 0.64705884f : 0.7058824f;
                        controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                                dimenTable[36], dimenTable[23]));
                        controlPanel.setScaleX(panelScale);
                        controlPanel.setScaleY(panelScale);
                        panelTranslateX = targetStartX - DisplayUtils.dp2px(panelScale * 109.0f);
                        panelTranslateY = targetStartY - DisplayUtils.dp2px(panelScale * 19.0f);
                        break;
                    case 2:
                        panelScale = isCompact ? 0.57894737f : 0.6315789f;
                        controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                                dimenTable[37], dimenTable[26]));
                        controlPanel.setScaleX(panelScale);
                        controlPanel.setScaleY(panelScale);
                        panelTranslateX = targetStartX - DisplayUtils.dp2px(panelScale * 109.0f);
                        panelTranslateY = targetStartY - dimenTable[7] * panelScale;
                        break;
                }
                break;
            default:
                switch (this.buttonSize) {
                    case 0:
                        panelScale = isCompact ? 0.78571427f : 0.85714287f;
                        controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                                dimenTable[35], dimenTable[19]));
                        controlPanel.setScaleX(panelScale);
                        controlPanel.setScaleY(panelScale);
                        panelTranslateX = targetStartX - DisplayUtils.dp2px(panelScale * 109.0f);
                        panelTranslateY = targetStartY - dimenTable[2] * panelScale;
                        break;
                    case 1:
                        panelScale = isCompact ? 0.64705884f : 0.7058824f;
                        controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                                dimenTable[36], dimenTable[23]));
                        controlPanel.setScaleX(panelScale);
                        controlPanel.setScaleY(panelScale);
                        panelTranslateX = targetStartX - DisplayUtils.dp2px(panelScale * 109.0f);
                        panelTranslateY = targetStartY - DisplayUtils.dp2px(panelScale * 19.0f);
                        break;
                    case 2:
                        panelScale = isCompact ? 0.52380955f : 0.5714286f;
                        controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                                dimenTable[37], dimenTable[24]));
                        controlPanel.setScaleX(panelScale);
                        controlPanel.setScaleY(panelScale);
                        panelTranslateX = targetStartX - DisplayUtils.dp2px(panelScale * 109.0f);
                        panelTranslateY = targetStartY - dimenTable[5] * panelScale;
                        break;
                }
                break;
        }
    }

    /**
     * Adds the per-frame listener to the current expandAnimator, so it must run after show creates
     * that animator. For an active card, each frame moves the titles, track card, info block and
     * control panel from the widget pose to the full card, blending colours and button sizes. For
     * an inactive card, it slides out the player icon, ball and inactive block. Every frame ends
     * with updateOutline. isHighOutline only flips the ball's vertical travel.
     */
    private void bindAnimProgress(final boolean isCompact, final boolean isHighOutline) {
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                MusicCardLockV2Helper.this.animProgress = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                if (!MusicCardLockV2Helper.this.isInactive) {
                    // The track title's scale runs from 0.7 to 1 and its X offset from 100 dp to
                    // 0. Example: progress 0.5 gives scale 0.85 and an offset of 50 dp.
                    MusicCardLockV2Helper.this.trackNameAnimView
                            .setScaleX(MusicCardLockV2Helper.this.animProgress * 0.3f + 0.7f);
                    MusicCardLockV2Helper.this.trackNameAnimView
                            .setScaleY(MusicCardLockV2Helper.this.animProgress * 0.3f + 0.7f);
                    MusicCardLockV2Helper.this.trackNameAnimView
                            .setTranslationX(MusicCardLockV2Helper.dimenTable[29]
                                    - MusicCardLockV2Helper.dimenTable[29] * MusicCardLockV2Helper.this.animProgress);
                    if (MusicCardLockV2Helper.this.artistNameAnimView != null) {
                        // The artist title starts 153.3 dp right and 6.7 dp up, and reaches its
                        // laid-out place at progress 1.
                        MusicCardLockV2Helper.this.artistNameAnimView
                                .setTranslationX(MusicCardLockV2Helper.dimenTable[41]
                                        - MusicCardLockV2Helper.dimenTable[41] * MusicCardLockV2Helper.this.animProgress);
                        MusicCardLockV2Helper.this.artistNameAnimView
                                .setTranslationY(-MusicCardLockV2Helper.dimenTable[38]
                                        + MusicCardLockV2Helper.dimenTable[38] * MusicCardLockV2Helper.this.animProgress);
                    }
                    // Both titles blend from the Bundle's track text colour toward white as
                    // progress rises, or toward black when playing in light mode. The artist also
                    // starts from the track colour, not from artistTextColor.
                    if (MusicCardLockV2Helper.this.isPlaying) {
                        MusicCardLockV2Helper.this.trackNameAnimView
                                .setTextColor(DisplayUtils.blendColor(trackTextColor,
                                        Color.parseColor(MusicCardLockV2Helper.this.isDarkMode ? "#FFFFFF" : "#000000"),
                                        MusicCardLockV2Helper.this.animProgress));
                        MusicCardLockV2Helper.this.artistNameAnimView
                                .setTextColor(DisplayUtils.blendColor(trackTextColor,
                                        Color.parseColor(MusicCardLockV2Helper.this.isDarkMode ? "#FFFFFF" : "#000000"),
                                        MusicCardLockV2Helper.this.animProgress));
                    } else {
                        MusicCardLockV2Helper.this.trackNameAnimView
                                .setTextColor(DisplayUtils.blendColor(trackTextColor,
                                        Color.parseColor("#FFFFFF"), MusicCardLockV2Helper.this.animProgress));
                        MusicCardLockV2Helper.this.artistNameAnimView
                                .setTextColor(DisplayUtils.blendColor(trackTextColor,
                                        Color.parseColor("#FFFFFF"), MusicCardLockV2Helper.this.animProgress));
                    }
                    // The track card starts 26.7 dp right and 333.3 dp up, and reaches zero offset
                    // at progress 1.
                    MusicCardLockV2Helper.this.trackCard
                            .setTranslationX(MusicCardLockV2Helper.dimenTable[39]
                                    - MusicCardLockV2Helper.dimenTable[39] * MusicCardLockV2Helper.this.animProgress);
                    MusicCardLockV2Helper.this.trackCard
                            .setTranslationY(-MusicCardLockV2Helper.dimenTable[42]
                                    + MusicCardLockV2Helper.dimenTable[42] * MusicCardLockV2Helper.this.animProgress);
                    // The info block moves left by half the free width beside the card plus 27 dp,
                    // and 6.7 dp down, in proportion to progress. Example: screenWidth 1080 and
                    // cardWidth 840 at density 3 give −(120 + 81) × progress, which is −201 pixels
                    // at 1.
                    MusicCardLockV2Helper.this.infoLayout.setTranslationX(
                            -((MusicCardLockV2Helper.this.screenWidth - MusicCardLockV2Helper.cardWidth) / 2.0f
                                    + MusicCardLockV2Helper.dimenTable[11]) * MusicCardLockV2Helper.this.animProgress);
                    MusicCardLockV2Helper.this.infoLayout
                            .setTranslationY(MusicCardLockV2Helper.dimenTable[38] * MusicCardLockV2Helper.this.animProgress);
                    // Static title alpha falls twice as fast as progress rises. It starts at 1 and
                    // 0.6 when playing, or 0.5 and 0.3 when paused, and every one reaches 0 by
                    // progress 0.5.
                    if (MusicCardLockV2Helper.this.isPlaying) {
                        MusicCardLockV2Helper.this.songNameView
                                .setAlpha(1.0f - MusicCardLockV2Helper.this.animProgress * 2.0f);
                        MusicCardLockV2Helper.this.artistNameView
                                .setAlpha(0.6f - MusicCardLockV2Helper.this.animProgress * 2.0f);
                    } else {
                        MusicCardLockV2Helper.this.songNameView
                                .setAlpha(0.5f - MusicCardLockV2Helper.this.animProgress * 2.0f);
                        MusicCardLockV2Helper.this.artistNameView
                                .setAlpha(0.3f - MusicCardLockV2Helper.this.animProgress * 2.0f);
                    }
                    // The start pose is applied first and applyAnimFrame then overwrites these
                    // translations with the interpolated values for this frame.
                    if (MusicCardLockV2Helper.this.controlPanel != null) {
                        MusicCardLockV2Helper.this.controlPanel
                                .setTranslationX(MusicCardLockV2Helper.this.panelTranslateX);
                        MusicCardLockV2Helper.this.controlPanel
                                .setTranslationY(MusicCardLockV2Helper.this.panelTranslateY);
                        MusicCardLockV2Helper.this.applyAnimFrame(
                                MusicCardLockV2Helper.this.animProgress, isCompact);
                    }
                    // The media item stays invisible for the first half of the transition. After
                    // that its alpha equals progress, so it appears at just over 0.5 rather than
                    // fading up from 0.
                    if (MusicCardLockV2Helper.this.animProgress > 0.5f) {
                        MusicCardLockV2Helper.this.menuMedia
                                .setAlpha(MusicCardLockV2Helper.this.animProgress);
                    } else {
                        MusicCardLockV2Helper.this.menuMedia.setAlpha(0.0f);
                    }
                    MusicCardLockV2Helper.this.updateButtonColors(MusicCardLockV2Helper.this.animProgress);
                    MusicCardLockV2Helper.this.updateButtonHeight(MusicCardLockV2Helper.this.animProgress);
                } else {
                    // On inactive frames the player icon fades out and slides 66.7 dp left. The
                    // ball moves 100 dp right and 100 dp up, or down when isHighOutline is true,
                    // and the inactive block fades out.
                    MusicCardLockV2Helper.this.textPlayerIcon.setVisibility(View.VISIBLE);
                    MusicCardLockV2Helper.this.textPlayerIcon
                            .setAlpha(1.0f - MusicCardLockV2Helper.this.animProgress);
                    MusicCardLockV2Helper.this.textPlayerIcon
                            .setTranslationX(-MusicCardLockV2Helper.dimenTable[40] * MusicCardLockV2Helper.this.animProgress);
                    // The conditional operator binds more loosely than subtraction. While showing,
                    // the ball alpha is 0 on every frame. While hiding it is 1 minus progress,
                    // rising toward 1 as progress falls.
                    MusicCardLockV2Helper.this.lockBall
                            .setAlpha(MusicCardLockV2Helper.this.isShowing ? 0.0f : 1.0f
                                    - MusicCardLockV2Helper.this.animProgress);
                    MusicCardLockV2Helper.this.lockBall
                            .setTranslationX(MusicCardLockV2Helper.dimenTable[29] * MusicCardLockV2Helper.this.animProgress);
                    MusicCardLockV2Helper.this.lockBall
                            .setTranslationY((isHighOutline ? MusicCardLockV2Helper.dimenTable[29]
                                    : -MusicCardLockV2Helper.dimenTable[29]) * MusicCardLockV2Helper.this.animProgress);
                    MusicCardLockV2Helper.this.lockBall.setVisibility(View.VISIBLE);
                    MusicCardLockV2Helper.this.inactiveLayout
                            .setAlpha(1.0f - MusicCardLockV2Helper.this.animProgress);
                }
                // Runs for both active and inactive cards, so the container's position and clip
                // follow progress in every case.
                MusicCardLockV2Helper.this.updateOutline(MusicCardLockV2Helper.this.animProgress);
            }
        });
    }

    /**
     * f is the animation progress and compact is the compact flag. At f = 0 the control panel sits at
     * panelTranslate with panelScale. At f = 1 it is horizontally centred in layoutWidth, sits a
     * size-dependent distance above screenHeight, and has scale 1.
     */
    private void applyAnimFrame(float f, boolean compact) {
        // The compact and normal branches share the panel translation and scale formulas and
        // differ in the per-button offsets. Example translationX: layoutWidth 1080, a 280 dp panel
        // of 840 pixels and a start of 50 give 50 + (120 − 50) × 0.5 = 85 at f 0.5.
        if (compact) {
            // Any buttonSize other than 1 or 2 uses this layout, in which the panel ends 97 dp
            // above screenHeight.
            switch (this.buttonSize) {
                default:
                    controlPanel.setTranslationX(panelTranslateX
                            + (((layoutWidth - dimenTable[35]) / 2.0f) - panelTranslateX) * f);
                    controlPanel.setTranslationY(panelTranslateY
                            + ((screenHeight - dimenTable[28] - panelTranslateY) * f));
                    controlPanel.setScaleX(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setScaleY(panelScale + (1.0f - panelScale) * f);
                    // With style 4 the panel height is fixed at 57 dp. The play item starts
                    // shifted by contentOffset minus 52 dp × scale, 7 pixels down and at scale
                    // 0.85, and reaches no shift and scale 1 at f 1. The next item starts shifted
                    // by contentOffset minus 61 dp × scale.
                    if (buttonStyle == 4) {
                        controlPanel.setLayoutParams(
                            new RelativeLayout.LayoutParams(dimenTable[35], dimenTable[20]));
                        menuPlayControl.setTranslationX((contentOffset - dimenTable[18] * panelScale) * (1.0f - f));
                        menuPlayControl.setTranslationY(7.0f * (1.0f - f));
                        menuPlayControl.setPivotX(0.0f);
                        menuPlayControl.setPivotY(0.0f);
                        menuPlayControl.setScaleX(0.85f + (f * 0.15f));
                        menuPlayControl.setScaleY(0.85f + (f * 0.15f));
                        menuNext.setTranslationX((contentOffset - dimenTable[22] * panelScale) * (1.0f - f));
                    } else {
                        controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                                dimenTable[35], DisplayUtils.dp2px(56.0f + f)));
                        menuPlayControl.setScaleX(1.0f);
                        menuPlayControl.setScaleY(1.0f);
                        menuPlayControl.setTranslationX((contentOffset - dimenTable[19] * panelScale) * (1.0f - f));
                        menuNext.setTranslationX((contentOffset - dimenTable[21] * panelScale) * (1.0f - f));
                        menuPlayControl.setTranslationY(-1.0f * (1.0f - f));
                    }
                    // Button labels fade in linearly with progress.
                    menuPrev.setTextAlpha(f);
                    menuPlayControl.setTextAlpha(f);
                    menuNext.setTextAlpha(f);
                    break;
                // Size 1 ends 103 dp above screenHeight for style 4, or 102 dp otherwise. Its
                // width shrinks from 300 to 280 dp, while its height stays 63 dp for style 4 or
                // drops to 62 dp otherwise.
                case 1:
                    controlPanel.setTranslationX(panelTranslateX
                            + (((layoutWidth - dimenTable[35]) / 2.0f) - panelTranslateX) * f);
                    controlPanel.setTranslationY(panelTranslateY
                            + ((screenHeight - (buttonStyle == 4 ? dimenTable[31] : dimenTable[30]) - panelTranslateY) * f));
                    controlPanel.setScaleX(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setScaleY(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                            DisplayUtils.dp2px(300.0f - 20.0f * f),
                            DisplayUtils.dp2px(buttonStyle == 4 ? 63.0f : 63.0f - f)));
                    if (buttonStyle == 4) {
                        menuPlayControl.setTranslationX((contentOffset - DisplayUtils.dp2px(43.5f) * panelScale) * (1.0f - f));
                        menuPlayControl.setTranslationY(6.0f * (1.0f - f));
                        menuPlayControl.setPivotX(0.0f);
                        menuPlayControl.setPivotY(0.0f);
                        menuPlayControl.setScaleX(0.9f + (f * 0.1f));
                        menuPlayControl.setScaleY(0.9f + (f * 0.1f));
                    } else {
                        menuPlayControl.setScaleX(1.0f);
                        menuPlayControl.setScaleY(1.0f);
                        menuPlayControl.setTranslationX((contentOffset - DisplayUtils.dp2px(46.5f) * panelScale) * (1.0f - f));
                    }
                    menuNext.setTranslationX((contentOffset - DisplayUtils.dp2px(33.0f) * panelScale) * (1.0f - f));
                    menuPrev.setTextAlpha(f);
                    menuPlayControl.setTextAlpha(f);
                    menuNext.setTextAlpha(f);
                    break;
                // Size 2 ends 105 dp above screenHeight, its width shrinks from 340 to 280 dp, and
                // style 4's height shrinks from 67 to 65 dp. The −26 dp for other styles makes the
                // next item start shifted by contentOffset plus 26 dp × scale.
                case 2:
                    controlPanel.setTranslationX(panelTranslateX
                            + (((layoutWidth - dimenTable[35]) / 2.0f) - panelTranslateX) * f);
                    controlPanel.setTranslationY(panelTranslateY
                            + ((screenHeight - dimenTable[32] - panelTranslateY) * f));
                    controlPanel.setScaleX(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setScaleY(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                            DisplayUtils.dp2px(340.0f - 60.0f * f),
                            DisplayUtils.dp2px(buttonStyle == 4 ? 65.0f + (1.0f - f) * 2.0f : 65.0f)));
                    menuPlayControl.setTranslationX((contentOffset
                            - DisplayUtils.dp2px(buttonStyle == 4 ? 35.0f : 26.0f) * panelScale)
                            * (1.0f - f));
                    menuNext.setTranslationX((contentOffset
                            - DisplayUtils.dp2px(buttonStyle == 4 ? 7.0f : -26.0f) * panelScale)
                            * (1.0f - f));
                    if (buttonStyle == 4) {
                        menuPlayControl.setTranslationY(7.0f * (1.0f - f));
                        menuPlayControl.setPivotX(0.0f);
                        menuPlayControl.setPivotY(0.0f);
                        menuPlayControl.setScaleX(0.9f + (f * 0.1f));
                        menuPlayControl.setScaleY(0.9f + (f * 0.1f));
                    } else {
                        menuPlayControl.setScaleX(1.0f);
                        menuPlayControl.setScaleY(1.0f);
                        menuPlayControl.setTranslationY(-0.9f);
                    }
                    menuPrev.setTextAlpha(f);
                    menuPlayControl.setTextAlpha(f);
                    menuNext.setTextAlpha(f);
                    break;
            }
        } else {
            // Normal mode mirrors the compact cases with different per-button offsets. For
            // example, style 4 at the default size uses 49 dp and 57 dp where compact mode uses 52
            // dp and 61 dp.
            switch (this.buttonSize) {
                default:
                    controlPanel.setTranslationX(panelTranslateX
                            + (((layoutWidth - dimenTable[35]) / 2.0f) - panelTranslateX) * f);
                    controlPanel.setTranslationY(panelTranslateY
                            + ((screenHeight - dimenTable[28] - panelTranslateY) * f));
                    controlPanel.setScaleX(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setScaleY(panelScale + (1.0f - panelScale) * f);
                    // Here style 4 keeps a 57 dp height and other styles grow from 56 to 57 dp.
                    // With style 4 the play item starts at scale 0.87.
                    controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                            dimenTable[35],
                            DisplayUtils.dp2px(buttonStyle == 4 ? 57.0f : 56.0f + f)));
                    if (buttonStyle == 4) {
                        menuPlayControl.setTranslationX((contentOffset - DisplayUtils.dp2px(49.0f) * panelScale) * (1.0f - f));
                        menuPlayControl.setTranslationY(7.0f * (1.0f - f));
                        menuPlayControl.setPivotX(0.0f);
                        menuPlayControl.setPivotY(0.0f);
                        menuPlayControl.setScaleX(0.87f + (f * 0.13f));
                        menuPlayControl.setScaleY(0.87f + (f * 0.13f));
                        menuNext.setTranslationX((contentOffset - dimenTable[20] * panelScale) * (1.0f - f));
                    } else {
                        menuPlayControl.setScaleX(1.0f);
                        menuPlayControl.setScaleY(1.0f);
                        menuPlayControl.setTranslationX((contentOffset - dimenTable[18] * panelScale) * (1.0f - f));
                        menuNext.setTranslationX((contentOffset - DisplayUtils.dp2px(56.5f) * panelScale) * (1.0f - f));
                    }
                    menuPrev.setTextAlpha(f);
                    menuPlayControl.setTextAlpha(f);
                    menuNext.setTextAlpha(f);
                    break;
                // Same end position and panel size as compact size 1. Only the play and next
                // offsets differ: 42 or 45 dp for play and 31.5 dp for next.
                case 1:
                    controlPanel.setTranslationX(panelTranslateX
                            + (((layoutWidth - dimenTable[35]) / 2.0f) - panelTranslateX) * f);
                    controlPanel.setTranslationY(panelTranslateY
                            + ((screenHeight - (buttonStyle == 4 ? dimenTable[31] : dimenTable[30]) - panelTranslateY) * f));
                    controlPanel.setScaleX(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setScaleY(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                            DisplayUtils.dp2px(300.0f - 20.0f * f),
                            DisplayUtils.dp2px(buttonStyle == 4 ? 63.0f : 63.0f - f)));
                    if (buttonStyle == 4) {
                        menuPlayControl.setTranslationX((contentOffset - DisplayUtils.dp2px(42.0f) * panelScale) * (1.0f - f));
                        menuPlayControl.setTranslationY(6.0f * (1.0f - f));
                        menuPlayControl.setPivotX(0.0f);
                        menuPlayControl.setPivotY(0.0f);
                        menuPlayControl.setScaleX(0.9f + (f * 0.1f));
                        menuPlayControl.setScaleY(0.9f + (f * 0.1f));
                    } else {
                        menuPlayControl.setScaleX(1.0f);
                        menuPlayControl.setScaleY(1.0f);
                        menuPlayControl.setTranslationX((contentOffset - DisplayUtils.dp2px(45.0f) * panelScale) * (1.0f - f));
                    }
                    menuNext.setTranslationX((contentOffset - DisplayUtils.dp2px(31.5f) * panelScale) * (1.0f - f));
                    menuPrev.setTextAlpha(f);
                    menuPlayControl.setTextAlpha(f);
                    menuNext.setTextAlpha(f);
                    break;
                // Same as compact size 2 apart from offsets of 33 or 24 dp for play and 8.6 or −22
                // dp for next. This branch leaves the play item's vertical translation unchanged
                // for styles other than 4.
                case 2:
                    controlPanel.setTranslationX(panelTranslateX
                            + (((layoutWidth - dimenTable[35]) / 2.0f) - panelTranslateX) * f);
                    controlPanel.setTranslationY(panelTranslateY
                            + ((screenHeight - dimenTable[32] - panelTranslateY) * f));
                    controlPanel.setScaleX(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setScaleY(panelScale + (1.0f - panelScale) * f);
                    controlPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                            DisplayUtils.dp2px(340.0f - 60.0f * f),
                            DisplayUtils.dp2px(buttonStyle == 4 ? 65.0f + (1.0f - f) * 2.0f : 65.0f)));
                    menuPlayControl.setTranslationX((contentOffset
                            - DisplayUtils.dp2px(buttonStyle == 4 ? 33.0f : 24.0f) * panelScale)
                            * (1.0f - f));
                    menuNext.setTranslationX((contentOffset
                            - DisplayUtils.dp2px(buttonStyle == 4 ? 8.6f : -22.0f) * panelScale)
                            * (1.0f - f));
                    if (buttonStyle == 4) {
                        menuPlayControl.setTranslationY(7.0f * (1.0f - f));
                        menuPlayControl.setPivotX(0.0f);
                        menuPlayControl.setPivotY(0.0f);
                        menuPlayControl.setScaleX(0.9f + (f * 0.1f));
                        menuPlayControl.setScaleY(0.9f + (f * 0.1f));
                    } else {
                        menuPlayControl.setScaleX(1.0f);
                        menuPlayControl.setScaleY(1.0f);
                    }
                    menuPrev.setTextAlpha(f);
                    menuPlayControl.setTextAlpha(f);
                    menuNext.setTextAlpha(f);
                    break;
            }
        }
    }

    /**
     * Moves the container toward the full-card spot and reshapes its clip. Translation goes from 0
     * to ((screenWidth − cardWidth) / 2, screenHeight − cardHeight − 40 dp − location.top). The
     * outline's origin is offset by (collapsed − expanded) × (1 − f), its size grows from expanded
     * to the 280 by 524 dp maximum, and its radius grows from 0 to 17 dp. Example: when expanded
     * equals collapsed, the rectangle stays at the origin and grows from 259 by 79 dp to the full
     * card.
     */
    private void updateOutline(final float f) {
        musicContainer.setTranslationX((screenWidth - cardWidth) / 2.0f * f);
        musicContainer.setTranslationY((screenHeight - cardHeight - dimenTable[33] - location.top) * f);
        // A new provider is installed on every frame because it captures this frame's f, and
        // setOutlineProvider makes the view recompute its outline.
        musicContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float newWidth = expandedWidth + (maxOutlineWidth - expandedWidth) * f;
                float newHeight = expandedHeight + (maxOutlineHeight - expandedHeight) * f;
                int left = Math.round((collapsedWidth - expandedWidth) * (1.0f - f));
                int right = Math.round(newWidth - (collapsedWidth - expandedWidth) * (1.0f - f));
                outline.setRoundRect(left,
                        Math.round((collapsedHeight - expandedHeight) * (1.0f - f)),
                        right,
                        Math.round(newHeight - (collapsedHeight - expandedHeight) * (1.0f - f)),
                        MusicCardLockV2Helper.outlineRadius * f);
            }
        });
    }

    /**
     * Sets per-frame colours for the control items. blended runs from white to black when night
     * mode and a dark wallpaper are both set, and from black to white otherwise. The play item's
     * colour runs from the configured button colour to black, and the label colour from
     * translucent black to translucent white.
     */
    private void updateButtonColors(float f) {
        int blended;
        if (darkTheme && wallpaperDark) {
            blended = DisplayUtils.blendColor(Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), f);
        } else {
            blended = DisplayUtils.blendColor(Color.parseColor("#000000"), Color.parseColor("#FFFFFF"), f);
        }
        // This local int shadows the string field of the same name; this.buttonColor is the
        // configured string.
        int buttonColor = DisplayUtils.blendColor(Color.parseColor(this.buttonColor), Color.parseColor("#000000"), f);
        int textColor = DisplayUtils.blendColor(Color.parseColor("#4C000000"), Color.parseColor("#80FFFFFF"), f);

        // Label colours change for paused cards and for dark-mode cards. A playing light-mode card
        // keeps its label colours.
        if (!this.isPlaying | this.isDarkMode) {
            menuMedia.setTextColor(textColor);
            menuPrev.setTextColor(textColor);
            menuNext.setTextColor(textColor);
            menuPlayControl.setTextColor(textColor);
        }

        // While playing, only the previous and next items are recoloured and the play item is left
        // alone; when paused, the play item gets the blended buttonColor as well. Styles 1, 2 and
        // 3 select circle, rectangle and x-style drawables. Other styles use seek arrows when
        // isBbkMusic is true and normal arrows otherwise.
        if (darkTheme && wallpaperDark) {
            if (isPlaying) {
                // Playing in dark mode on a dark theme keeps previous and next white for the whole
                // transition instead of blending them.
                if (isDarkMode) {
                    blended = Color.parseColor("#FFFFFF");
                }

                switch (buttonStyle) {
                    case 1:
                        menuPrev.setLockImageBackground(blended, R.drawable.ic_control_circle);
                        menuNext.setLockImageBackground(blended, R.drawable.ic_control_circle);
                        break;
                    case 2:
                        menuPrev.setLockImageBackground(blended, R.drawable.ic_control_rect);
                        menuNext.setLockImageBackground(blended, R.drawable.ic_control_rect);
                        break;
                    case 3:
                        menuPrev.setLockImageBackground(blended, R.drawable.ic_control_x_pre_next);
                        menuNext.setLockImageBackground(blended, R.drawable.ic_control_x_pre_next);
                        break;
                    default:
                        menuPrev.setLockImageBackground(blended,
                                (isBbkMusic ? R.drawable.ic_seek_backward : R.drawable.ic_control_normal_pre));
                        menuNext.setLockImageBackground(blended,
                                (isBbkMusic ? R.drawable.ic_seek_forward : R.drawable.ic_control_normal_next));
                        break;
                }
            } else {
                // Paused on a dark theme, previous and next stay white while the play item blends.
                switch (buttonStyle) {
                    case 1:
                        menuPrev.setLockImageBackground(Color.parseColor("#FFFFFF"), R.drawable.ic_control_circle);
                        menuNext.setLockImageBackground(Color.parseColor("#FFFFFF"), R.drawable.ic_control_circle);
                        menuPlayControl.setLockImageBackground(buttonColor, R.drawable.ic_control_circle);
                        break;
                    case 2:
                        menuPrev.setLockImageBackground(Color.parseColor("#FFFFFF"), R.drawable.ic_control_rect);
                        menuNext.setLockImageBackground(Color.parseColor("#FFFFFF"), R.drawable.ic_control_rect);
                        menuPlayControl.setLockImageBackground(buttonColor, R.drawable.ic_control_rect);
                        break;
                    case 3:
                        menuPrev.setLockImageBackground(Color.parseColor("#FFFFFF"), R.drawable.ic_control_x_pre_next);
                        menuNext.setLockImageBackground(Color.parseColor("#FFFFFF"), R.drawable.ic_control_x_pre_next);
                        menuPlayControl.setLockImageBackground(buttonColor, R.drawable.ic_control_x_play_pause);
                        break;
                    default:
                        menuPrev.setLockImageBackground(Color.parseColor("#FFFFFF"),
                                (isBbkMusic ? R.drawable.ic_seek_backward : R.drawable.ic_control_normal_pre));
                        menuNext.setLockImageBackground(Color.parseColor("#FFFFFF"),
                                (isBbkMusic ? R.drawable.ic_seek_forward : R.drawable.ic_control_normal_next));
                        menuPlayControl.setLockImageBackground(buttonColor, R.drawable.ic_control_normal_play);
                        break;
                }
            }
        } else {
            // On a light theme, a playing card recolours previous and next only in dark mode,
            // using the black-to-white blend. Playing in light mode changes no item backgrounds.
            if (isPlaying) {
                if (isDarkMode) {
                    switch (buttonStyle) {
                        case 1:
                            menuPrev.setLockImageBackground(blended, R.drawable.ic_control_circle);
                            menuNext.setLockImageBackground(blended, R.drawable.ic_control_circle);
                            break;
                        case 2:
                            menuPrev.setLockImageBackground(blended, R.drawable.ic_control_rect);
                            menuNext.setLockImageBackground(blended, R.drawable.ic_control_rect);
                            break;
                        case 3:
                            menuPrev.setLockImageBackground(blended, R.drawable.ic_control_x_pre_next);
                            menuNext.setLockImageBackground(blended, R.drawable.ic_control_x_pre_next);
                            break;
                        default:
                            menuPrev.setLockImageBackground(blended,
                                    (isBbkMusic ? R.drawable.ic_seek_backward : R.drawable.ic_control_normal_pre));
                            menuNext.setLockImageBackground(blended,
                                    (isBbkMusic ? R.drawable.ic_seek_forward : R.drawable.ic_control_normal_next));
                            break;
                    }
                }
            } else {
                switch (buttonStyle) {
                    case 1:
                        menuPrev.setLockImageBackground(blended, R.drawable.ic_control_circle);
                        menuNext.setLockImageBackground(blended, R.drawable.ic_control_circle);
                        menuPlayControl.setLockImageBackground(buttonColor, R.drawable.ic_control_circle);
                        break;
                    case 2:
                        menuPrev.setLockImageBackground(blended, R.drawable.ic_control_rect);
                        menuNext.setLockImageBackground(blended, R.drawable.ic_control_rect);
                        menuPlayControl.setLockImageBackground(buttonColor, R.drawable.ic_control_rect);
                        break;
                    case 3:
                        menuPrev.setLockImageBackground(blended, R.drawable.ic_control_x_pre_next);
                        menuNext.setLockImageBackground(blended, R.drawable.ic_control_x_pre_next);
                        menuPlayControl.setLockImageBackground(buttonColor, R.drawable.ic_control_x_play_pause);
                        break;
                    default:
                        menuPrev.setLockImageBackground(blended,
                                (isBbkMusic ? R.drawable.ic_seek_backward : R.drawable.ic_control_normal_pre));
                        menuNext.setLockImageBackground(blended,
                                (isBbkMusic ? R.drawable.ic_seek_forward : R.drawable.ic_control_normal_next));
                        menuPlayControl.setLockImageBackground(buttonColor, R.drawable.ic_control_normal_play);
                        break;
                }
            }
        }
    }

    /**
     * Cancels both animators, then clears the shared container, layout, panel and callback
     * references. Cancelling comes first because a running animator's cancel and end listeners
     * still use panelContainer and controlPanel. Any exception is logged rather than thrown.
     */
    public void release() {
        try {
            expandAnimator.cancel();
            fadeAnimator.cancel();
            panelContainer = null;
            controlPanel = null;
            containerLayout = null;
            callback = null;
        } catch (Exception e) {
            LogUtils.d(TAG, "releaseView error = " + e.toString(), e);
        }
    }

    /**
     * Must be set before a show, because the show-start listener calls onAnimStart
     * unconditionally. onAnimEnd is called only when a hide finishes.
     */
    public void setCallback(LockV2Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives a type string: "0" when a show animation starts and "1" when a hide finishes.
     */
    public interface LockV2Callback {
        void onAnimStart(String animationType);

        void onAnimEnd(String animationType);
    }
}
