/*
 * Feeds the favorite app ids, plus one trailing edit entry, into list rows that each show an icon,
 * a name and a radio button. The constructor loads the ids once. getView reads the current
 * play-control type on every bind to decide which row is checked and how it is described to
 * accessibility services. setEditMode only changes the icons of the trailing edit row and forces a
 * rebind through notifyDataSetChanged.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppListUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;

import java.util.List;

/**
 * AppSelectAdapter class
 * 应用选择列表适配器
 *
 */

public class AppSelectAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Holds string ids that getView parses with Integer.parseInt, so a non-numeric entry throws
     * there; the last entry is always the "-1" added in the constructor.
     */
    private List<String> appIds = null;

    /**
     * Read only for the "-1" row, where it picks the icon variants.
     */
    private boolean editMode = false;
    /**
     * Unused here; the checked row is read from AppUtils.getPlayControlType on every bind, so a change there
     * shows on the next notifyDataSetChanged.
     */
    private int selectedAppId = 0;

    private LayoutInflater inflater;
    /**
     * Stored in each row's tag so recycled rows skip findViewById; its fields are filled once,
     * when the row is inflated.
     */
    private final static class AppViewHolder {
        RelativeLayout layout;
        ImageView icon;
        RadioButton radioButton;
        TextView title;
        ImageView selectIcon;
    }

    public AppSelectAdapter(Context paramContext) {
        context = paramContext;
        inflater = LayoutInflater.from(context);
        appIds = AppListUtils.getFavoriteList(context);
        // Appends the "-1" sentinel after the favorites, so the row count is favorites + 1 (for
        // example, 3 favorites give 4 rows). The sentinel is added to the list that
        // getFavoriteList returned.
        appIds.add("-1");
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (appIds == null) {
            return 0;
        }
        return appIds.size();
    }

    @Override
    public Object getItem(int position) {
        LogUtils.debug("AppListAdapter","getItem == " + position);
        if (appIds == null) {
            // Returns Integer 0 rather than null when no list is loaded.
            return 0;
        }
        return appIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        LogUtils.debug("AppListAdapter","getItemId == " + position);
        // The position is used as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (appIds == null) {
            return null;
        }
        AppViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_app_select, parent, false);
            holder = new AppViewHolder();
            holder.layout = convertView.findViewById(R.id.app_select_layout);
            holder.icon = convertView.findViewById(R.id.app_icon);
            holder.selectIcon = convertView.findViewById(R.id.app_select_icon);
            holder.radioButton = convertView.findViewById(R.id.app_select_button);
            // The radio drawable is looked up by name in another package; getIdentifier yields 0
            // when that resource is absent.
            holder.radioButton.setButtonDrawable(context.getResources().getIdentifier("vigour_btn_radio_light", "drawable", "vivo"));
            holder.title = convertView.findViewById(R.id.app_text);
            TextViewUtils.setHanyiVarTypeface(holder.title, 60);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        // This check runs after the holder is bound, so a negative position still inflates or
        // reuses a row but returns null.
        if (position < 0) {
            return null;
        }
        int txtColor = Color.parseColor("#333333");
        holder.title.setTextColor(txtColor);
        int appId = Integer.parseInt(appIds.get(position));
        // The checked state comes from the live play-control type, not from a stored selection, so
        // only rows whose id equals it are checked; if no id matches, none is.
        if (appId == AppUtils.getPlayControlType(context)) {
            holder.radioButton.setChecked(true);
            holder.layout.setContentDescription(context.getResources().getString(R.string.text_description_selected) + AppInfoUtils.getMusicName(context, appId));
            // A new delegate is set on every bind because a recycled row may still carry the other
            // state's delegate. The checked row drops its click action, so nothing offers to
            // reselect it.
            holder.layout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                }
            });
        } else {
            holder.radioButton.setChecked(false);
            holder.layout.setContentDescription(AppInfoUtils.getMusicName(context, appId));
            // Unchecked rows add a click action with the text_description_click label while the
            // node is still reported as not clickable.
            holder.layout.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setClickable(false);
                    info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                            context.getResources().getString(R.string.text_description_click)));
                }
            });
        }
        // The icon and name are set for every row, then overwritten below for the "-1" row.
        holder.icon.setImageBitmap(AppInfoUtils.getSingleAppIcon(context, appId, null));
        holder.title.setText(AppInfoUtils.getMusicName(context, appId));
        // The sentinel row becomes the edit entry: an arrow indicator replaces the radio button,
        // and editMode chooses the dark or light icons.
        if (appId == -1) {
            holder.icon.setImageResource(editMode ? R.drawable.ic_app_edit_launcher_for_black_flip : R.drawable.ic_app_edit_launcher_for_white);
            holder.title.setText(context.getString(R.string.edit_title_text));
            holder.title.setContentDescription(context.getString(R.string.edit_title_text));
            holder.selectIcon.setImageResource(editMode ? R.drawable.ic_app_right_dark : R.drawable.ic_app_right);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.radioButton.setVisibility(View.GONE);
        } else {
            // Both branches set visibilities so a recycled edit row gets its radio button back.
            holder.selectIcon.setVisibility(View.GONE);
            holder.radioButton.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
