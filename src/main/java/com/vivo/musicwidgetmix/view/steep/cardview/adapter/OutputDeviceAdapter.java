/*
 * Lists audio output choices: the AudioDeviceInfo entries first, then, only while the
 * bluetooth_connect app-op is granted, the extra BluetoothDevice entries. setDevices must run
 * before rows are drawn; it replaces both device lists, the selection type, the selected Bluetooth
 * name and the active position, then triggers a rebind. getView resolves a position to one of the
 * two lists and renders it as wired, Bluetooth audio or, for any other type, speaker. A row counts
 * as selected by selectedType or by matching activePosition, and a selected row is tinted and
 * given a state description.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
 * OutputDeviceAdapter class
 * 蓝牙输出设备适配器
 *
 */

public class OutputDeviceAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Null until setDevices runs; getCount and getView then treat it as empty.
     */
    private List<AudioDeviceInfo> audioDevices = null;
    /**
     * Refilled by setDevices with addAll, so later changes to the caller's list do not show here.
     */
    private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
    /**
     * Compared with each BluetoothDevice name to find the selected Bluetooth row.
     */
    private String selectedBluetoothName = "";

    private boolean editMode = false;
    /**
     * Selection code from setDevices: 10 selects wired rows, 3 or 4 select Bluetooth rows, and 1
     * selects speaker rows. With any other value, only activePosition marks a row.
     */
    private int selectedType = 0;
    /**
     * Kept equal to bluetoothDevices.size() by setDevices, and added to the count only when the
     * permission is granted.
     */
    private int bluetoothCount = 0;
    /**
     * Row index of the active device, or -1 for none; the row at this index is marked selected
     * even when selectedType does not pick it.
     */
    private int activePosition = -1;
    /**
     * Refreshed from the app-op check on every setDevices call; when it is false, Bluetooth
     * entries are left out of getCount and getItem.
     */
    private boolean hasBluetoothPermission = false;

    private LayoutInflater inflater;

    private final static class OutputViewHolder {
        ImageView icon;
        TextView title;
        ImageView round;
        ImageView correct;
        TextView phoneText;
    }

    public OutputDeviceAdapter(Context paramContext) {
        context = paramContext;
        inflater = LayoutInflater.from(context);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * imStatus is only logged. activePosition is reset to -1 first and restored from the argument
     * at the end.
     */
    public void setDevices(List<AudioDeviceInfo> paramDevices, List<BluetoothDevice> paramBluetoothDevices,
                               int paramType, String paramBtName, int paramActivePosition, int imStatus) {
        LogUtils.debug("OutputListAdapter", "setAudioDeviceInfoList == " + imStatus + " position == " + paramActivePosition + " time == " + SystemClock.elapsedRealtime());
        activePosition = -1;
        hasBluetoothPermission = PermissionUtils.checkPermissionByAppOps(context, "android:bluetooth_connect");
        audioDevices = paramDevices;
        selectedType = paramType;
        // Clearing before refilling means a null or empty argument leaves no Bluetooth rows. For
        // example, 2 audio and 3 Bluetooth devices give 5 rows with the permission and 2 without.
        bluetoothDevices.clear();
        bluetoothCount = 0;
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
        return audioDevices != null ? audioDevices.size() + bluetoothCount : 0;
    }

    @Override
    public Object getItem(int position) {
        LogUtils.debug("OutputListAdapter", "getItem == " + position);
        if (!hasBluetoothPermission) {
            // Without the permission, positions map straight onto audioDevices; a null list yields
            // Integer 0 instead of null.
            return audioDevices != null ? audioDevices.get(position) : 0;
        }
        if (position < audioDevices.size()) {
            return audioDevices.get(position);
        } else {
            // Positions past the audio entries are shifted by the audio count; for example, with 2
            // audio devices, position 3 reads bluetoothDevices.get(1).
            return bluetoothDevices.get(position - audioDevices.size());
        }
    }

    @Override
    public long getItemId(int position) {
        LogUtils.debug("OutputListAdapter", "getItemId == " + position);
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Before the first setDevices call there is nothing to draw, so null is returned.
        if (audioDevices == null) {
            return null;
        }
        LogUtils.debug("OutputListAdapter", "mActiveDevicePosition SET == " + activePosition + " selectedType == " + selectedType);
        OutputViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_output_device, parent, false);
            holder = new OutputViewHolder();
            holder.icon = convertView.findViewById(R.id.output_icon);
            holder.title = convertView.findViewById(R.id.output_text);
            TextViewUtils.setHanyiVarTypeface(holder.title, 70);

            holder.round = convertView.findViewById(R.id.output_round);
            holder.correct = convertView.findViewById(R.id.output_correct);
            holder.phoneText = convertView.findViewById(R.id.output_text_phone);
            TextViewUtils.setHanyiVarTypeface(holder.phoneText, 70);
            convertView.setTag(holder);
        } else {
            holder = (OutputViewHolder) convertView.getTag();
        }

        // This runs after the holder is bound, so a negative position returns null while the row
        // keeps its holder.
        if (position < 0) {
            return null;
        }

        if (!hasBluetoothPermission) {
            if (position > audioDevices.size()) {
                return null;
            }
        }

        // At most one of these ends up non-null: positions below the audio count take an
        // AudioDeviceInfo, and later positions take a BluetoothDevice.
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
        // These are the unselected defaults; each selected branch swaps in the highlight color and
        // the selected description.
        int color = Color.parseColor("#333333");
        String description = "";
        holder.title.setTextColor(color);
        if (position < audioDevices.size() && audioDeviceInfo != null) {
            switch (audioDeviceInfo.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    // Wired and USB headset entries are selected when selectedType is 10, or when
                    // this is the active position.
                    if (selectedType == 10) {
                        color = Color.parseColor("#E05160");
                        holder.round.setVisibility(View.VISIBLE);
                        holder.correct.setVisibility(View.VISIBLE);
                        description = context.getResources().getString(R.string.text_description_selected);
                    } else if (position == activePosition) {
                        LogUtils.debug("OutputListAdapter", "mActiveDevicePosition == " + activePosition);
                        color = Color.parseColor("#E05160");
                        holder.round.setVisibility(View.VISIBLE);
                        holder.correct.setVisibility(View.VISIBLE);
                        description = context.getResources().getString(R.string.text_description_selected);
                    } else {
                        // INVISIBLE keeps the round marker's space so the row layout does not
                        // shift, while the tick is removed with GONE.
                        holder.round.setVisibility(View.INVISIBLE);
                        holder.correct.setVisibility(View.GONE);
                    }
                    DrawableUtils.setVectorImageTint(context, color, R.drawable.ic_device_headset, holder.icon);
                    holder.title.setText(context.getString(R.string.text_wired_headset));
                    holder.title.setTextColor(color);
                    holder.phoneText.setVisibility(View.GONE);
                    convertView.setContentDescription(holder.title.getText() + "");
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    holder.phoneText.setVisibility(View.GONE);
                    // Every Bluetooth SCO or A2DP entry in the audio list is marked when
                    // selectedType is 3 or 4, with no name check here.
                    if (selectedType == 4 || selectedType == 3) {
                        color = Color.parseColor("#E05160");
                        holder.round.setVisibility(View.VISIBLE);
                        holder.correct.setVisibility(View.VISIBLE);
                        description = context.getResources().getString(R.string.text_description_selected);
                    } else if (position == activePosition) {
                        LogUtils.debug("OutputListAdapter", "mActiveDevicePosition == " + activePosition);
                        color = Color.parseColor("#E05160");
                        holder.round.setVisibility(View.VISIBLE);
                        holder.correct.setVisibility(View.VISIBLE);
                        description = context.getResources().getString(R.string.text_description_selected);
                    } else {
                        holder.round.setVisibility(View.INVISIBLE);
                        holder.correct.setVisibility(View.GONE);
                    }
                    DrawableUtils.setVectorImageTint(context, color, R.drawable.ic_device_headset, holder.icon);
                    holder.title.setTextColor(color);
                    // The title is the product name reported by the audio device.
                    holder.title.setText(audioDeviceInfo.getProductName().toString());
                    convertView.setContentDescription(holder.title.getText() + "");
                    break;
                default:
                    // Any other device type is shown as the speaker and is selected by
                    // selectedType 1 or by the active position.
                    if (selectedType == 1) {
                        color = Color.parseColor("#E05160");
                        holder.round.setVisibility(View.VISIBLE);
                        holder.correct.setVisibility(View.VISIBLE);
                        description = context.getResources().getString(R.string.text_description_selected);
                    } else if (position == activePosition) {
                        color = Color.parseColor("#E05160");
                        holder.round.setVisibility(View.VISIBLE);
                        holder.correct.setVisibility(View.VISIBLE);
                        description = context.getResources().getString(R.string.text_description_selected);
                    } else {
                        holder.round.setVisibility(View.INVISIBLE);
                        holder.correct.setVisibility(View.GONE);
                    }
                    DrawableUtils.setVectorImageTint(context, color, R.drawable.ic_output_speaker, holder.icon);
                    // A Chinese locale shows two texts, the phone label plus a speaker label;
                    // other locales show one English speaker label and hide the second text.
                    final String curLanguage = context.getResources().getConfiguration().locale.getLanguage();
                    holder.title.setTextColor(color);
                    if (!"zh".equals(curLanguage)) {
                        holder.title.setText(context.getString(R.string.text_speaker_english));
                        holder.phoneText.setVisibility(View.GONE);
                    } else {
                        holder.title.setText(context.getString(R.string.text_phone));
                        holder.phoneText.setText(R.string.text_speaker);
                        holder.phoneText.setTextColor(color);
                        holder.phoneText.setVisibility(View.VISIBLE);
                    }
                    // The content description joins both texts only when the second one is
                    // visible.
                    String contentDescription = holder.title.getText() + "";
                    if (holder.phoneText.getVisibility() == View.VISIBLE) {
                        contentDescription += holder.phoneText.getText();
                    }
                    convertView.setContentDescription(contentDescription);
                    break;
            }
        } else if (bluetoothDevice != null) {
            holder.phoneText.setVisibility(View.GONE);
            holder.title.setText(bluetoothDevice.getName());
            boolean isSelected = false;
            // Bluetooth rows match by display name, so two devices with the same name are both
            // shown selected; a null name never matches.
            if (bluetoothDevice.getName() != null && bluetoothDevice.getName().equals(selectedBluetoothName)) {
                // A name match alone is not enough; the selection type must also be 3 or 4.
                isSelected = selectedType == 4 ||
                        selectedType == 3;
            }
            if (isSelected) {
                color = Color.parseColor("#E05160");
                holder.round.setVisibility(View.VISIBLE);
                holder.correct.setVisibility(View.VISIBLE);
                description = context.getResources().getString(R.string.text_description_selected);
            } else if (position == activePosition) {

                LogUtils.debug("OutputListAdapter", "mActiveDevicePosition == " + activePosition);

                color = Color.parseColor("#E05160");
                holder.round.setVisibility(View.VISIBLE);
                holder.correct.setVisibility(View.VISIBLE);
                description = context.getResources().getString(R.string.text_description_selected);
            } else {
                holder.round.setVisibility(View.INVISIBLE);
                holder.correct.setVisibility(View.GONE);
            }
            DrawableUtils.setVectorImageTint(context, color, R.drawable.ic_device_headset, holder.icon);
            holder.title.setTextColor(color);
            convertView.setContentDescription(holder.title.getText() + "");
        } else {
            LogUtils.debug("OutputListAdapter", "no bluetoothDevice");
        }
        // State descriptions exist only from API 30 (R); an empty string clears one left on a
        // recycled row, while older versions announce only the content description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            convertView.setStateDescription(description);
        }
        return convertView;
    }

}
