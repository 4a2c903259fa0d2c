/*
 * A horizontally scrolling row of color swatches. setColors rebuilds one
 * MusicStyleColorSelectItemView per entry, with a blank entry inserted first. selectColor pushes a
 * new selection to every swatch, then tells the listener and reports a click event. setDarkMode
 * and setSupportTag pass changes down to the existing swatches only when the value differs. clear
 * drops the swatches' back references and the list, and a later setColors recreates the list, so
 * the view can be filled again.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.view.steep.cardview.list.nested.spring.SpringEffectHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicStyleColorSelectView extends LinearLayout {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 布局管理对象
     */
    private LayoutInflater layoutInflater;
    /**
     * 整个布局
     */
    private HorizontalScrollView scrollView;
    /**
     * 容器
     */
    private LinearLayout colorContainer;

    /**
     * 对外，键选项变动回调方法
     */
    private OnColorSelectListener listener;
    /**
     * 选中色卡
     */
    private SteepMusicStyleData.MusicStyleColor selectedColor = null;
    /**
     * 色卡
     */
    private List<SteepMusicStyleData.MusicStyleColor> colorList = new ArrayList<>();
    /**
     * 深色模式
     */
    private boolean isDarkMode;
    /**
     * 标签配色
     */
    private boolean supportTag;
    /**
     * 颜色是否被选中
     */
    private boolean isColorSelected;
    //是否是竖屏
    private boolean isPortrait = true;

    public MusicStyleColorSelectView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MusicStyleColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // 初始化布局管理者
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 绑定布局view
        View view = layoutInflater.inflate(R.layout.music_card_view_color, this);
        // Inflating with this view as the root attaches the layout directly, so the scroll view
        // and container are found inside it.
        scrollView = view.findViewById(R.id.scrollview_color_select);
        // The scroll view gets its spring effect right after inflation, before any swatches are
        // added.
        SpringEffectHelper.enableSpringEffect(context, scrollView, true);
        // 拿到容器对象
        colorContainer = view.findViewById(R.id.layout_color_select);
    }

    /**
     * 设置键选项的内容
     *
     * @param colors 选项
     * @param color  选中的项
     */
    public void setColors(List<SteepMusicStyleData.MusicStyleColor> colors, SteepMusicStyleData.MusicStyleColor color,
                          boolean isSelected, boolean support, boolean isDark) {
        // colorList is only null after clear(); recreating it here lets a cleared view be filled
        // again.
        if (colorList == null) {
            colorList = new ArrayList<>();
        }
        colorList.clear();
        // The colors argument must not be null, since ArrayList.addAll throws on a null
        // collection.
        colorList.addAll(colors);
        layoutInflater = LayoutInflater.from(context);
        // An entry with all six fields empty goes in at index 0, so n passed colors give n+1
        // swatches; for example, 5 colors build 6 item views.
        colorList.add(0, new SteepMusicStyleData.MusicStyleColor("", "", "", "", "", ""));
        selectedColor = color;
        isColorSelected = isSelected;
        supportTag = support;
        isDarkMode = isDark;
        // Old swatches are removed first; otherwise each call would append a second full row.
        colorContainer.removeAllViews();
        int colorSize = colorList.size();

        // Every swatch is 34dp square with a 14dp gap after it; the first one also gets a 24dp
        // left margin, so the row starts indented.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DisplayUtils.dp2px(34.0F), DisplayUtils.dp2px(34.0F));
        layoutParams.rightMargin = DisplayUtils.dp2px(14.0F);

        LinearLayout.LayoutParams firstLayoutParams = new LinearLayout.LayoutParams(
                DisplayUtils.dp2px(34.0F), DisplayUtils.dp2px(34.0F));
        firstLayoutParams.leftMargin = DisplayUtils.dp2px(24.0F);//第一项左间距是24
        firstLayoutParams.rightMargin = DisplayUtils.dp2px(14.0F);

        // 通过动态添加view的方式，遍历list集合，有多少个item就创建多少个view对象
        for (int i = 0; i < colorSize; i++) {
            MusicStyleColorSelectItemView event = new MusicStyleColorSelectItemView(context);
            event.setEnabled(true);
            // Each swatch gets its index, its color, the current flags and the selected color, so
            // it can set its own look.
            event.setContent(i, colorList.get(i), isDark, support, isSelected, color);
            // 设置选项点击事件
            event.setSelectView(this);
            if (i == 0) {
                colorContainer.addView(event, firstLayoutParams);
            } else {
                colorContainer.addView(event, layoutParams);
            }
        }
    }

    /**
     * 重新设置被选中item
     *
     * @param isSelected 是否被选中
     */
    public void selectColor(boolean isSelected, SteepMusicStyleData.MusicStyleColor color) {
        // Every child swatch is handed the new selection so each can update its own selected
        // state.
        if (colorContainer != null) {
            if (colorContainer.getChildCount() > 0) {
                int size = colorContainer.getChildCount();
                for (int i = 0; i < size; i++) {
                    if (colorContainer.getChildAt(i) != null) {
                        if (colorContainer.getChildAt(i) instanceof MusicStyleColorSelectItemView) {
                            ((MusicStyleColorSelectItemView) (colorContainer.getChildAt(i))).onSelectColor(isSelected, color);
                        }
                    }
                }
            }
        }
        isColorSelected = isSelected;
        selectedColor = color;
        // 当改变选中项时被调用
        if (listener != null) {
            // 进行回调
            listener.onSelectColor(isSelected, color);
            // A null color is reported with empty parts, giving the label "color_&".
            String left = "";
            String right = "";
            if (color != null) {
                left = color.getLeftColor();
                right = color.getRightColor();
            }
            // The label joins the two colors, e.g. left "a" and right "b" give "color_a&b"; the
            // orientation text comes from setIsPortrait.
            DataCollectUtils.reportPanelSettingClickEvent("color", "color_" + left + "&" + right , isPortrait ? "portrait" : "landscape");
        }
    }

    /**
     * 根据主题模式调整样式
     *
     * @param isDarkMode 深色模式
     */
    public void setDarkMode(boolean isDarkMode) {
        // The early return skips an unchanged value; setColors assigns isDarkMode directly and
        // does not go through this check.
        if (this.isDarkMode == isDarkMode) {
            return;
        }
        this.isDarkMode = isDarkMode;
        if (colorContainer != null) {
            if (colorContainer.getChildCount() > 0) {
                int size = colorContainer.getChildCount();
                for (int i = 0; i < size; i++) {
                    if (colorContainer.getChildAt(i) != null) {
                        if (colorContainer.getChildAt(i) instanceof MusicStyleColorSelectItemView) {
                            ((MusicStyleColorSelectItemView) (colorContainer.getChildAt(i))).setDarkMode(isDarkMode);
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否支持标签配色
     *
     * @param supportTag 支持标签配色
     */
    public void setSupportTag(boolean supportTag) {
        // The same unchanged-value skip as setDarkMode, here for the tag-color flag.
        if (this.supportTag == supportTag) {
            return;
        }
        this.supportTag = supportTag;
        if (colorContainer != null) {
            if (colorContainer.getChildCount() > 0) {
                int size = colorContainer.getChildCount();
                for (int i = 0; i < size; i++) {
                    if (colorContainer.getChildAt(i) != null) {
                        if (colorContainer.getChildAt(i) instanceof MusicStyleColorSelectItemView) {
                            ((MusicStyleColorSelectItemView) (colorContainer.getChildAt(i)))
                                    .setSupportTag(supportTag);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置内容选项卡回调方法的方法
     */
    public void setListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Back references are cut before the views are removed, and colorList is set to null, which
     * setColors handles by making a new list.
     */
    public void clear() {
        if (colorContainer != null) {
            if (colorContainer.getChildCount() > 0) {
                int size = colorContainer.getChildCount();
                for (int i = 0; i < size; i++) {
                    if (colorContainer.getChildAt(i) != null) {
                        if (colorContainer.getChildAt(i) instanceof MusicStyleColorSelectItemView) {
                            ((MusicStyleColorSelectItemView) (colorContainer.getChildAt(i)))
                                    .setSelectView(null);
                        }
                    }
                }
            }
            colorContainer.removeAllViews();
        }

        if (colorList != null) {
            colorList.clear();
            colorList = null;
        }
    }

    /**
     * Only changes the orientation string sent with the selection report.
     */
    public void setIsPortrait(boolean portrait){
        this.isPortrait = portrait;
    }

    /**
     * 自定义回调接口
     */
    public interface OnColorSelectListener {
        void onSelectColor(boolean isSelected, SteepMusicStyleData.MusicStyleColor color);
    }

}
