/*
 * Draws the lock-screen volume bar: a faint full-width track with a fixed-width colored thumb
 * whose position shows a 0–1 fraction. The constructor stores the music stream's current volume
 * fraction and the custom progress color from settings. setCurrentProgressFlag sets the order of
 * calls: while it is "", setCurrentProgress does nothing. The first onLayout records the real
 * size, sets the flag to "1" and applies the stored volume through the -2 code. Once the flag is
 * "0", later calls move the thumb and layout no longer resets it.
 */
package com.vivo.musicwidgetmix.view.steep.lockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;

import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;

/**
 * 锁屏音量条
 */
public class MusicVolumeProgressBar extends View {
    private static final String TAG = "MusicVolumeProgressBar";
    private Paint mPaint;
    private RectF mBackgroundRectF;
    private RectF mProgressRectF;
    private AudioManager mAudioManager;

    /**
     * The last fraction actually applied; an equal value skips the rect update and redraw.
     */
    private float currentPercent = 0f;

    private int mMeasureWidth;
    private int mMeasureHeight;
    private int mProgressBackgroundColor;
    private int mProgressColor;
    private int mProgressPointWidth;
    private int mProgressBackgroundAlpha;
    /**
     * Volume fraction read once at construction; it is only used when setCurrentProgress gets -2.
     */
    private float mCurrentPercent;

    private boolean isSysDarkMode = false;
    /**
     * "" means no layout yet, "1" means in first layout, "0" means the first progress was applied.
     */
    private String setCurrentProgressFlag = "";

    public MusicVolumeProgressBar(Context context) {
        this(context, null);
    }

    public MusicVolumeProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicVolumeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MusicVolumeProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Default 110dp by 2dp size, used until onLayout stores the real bounds.
        mMeasureWidth = DisplayUtils.dp2px(110.0F);
        mMeasureHeight = DisplayUtils.dp2px(2.0F);
        mPaint = new Paint();
        mBackgroundRectF = new RectF();
        mProgressRectF = new RectF();

        mProgressPointWidth = DisplayUtils.dp2px(16.0F);
        mProgressBackgroundColor = Color.parseColor("#000000");
        // Track alpha 13 of 255, about 5% opacity.
        mProgressBackgroundAlpha = 13;


        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); // 音频管理器
        }
        int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 最大音量
        // For example, volume 6 of max 15 gives 0.4.
        mCurrentPercent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f / maxVol;

        mProgressColor = Color.parseColor(DeviceSettingsUtils.getSettingsStyleData(context).getCustomColor().getRightColor());
        // The flag is still "", so this call changes nothing; the first real position comes from
        // onLayout.
        setCurrentProgress(0.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The paint is reset before each shape so color and alpha from the track do not carry over
        // to the thumb.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mProgressBackgroundColor);
        mPaint.setAlpha(mProgressBackgroundAlpha);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(mBackgroundRectF, 1.0f, 1.0f, mPaint);

        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mProgressColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAlpha(255);
        canvas.drawRoundRect(mProgressRectF, 1.0f, 1.0f, mPaint);
    }

    /**
     * @param color 进度颜色
     */
    public void setProgressColor(int color, boolean isDarkMode) {
        this.isSysDarkMode = isDarkMode;
        // The dark theme uses a white track at alpha 15, and the light theme a black track at
        // alpha 13.
        mProgressBackgroundColor = Color.parseColor(isSysDarkMode ? "#ffffff" : "#000000");
        mProgressBackgroundAlpha = isSysDarkMode ? 15 : 13;
        mProgressColor = color;
        invalidate();
    }

    public void setCurrentProgress(float percent) {
        // -2 means "use the volume read at construction"; any other negative value clamps to 0,
        // and values above 1 clamp to 1.
        if (percent < 0) {
            if (percent == -2.0f) {
                percent = mCurrentPercent;
            } else {
                percent = 0;
            }
        }

        if (percent > 1) {
            percent = 1;
        }

        // Calls made before the first layout are ignored.
        if (!"".equals(setCurrentProgressFlag)) {
            if (currentPercent != percent) {
                currentPercent = percent;
                // The thumb moves over the width minus its own width so it stays inside; width
                // 330, thumb 48 and 0.5 give left 141 and right 189.
                mProgressRectF.left = (mMeasureWidth - mProgressPointWidth) * currentPercent;
                mProgressRectF.top = 0;
                mProgressRectF.right = mProgressRectF.left + mProgressPointWidth;
                mProgressRectF.bottom = mMeasureHeight;
                LogUtils.logDebug(TAG, "info = "+percent+"--"+ mMeasureWidth+"--" + "==setCurrentProgressFlag==" + setCurrentProgressFlag);
                invalidate();
            }
            // Any call that gets past the flag check sets it to "0", so later layouts do not apply
            // the stored volume again.
            setCurrentProgressFlag = "0";
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The track's left and top stay 0, so it fills the laid-out bounds.
        mMeasureWidth = right - left;
        mMeasureHeight = bottom - top;
        mBackgroundRectF.bottom = mMeasureHeight;
        mBackgroundRectF.right = mMeasureWidth;
        // 首次布局时按当前音量设置进度
        if (!"0".equals(setCurrentProgressFlag)) {
            // "1" lets the setCurrentProgress call below pass its flag check.
            setCurrentProgressFlag = "1";
            setCurrentProgress(-2.0f);
            LogUtils.logDebug(TAG, "==setCurrentProgressFlag==" + setCurrentProgressFlag);
        }
    }
}
