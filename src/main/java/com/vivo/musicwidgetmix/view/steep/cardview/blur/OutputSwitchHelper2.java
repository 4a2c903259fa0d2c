/*
 * Builds and drives a single-choice dialog for picking where media audio plays: the built-in
 * speaker, a wired or USB headset, or a connected Bluetooth device. A refresh starts on a worker
 * thread in loadBluetoothDevices. That method asks the A2DP profile proxy for the connected
 * devices and the active one, and posts the results to a handler on the main looper. A delayed
 * message then gathers AudioManager outputs on the main thread and hands off to refreshWindow on a
 * pool thread, which works out the current route and posts showSwitchDialog back to the main
 * thread. A click either routes audio through SoundUtils or makes a Bluetooth device active
 * through the HEADSET and A2DP proxies, then closes the dialog through timed handler messages.
 * release drops pending messages and the listener.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.blur;

import android.app.AlertDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothProfile.ServiceListener;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.PermissionUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.SoundUtils;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.view.steep.cardview.adapter.OutputDeviceFlipAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OutputSwitchHelper2 {
    /**
     * Message codes 110 to 113 and 1 to 2 all go to the same handler, so each value must stay
     * distinct from the others.
     */
    private static final int MESSAGE_BLUETOOTH_DEVICES = 110;

    private static final int MESSAGE_BLUETOOTH_DEVICES_NAME = 111;

    private static final String TAG = "OutputSwitchHelperFlip";

    private Context context;

    private AlertDialog.Builder dialogBuilder;

    /**
     * Holds the outputs from getOutputDeviceList, with the speaker first. It stays null until the
     * first MESSAGE_DEVICES_NAME is handled, which the click handler checks for. Its size is the
     * row index where Bluetooth rows begin.
     */
    private List<AudioDeviceInfo> audioDeviceInfoList = null;

    /**
     * Holds the connected A2DP devices. MESSAGE_BLUETOOTH_DEVICES replaces it on the main thread,
     * and it is cleared on a worker thread when permission is missing above R. Rows after the
     * audio outputs map to it in order.
     */
    private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();

    private BluetoothAdapter bluetoothAdapter;

    private OutputDeviceFlipAdapter deviceAdapter = null;

    private OutputSwitchListener listener;

    private AudioManager audioManager = null;

    private boolean needShow = false;

    /**
     * Holds the name of the active A2DP device. It is cleared when the music stream is found on
     * the speaker or a wired headset, and kept in the Bluetooth cases.
     */
    private String bluetoothDeviceName = "";

    /**
     * Route code passed to the adapter and compared with the clicked row by
     * SoundUtils.isRouteMatched. refreshWindow sets 1 for speaker, 10 for wired, 3 for SCO and 4
     * for A2DP; any other routing value keeps the getForceUse result.
     */
    int selectedType = 0;

    private static final int MESSAGE_DEVICES_NAME = 112;

    /**
     * Recomputed at the start of each loadBluetoothDevices. It decides whether Bluetooth outputs
     * appear among the AudioDeviceInfo rows and which click branch runs.
     */
    private boolean hasBluetoothPermission = false;

    private AlertDialog dialog = null;

    /**
     * Set true by refreshDeviceAdapter and false by refreshAndShowDialog. showSwitchDialog uses it
     * to choose between opening a dialog and only notifying the adapter.
     */
    private boolean refreshOnly = false;

    private static final int MESSAGE_DISMISS_WINDOW = 113;

    private static final int MESSAGE_DISMISS_DIALOG = 1;

    private static final int MESSAGE_REFRESH_DIALOG = 2;

    private final ServiceListener profileListener = new ProfileServiceListener(this);

    /**
     * release sets this to null, and the load and profile paths create a new handler when they
     * find it null.
     */
    private OutputSwitchHandler handler;

    public interface OutputSwitchListener {
        /**
         * device selected
         */
        void onDeviceSelected();

        /**
         * device list changed
         */
        void onDeviceListChanged();
    }

    public OutputSwitchHelper2(Context context, OutputSwitchListener listener) {
        this.context = context;
        // Uses the main looper even if the helper is built on another thread, so the device lists
        // and the dialog are written from handler messages on the UI thread.
        this.handler = new OutputSwitchHandler(this, this.context.getMainLooper());
        this.listener = listener;
        deviceAdapter = new OutputDeviceFlipAdapter(this.context);
    }

    public void setNeedShow(boolean flag) {
        // The flag also sets the adapter's edit mode, but showSwitchDialog overwrites that with
        // the night-mode setting each time it runs.
        needShow = flag;
        deviceAdapter.setEditMode(flag);
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * refresh the device list and show the dialog
     */
    public void refreshAndShowDialog() {
        // Cleared before the background load so that the showSwitchDialog call at the end of the
        // chain creates a dialog instead of only refreshing.
        this.refreshOnly = false;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; its results arrive later through handler messages, not
                // as a return value.
                loadBluetoothDevices();
            }
        });
    }

    private List<AudioDeviceInfo> getOutputDeviceList() {
        LogUtils.log(TAG, "getSpeakerList");
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        List<AudioDeviceInfo> speakerList = new ArrayList<>();
        // 获取所有的音频输出设备
        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo info : audioDeviceInfos) {
            // 获取设备类型
            int type = info.getType();
            LogUtils.log(TAG, "name = " + info.getProductName() + ", type = " + type);
            if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                // 添加扬声器
                speakerList.add(info);
            } else if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                speakerList.add(info);
            } else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                // The port name is read by reflection on getPort; a null or empty name means the
                // Bluetooth output is not counted.
                String portName = (String) ReflectUtils.callMethod(ReflectUtils.callMethod(info, "getPort"), "name");
                // Bluetooth outputs join this list only without permission. With permission they
                // are left to the bluetoothDevices rows, and the click handler maps indices past
                // this list to that list.
                if (portName != null && portName.length() > 0 && !hasBluetoothPermission) {
                    // 无蓝牙权限时添加蓝牙输出设备
                    speakerList.add(info);
                }
            }
        }
        // Swaps rather than shifts: [wired, speaker, A2DP] becomes [speaker, wired, A2DP], so only
        // the speaker and the former first entry change places.
        if (CollectionUtils.isCollectionNotEmpty(speakerList) && speakerList.get(0).getType() != AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
            for (int index = 0; index < speakerList.size(); index++) {
                if (speakerList.get(index).getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    LogUtils.log(TAG, "CHANGE");
                    AudioDeviceInfo info = speakerList.get(index);
                    speakerList.set(index, speakerList.get(0));
                    speakerList.set(0, info);
                    break;
                }
            }
        }
        return speakerList;
    }

    /**
     * notify control panel has external output
     * @return true/false
     */
    public boolean hasExternalOutput() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

        // Returns on the first wired or USB headset, or on the first Bluetooth output with a
        // non-empty port name. Unlike getOutputDeviceList, it ignores the permission flag, and a
        // speaker alone gives false.
        for (AudioDeviceInfo deviceInfo : audioDeviceInfos) {
            int type = deviceInfo.getType();
            LogUtils.log(TAG, "name = " + deviceInfo.getProductName() + ", type = " + type);

            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            } else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                String portName = (String) ReflectUtils.callMethod(ReflectUtils.callMethod(deviceInfo, "getPort"), "name");
                LogUtils.log(TAG, "portName = " + portName);
                if (portName != null && portName.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onBluetoothProfileConnected(int profile, BluetoothProfile proxy) {
        // The device list is posted to the handler rather than stored here, so the field is only
        // replaced on the main thread, in time order with MESSAGE_DEVICES_NAME.
        List<BluetoothDevice> bluetoothDevicesTemp = proxy.getConnectedDevices();
        LogUtils.log(TAG, "bluetoothDevices== " + bluetoothDevicesTemp);
        // release may have cleared the handler; a new one is created so the results still arrive.
        if (handler == null) {
            handler = new OutputSwitchHandler(this, context.getMainLooper());
        }
        Message message = new Message();
        message.obj = bluetoothDevicesTemp;
        message.what = MESSAGE_BLUETOOTH_DEVICES;
        handler.sendMessage(message);
        if (CollectionUtils.isCollectionNotEmpty(bluetoothDevicesTemp)) {
            // The cast holds because loadBluetoothDevices requests only the A2DP profile.
            // getActiveDevice is called by reflection; a null result posts no name, so
            // bluetoothDeviceName keeps its earlier value.
            BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
            LogUtils.log(TAG, "getActiveDevice");
            Object object = ReflectUtils.invokeMethod(bluetoothA2dp, ReflectUtils.findMethod(ReflectUtils.findClass("android.bluetooth.BluetoothA2dp"), "getActiveDevice"));
            if (object != null) {
                LogUtils.log(TAG, "getActiveDeviceName");
                BluetoothDevice mActiveBluetoothDevice = (BluetoothDevice) object;
                Message message1 = new Message();
                message1.obj = mActiveBluetoothDevice.getName();
                message1.what = MESSAGE_BLUETOOTH_DEVICES_NAME;
                handler.sendMessage(message1);
                LogUtils.log(TAG, "active device name: " + mActiveBluetoothDevice.getName());
            }
        }
    }

    public void loadBluetoothDevices() {
        // The app-op check runs on every load, so a permission granted or revoked while running
        // takes effect at the next refresh.
        hasBluetoothPermission = PermissionUtils.checkPermissionByAppOps(context, "android:bluetooth_connect");
        LogUtils.log(TAG, "getBluetoothDevice" + " " + " Permission " + hasBluetoothPermission);
        if (handler == null) {
            handler = new OutputSwitchHandler(this, context.getMainLooper());
        }
        // Above R, the profile proxy needs the Bluetooth connect permission. Without it, no
        // devices are queried and the list-building message is posted at once.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.R && !hasBluetoothPermission) {
            bluetoothDevices.clear();
            handler.sendEmptyMessage(MESSAGE_DEVICES_NAME);
        } else {
            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // The proxy connects asynchronously and reports through profileListener. The message
            // below is delayed 100 ms, so a device list posted by a callback that arrives first is
            // already stored when the outputs are gathered. A later callback still updates the
            // fields, but only after the window refresh has been scheduled.
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.A2DP);
            Message message = new Message();
            message.what = MESSAGE_DEVICES_NAME;
            handler.sendMessageDelayed(message, 100);
        }
    }

    /**
     * Keeps only a weak reference, so a listener held by the Bluetooth service does not keep the
     * helper alive. Callbacks that arrive after the helper is collected are ignored.
     */
    private static class ProfileServiceListener implements ServiceListener {

        final WeakReference<OutputSwitchHelper2> handlerRef;

        @Override
        public void onServiceDisconnected(int profile) {}

        ProfileServiceListener(OutputSwitchHelper2 helper) {
            handlerRef = new WeakReference<>(helper);
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            LogUtils.log(TAG, "ProfileServiceListener onServiceConnected");
            OutputSwitchHelper2 helper = handlerRef.get();
            if (helper != null) {
                helper.onBluetoothProfileConnected(profile, proxy);
            }
        }
    }

    /**
     * Runs refreshWindow on a pool thread; refreshWindow posts its own result back to the main
     * thread.
     */
    private void scheduleRefreshWindow() {
        LogUtils.log(TAG, "refreshWindow");
        OutputSwitchHelper2 helper = this;
        ThreadPoolManager.getInstance().execute(helper::refreshWindow);
    }

    private void refreshWindow() {
        // 1: 媒体音频的强制路由
        selectedType = SoundUtils.getForceUse(1);
        // getDevicesForStream is called by reflection and its result is unboxed to int. Only the
        // exact values below change selectedType; any other value keeps the getForceUse result.
        int streamRouting = (int) ReflectUtils.callMethod(audioManager, "getDevicesForStream", AudioManager.STREAM_MUSIC);
        LogUtils.log(TAG, "getDevicesForStream = " + streamRouting + ", selectedType = " + selectedType);
        // 根据当前媒体流的输出设备确定选中类型
        switch (streamRouting) {
            case 2: // 扬声器
                selectedType = 1;
                bluetoothDeviceName = "";
                break;
            case 4: // 有线耳机
            case 8: // 有线耳机（无麦克风）
                selectedType = 10;
                bluetoothDeviceName = "";
                break;
            case 16: // 蓝牙 SCO
                selectedType = 3;
                break;
            case 128: // 蓝牙 A2DP
                selectedType = 4;
                break;
            default:
                break;
        }
        LogUtils.log(TAG, "SWITCH selectedType == " + selectedType);
        // With no connected Bluetooth devices and a single output row, selectedType becomes 1
        // whatever the switch gave. For example, the 10 from a routing value of 4 is replaced by
        // 1.
        if (CollectionUtils.isCollectionEmpty(bluetoothDevices) && audioDeviceInfoList.size() == 1) {
            selectedType = 1;
        }
        LogUtils.log(TAG, "showSwitchLayout selectedType = " + selectedType);
        LogUtils.log(TAG, "mBluetoothDevices2== " + bluetoothDevices.size());
        LogUtils.log(TAG, "mBlueDeviceName== " + bluetoothDeviceName);

        // 无蓝牙权限时记录蓝牙连接状态
        if (!PermissionUtils.checkPermissionByAppOps(context, "android:bluetooth_connect")) {

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            try {
                Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
                method.setAccessible(true);
                int state = (int) method.invoke(bluetoothAdapter);
                LogUtils.log(TAG, "refreshWindow state == " + state);
            } catch (Exception e) {
                LogUtils.logError(TAG, "refreshWindow error:", e);
            }
        }

        LogUtils.log(TAG, "refreshWindow:needShow=" + false);
        OutputSwitchHelper2 helper = this;
        // The dialog and adapter must be touched on the main thread, so the display step is posted
        // there.
        MainThreadUtils.runOnMainThread(helper::showSwitchDialog);
    }

    /**
     * 添加dialog
     */
    private void showSwitchDialog() {
        // The adapter is refilled on every call. When refreshOnly is false and a dialog is already
        // open, nothing more happens. The -1 and 1 here sit where the click path passes the
        // clicked row and 0.
        deviceAdapter.setEditMode(DeviceSettingsUtils.isNightModeUsed(context));
        deviceAdapter.setDevices(audioDeviceInfoList, bluetoothDevices, selectedType, bluetoothDeviceName, -1, 1);
        if (!refreshOnly) {
            // A new dialog is built only when none is showing, so a second refreshAndShowDialog
            // while the dialog is open does not stack dialogs.
            if (dialog == null || !dialog.isShowing()) {
                LogUtils.log(TAG, "refreshWindow: mAlertDialog  1");
                // 系统对话框主题
                dialogBuilder = new AlertDialog.Builder(context, 51314692).setTitle(context.getResources().getString(R.string.text_device_title)).setSingleChoiceItems(deviceAdapter, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.log(TAG, "click this time == " + SystemClock.elapsedRealtime());
                        if (audioDeviceInfoList == null) {
                            LogUtils.log(TAG, "audioDeviceInfoList is null");
                            return;
                        }
                        // Rows from index audioDeviceInfoList.size() onward are Bluetooth devices
                        // and always take this branch. An audio row takes it only when its type
                        // does not match the current route. With two audio outputs, row 3 maps to
                        // bluetoothDevices.get(1).
                        if (which >= audioDeviceInfoList.size()
                                || !SoundUtils.isRouteMatched(selectedType, audioDeviceInfoList.get(which).getType())) {
                            // Refills the adapter with the clicked row and no route or device name
                            // before switching.
                            deviceAdapter.setDevices(audioDeviceInfoList, bluetoothDevices, -1, "", which, 0);
                            // Without permission, the clicked row is routed through
                            // SoundUtils.switchVoiceOutput.
                            if (!hasBluetoothPermission) {
                                LogUtils.log(TAG, "no permission");
                                // 没有蓝牙权限
                                SoundUtils.switchVoiceOutput(audioDeviceInfoList.get(which));
                                listener.onDeviceSelected();
                            } else {
                                if (which < audioDeviceInfoList.size()) {
                                    // 扬声器和外部设备
                                    LogUtils.log(TAG, "not bluetoothDevice");
                                    SoundUtils.switchVoiceOutput(audioDeviceInfoList.get(which));
                                    listener.onDeviceSelected();
                                } else {
                                    // 选中了蓝牙设备
                                    listener.onDeviceSelected();
                                    // 媒体音频强制走蓝牙 A2DP
                                    SoundUtils.setForceUse(1, 4);
                                    // The index past the audio rows picks the device.
                                    // setActiveHeadset then makes it active on HEADSET first and
                                    // on A2DP second.
                                    BluetoothDevice device = bluetoothDevices.get(which - audioDeviceInfoList.size());
                                    setActiveHeadset(device, true, which);
                                }
                            }
                            // Pending dismiss and refresh messages are cleared first, so rapid
                            // clicks restart the timer. A click at time t redraws the adapter at
                            // t+500 ms and closes the dialog at t+700 ms.
                            handler.removeMessages(MESSAGE_DISMISS_DIALOG);
                            handler.removeMessages(MESSAGE_REFRESH_DIALOG);
                            handler.sendEmptyMessageDelayed(MESSAGE_DISMISS_DIALOG, 500);
                        } else {
                            // Clicking the row already in use switches nothing; the dialog just
                            // closes 200 ms later through MESSAGE_REFRESH_DIALOG.
                            if (handler != null) {
                                handler.removeMessages(MESSAGE_REFRESH_DIALOG);
                                handler.sendEmptyMessageDelayed(MESSAGE_REFRESH_DIALOG, 200);
                            }
                        }
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataCollectUtils.reportPannelOutputDeviceClickEvent("flip", "cancel", AppUtils.getPlayControlType(context));
                        dialog.dismiss();
                        // Clearing the field makes isDialogShowing report false and lets the next
                        // refresh build a new dialog.
                        OutputSwitchHelper2.this.dialog = null;
                    }
                });
                dialog = dialogBuilder.create();
                // 点击对话框外部可取消
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                // The window title is set after show and is separate from the visible title set on
                // the builder.
                dialog.getWindow().setTitle(context.getResources().getString(R.string.text_description_open_card_tip));
            }
        } else if (deviceAdapter != null) {
            // In refresh-only mode, an open dialog just redraws with the data set above.
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests a HEADSET proxy. Once it connects, setActiveDevice is invoked by reflection and the
     * A2DP step follows, so the two profiles switch in that order. If the proxy never connects,
     * nothing is switched.
     */
    private void setActiveHeadset(final BluetoothDevice device, final boolean isNeedChangeA2dp, final int position) {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                LogUtils.log(TAG, "change bluetooth failed");
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                // 设置当前设备为活动设备
                LogUtils.log(TAG, "changeBluetoothDevice== " + device.getName() + " position== " + position);
                BluetoothHeadset bluetoothHeadset = (BluetoothHeadset) proxy;
                if (isNeedChangeA2dp) {
                    Method setActiveDevice = ReflectUtils.findMethod(bluetoothHeadset.getClass(), "setActiveDevice", BluetoothDevice.class);
                    ReflectUtils.invokeMethod(bluetoothHeadset, setActiveDevice, device);
                    setActiveA2dp(device, true, position);
                }
            }
        }, BluetoothProfile.HEADSET);
    }

    /**
     * Requests an A2DP proxy and, once it connects, invokes setActiveDevice on it by reflection.
     */
    private void setActiveA2dp(final BluetoothDevice device, final boolean isNeedChangeA2dp, final int position) {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {

            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                LogUtils.log(TAG, "changeBluetoothDevice== " + device.getName());
                if (isNeedChangeA2dp) {
                    // 设置当前设备为活动设备
                    BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
                    Method setActiveHeadset = ReflectUtils.findMethod(bluetoothA2dp.getClass(), "setActiveDevice", BluetoothDevice.class);
                    ReflectUtils.invokeMethod(bluetoothA2dp, setActiveHeadset, device);
                }
            }
        }, BluetoothProfile.A2DP);
        // The message is sent right after the proxy request, not after the switch completes. Its
        // obj holds the row, which handleOutputMessage does not read; that case only calls
        // onDeviceListChanged.
        if (handler != null) {
            Message sucessMsg = new Message();
            sucessMsg.obj = position;
            sucessMsg.what = MESSAGE_DISMISS_WINDOW;
            handler.sendMessage(sucessMsg);
        }
    }

    /**
     * refresh device adapter list
     */
    public void refreshDeviceAdapter() {
        // Set before the background load so that the same chain ends by notifying the adapter
        // instead of opening a dialog.
        this.refreshOnly = true;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadBluetoothDevices();
            }
        });
    }

    /**
     * Runs on the main thread. Each case either stores posted data, starts the next step of the
     * refresh or closes the dialog.
     */
    private void handleOutputMessage(Message msg) throws JSONException {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MESSAGE_BLUETOOTH_DEVICES:
                // Unchecked cast of the list posted by the profile callback; the field is replaced
                // by that list object.
                bluetoothDevices = (List<BluetoothDevice>) msg.obj;
                LogUtils.log(TAG, "MESSAGE_BLUETOOTH_DEVICES mBluetoothDevicesSize== " + bluetoothDevices.size());
                break;
            case MESSAGE_BLUETOOTH_DEVICES_NAME:
                bluetoothDeviceName = msg.obj == null ? "" : msg.obj.toString();
                LogUtils.log(TAG, "MESSAGE_BLUETOOTH_DEVICES_NAME mBlueDeviceName== " + bluetoothDeviceName);
                break;
            case MESSAGE_DEVICES_NAME:
                LogUtils.log(TAG, "MESSAGE_DEVICES_NAME refreshWindow== " + bluetoothDeviceName);
                // The outputs are gathered here, after any Bluetooth results posted within the 100
                // ms delay, and refreshWindow then runs on a pool thread.
                audioDeviceInfoList = getOutputDeviceList();
                scheduleRefreshWindow();
                break;
            case MESSAGE_DISMISS_DIALOG:
                // The adapter redraws first; the dialog then closes 200 ms later through
                // MESSAGE_REFRESH_DIALOG.
                handler.removeMessages(MESSAGE_DISMISS_DIALOG);
                if (deviceAdapter != null) {
                    deviceAdapter.notifyDataSetChanged();
                }
                handler.removeMessages(MESSAGE_REFRESH_DIALOG);
                handler.sendEmptyMessageDelayed(MESSAGE_REFRESH_DIALOG, 200);
                break;
            case MESSAGE_REFRESH_DIALOG:
                handler.removeMessages(MESSAGE_REFRESH_DIALOG);
                // Returns from the whole method when the dialog was never shown or is already
                // gone, leaving nothing to close.
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                dialog.dismiss();
                dialog = null;
                break;
            case MESSAGE_DISMISS_WINDOW:
                // Sent by setActiveA2dp after a Bluetooth device is chosen.
                listener.onDeviceListChanged();
                break;
            default:
                break;
        }
    }

    private static class OutputSwitchHandler extends WeakHandler {

        @Override
        protected void handleMessage(Message msg, Object obj) {
            // Passes the WeakHandler's referent on, cast to the helper type.
            dispatchMessage(msg, (OutputSwitchHelper2) obj);
        }

        OutputSwitchHandler(OutputSwitchHelper2 helper, Looper looper) {
            super(helper, looper);
        }

        protected void dispatchMessage(Message msg, OutputSwitchHelper2 outputSwitchHelper) {

            super.handleMessage(msg, outputSwitchHelper);
            // A null referent means the helper has been collected, and the message is dropped. A
            // JSONException is logged instead of escaping to the looper.
            if (outputSwitchHelper != null) {
                try {
                    outputSwitchHelper.handleOutputMessage(msg);
                } catch (JSONException e) {
                    LogUtils.logError(TAG, "OutputSwitchHandler error:", e);
                }
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (null != handler) {
            // Removing every callback and message stops pending refresh and dismiss steps. A later
            // load or profile callback creates a new handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        listener = null;
        bluetoothAdapter = null;
    }

}
