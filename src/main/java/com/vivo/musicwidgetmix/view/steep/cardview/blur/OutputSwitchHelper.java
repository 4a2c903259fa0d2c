/*
 * Drives a pop-up list of audio outputs (built-in speaker, wired or USB headsets and connected
 * Bluetooth devices) and switches playback to the one the user taps. A refresh starts in
 * requestBluetoothDevices, usually on a worker thread. It either clears the Bluetooth list or
 * opens an A2DP profile proxy, whose callback posts the connected devices and the active device
 * name to a main-looper handler. A delayed refresh message then rebuilds the speaker list,
 * updateState works out the selected output off the main thread, and showLayout fills the adapter
 * and animates the panel in. A tap either replays the selection animation for the current output,
 * routes to a wired or built-in output, or makes a Bluetooth device active through the headset and
 * A2DP proxies. speakerList, bluetoothDevices, selectedType and blueDeviceName are shared by the
 * handler, the worker thread and the click listener.
 */
package com.vivo.musicwidgetmix.view.steep.cardview.blur;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.CollectionUtils;
import com.vivo.musicwidgetmix.utils.DialogUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.MainThreadUtils;
import com.vivo.musicwidgetmix.utils.PermissionUtils;
import com.vivo.musicwidgetmix.utils.ReflectUtils;
import com.vivo.musicwidgetmix.utils.SoundUtils;
import com.vivo.musicwidgetmix.utils.TextViewUtils;
import com.vivo.musicwidgetmix.utils.ThreadPoolManager;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.steep.cardview.OutputSwitchShadowLayout;
import com.vivo.musicwidgetmix.view.steep.cardview.adapter.OutputDeviceAdapter;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 音频输出设备选择界面
 */
public class OutputSwitchHelper {
    private static final String TAG = "OutputSwitchHelper";

    /**
     * Root overlay; a click on it hides the panel, and its VISIBLE or GONE state is what hide,
     * isShowing and showLayout test.
     */
    private RelativeLayout outputSwitchLayout;
    /**
     * Looked up only when hasContentLayout is true; otherwise it stays null and the animators
     * target outputSwitchLayout instead.
     */
    private RelativeLayout outputSwitchContentLayout;
    /**
     * Holds the title, list and footer; its height is recomputed by updateLayoutHeight from the
     * device count.
     */
    private RelativeLayout outputLayout;
    private OutputSwitchShadowLayout shadowLayout;
    private ListView outputList;
    private LinearLayout footerLayout;
    private TextView deviceTitle;
    private ImageView addButton;

    /**
     * Inflated once in initAnimators and targeted at the content layout when there is one, else at
     * the root.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    private AnimatorSet colorSelectAnimator;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Built-in, wired and, without Bluetooth permission, Bluetooth outputs from AudioManager; null
     * until the first 112 message builds it, and list positions below its size map to these
     * entries.
     */
    private List<AudioDeviceInfo> speakerList = null;
    /**
     * Connected A2DP devices from the profile proxy, replaced as a whole by the handler; adapter
     * positions from speakerList.size() upward index into it.
     */
    private List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
    private OutputDeviceAdapter adapter = null;
    private AudioManager audioManager = null;
    private Context context;
    private boolean darkMode = false;
    private boolean hasContentLayout;
    private OutputSwitchListener listener;
    private OutputSwitchHandler messageHandler;
    /**
     * Whether the footer tip is shown; written on a worker thread in updateState and read by
     * updateLayoutHeight on the main thread.
     */
    private boolean needShow;
    /**
     * Name of the active A2DP device, or empty; compared with BluetoothDevice names to detect a
     * tap on the output already in use.
     */
    private String blueDeviceName = "";

    /**
     * Output type treated as selected, passed to the adapter and compared through
     * SoundUtils.isRouteMatched; a value of 1 also suppresses the replay animation on a repeat
     * tap.
     */
    int selectedType = 0;
    /**
     * Re-read from app ops on each requestBluetoothDevices call; decides whether Bluetooth outputs
     * come from AudioManager ports or from the A2DP proxy list.
     */
    private boolean hasBluetoothPermission = false;
    /**
     * Set by hide and scheduleRefresh; the next refreshWindow consumes it and sends a hover-enter
     * accessibility event to the title instead of hover-exit.
     */
    private boolean focusPending = false;

    /**
     * Kept in a field so one listener serves every A2DP proxy request; it refers to this helper
     * only weakly.
     */
    private final BluetoothProfile.ServiceListener bluetoothServiceListener = new ProfileServiceListener(this);

    /**
     * The view must contain every id looked up here; the handler is bound to the context's main
     * looper, so all message handling runs on the UI thread.
     */
    public OutputSwitchHelper(Context context, boolean hasContentLayout, final View view, OutputSwitchListener listener) {
        this.context = context;
        this.hasContentLayout = hasContentLayout;
        messageHandler = new OutputSwitchHandler(this, context.getMainLooper());

        outputSwitchLayout = view.findViewById(R.id.output_switch_layout);

        if (this.hasContentLayout) {
            outputSwitchContentLayout = view.findViewById(R.id.output_switch_layout_content);
        }

        this.listener = listener;
        outputSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        shadowLayout = view.findViewById(R.id.output_switch_background);

        outputList = view.findViewById(R.id.output_list);

        footerLayout = view.findViewById(R.id.layout_footer);
        footerLayout.setOnClickListener(v -> onFooterClick(v));

        TextViewUtils.setHanyiVarTypeface(footerLayout.findViewById(R.id.tv_tip), 60);

        deviceTitle = view.findViewById(R.id.device_title);
        TextViewUtils.setHanyiVarTypeface(deviceTitle, 75);

        outputLayout = view.findViewById(R.id.output_layout);

        addButton = view.findViewById(R.id.device_add);
        // Gives the add button's accessibility node a button role description and a click action
        // with an empty label.
        addButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View v, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(v, info);
                Bundle bundle = info.getExtras();
                bundle.putCharSequence("AccessibilityNodeInfo.roleDescription",
                        context.getString(R.string.text_description_button));
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, ""));
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is needed because the context need not be an Activity;
                // the panel and music card are then hidden, and a dismiss broadcast is sent if the
                // keyguard is locked.
                Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                hide();
                MainApplication.getInstance().hideMusicCard();
                if (AppUtils2.isKeyguardLocked3(OutputSwitchHelper.this.context)) {
                    AppUtils.sendDismissKeyguardBroadcast(OutputSwitchHelper.this.context);
                }
            }
        });

        adapter = new OutputDeviceAdapter(context);
        outputList.setAdapter(adapter);
        outputList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.log(TAG, "click this time == " + SystemClock.elapsedRealtime());
                // Taps that arrive before the first refresh has built speakerList are ignored.
                if (speakerList == null) {
                    LogUtils.log(TAG, "audioDeviceInfoList is null");
                    return;
                }
                view.announceForAccessibility(view.getContentDescription());
                // Without permission every row is a speakerList entry, so position indexes it
                // directly; a tap on the output already routed returns early and replays the
                // animation unless selectedType is 1.
                if (!hasBluetoothPermission) {
                    if (SoundUtils.isRouteMatched(selectedType, speakerList.get(position).getType())) {
                        if (selectedType != 1) {
                            LogUtils.log(TAG, "play output anim");
                            listener.onPlayAnimation();
                        }
                        return;
                    }
                } else {

                    // With permission the rows are speakers first, then Bluetooth devices: with 2
                    // speakers, position 3 maps to bluetoothDevices.get(1).
                    if (position < speakerList.size()) {
                        if (SoundUtils.isRouteMatched(selectedType, speakerList.get(position).getType())) {
                            if (selectedType != 1) {
                                LogUtils.log(TAG, "play output anim");
                                listener.onPlayAnimation();
                            }
                            return;
                        }
                    } else if (blueDeviceName.equals(bluetoothDevices.get(position - speakerList.size()).getName())) {
                        LogUtils.log(TAG, "play output anim");
                        listener.onPlayAnimation();
                        return;
                    }
                }
                // Marks the tapped row in the adapter at once, with selectedType -1 and an empty
                // name, before the route change completes.
                updateLayoutHeight();
                adapter.setDevices(speakerList, bluetoothDevices, -1, "", position, 0);

                if (!hasBluetoothPermission) {
                    LogUtils.log(TAG, "no permission");
                    SoundUtils.switchVoiceOutput(speakerList.get(position));
                    listener.onOutputSelected();
                } else {
                    if (position < speakerList.size()) {
                        LogUtils.log(TAG, "not bluetoothDevice");
                        SoundUtils.switchVoiceOutput(speakerList.get(position));
                        listener.onOutputSelected();
                    } else {
                        OutputSwitchHelper.this.listener.onPlayAnimation();
                        // For a Bluetooth row, force-use is set first; the headset proxy then
                        // makes the device active and chains to the A2DP proxy, which ends in
                        // onBluetoothChanged through message 113.
                        SoundUtils.setForceUse(1, 4);
                        BluetoothDevice bluetoothDevice = bluetoothDevices.get(position - speakerList.size());
                        changeBluetoothDevice(bluetoothDevice, true, position);
                    }
                }
            }
        });

        // Run last because the animator targets are the layouts found above.
        initAnimators();
    }

    private void onFooterClick(View view) {
        DialogUtils.showDeviceConnDialog(context);
    }

    /**
     * Only the end of the hide animator sets the root GONE, so the panel stays VISIBLE and
     * isShowing returns true while it animates out.
     */
    private void initAnimators() {
        showAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_list_output_show);
        if (hasContentLayout) {
            showAnimator.setTarget(outputSwitchContentLayout);
        } else {
            showAnimator.setTarget(outputSwitchLayout);
        }

        hideAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_list_output_hide);
        if (hasContentLayout) {
            hideAnimator.setTarget(outputSwitchContentLayout);
        } else {
            hideAnimator.setTarget(outputSwitchLayout);
        }
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                OutputSwitchHelper.this.outputSwitchLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        colorSelectAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.anim_list_output_color_select);
    }

    /**
     * Passes darkMode to the adapter's setEditMode as well, and rebuilds the list divider colour
     * with a height of dp2px(0).
     */
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        shadowLayout.setDarkMode(this.darkMode);
        outputList.setDivider(new ColorDrawable(Color.parseColor(this.darkMode ? "#26FFFFFF" : "#121A1A1A")));
        outputList.setDividerHeight(DisplayUtils.dp2px(0));
        adapter.setEditMode(darkMode);
    }

    /**
     * Does nothing when the panel is already GONE; otherwise it starts the hide animation,
     * notifies the listener at once rather than at the animation's end, and arms focusPending for
     * the next refresh.
     */
    public void hide() {
        if (outputSwitchLayout == null || outputSwitchLayout.getVisibility() == View.GONE) {
            return;
        }

        hideAnimator.start();

        if (listener != null) {
            listener.onHidden();
        }

        focusPending = true;
    }

    public boolean isShowing() {
        return outputSwitchLayout != null && outputSwitchLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs a forced refresh on the thread pool, so the message delays are the short ones (0 or 100
     * ms), and arms the title's accessibility event.
     */
    public void scheduleRefresh() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestBluetoothDevices(true);
            }
        });
        focusPending = true;
    }

    /**
     * Builds a new list on each call and creates audioManager lazily, which updateState later
     * relies on being set.
     */
    private List<AudioDeviceInfo> getSpeakerList() {
        LogUtils.log(TAG, "getSpeakerList");
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        List<AudioDeviceInfo> audioDeviceInfoList = new ArrayList<>();

        for (AudioDeviceInfo info : audioDeviceInfos) {
            int type = info.getType();
            LogUtils.log(TAG, "name = " + info.getProductName() + ", type = " + type);
            if (type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                audioDeviceInfoList.add(info);
            } else if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                audioDeviceInfoList.add(info);
            } else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                // Bluetooth outputs are taken from AudioManager only when Bluetooth permission is
                // missing and the reflected port name is non-empty; with permission they come from
                // the A2DP proxy list, so they are not listed twice.
                Object audioPort = ReflectUtils.callMethod(info, "getPort");
                String portName = (String) ReflectUtils.callMethod(audioPort, "name");
                if (portName != null && portName.length() > 0 && !hasBluetoothPermission) {
                    audioDeviceInfoList.add(info);
                }
            }
        }
        // 内置扬声器始终放在列表第一位
        if (CollectionUtils.isCollectionNotEmpty(audioDeviceInfoList) &&
                audioDeviceInfoList.get(0).getType() != AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
            // Swaps the first built-in speaker into slot 0; the displaced element moves to the
            // speaker's old index and the rest keep their order, e.g. [wired, speaker, usb]
            // becomes [speaker, wired, usb]. An empty list, or one that already starts with a
            // speaker, is returned unchanged.
            for (int i = 0; i < audioDeviceInfoList.size(); i++) {
                if (audioDeviceInfoList.get(i).getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    LogUtils.log(TAG, "CHANGE");
                    AudioDeviceInfo audioDeviceInfo = audioDeviceInfoList.get(i);
                    audioDeviceInfoList.set(i, audioDeviceInfoList.get(0));
                    audioDeviceInfoList.set(0, audioDeviceInfo);
                    return audioDeviceInfoList;
                }
            }
        }
        return audioDeviceInfoList;
    }

    /**
     * Returns true at the first wired or USB headset output, or at a Bluetooth A2DP or SCO output
     * with a non-empty reflected port name, whatever the permission; returns false when none is
     * found.
     */
    public boolean hasWiredDevice() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        AudioDeviceInfo[] audioDeviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo info : audioDeviceInfos) {
            int type = info.getType();
            LogUtils.log(TAG, "name = " + info.getProductName() + ", type = " + type);
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            } else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                Object audioPort = ReflectUtils.callMethod(info, "getPort");
                String portName = (String) ReflectUtils.callMethod(audioPort, "name");
                LogUtils.log(TAG, "portName = " + portName);
                if (portName != null && portName.length() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds the helper weakly so that a pending proxy callback does not keep it alive; the proxy
     * is closed even when the helper has been collected.
     */
    private static class ProfileServiceListener implements BluetoothProfile.ServiceListener {
        final WeakReference<OutputSwitchHelper> ownerRef;

        ProfileServiceListener(OutputSwitchHelper owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            LogUtils.log(TAG, "ProfileServiceListener onServiceConnected");
            OutputSwitchHelper owner = ownerRef.get();
            if (owner != null) {
                owner.onProfileConnected(profile, proxy);
            }
            // The proxy is closed as soon as onProfileConnected returns, so everything needed from
            // it must be read synchronously there.
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }

        @Override
        public void onServiceDisconnected(int profile) {
        }
    }

    /**
     * Posts the connected-device list as 110, and the active device name as 111 when the list is
     * non-empty and the reflected getActiveDevice returns a device, so the shared fields are
     * written on the main looper. If no device is active no 111 is sent and blueDeviceName keeps
     * its old value. The handler is recreated if release has cleared it.
     */
    private void onProfileConnected(int profile, BluetoothProfile proxy) {
        List<BluetoothDevice> bluetoothDevicesTemp = proxy.getConnectedDevices();
        LogUtils.log(TAG, "bluetoothDevices== " + bluetoothDevicesTemp);

        if (messageHandler == null) {
            messageHandler = new OutputSwitchHandler(this, context.getMainLooper());
        }
        Message message = new Message();
        message.obj = bluetoothDevicesTemp;
        message.what = 110;
        messageHandler.sendMessage(message);
        if (CollectionUtils.isCollectionNotEmpty(bluetoothDevicesTemp)) {
            // The cast holds because the proxy was requested for BluetoothProfile.A2DP.
            BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
            LogUtils.log(TAG, "getActiveDevice");

            Class<?> bluetoothA2dpClass = ReflectUtils.findClass("android.bluetooth.BluetoothA2dp");
            Method method = ReflectUtils.findMethod(bluetoothA2dpClass, "getActiveDevice");

            BluetoothDevice bluetoothDevice = (BluetoothDevice) ReflectUtils.invokeMethod(bluetoothA2dp, method);

            if (bluetoothDevice != null) {
                LogUtils.log(TAG, "getActiveDeviceName");
                message = new Message();
                message.obj = bluetoothDevice.getName();
                message.what = 111;
                messageHandler.sendMessage(message);
                LogUtils.log(TAG, "active device name: " + bluetoothDevice.getName());
            }
        }
    }

    /**
     * Every path schedules the 112 refresh message; forceUpdate only shortens its delay.
     */
    public void requestBluetoothDevices(boolean forceUpdate) {
        hasBluetoothPermission = PermissionUtils.checkPermissionByAppOps(context, "android:bluetooth_connect");
        LogUtils.log(TAG, "getBluetoothDevice  Permission " + hasBluetoothPermission);

        if (messageHandler == null) {
            messageHandler = new OutputSwitchHandler(this, context.getMainLooper());
        }

        // On API levels above R without the bluetooth_connect app op, no proxy is requested: the
        // Bluetooth list is emptied and the refresh runs after 0 ms when forced or 1000 ms
        // otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R && !hasBluetoothPermission) {
            bluetoothDevices.clear();
            if (messageHandler != null) {
                messageHandler.sendEmptyMessageDelayed(112, forceUpdate ? 0 : 1000);
            }
        } else {

            if (bluetoothAdapter == null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // The proxy callback arrives asynchronously; the 100 or 1000 ms delay on 112 gives its
            // 110 and 111 messages time to arrive first, though nothing else orders them.
            bluetoothAdapter.getProfileProxy(context, bluetoothServiceListener, BluetoothProfile.A2DP);

            if (messageHandler != null) {
                Message message = new Message();
                message.what = 112;
                messageHandler.sendMessageDelayed(message, forceUpdate ? 100 : 1000);
            }
        }
    }

    /**
     * Runs on the main looper from message 112; the accessibility event is posted to the title 100
     * ms later, and the selection is then worked out on the thread pool.
     */
    private void refreshWindow() {
        LogUtils.log(TAG, "refreshWindow");
        if (focusPending) {
            deviceTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deviceTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }, 100);
            focusPending = false;
        } else {
            deviceTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deviceTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
                }
            }, 100);
        }

        ThreadPoolManager.getInstance().execute(() -> updateState());
    }

    /**
     * Runs on a worker thread and relies on speakerList and audioManager having just been set by
     * getSpeakerList in the 112 handler.
     */
    private void updateState() {
        selectedType = SoundUtils.getForceUse(1);
        int selectType = (Integer) ReflectUtils.callMethod(audioManager, "getDevicesForStream",
                AudioManager.STREAM_MUSIC);
        LogUtils.log(TAG, "getDevicesForStream = " + selectType + ", selectedType = " + selectedType);
        // 根据音乐流当前的输出设备确定选中的输出类型
        switch (selectType) {
            // Values 2, 4 and 8 clear blueDeviceName while 16 and 128 keep it; any other value
            // leaves the getForceUse result in selectedType. For example, a stream value of 8
            // yields selectedType 10 and an empty name.
            case 2:
                selectedType = 1;
                blueDeviceName = "";
                break;

            case 4:
            case 8:
                selectedType = 10;
                blueDeviceName = "";
                break;

            case 16:
                selectedType = 3;
                break;

            case 128:
                selectedType = 4;
                break;
        }
        LogUtils.log(TAG, "SWITCH selectedType == " + selectedType);
        // With no Bluetooth devices and a single speaker entry there is only one row, so it is
        // marked selected by forcing selectedType to 1.
        if (CollectionUtils.isCollectionEmpty(bluetoothDevices) && speakerList.size() == 1) {
            selectedType = 1;
        }
        LogUtils.log(TAG, "showSwitchLayout selectedType = " + selectedType);
        LogUtils.log(TAG, "mBluetoothDevices2== " + bluetoothDevices.size());
        LogUtils.log(TAG, "mBlueDeviceName== " + blueDeviceName);

        boolean show = false;
        // The footer tip is shown only when the bluetooth_connect app op is missing and the
        // reflected adapter connection state equals 2; a reflection failure is logged and leaves
        // it hidden.
        if (!PermissionUtils.checkPermissionByAppOps(context, "android:bluetooth_connect")) {

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            try {
                Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
                method.setAccessible(true);
                int state = (int) method.invoke(adapter);
                LogUtils.log(TAG, "refreshWindow state == " + state);
                if (state == 2) {
                    show = true;
                }
            } catch (Exception e) {
                LogUtils.logException(TAG, "refreshWindow error:", e);
            }
        }

        LogUtils.log(TAG, "refreshWindow:needShow=" + show);
        needShow = show;

        // The view changes are handed back to the main thread.
        MainThreadUtils.runOnMainThread(() -> showLayout());
    }

    /**
     * Refreshes the adapter with the current selection (position -1) on every call, but sets the
     * panel VISIBLE and starts the show animation only if it was not visible already; the pivots
     * are set at the top-left corner.
     */
    private void showLayout() {
        updateLayoutHeight();

        adapter.setDevices(speakerList, bluetoothDevices, selectedType, blueDeviceName, -1, 1);

        if (outputSwitchLayout.getVisibility() != View.VISIBLE) {
            outputSwitchLayout.setVisibility(View.VISIBLE);

            outputSwitchLayout.setPivotY(outputSwitchLayout.getTop());
            outputSwitchLayout.setPivotX(outputSwitchLayout.getLeft());
            if (outputSwitchContentLayout != null && hasContentLayout) {
                outputSwitchContentLayout.setPivotY(0);
                outputSwitchContentLayout.setPivotX(0);
            }

            showAnimator.start();
        }
    }

    /**
     * Counts speaker and Bluetooth rows, caps them at 4 visible rows of 36 dp, and adds 75 dp plus
     * 58 dp when the footer shows. E.g. 3 speakers and 2 Bluetooth devices give 5, capped to 4:
     * list height dp2px(144) and outer height dp2px(133) + dp2px(144) with the footer.
     */
    private void updateLayoutHeight() {
        int numberOfOutputDevicesSize = speakerList == null ? 0 : speakerList.size();
        numberOfOutputDevicesSize += bluetoothDevices == null ? 0 : bluetoothDevices.size();
        if (numberOfOutputDevicesSize > 4) {
            numberOfOutputDevicesSize = 4;
        }
        int outputListHeight = DisplayUtils.dp2px(numberOfOutputDevicesSize * 36);
        int contentHeight = DisplayUtils.dp2px(75 + (needShow ? 58 : 0))
                + outputListHeight;
        ViewGroup.LayoutParams params = outputLayout.getLayoutParams();
        params.height = contentHeight;
        outputLayout.setLayoutParams(params);
        footerLayout.setVisibility(needShow ? View.VISIBLE : View.GONE);

        ViewGroup.LayoutParams listParams = outputList.getLayoutParams();
        listParams.height = outputListHeight;
        outputList.setLayoutParams(listParams);
    }

    /**
     * Makes the device active on the headset profile through reflection, then again on A2DP in
     * changeA2dpDevice; when active is false the proxy is only closed.
     */
    private void changeBluetoothDevice(final BluetoothDevice device, final boolean active, final int position) {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                LogUtils.log(TAG, "changeBluetoothDevice== " + device.getName() + " position== " + position);
                BluetoothHeadset bluetoothHeadset = (BluetoothHeadset) proxy;
                if (active) {
                    Method method = ReflectUtils.findMethod(bluetoothHeadset.getClass(),
                            "setActiveDevice", BluetoothDevice.class);
                    ReflectUtils.invokeMethod(bluetoothHeadset, method, device);
                    changeA2dpDevice(device, true, position);
                }
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
                LogUtils.log(TAG, "change bluetooth failed");
            }
        }, BluetoothProfile.HEADSET);
    }

    /**
     * Message 113 is posted as soon as the A2DP proxy is requested, so onBluetoothChanged can run
     * before setActiveDevice has been called in the callback.
     */
    private void changeA2dpDevice(final BluetoothDevice device, final boolean active, final int position) {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                LogUtils.log(TAG, "changeBluetoothDevice== " + device.getName());
                if (active) {
                    BluetoothA2dp bluetoothA2dp = (BluetoothA2dp) proxy;
                    Method method = ReflectUtils.findMethod(bluetoothA2dp.getClass(),
                            "setActiveDevice", BluetoothDevice.class);
                    ReflectUtils.invokeMethod(bluetoothA2dp, method, device);
                }
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            }

            @Override
            public void onServiceDisconnected(int profile) {
            }
        }, BluetoothProfile.A2DP);
        if (messageHandler != null) {
            Message message = new Message();
            message.obj = position;
            message.what = 113;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Invoked from the click listener, from hide, and from the main-looper handler for message
     * 113.
     */
    public interface OutputSwitchListener {
        void onOutputSelected();

        void onPlayAnimation();

        void onBluetoothChanged();

        void onHidden();
    }

    /**
     * Passes messages on only while the weakly held helper is still reachable; a JSONException
     * from onHandlerMessage is logged rather than rethrown.
     */
    private static class OutputSwitchHandler extends WeakHandler<OutputSwitchHelper> {
        OutputSwitchHandler(OutputSwitchHelper owner, Looper looper) {
            super(owner, looper);
        }

        @Override
        protected void handleMessage(Message msg, OutputSwitchHelper owner) {
            super.handleMessage(msg, owner);
            if (owner != null) {
                try {
                    owner.onHandlerMessage(msg);
                } catch (JSONException e) {
                    LogUtils.logException(TAG, "OutputSwitchHandler error:", e);
                }
            }
        }
    }

    /**
     * Broadcast-triggered requests take the non-forced path with 1000 ms delays; all other
     * requests are forced.
     */
    public void requestDevicesAsync(final boolean isFromBroadcast) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestBluetoothDevices(!isFromBroadcast);
            }
        });
    }

    /**
     * Runs on the main looper: 110 replaces bluetoothDevices with the proxy's list, 111 stores the
     * active name (empty for null), 112 rebuilds speakerList and refreshes, and 113 notifies the
     * listener. Other codes are ignored.
     */
    private void onHandlerMessage(Message msg) throws JSONException {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 110:
                bluetoothDevices = (List<BluetoothDevice>) msg.obj;
                LogUtils.log(TAG, "MESSAGE_BLUETOOTH_DEVICES mBluetoothDevicesSize== " + bluetoothDevices.size());
                break;
            case 111:
                blueDeviceName = msg.obj == null ? "" : msg.obj.toString();
                LogUtils.log(TAG, "MESSAGE_BLUETOOTH_DEVICES_NAME mBlueDeviceName== " + blueDeviceName);
                break;
            case 112:
                LogUtils.log(TAG, "MESSAGE_DEVICES_NAME refreshWindow== " + blueDeviceName);
                speakerList = getSpeakerList();
                refreshWindow();
                break;
            case 113:
                if (listener != null) {
                    listener.onBluetoothChanged();
                }
                break;
        }
    }

    /**
     * Clears queued messages and drops the handler, listener and Bluetooth adapter; a later
     * requestBluetoothDevices call or proxy callback recreates the handler, since both check it
     * for null.
     */
    public void release() {
        OutputSwitchHandler handler = messageHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        listener = null;
        bluetoothAdapter = null;
    }
}
