/*
 * Builds the same two-part output list as OutputDeviceAdapter, but shows the selection with a
 * radio button and reports it through content descriptions and accessibility delegates. setDevices
 * must run first; it stores the audio devices, a copy of the Bluetooth devices, the selection
 * type, the selected Bluetooth name and the active position, then triggers a rebind. getView maps
 * each position to an AudioDeviceInfo or a BluetoothDevice, renders it by device type, and ends
 * each branch with setSelectedAccessibility or setUnselectedAccessibility so the spoken text and
 * the offered click action follow the checked state.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioDeviceInfo;
import android.os.Build;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DrawableUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.PermissionUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * OutputDeviceFlipAdapter class
 * 蓝牙输出设备适配器
 */

public class OutputDeviceFlipAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Stays null until setDevices runs, and getCount reports 0 in that case.
     */
    private List<AudioDeviceInfo> audioDevices = null;
    /**
     * Cleared and refilled on every setDevices call, so rows never reflect later edits to the
     * caller's list.
     */
    private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
    private String selectedBluetoothName = "";

    private boolean editMode = false;
    /**
     * 10 checks wired rows, 3 or 4 check Bluetooth rows, 1 checks speaker rows; other values rely
     * on activePosition alone.
     */
    private int selectedType = 0;
    private int bluetoothCount = 0;
    /**
     * Index of the row to check regardless of type, or -1 for none.
     */
    private int activePosition = -1;
    /**
     * When false, getCount and getItem expose only the audio entries.
     */
    private boolean hasBluetoothPermission = false;

    private LayoutInflater inflater;

    /**
     * Kept in the row tag so recycled rows reuse their looked-up views.
     */
    private final static class FlipOutputViewHolder {
        ImageView icon;
        TextView title;
        RadioButton radioButton;
        TextView phoneText;
    }

    public OutputDeviceFlipAdapter(Context paramContext) {
        context = paramContext;
        inflater = LayoutInflater.from(context);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * imStatus is logged only; activePosition is cleared on entry and set again just before the
     * rebind.
     */
    public void setDevices(List<AudioDeviceInfo> paramDevices, List<BluetoothDevice> paramBluetoothDevices,
                           int paramType, String paramBtName, int paramActivePosition, int imStatus) {
        LogUtils.debug("OutputListAdapterFlip", "setAudioDeviceInfoList == " + imStatus + " position == " + paramActivePosition + " time == " + SystemClock.elapsedRealtime());
        activePosition = -1;
        hasBluetoothPermission = PermissionUtils.checkPermissionByAppOps(context, "android:bluetooth_connect");
        audioDevices = paramDevices;
        selectedType = paramType;
        bluetoothDevices.clear();
        bluetoothCount = 0;
        // A null or empty Bluetooth list leaves bluetoothCount at 0, so only audio rows are shown.
        if (CollectionUtils.isCollectionNotEmpty(paramBluetoothDevices)) {
            bluetoothDevices.addAll(paramBluetoothDevices);
            bluetoothCount = bluetoothDevices.size();
        }
        for (int i = 0; i < audioDevices.size(); i++) {
            if (audioDevices.get(i).getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                break;
            }
        }
        selectedBluetoothName = paramBtName;
        activePosition = paramActivePosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (!hasBluetoothPermission) {
            return audioDevices != null ? audioDevices.size() : 0;
        }
        // Bluetooth rows are counted after the audio rows, for example 1 audio plus 2 Bluetooth
        // devices gives 3.
        return audioDevices != null ? audioDevices.size() + bluetoothCount : 0;
    }

    @Override
    public Object getItem(int position) {
        LogUtils.debug("OutputListAdapterFlip", "getItem == " + position);
        if (!hasBluetoothPermission) {
            // A null audio list returns Integer 0 rather than null.
            return audioDevices != null ? audioDevices.get(position) : 0;
        }
        if (position < audioDevices.size()) {
            return audioDevices.get(position);
        } else {
            // The Bluetooth index is the position minus the audio count.
            return bluetoothDevices.get(position - audioDevices.size());
        }
    }

    @Override
    public long getItemId(int position) {
        LogUtils.debug("OutputListAdapterFlip", "getItemId == " + position);
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No rows can be drawn before setDevices, so null is returned.
        if (audioDevices == null) {
            return null;
        }
        LogUtils.debug("OutputListAdapterFlip", "mActiveDevicePosition SET == " + activePosition + " selectedType == " + selectedType);
        FlipOutputViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_output_device_flip, parent, false);
            holder = new FlipOutputViewHolder();
            holder.icon = convertView.findViewById(R.id.output_icon);
            holder.title = convertView.findViewById(R.id.output_text);
            TextViewUtils.setHanyiVarTypeface(holder.title, 60);
            holder.radioButton = convertView.findViewById(R.id.app_select_button);
            // The radio drawable is resolved by name from another package; getIdentifier gives 0
            // when it is missing.
            holder.radioButton.setButtonDrawable(context.getResources().getIdentifier("vigour_btn_radio_light", "drawable", "vivo"));
            holder.phoneText = convertView.findViewById(R.id.output_text_phone);
            TextViewUtils.setHanyiVarTypeface(holder.phoneText, 60);
            convertView.setTag(holder);
        } else {
            holder = (FlipOutputViewHolder) convertView.getTag();
        }

        // The holder is already attached here, so a negative position returns null after the row
        // is prepared.
        if (position < 0) {
            return null;
        }

        if (!hasBluetoothPermission) {
            if (position > audioDevices.size()) {
                return null;
            }
        }

        // Only one of these is filled for a position: audio below the audio count, Bluetooth at or
        // above it.
        AudioDeviceInfo audioDeviceInfo = null;
        BluetoothDevice bluetoothDevice = null;
        if (position < audioDevices.size()) {
            audioDeviceInfo = audioDevices.get(position);
        }
        if (CollectionUtils.isCollectionNotEmpty(bluetoothDevices)) {
            if (position >= audioDevices.size()) {
                bluetoothDevice = bluetoothDevices.get(position - audioDevices.size());
            }
        }
        // The color is never reassigned in this adapter, so icons and titles keep the default tint
        // and the radio button alone shows the selection.
        int color = Color.parseColor("#333333");
        holder.title.setTextColor(color);
        if (position < audioDevices.size() && audioDeviceInfo != null) {
            switch (audioDeviceInfo.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    // The title is set before the selection branch because the accessibility text
                    // is built from holder.title.getText().
                    DrawableUtils.setVectorImageTint(context, color, R.drawable.ic_device_headset, holder.icon);
                    holder.title.setText(context.getString(R.string.text_wired_headset));
                    holder.title.setTextColor(color);
                    holder.phoneText.setVisibility(View.GONE);
                    // Wired entries are checked by selectedType 10 or by the active position.
                    if (selectedType == 10) {
                        holder.radioButton.setChecked(true);
                        setSelectedAccessibility(convertView, context.getResources().getString(R.string.text_description_selected) + holder.title.getText());
                    } else if (position == activePosition) {
                        LogUtils.debug("OutputListAdapterFlip", "mActiveDevicePosition == " + activePosition);
                        holder.radioButton.setChecked(true);
                        setSelectedAccessibility(convertView, context.getResources().getString(R.string.text_description_selected) + holder.title.getText());
                    } else {
                        holder.radioButton.setChecked(false);
                        setUnselectedAccessibility(convertView, holder.title.getText() + "");
                    }
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    holder.phoneText.setVisibility(View.GONE);
                    DrawableUtils.setVectorImageTint(context, color, R.drawable.ic_device_headset, holder.icon);
                    holder.title.setTextColor(color);
                    holder.title.setText(audioDeviceInfo.getProductName().toString());
                    // Any Bluetooth audio entry in the audio list is checked when selectedType is
                    // 3 or 4.
                    if (selectedType == 4 ||
                            selectedType == 3) {
                        holder.radioButton.setChecked(true);
                        setSelectedAccessibility(convertView, context.getResources().getString(R.string.text_description_selected) + holder.title.getText());
                    } else if (position == activePosition) {
                        LogUtils.debug("OutputListAdapterFlip", "mActiveDevicePosition == " + activePosition);
                        holder.radioButton.setChecked(true);
                        setSelectedAccessibility(convertView, context.getResources().getString(R.string.text_description_selected) + holder.title.getText());
                    } else {
                        holder.radioButton.setChecked(false);
                        setUnselectedAccessibility(convertView, holder.title.getText() + "");
                    }
                    break;
                default:
                    // Types not matched above are shown as the speaker and checked by selectedType
                    // 1 or by the active position.
                    DrawableUtils.setVectorImageTint(context, color, R.drawable.ic_output_speaker, holder.icon);
                    final String curLanguage = context.getResources().getConfiguration().locale.getLanguage();
                    LogUtils.debug("OutputListAdapterFlip", "language == " + curLanguage);
                    holder.title.setTextColor(color);
                    // Non-Chinese locales use a single English speaker label; Chinese shows the
                    // phone label plus a second speaker text.
                    if (!"zh".equals(curLanguage)) {
                        holder.title.setText(context.getString(R.string.text_speaker_english));
                        holder.phoneText.setVisibility(View.GONE);
                    } else {
                        holder.title.setText(context.getString(R.string.text_phone));
                        holder.phoneText.setText(R.string.text_speaker);
                        holder.phoneText.setTextColor(color);
                        holder.phoneText.setVisibility(View.VISIBLE);
                    }
                    if (selectedType == 1) {
                        holder.radioButton.setChecked(true);
                        setSelectedAccessibility(convertView, context.getResources().getString(R.string.text_description_selected) + holder.title.getText() + holder.phoneText.getText());
                    } else if (position == activePosition) {
                        LogUtils.debug("OutputListAdapterFlip", "mActiveDevicePosition == " + activePosition);
                        holder.radioButton.setChecked(true);
                        setSelectedAccessibility(convertView, context.getResources().getString(R.string.text_description_selected) + holder.title.getText() + holder.phoneText.getText());
                    } else {
                        holder.radioButton.setChecked(false);
                        // The unchecked description appends the second text only when it is
                        // visible.
                        String description = holder.title.getText() + "";
                        if (holder.phoneText.getVisibility() == View.VISIBLE) {
                            description += holder.phoneText.getText();
                        }
                        setUnselectedAccessibility(convertView, description);
                    }
                    break;
            }
        } else if (bluetoothDevice != null) {
            holder.phoneText.setVisibility(View.GONE);
            holder.title.setText(bluetoothDevice.getName());
            boolean isSelected = false;
            // Bluetooth rows match by display name, so two devices with the same name are both
            // checked; a null name never matches.
            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().equals(selectedBluetoothName)) {
                // The name must match and the type must be 3 or 4 for the row to be checked by
                // name.
                isSelected = selectedType == 4 ||
                        selectedType == 3;
            }
            if (isSelected) {
                holder.radioButton.setChecked(true);
                setSelectedAccessibility(convertView, context.getResources().getString(R.string.text_description_selected) + holder.title.getText());
            } else if (position == activePosition) {
                LogUtils.debug("OutputListAdapterFlip", "mActiveDevicePosition == " + activePosition);
                holder.radioButton.setChecked(true);
                setSelectedAccessibility(convertView, context.getResources().getString(R.string.text_description_selected) + holder.title.getText());
            } else {
                holder.radioButton.setChecked(false);
                setUnselectedAccessibility(convertView, holder.title.getText() + "");
            }
            // The tint and title color are applied after the selection branch, still with the
            // default color.
            DrawableUtils.setVectorImageTint(context, color, R.drawable.ic_device_headset, holder.icon);
            holder.title.setTextColor(color);
        } else {
            LogUtils.debug("OutputListAdapterFlip", "no bluetoothDevice");
        }
        return convertView;
    }

    /**
     * Sets the spoken text and replaces the row's delegate so the node offers no click action. A
     * fresh delegate is needed on each bind because a recycled row keeps the last one set.
     */
    private void setSelectedAccessibility(View view, String description) {
        view.setContentDescription(description);
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
            }
        });
    }

    /**
     * The description is applied only on API 30 (R) and above; below that the view keeps whatever
     * content description it already had. The delegate marks the node not clickable but adds a
     * labelled click action.
     */
    private void setUnselectedAccessibility(View view, String description) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            view.setContentDescription(description);
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                // The action reuses the standard click id with a custom label, so accessibility
                // services can present text_description_click as the activation hint.
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                        context.getResources().getString(R.string.text_description_click)));
            }
        });
    }

}
