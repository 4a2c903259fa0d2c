/*
 * Shows a music widget's expanded panel as a popup placed over the widget. The panel grows out of
 * the widget's rectangle into a larger card, then shrinks back before it closes. updateFromBundle
 * reads the widget's bounds from a Bundle, decides whether the card grows upward or downward and
 * leftward or rightward, and inflates the layout again through initPopupWindow when that direction
 * or the night setting changes. showAtLocation starts a 0-to-1 spread whose frames pass through
 * animUpdateListener into applyAnimFrame; dismiss runs the reverse, and only its end listener
 * calls finishDismiss to remove the window. The isSpreading and isRetracting flags are shared by
 * the listeners, the settings click handler and isAnimating to tell the two phases apart.
 */
package com.vivo.musicwidgetmix.view.nano.doubleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Trace;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.VivoPagerSnapHelper;
import androidx.viewpager2.widget.ViewPager2;

import com.vivo.animation.AnimationManager;
import com.vivo.animation.property.AnimationSequence;
import com.vivo.animation.property.PropertyState;
import com.vivo.animation.property2.ViewProperties;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.BitmapUtils;
import com.vivo.musicwidgetmix.utils.DeviceInfoUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.PlaybackState2;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.view.nano.LauncherAppWidgetView;
import com.vivo.musicwidgetmix.view.nano.MusicWidgetBackgroundLayout;
import com.vivo.musicwidgetmix.view.nano.MusicWidgetCallback;
import com.vivo.musicwidgetmix.view.nano.indicator.TabIndicator;
import com.vivo.springkit.nestedScroll.NestedScrollLayout3;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives taps from the app icon views built in refreshMusicApps. Most methods touch views that
 * exist only after the constructor's first updateFromBundle call has run initPopupWindow.
 */
public class MusicDoubleWidgetPopupWindow extends PopupWindow implements MusicDoubleAppIconView.OnAppClickListener {

    private static final String TAG = "MusicDoubleWidgetPopupWindow";
    private Context context;
    /**
     * Delay in milliseconds before the retract animation starts; retractNormally sets it to 250
     * before each retract.
     */
    private int animDuration = 250;
    /**
     * Collapsed size in pixels, converted from dp at the current density. updateFromBundle
     * replaces both with the Bundle's "width" and "height" when present. E.g. at 3 px per dp this
     * is 438 by 198.
     */
    private int widgetWidth = DisplayUtils.dp2px((float) 146);
    private int widgetHeight = DisplayUtils.dp2px((float) 66);
    /**
     * Size of the fully spread card, e.g. 678 by 576 at 3 px per dp; applyAnimFrame interpolates
     * the clip between this and the widget size.
     */
    private int expandedWidth = DisplayUtils.dp2px((float) 226);
    private int expandedHeight = DisplayUtils.dp2px((float) 192);
    /**
     * Corner radius of the clip at progress 0; applyAnimFrame blends it linearly to
     * collapsedRadius, which is reached at progress 1.
     */
    private int cornerRadius = DisplayUtils.dp2px((float) 15);
    private int collapsedRadius = DisplayUtils.dp2px((float) 14);
    /**
     * Largest shift, reached at progress 1, that applyAnimFrame passes to the pan view, signed
     * away from the anchored corner.
     */
    private int iconOffset = DisplayUtils.dp2px((float) 5);
    /**
     * Window origin handed to showAtLocation by showWidget, computed in updateFromBundle so the
     * card's anchored edges line up with the widget's.
     */
    private int positionX = 0;
    private int positionY = 0;
    private boolean isBottomWidget = true;//是否小部件在底部
    private boolean isRightAligned = false;//展开是否右边对齐
    private boolean isDarkMode = false;//当前应用是否深色模式
    private boolean isWideWidget = false;
    /**
     * Compared with a fresh reading on every updateFromBundle; a change forces the layout to be
     * inflated again.
     */
    private boolean isNightMode = DeviceSettingsUtils.isFeatureDisabled();
    /**
     * Make each spread or retract fire its threshold callback only once; startSpread and
     * startRetract reset them.
     */
    private boolean spreadStartNotified = false;
    private boolean retractEndNotified = false;
    /**
     * Phase flags. At most one is true, because startSpread and startRetract each clear the other
     * and endListener clears whichever was set. The listeners below branch on them.
     */
    private boolean isSpreading = false;
    private boolean isRetracting = false;
    private MusicWidgetCallback callback;
    private MusicWidgetBackgroundLayout backgroundLayout;
    private RelativeLayout widgetLayout;
    private LinearLayout musicAppLayout;
    private ViewPager2 appViewPager;
    private TabIndicator tabIndicator;
    private NestedScrollLayout3 nestedScrollLayout;
    private VivoPagerSnapHelper snapHelper;
    private List<String> musicAppIds = new ArrayList<>();
    private MusicDoublePanView panView;
    private View popupView;
    private ImageView settingsButton;
    private List<View> pageViews = new ArrayList<>();
    private MusicDoublePanView.OnMusicPanClickListener panClickListener = null;
    /**
     * False until the first initPopupWindow, so the constructor's updateFromBundle always inflates
     * the layout.
     */
    private boolean isInitialized = false;
    private LauncherAppWidgetView panelContainer;
    private boolean isCompact = false;
    /**
     * Passed with isCompact to the desktop layout queries in initPopupWindow and applyAnimFrame.
     */
    private int widgetStyle = 5;
    /**
     * Horizontal scale read from the Bundle key "xScale"; initPopupWindow divides the pan view's
     * zoom factor by it.
     */
    private float scale = 1.0f;
    /**
     * Boxed and used as the target object for the AnimationManager animations in startSpread,
     * startRetract and fadeOutProgress; finishDismiss sets it back to 0.
     */
    private float currentProgress = 0.0f;
    /**
     * Cubic easing curves. Both map 0 to 0 and 1 to 1, so the frame at each end of an animation is
     * exactly the collapsed or the spread state.
     */
    private PathInterpolator expandInterpolator = new PathInterpolator(0.4f, 0.2f, 0.25f, 1.0f);
    private PathInterpolator retractInterpolator = new PathInterpolator(0.6f, 0.0f, 0.19f, 1.0f);
    /**
     * Turns the linear raw value into applyAnimFrame's inputs. The last argument is 1 for a spread
     * and 2 for a retract.
     */
    private PropertyState.UpdateCallback animUpdateListener = new PropertyState.UpdateCallback() {
        @Override
        public void onUpdate(Object obj, AnimationSequence animationSequence) {
            float floatValue = ((Float) animationSequence.getCurrentValue()).floatValue();
            if (MusicDoubleWidgetPopupWindow.this.isSpreading) {
                float interpolation = MusicDoubleWidgetPopupWindow.this.expandInterpolator.getInterpolation(floatValue);
                // During the spread, both colour values finish within the first 60% of the raw
                // value. At raw 0.3 both use the eased value of 0.5; from 0.6 on they hold at 1
                // and 0 while the size keeps easing.
                MusicDoubleWidgetPopupWindow.this.applyAnimFrame(interpolation, floatValue <= 0.6f ? MusicDoubleWidgetPopupWindow.this.expandInterpolator.getInterpolation(floatValue / 0.6f) : 1.0f, floatValue <= 0.6f ? 1.0f - MusicDoubleWidgetPopupWindow.this.expandInterpolator.getInterpolation(floatValue / 0.6f) : 0.0f, 1);
                return;
            }
            // A retract runs raw values from 1 down to 0. The horizontal colour value falls from 1
            // at raw 1 to 0 at raw 0.4 and stays there. The vertical one is 0 until raw drops
            // below 0.6, then rises to 1 at raw 0, so both pieces meet at 0.
            float interpolation2 = MusicDoubleWidgetPopupWindow.this.retractInterpolator.getInterpolation(floatValue);
            MusicDoubleWidgetPopupWindow.this.applyAnimFrame(interpolation2, floatValue >= 0.4f ? MusicDoubleWidgetPopupWindow.this.retractInterpolator.getInterpolation((floatValue - 0.4f) / 0.6f) : 0.0f, floatValue >= 0.6f ? 0.0f : 1.0f - MusicDoubleWidgetPopupWindow.this.retractInterpolator.getInterpolation(floatValue / 0.6f), 2);
        }
    };
    /**
     * A finished spread only clears its flag. A finished retract clears its flag and removes the
     * window through finishDismiss, the only method here that calls the superclass dismiss.
     */
    private PropertyState.EndCallback endListener = new PropertyState.EndCallback() {
        @Override
        public void onEnd(Object obj) {
            if (MusicDoubleWidgetPopupWindow.this.isSpreading) {
                MusicDoubleWidgetPopupWindow.this.isSpreading = false;
                return;
            }
            MusicDoubleWidgetPopupWindow.this.isRetracting = false;
            MusicDoubleWidgetPopupWindow.this.finishDismiss();
        }
    };
    /**
     * Registered as the start listener of the spread animation. It forwards only while
     * isRetracting is set, and startSpread clears that flag before starting.
     */
    private PropertyState.ResetCallback retractEndListener = new PropertyState.ResetCallback() {
        @Override
        public void onReset(Object obj) {
            MusicWidgetCallback musicWidgetCallback;
            if (!MusicDoubleWidgetPopupWindow.this.isRetracting || (musicWidgetCallback = MusicDoubleWidgetPopupWindow.this.callback) == null) {
                return;
            }
            musicWidgetCallback.onMusicWidgetRetractAlmostEnd();
        }
    };

    /**
     * Stored and read at each notification point, so it may be set at any time; release sets it to
     * null.
     */
    public void setCallback(MusicWidgetCallback callback) {
        this.callback = callback;
    }

    /**
     * Must run before showWidget, since it computes positionX and positionY and, on first use,
     * creates every view. The change value is passed straight to applyAnimFrame as its type
     * argument.
     */
    public void updateFromBundle(Bundle extra, int change) {
        // A missing rect falls back to one at the origin with the widget's size, which treats the
        // widget as sitting at the top-left corner.
        Rect locationRect = extra.getParcelable("locationArea");
        if (locationRect == null) {
            locationRect = new Rect(0, 0, this.widgetWidth, this.widgetHeight);
        }
        this.widgetWidth = extra.getInt("width", this.widgetWidth);
        this.widgetHeight = extra.getInt("height", this.widgetHeight);
        int left = Math.round(locationRect.left);
        int top = Math.round(locationRect.top);
        this.scale = extra.getFloat("xScale", 1.0f);
        LogUtils.d(TAG, "xScale == " + this.scale);
        boolean curIsNightMode = DeviceSettingsUtils.isFoldFeatureDisabled(this.context);
        // True when a card bottom-aligned with the widget would still end below the status bar, so
        // it can grow upward. E.g. at 3 px per dp with top 1500: 1500 + 198 - 576 = 1122, true if
        // the status bar is shorter than that. With top 300 the result is negative, so the card
        // grows downward.
        boolean isBottom = (this.widgetHeight + top) - this.expandedHeight > DeviceSettingsUtils.getStatusBarHeight(this.context);
        // A changed direction needs the other layout file and a changed night setting needs the
        // background rebuilt, so only then, or on first use, is everything inflated; otherwise
        // only the app pages are rebuilt.
        if (this.isBottomWidget != isBottom || this.isNightMode != curIsNightMode || !this.isInitialized) {
            this.isBottomWidget = isBottom;
            this.isNightMode = curIsNightMode;
            initPopupWindow(this.scale);
        } else {
            refreshMusicApps();
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.panelContainer.getLayoutParams();
        // A widget whose left edge lies past two fifths of the screen width spreads leftward, with
        // the right edges kept in line. E.g. a width of 1080 gives a limit of 432; left 600 with a
        // 438 wide widget and a 678 wide card gives positionX 600 + 438 - 678 = 360, so both right
        // edges sit at 1038.
        if (left > (this.context.getResources().getDisplayMetrics().widthPixels * 2) / 5) {
            if (!this.isRightAligned) {
                this.isRightAligned = true;
            }
            this.positionX = (left + this.widgetWidth) - this.expandedWidth;
            // The pivot sits on the anchored edge, so the scaling in applyAnimFrame grows the app
            // list away from the widget.
            this.musicAppLayout.setPivotX(this.expandedWidth);
            // Swaps one parent alignment rule for the other, so the panel container keeps to the
            // same side as the widget.
            layoutParams.removeRule(20);
            layoutParams.addRule(21);
        } else {
            if (this.isRightAligned) {
                this.isRightAligned = false;
            }
            this.positionX = left;
            this.musicAppLayout.setPivotX(0.0f);
            layoutParams.removeRule(21);
            layoutParams.addRule(20);
        }
        this.panelContainer.setLayoutParams(layoutParams);
        // The card's bottom lines up with the widget's bottom when it grows upward; otherwise the
        // two tops line up.
        if (this.isBottomWidget) {
            this.positionY = (top + this.widgetHeight) - this.expandedHeight;
            this.musicAppLayout.setPivotY(0.0f);
        } else {
            this.positionY = top;
            this.musicAppLayout.setPivotY(this.expandedHeight);
        }
        this.panView.setMusicInfoLayoutVisible();
        this.panelContainer.setWidgetContainerInfo(extra);
        // Draws the collapsed frame at once, so the window first appears exactly over the widget
        // before any animation runs.
        applyAnimFrame(0.0f, 0.0f, 1.0f, change);
        LogUtils.d(TAG, "==updateWidgetPopupWindow== positionX = " + this.positionX + ", positionY = " + this.positionY);
    }

    /**
     * Stored so that a later initPopupWindow can attach it to the newly inflated pan view; it is
     * applied at once when a pan view already exists.
     */
    public void setPanClickListener(MusicDoublePanView.OnMusicPanClickListener listener) {
        this.panClickListener = listener;
        MusicDoublePanView musicDoublePanView = this.panView;
        if (musicDoublePanView != null) {
            musicDoublePanView.setOnMusicPanClickListener(listener);
        }
    }

    /**
     * Stores the style flags first, because updateFromBundle and the initPopupWindow it triggers
     * read them.
     */
    public MusicDoubleWidgetPopupWindow(Context context, boolean isDarkMode, boolean isWideWidget, Bundle extra, boolean isCompact, int widgetStyle) {
        this.context = context;
        this.isDarkMode = isDarkMode;
        this.isWideWidget = isWideWidget;
        this.isCompact = isCompact;
        this.widgetStyle = widgetStyle;
        updateFromBundle(extra, 0);
    }

    /**
     * Builds a new view tree and can run again from updateFromBundle. The previous pan view is
     * released before the new one replaces it, and the stored pan listener is attached again.
     */
    private void initPopupWindow(float xScale) {
        LogUtils.d(TAG, "==initPopupWindow==" + this.isNightMode + ", isBottomWidget = " + this.isBottomWidget);
        this.isInitialized = true;
        if (this.isBottomWidget) {
            this.popupView = LayoutInflater.from(this.context).inflate(R.layout.popup_view_music_double_widget_up, (ViewGroup) null);
        } else {
            this.popupView = LayoutInflater.from(this.context).inflate(R.layout.popup_view_music_double_widget_down, (ViewGroup) null);
        }
        int cusDispSize = DeviceSettingsUtils.getDeformIconsSize(this.context);
        // Zoom factor for the pan view. On desktop layout 2 it is 1; otherwise it is one of three
        // constants chosen by the icon size setting, divided by xScale. E.g. setting 1 with xScale
        // 1 gives 0.9315069.
        float dispZoomDeficiency = DeviceSettingsUtils.getDesktopLayout(this.context, this.isCompact, this.widgetStyle) != 2 ? (cusDispSize == 0 ? 0.89041096f : cusDispSize == 1 ? 0.9315069f : 0.9726027f) / xScale : 1.0f;
        ReflectUtils.callMethod(this.popupView, "setNightMode", 0);
        this.backgroundLayout = (MusicWidgetBackgroundLayout) this.popupView.findViewById(R.id.music_background_layout);
        this.backgroundLayout.initView(this.isNightMode, this.isDarkMode, false);
        this.widgetLayout = (RelativeLayout) this.popupView.findViewById(R.id.widget_layout);
        this.musicAppLayout = (LinearLayout) this.popupView.findViewById(R.id.music_app_layout);
        this.appViewPager = (ViewPager2) this.popupView.findViewById(R.id.view_pager);
        this.tabIndicator = (TabIndicator) this.popupView.findViewById(R.id.tab_indicator);
        this.nestedScrollLayout = (NestedScrollLayout3) this.popupView.findViewById(R.id.view_pager_nested_layout);
        this.nestedScrollLayout.setIsViewPager(true);
        // Runs after the pager, indicator and nested layout are looked up, because
        // refreshMusicApps fills and configures them.
        refreshMusicApps();
        if (this.panView != null) {
            this.panView.releaseView();
        }
        this.panView = (MusicDoublePanView) this.popupView.findViewById(R.id.music_pan);
        this.panelContainer = (LauncherAppWidgetView) this.popupView.findViewById(R.id.panel_container);
        this.panView.initView(this.context, this.isCompact, this.widgetStyle, dispZoomDeficiency);
        MusicDoublePanView.OnMusicPanClickListener panClickListener = this.panClickListener;
        if (panClickListener != null) {
            this.panView.setOnMusicPanClickListener(panClickListener);
        }
        this.settingsButton = (ImageView) this.popupView.findViewById(R.id.button_settings);
        // Clicks during either animation are ignored, so the edit screen cannot open while the
        // card is still moving.
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicDoubleWidgetPopupWindow.this.isRetracting || MusicDoubleWidgetPopupWindow.this.isSpreading) {
                    return;
                }
                MusicDoubleWidgetPopupWindow musicDoubleWidgetPopupWindow = MusicDoubleWidgetPopupWindow.this;
                // The component string passed here depends only on isWideWidget.
                AppUtils.enterWidgetEdit(musicDoubleWidgetPopupWindow.context, musicDoubleWidgetPopupWindow.isWideWidget ? "comp_1*2b" : "comp_1*2w", "apk_sele");
                if (MusicDoubleWidgetPopupWindow.this.callback != null) {
                    MusicDoubleWidgetPopupWindow.this.callback.onEntryEditActivity();
                }
            }
        });
        // The window sizes to its content, takes focus and accepts outside touches; an outside
        // touch then calls dismiss, which is the animated override below.
        setContentView(this.popupView);
        setWidth(-2);
        setHeight(-2);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Retints the settings button and the page indicator for the current playing state and dark
     * mode without rebuilding the pages.
     */
    public void updateIconStyle() {
        LogUtils.d(TAG, "updateIconStyle");
        if (PlaybackState2.isPlaying) {
            DrawableUtils.setVectorBackgroundTint(this.context, PlaybackState2.lastForceUseRecord, R.drawable.ic_light_button_settings, this.settingsButton);
        } else if (this.isDarkMode) {
            this.settingsButton.setBackgroundResource(R.drawable.dark_button_settings);
        } else {
            this.settingsButton.setBackgroundResource(R.drawable.light_button_settings);
        }
        int musicAppNum = this.musicAppIds.size();
        // Each page holds three apps, so the page count rounds up: 7 apps give 2 + 1 = 3 pages,
        // and 6 give 2. A single page has its indicator hidden, so it is left alone.
        int pageCount = (musicAppNum / 3) + (musicAppNum % 3 == 0 ? 0 : 1);
        if (pageCount > 1) {
            this.tabIndicator.setTabsWithTint(pageCount, this.isDarkMode, PlaybackState2.isPlaying, PlaybackState2.lastForceUseCommunication);
        }
    }

    /**
     * Rebuilds the app pages from the saved list. Each id must parse as an int, or
     * Integer.parseInt throws. An empty list gives no pages and a hidden indicator.
     */
    public void refreshMusicApps() {
        LogUtils.d(TAG, "updatePopupWidowMusicApp");
        this.musicAppIds = AppListUtils.loadList(this.context, "musicwidget_list_type_key");
        int musicAppNum = this.musicAppIds.size();
        int pageCount = (musicAppNum / 3) + (musicAppNum % 3 == 0 ? 0 : 1);
        this.pageViews.clear();
        // The icon style comes from one of two saved values, depending on whether auto switching
        // is on; updateAppIcon uses the same rule.
        int iconSizeStyle = PlaybackState2.isAutoSwitchEnabled ? PlaybackState2.lastForceUseCommunication : PlaybackState2.lastForceUseRecord;
        for (int i = 0; i < pageCount; i++) {
            // Slot one always holds an app, since i below pageCount means i * 3 is below the list
            // size. Slots two and three are set to null when the list runs out. E.g. with 5 apps,
            // page two shows indexes 3 and 4 and an empty third slot.
            View pageView = LayoutInflater.from(this.context).inflate(R.layout.view_music_double_app, null);
            ((MusicDoubleAppIconView) pageView.findViewById(R.id.music_app_1)).setMusicAppInfo(AppInfoUtils.getMusicSelectItemWithOptions(this.context, Integer.parseInt(this.musicAppIds.get(i * 3)), this.isDarkMode, false, PlaybackState2.isPlaying, iconSizeStyle));
            ((MusicDoubleAppIconView) pageView.findViewById(R.id.music_app_1)).setMusicAppIconViewClickListener(this);
            if ((i * 3) + 1 < musicAppNum) {
                ((MusicDoubleAppIconView) pageView.findViewById(R.id.music_app_2)).setMusicAppInfo(AppInfoUtils.getMusicSelectItemWithOptions(this.context, Integer.parseInt(this.musicAppIds.get((i * 3) + 1)), this.isDarkMode, false, PlaybackState2.isPlaying, iconSizeStyle));
                ((MusicDoubleAppIconView) pageView.findViewById(R.id.music_app_2)).setMusicAppIconViewClickListener(this);
            } else {
                ((MusicDoubleAppIconView) pageView.findViewById(R.id.music_app_2)).setMusicAppInfo(null);
            }
            if ((i * 3) + 2 < musicAppNum) {
                ((MusicDoubleAppIconView) pageView.findViewById(R.id.music_app_3)).setMusicAppInfo(AppInfoUtils.getMusicSelectItemWithOptions(this.context, Integer.parseInt(this.musicAppIds.get((i * 3) + 2)), this.isDarkMode, false, PlaybackState2.isPlaying, iconSizeStyle));
                ((MusicDoubleAppIconView) pageView.findViewById(R.id.music_app_3)).setMusicAppIconViewClickListener(this);
            } else {
                ((MusicDoubleAppIconView) pageView.findViewById(R.id.music_app_3)).setMusicAppInfo(null);
            }
            this.pageViews.add(pageView);
        }
        // A new adapter is created on each call over the shared pageViews list, which this method
        // has just cleared and refilled.
        MusicDoubleAppPagerAdapter pagerAdapter = new MusicDoubleAppPagerAdapter(this.pageViews);
        this.appViewPager.setOffscreenPageLimit(2);
        this.appViewPager.setAdapter(pagerAdapter);
        this.appViewPager.setMotionEventSplittingEnabled(true);
        // Attaches page snapping to the pager's inner RecyclerView and hands the helper to the
        // nested scroll layout.
        setupSnapHelper();
        if (pageCount <= 1) {
            this.tabIndicator.setVisibility(View.GONE);
            return;
        }
        this.tabIndicator.setVisibility(View.VISIBLE);
        this.tabIndicator.setTabsWithTint(pageCount, this.isDarkMode, PlaybackState2.isPlaying, PlaybackState2.lastForceUseCommunication);
        // Keeps the indicator in step with the pager's scroll position. Only scrolling is
        // forwarded; selection and state changes are ignored.
        this.appViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                MusicDoubleWidgetPopupWindow.this.tabIndicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Draws one frame, from progress 0 (collapsed, widget size) to progress 1 (spread, card size).
     * The two colour values and the type go on to the pan view. Both the animation and
     * updateFromBundle call it.
     */
    private void applyAnimFrame(float progress, float centerHColor, float centerVColor, int type) {
        float clipTop = 0.0f;
        // The clip grows from the anchored corner: its sides on the anchored edges stay fixed and
        // the others move. E.g. for a card growing up and right at progress 0.5 with a 438 by 198
        // widget and a 678 by 576 card: top 576 - (198 + 378 * 0.5) = 189, right 438 + 240 * 0.5 =
        // 558, bottom 576, left 0.
        float clipLeft = this.isRightAligned ? this.expandedWidth - (this.widgetWidth + (this.expandedWidth - this.widgetWidth) * progress) : 0.0f;
        if (this.isBottomWidget) {
            clipTop = this.expandedHeight - (this.widgetHeight + (this.expandedHeight - this.widgetHeight) * progress);
        }
        float clipRight = this.isRightAligned ? (float) this.expandedWidth : this.widgetWidth + (this.expandedWidth - this.widgetWidth) * progress;
        float clipBottom = this.isBottomWidget ? (float) this.expandedHeight : this.widgetHeight + (this.expandedHeight - this.widgetHeight) * progress;
        // Fires once per spread, as soon as the eased progress reaches 0.05.
        if (progress >= 0.05f && this.isSpreading && !this.spreadStartNotified) {
            this.spreadStartNotified = true;
            MusicWidgetCallback callback = this.callback;
            if (callback != null) {
                callback.onMusicWidgetSpreadAlreadyStart();
            }
        }
        // The matching check fires once per retract when progress falls to 0.05, shortly before
        // endListener removes the window.
        if (progress <= 0.05f && this.isRetracting && !this.retractEndNotified) {
            this.retractEndNotified = true;
            MusicWidgetCallback callback = this.callback;
            if (callback != null) {
                callback.onMusicWidgetRetractAlmostEnd();
            }
        }
        this.backgroundLayout.updateViewColor(this.isNightMode, this.isDarkMode, false);
        // The second argument ramps from 0 to 1 over the first 30% of progress and then stays at
        // 1.
        this.backgroundLayout.setClipPath(buildClipPath(this.cornerRadius - ((this.cornerRadius - this.collapsedRadius) * progress), clipTop, clipRight, clipBottom, clipLeft), progress <= 0.3f ? progress / 0.3f : 1.0f);
        // The settings button fades in with progress.
        this.settingsButton.setAlpha(progress);
        if (this.isBottomWidget) {
            // The translation keeps the button on the clip's right edge and on its moving vertical
            // edge, so it stays within the visible area; at progress 1 both shifts are 0.
            this.settingsButton.setTranslationX(-((float) (this.expandedWidth - clipRight)));
            this.settingsButton.setTranslationY(clipTop);
        } else {
            this.settingsButton.setTranslationX(-((float) (this.expandedWidth - clipRight)));
            this.settingsButton.setTranslationY(-((float) (this.expandedHeight - clipBottom)));
        }
        // The offsets point away from the widget: X is negative when growing leftward, and Y is
        // negative when growing upward. E.g. 5 dp is 15 px at 3 px per dp, so at progress 1 a
        // bottom, left-aligned widget gets (15, -15).
        float offsetX = this.iconOffset * progress * (this.isRightAligned ? -1.0f : 1.0f);
        float offsetY = this.iconOffset * progress * (this.isBottomWidget ? -1.0f : 1.0f);
        this.panView.setAnimValue(progress, offsetX, offsetY, centerHColor, centerVColor, type);
        this.panelContainer.setAnimValue(progress, this.isBottomWidget, this.isRightAligned);
        // The app list starts shifted toward the widget by the difference between card height and
        // widget height (378 px in the example numbers) and slides to 0 at progress 1.
        this.musicAppLayout.setTranslationY((((float) (this.expandedHeight - this.widgetHeight)) * (1.0f - progress)) * (this.isBottomWidget ? 1.0f : -1.0f));
        // In every branch base + scaleRange equals 1, so the app list is at its natural size when
        // spread. Only the starting scale differs: 0.7 or 0.4 when isAsPad holds, 0.5 when
        // isDesktopLayoutFour holds, and 0.6 otherwise.
        float base = 0.5f;
        float scaleRange = 0.4f;
        if (DeviceInfoUtils.isAsPad(this.context)) {
            if (DeviceSettingsUtils.getDesktopLayout(this.context, this.isCompact, this.widgetStyle) == 2) {
                base = 0.7f;
                scaleRange = 0.3f;
            } else {
                base = 0.4f;
                scaleRange = 0.6f;
            }
        } else if (DeviceSettingsUtils.isDesktopLayoutFour(this.context, this.isCompact, this.widgetStyle)) {
            scaleRange = 0.5f;
        } else {
            base = 0.6f;
        }
        float layoutScale = base + (scaleRange * progress);
        this.musicAppLayout.setScaleX(layoutScale);
        this.musicAppLayout.setScaleY(layoutScale);
        // Fades in over the first 30% of progress, in step with the clip's second argument.
        this.musicAppLayout.setAlpha(progress <= 0.3f ? progress / 0.3f : 1.0f);
    }

    /**
     * A rounded rectangle made of straight edges and quadratic corners, each corner using the
     * sharp corner as its control point. The path starts on the right edge, one radius above the
     * bottom.
     */
    private Path buildClipPath(float radius, float top, float right, float bottom, float left) {
        Path clipPath = new Path();
        clipPath.moveTo(right, bottom - radius);
        clipPath.quadTo(right, bottom, right - radius, bottom);
        clipPath.lineTo(left + radius, bottom);
        clipPath.quadTo(left, bottom, left, bottom - radius);
        clipPath.lineTo(left, top + radius);
        clipPath.quadTo(left, top, left + radius, top);
        clipPath.lineTo(right - radius, top);
        clipPath.quadTo(right, top, right, top + radius);
        clipPath.close();
        return clipPath;
    }

    /**
     * Called by endListener once a retract ends. It removes the window through the superclass and
     * then reports the close to the callback.
     */
    public void finishDismiss() {
        super.dismiss();
        // An empty trace section that marks this moment in system traces.
        Trace.beginSection("double blur end");
        Trace.endSection();
        this.currentProgress = 0.0f;
        MusicWidgetCallback musicWidgetCallback = this.callback;
        if (musicWidgetCallback != null) {
            musicWidgetCallback.onPopupWindowDismiss();
        }
    }

    /**
     * True from startSpread or startRetract until endListener clears the matching flag.
     */
    public boolean isAnimating() {
        return this.isSpreading || this.isRetracting;
    }

    /**
     * Ignored while a spread is already running. A call during a retract takes over, since it
     * clears isRetracting and animates toward 1. Only this animation attaches the update, end and
     * start listeners, with listener clearing turned off.
     */
    private void startSpread() {
        LogUtils.d(TAG, "==changeToSelect== isSpreading = " + this.isSpreading);
        if (this.isSpreading) {
            return;
        }
        this.isSpreading = true;
        this.isRetracting = false;
        this.spreadStartNotified = false;
        // The raw value runs linearly for 350 ms; the easing is applied in animUpdateListener.
        AnimationManager.getOrCreateAnimation(Float.valueOf(this.currentProgress)).animateTo(ViewProperties.floatValue, Float.valueOf(1.0f), 350L).withInterpolator(new LinearInterpolator()).setDuration(ViewProperties.floatValue, 350L).withUpdateListener(ViewProperties.floatValue, this.animUpdateListener).withEndListener(ViewProperties.floatValue, this.endListener).withStartListener(ViewProperties.floatValue, this.retractEndListener).withClearListeners(false).start();
    }

    /**
     * Ignored while a retract is already running. It registers no listeners of its own; its frames
     * and final dismiss come through the callbacks attached in startSpread, which branch on the
     * flags set here.
     */
    public void startRetract() {
        LogUtils.d(TAG, "==changeToNormal== isRetracting = " + this.isRetracting);
        if (this.isRetracting) {
            return;
        }
        this.isSpreading = false;
        this.isRetracting = true;
        this.retractEndNotified = false;
        // Animates toward 0 over 350 ms, after a delay of animDuration milliseconds.
        AnimationManager.getOrCreateAnimation(Float.valueOf(this.currentProgress)).animateTo(ViewProperties.floatValue, Float.valueOf(0.0f), 350L).setStartDelay(this.animDuration).start();
    }

    public void setProgress(float progress) {
        this.panView.setCurrentProgress(progress);
    }

    public void setSongName(String songName) {
        this.panView.setSongName(songName);
    }

    /**
     * Type 3 shows the built-in local music name instead of a label looked up from info. While
     * music is playing, the progress bar type is left unchanged.
     */
    public void setAppInfo(int type, String info) {
        if (type == 3) {
            this.panView.setAppName(this.context.getString(R.string.local_music_name));
        } else {
            this.panView.setAppName(AppInfoUtils.getAppLabel(this.context, info));
        }
        updateAppIcon(type, info);
        if (!PlaybackState2.isPlaying) {
            this.panView.setProgressBarType(type);
        }
    }

    /**
     * While playing, the single app icon is combined with a background bitmap at 25 dp and used as
     * the main icon. Otherwise both icons come directly from AppInfoUtils, with the dark mode flag
     * applied.
     */
    private void updateAppIcon(int type, String info) {
        Bitmap singIcon;
        Bitmap appIcon;
        if (PlaybackState2.isPlaying) {
            int iconSizeStyle = PlaybackState2.isAutoSwitchEnabled ? PlaybackState2.lastForceUseCommunication : PlaybackState2.lastForceUseRecord;
            singIcon = AppInfoUtils.getSingleAppIconSized(this.context, type, info, iconSizeStyle);
            appIcon = BitmapUtils.composeIcon(BitmapUtils.loadBitmap(this.context.getResources(), R.drawable.double_simplemode_cd_bg_explore), singIcon, DisplayUtils.dp2px(25.0f));
        } else {
            appIcon = AppInfoUtils.getAppIcon(this.context, type, info, false, this.isDarkMode);
            singIcon = AppInfoUtils.getSingleAppIcon(this.context, type, info);
        }
        this.panView.setAppIcon(appIcon, singIcon);
        this.panView.setSimpleModeView(this.isDarkMode, info);
        this.panView.refreshAppIcon();
    }

    public void refreshAppIcon() {
        this.panView.refreshAppIcon();
    }

    public void setPlayAnimBitmap(Bitmap bitmap) {
        this.panView.setPlayAnimBitmap(bitmap);
    }

    /**
     * Passes on whether the window is visible; when it is hidden, the pan view's buttons are also
     * reset.
     */
    public void setPlaying(boolean isPlaying) {
        this.panView.setIsPlaying(isPlaying, isShowing());
        if (!isShowing()) {
            this.panView.resetButtons();
        }
    }

    /**
     * Places the window at the origin computed in updateFromBundle; the overridden showAtLocation
     * then starts the spread.
     */
    public void showWidget(View anchorView) {
        LogUtils.d(TAG, "==showWidgetPopupWindow== isShowing = " + isShowing() + ", parent = " + anchorView);
        showAtLocation(anchorView, 0, this.positionX, this.positionY);
    }

    /**
     * Runs a 10 ms animation toward 0 with no start delay, instead of the usual 350 ms delayed
     * retract.
     */
    public void fadeOutProgress() {
        AnimationManager.getOrCreateAnimation(Float.valueOf(this.currentProgress)).animateTo(ViewProperties.floatValue, Float.valueOf(0.0f), 10L).setStartDelay(0L).start();
    }

    public void retractNormally() {
        this.animDuration = 250;
        startRetract();
    }

    /**
     * Replaces the immediate close with the animated retract. The window is removed only when that
     * animation ends and endListener calls finishDismiss.
     */
    @Override
    public void dismiss() {
        LogUtils.d(TAG, "dismiss = " + System.currentTimeMillis());
        this.animDuration = 0;
        retractNormally();
    }

    /**
     * applyWindowFlags needs the shown window's layout params, so it runs after
     * super.showAtLocation; the spread and the callback follow.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        Trace.beginSection("double blur start");
        Trace.endSection();
        applyWindowFlags(this);
        LogUtils.d(TAG, "showAtLocation = " + System.currentTimeMillis());
        this.panView.refreshAppIcon();
        startSpread();
        MusicWidgetCallback musicWidgetCallback = this.callback;
        if (musicWidgetCallback != null) {
            musicWidgetCallback.onPopupWindowShowed();
        }
    }

    /**
     * Reads the popup's decor layout params through reflection, adds a window flag, sets the
     * homeIndicatorState field, then applies them again through the update method. Any exception
     * is logged and swallowed, leaving the window as it was shown.
     */
    private void applyWindowFlags(PopupWindow popupWindow) {
        try {
            Class clz = Class.forName("android.widget.PopupWindow");
            Method get = ReflectUtils.findMethod(clz, "getDecorViewLayoutParams", new Class[0]);
            WindowManager.LayoutParams wlp = null;
            if (get != null) {
                wlp = (WindowManager.LayoutParams) ReflectUtils.invokeMethod(popupWindow, get);
                wlp.flags |= 0x8000000;
                ReflectUtils.setFieldValue(wlp, "homeIndicatorState", Integer.valueOf(0));
            }
            Method update = ReflectUtils.findMethod(clz, "update", View.class, WindowManager.LayoutParams.class);
            if (update != null) {
                ReflectUtils.invokeMethod(popupWindow, update, (Object) null, wlp);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "updatePopupWindow error = " + e.toString());
        }
    }

    /**
     * Forwards the tag of the tapped app icon view to the callback.
     */
    @Override
    public void onAppClick(int tag) {
        LogUtils.d(TAG, "tag = " + tag);
        MusicWidgetCallback musicWidgetCallback = this.callback;
        if (musicWidgetCallback != null) {
            musicWidgetCallback.onMusicAppSelected(tag);
        }
    }

    /**
     * After this no callback fires, the pan view is released, and AnimationManager's animations
     * are cleared.
     */
    public void release() {
        MusicDoublePanView musicDoublePanView = this.panView;
        if (musicDoublePanView != null) {
            musicDoublePanView.releaseView();
        }
        this.musicAppLayout.clearAnimation();
        this.callback = null;
        AnimationManager.clearAll();
    }

    /**
     * ViewPager2 holds its pages in a RecyclerView as its first child; the snap helper is attached
     * there and shared with the nested scroll layout.
     */
    private void setupSnapHelper() {
        View child = this.appViewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            this.snapHelper = new VivoPagerSnapHelper();
            this.snapHelper.attachToRecyclerView((RecyclerView) child);
            child.setOverScrollMode(2);
            this.nestedScrollLayout.setVivoPagerSnapHelper(this.snapHelper);
        }
    }

    /**
     * Serves page views that were built beforehand: each holder is an empty container, and binding
     * adds the page view for that position into it.
     */
    public static class MusicDoubleAppPagerAdapter extends RecyclerView.Adapter {
        private List<View> pageViews;

        MusicDoubleAppPagerAdapter(List<View> pageViews2) {
            this.pageViews = pageViews2;
        }

        public PageViewHolder createPageHolder(ViewGroup parent, int viewType) {
            return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_viewpager2_holder, parent, false));
        }

        public void bindPage(PageViewHolder holder, int position) {
            LogUtils.d(MusicDoubleWidgetPopupWindow.TAG, "onBindViewHolder:" + position);
            // A view can have only one parent, so a page view must not already be attached
            // elsewhere when it is bound.
            holder.container.addView(this.pageViews.get(position));
        }

        @Override
        public int getItemCount() {
            return this.pageViews.size();
        }

        private static class PageViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;

            PageViewHolder(View itemView) {
                super(itemView);
                this.container = (RelativeLayout) itemView;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder pageViewHolder, int position) {
            bindPage((PageViewHolder) pageViewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createPageHolder(viewGroup, viewType);
        }
    }
}
