/*
 * A RelativeLayout panel for the flip card that shows the current track and artist, playback
 * controls, a lyrics view, an audio-level effect and an output-device switcher, and forwards taps
 * on its icons and controls to MusicWidgetManager. Outside callers push state in through
 * onMusicInfoChanged, onPlayStateChanged, setLoopMode, setFavorite, onMusicAppChanged and
 * setMusicStyleData, which update cached fields and then the views. Deferred work runs as what
 * codes on one FlipHandler bound to the main looper. A broadcast receiver and a MediaRouter
 * callback turn Bluetooth and wired-headset events into delayed audio-device checks, and a
 * self-reposting animation message drives the effect view. The lyrics and output helpers are
 * created lazily the first time onMusicCardStateChanged(true) runs, so either may be null before
 * that, and releaseView must be called to unregister the receiver and route callback and to stop
 * the handler.
 */
package com.vivo.musicwidgetmix.view.steep.cardview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.vivo.musicwidgetmix.MainApplication;
import com.vivo.musicwidgetmix.R;
import com.vivo.musicwidgetmix.manager.MusicWidgetManager;
import com.vivo.musicwidgetmix.model.MusicStyleColorHolder;
import com.vivo.musicwidgetmix.model.SteepMusicStyleData;
import com.vivo.musicwidgetmix.utils.AppInfoUtils;
import com.vivo.musicwidgetmix.utils.AppUtils;
import com.vivo.musicwidgetmix.utils.AppUtils2;
import com.vivo.musicwidgetmix.utils.BitUtils;
import com.vivo.musicwidgetmix.utils.DataCollectUtils;
import com.vivo.musicwidgetmix.utils.DeviceSettingsUtils;
import com.vivo.musicwidgetmix.utils.DialogUtils;
import com.vivo.musicwidgetmix.utils.DisplayUtils;
import com.vivo.musicwidgetmix.utils.LogUtils;
import com.vivo.musicwidgetmix.utils.WeakHandler;
import com.vivo.musicwidgetmix.view.steep.MusicAnimTextView;
import com.vivo.musicwidgetmix.view.steep.MusicControlPanelView;
import com.vivo.musicwidgetmix.view.steep.MusicEffectView;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.LrcHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.MusicIconsHelper;
import com.vivo.musicwidgetmix.view.steep.cardview.blur.OutputSwitchHelper2;

import java.lang.ref.WeakReference;

/**
 * Acts as its own click, long-click, control-panel and icon listener, so every tap on the card's
 * children ends up in one of the handler methods below.
 */
public class MusicPlayPanelFlip extends RelativeLayout implements View.OnClickListener,
    View.OnLongClickListener, MusicControlPanelView.OnMusicControlListener,
    MusicIconsHelper.IconCallback {

  /**
   * Receives the two taps this panel does not handle itself: the setting icon, and the list icon
   * with its list type once the list is supported.
   */
  public interface PanelListener {

    void onSettingClicked();

    void onListClicked(int type);
  }

  /**
   * what codes for mHandler. lrcHelper is given mHandler when it is created, so the public codes
   * are the ones another object holding the handler can post. The private ones are only posted
   * from this class.
   */
  public static final int MESSAGE_BLUE_HEADSET = 117;
  public static final int MESSAGE_CHANGE_MARQUEE_STATE = 110;
  private static final int MESSAGE_CHECK_AUDIO_DEVICE = 111;
  public static final int MESSAGE_GET_NO_LRC = 109;
  private static final int MESSAGE_LOCK_EFFECT_VIEW = 119;
  public static final int MESSAGE_REFRESH_ICON_STYLE = 108;
  public static final int MESSAGE_REFRESH_OUTPUT = 115;
  public static final int MESSAGE_SHOW_LRC_LOADING = 113;
  private static final int MESSAGE_UNLOCK_EFFECT_VIEW = 120;
  public static final int MESSAGE_UPDATE_LRC = 104;
  public static final int MESSAGE_UPDATE_MUSIC_ANIMATION = 101;
  public static final int MESSAGE_UPDATE_MUSIC_INFO = 114;
  private final static String TAG = "MusicPlayPanelFlip";
  /**
   * True when the manager reports the playing app as not authorised. It is read at init and then
   * set by setMusicAppAuthState, and it chooses which tip a lyric or loop-mode tap shows.
   */
  private boolean isNotAuth;
  private MusicEffectView musicEffectView;
  private FlipHandler mHandler;
  private LinearLayout mLrcContentLayout;
  private LayoutInflater mInflater;
  private View mView;
  private Context mContext;
  private PanelListener mListener;
  private int mCurrOpt = -1;
  private boolean isFavorite = false;
  private LrcHelper lrcHelper;
  private SteepMusicStyleData.StyleData musicStyleData = null;
  private MusicControlPanelView musicControlPanelView;
  private MusicAnimTextView mTrackNameTv;
  private MusicAnimTextView mArtistNameTv;
  /**
   * Cached track name. It stays "" when the source has none, so getTrackName fetches again on the
   * next call, and the app-name fallback that is shown is never stored here.
   */
  private String mTrackName = "";
  private String mArtistName = "";
  /**
   * Stays -1 only until the constructor reads the saved value. The numeric types are compared as
   * raw ints throughout the class.
   */
  private int playControlType = -1;
  private String playPackageName = "";
  /**
   * Passed as the second argument to MusicAnimTextView.setText when a new title animates in. Prev
   * sets it to false; next and every onMusicInfoChanged set it back to true.
   */
  private boolean isNextClicked = true;
  /**
   * Cached play state. It changes only in onPlayStateChanged, never on a tap, so
   * onPlayPauseClicked picks play or pause from the last reported state.
   */
  private boolean isPlaying = false;
  private int loopMode = 0;
  private boolean isLoopModeClicked = false;
  private MusicIconsHelper musicIconsHelper;
  private RelativeLayout rlMenuLayout;
  private LinearLayout mTvCard;
  /**
   * Set by onMusicCardStateChanged. While false, setSupportEvent does nothing, the animation loop
   * stops itself and text changes are applied without animation.
   */
  public boolean isViewShowing = false;
  /**
   * elapsedRealtime of the last HEADSET_PLUG broadcast. The receiver uses it to drop plug events
   * that come within 500 ms of each other.
   */
  private long mHeadSetTime = 0;
  /**
   * elapsedRealtime of the last ACL connection. MESSAGE_BLUE_HEADSET keeps polling for an external
   * output only within 10 s of this time.
   */
  private long blueConnectTime = 0;
  /**
   * One-shot flag that refreshIconStyle consumes: it posts a hover-enter accessibility event on
   * the title after 100 ms and then clears the flag.
   */
  private boolean isTrackNameFocus = false;
  /**
   * Set by the prev and next taps. The next MESSAGE_UPDATE_LRC reads them, announces the new title
   * through the control panel and clears whichever flag it used; next wins if both are set.
   */
  private boolean isPrevTalkBack = false;
  private boolean isNextTalkBack = false;
  /**
   * Frames drawn by the animation loop since the last reset. Showing the card and each play, prev
   * or next tap set it back to 0.
   */
  private int updateAudioLevelCount = 0;
  private OutputSwitchHelper2 outputSwitchHelper;

  /**
   * Each audio-route broadcast schedules a delayed recheck instead of acting at once, and every
   * schedule first removes the pending message of the same code. For example, three Bluetooth
   * adapter broadcasts arriving 200 ms apart give one MESSAGE_CHECK_AUDIO_DEVICE, run 1500 ms
   * after the last one.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      try {
        String action = intent.getAction();
        if (action == null) {
          return;
        }
        LogUtils.debug(TAG, "onReceive action = " + action);
        switch (action) {
          case "android.bluetooth.device.action.ACL_CONNECTED":
            if (mHandler != null) {
              // Only records the time. Polling itself starts when the headset profile reports a
              // connection or a route is unselected.
              blueConnectTime = SystemClock.elapsedRealtime();
            }
            break;
          case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED":
            int state = intent
                .getIntExtra("android.bluetooth.profile.extra.STATE", -1);
            String deviceName = intent.getStringExtra("android.bluetooth.device.extra.NAME");
            LogUtils.debug(TAG, "new bluetooth== " + state + " deviceName== " + deviceName);
            // 2 is the connected value of the Bluetooth profile STATE extra; any other state,
            // including the -1 default, is ignored.
            if (state == 2) {
              LogUtils.debug(TAG, "new bluetooth");
              if (mHandler != null) {
                mHandler.removeMessages(MESSAGE_BLUE_HEADSET);
                mHandler.sendEmptyMessageDelayed(MESSAGE_BLUE_HEADSET, 500);
              }
            }
            break;
          case "android.bluetooth.adapter.action.STATE_CHANGED":
            LogUtils.debug(TAG, "STATE_CHANGED");
            if (mHandler != null) {
              mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
              mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 1500);
            }
            break;
          case "android.intent.action.HEADSET_PLUG":
            // Debounce against mHeadSetTime, which is updated on every plug broadcast, even one
            // that was skipped. Events at t, t+300 and t+700 ms schedule a check only for t: the
            // second is 300 ms after the first and the third 400 ms after the second, so both are
            // dropped.
            if (mHandler != null &&
                SystemClock.elapsedRealtime() - mHeadSetTime > 500) {
              mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
              mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 1500);
            }
            mHeadSetTime = SystemClock.elapsedRealtime();
            break;
          case "android.bluetooth.device.action.ACL_DISCONNECTED":
            if (mHandler != null) {
              mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
              mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 1500);
            }
            break;
        }
      } catch (Exception e) {
        LogUtils.debug(TAG, "onReceive error=", e);
      }
    }
  };
  /**
   * Called by lrcHelper as the lyrics view shows and hides. It fades and hides the title, artist,
   * menu and list icons together, so the lyrics can take their place.
   */
  private LrcHelper.LrcListener mLrcViewStateChangedListener = new LrcHelper.LrcListener() {
    @Override
    public void onHiddenStateChanged(boolean isLrcHidden) {
      // Icon and text colours depend on whether lyrics are visible; see refreshIconStyle.
      refreshIconStyle();
    }

    @Override
    public void onAlphaChanged(float alpha) {
      // A StackOverflowError from setting alpha is caught and logged, so the fade goes on without
      // crashing the card.
      try{
        if (mTrackNameTv != null) {
          mTrackNameTv.setAlpha(alpha);
        }
        if (rlMenuLayout != null) {
          rlMenuLayout.setAlpha(alpha);
        }
        if (mArtistNameTv != null) {
          mArtistNameTv.setAlpha(alpha);
        }
        if (musicIconsHelper != null && musicIconsHelper.getListLayout() != null) {
          musicIconsHelper.getListLayout().setAlpha(alpha);
        }
      }catch(StackOverflowError e){
        LogUtils.debug(TAG, "setAnimViewsAlpha stack overflow");
      }
    }

    @Override
    public void onVisibilityChanged(int visibility) {
      try{
        if (mTrackNameTv != null) {
          mTrackNameTv.setVisibility(visibility);
        }
        if (rlMenuLayout != null) {
          rlMenuLayout.setVisibility(visibility);
        }
        if (mArtistNameTv != null) {
          mArtistNameTv.setVisibility(visibility);
        }
        if (musicIconsHelper != null && musicIconsHelper.getListLayout() != null) {
          musicIconsHelper.getListLayout().setVisibility(visibility);
        }
      }catch(StackOverflowError e){
        LogUtils.debug(TAG, "setAnimViewsVisibility stack overflow");
      }

    }

    @Override
    public void onHideStart() {
      // Undoes the NO_HIDE_DESCENDANTS set in onClick when the lyrics opened, so the tap area is
      // reachable by the screen reader again once the lyrics start to hide.
      mView.findViewById(R.id.lrc_click_layout)
          .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
  };
  /**
   * Both callbacks recheck the external-output state 100 ms later. A selection always refreshes
   * the device list, while a list change refreshes it only when the switch dialog is showing.
   */
  private OutputSwitchHelper2.OutputSwitchListener outputSwitchListener = new OutputSwitchHelper2.OutputSwitchListener() {
    @Override
    public void onDeviceSelected() {
      if (mHandler != null) {
        mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
        mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 100);
      }
      outputSwitchHelper.refreshDeviceAdapter();
    }

    @Override
    public void onDeviceListChanged() {
      if (mHandler != null) {
        mHandler.removeMessages(MESSAGE_CHECK_AUDIO_DEVICE);
        mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 100);
      }

      if (isSwitchOutputVisible()) {
        outputSwitchHelper.refreshDeviceAdapter();
      }
    }

  };
  /**
   * Kept in a field so releaseView can remove the same callback object it added in initLazyLayout.
   */
  private final RouteCallback mMediaRouterCallback = new RouteCallback(this);

  private boolean hasLazyInit = false;
  private MediaRouter mMediaRouter;
  /**
   * Holds the panel weakly, so the router's registration does not keep the panel reachable. A
   * cleared reference makes route events no-ops.
   */
  private static class RouteCallback extends MediaRouter.Callback {

    final WeakReference<MusicPlayPanelFlip> flipRef;

    RouteCallback(MusicPlayPanelFlip flip) {
      flipRef = new WeakReference<>(flip);
    }

    @Override
    public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
      super.onRouteSelected(router, route);
      LogUtils.debug(TAG,"onRouteSelected== "+route);
    }

    // Recheck the headset shortly after a route is dropped
    @Override
    public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
      super.onRouteUnselected(router, route, reason);
      LogUtils.debug(TAG,"onRouteUnselected== "+route);

      MusicPlayPanelFlip flip = flipRef.get();
      if (flip != null) {
        flip.onRouteUnselected();
      }
    }
  }

  private void onRouteUnselected() {
    if (mHandler != null) {
      // No removeMessages comes first here, so this may queue a second MESSAGE_BLUE_HEADSET; the
      // handler removes pending copies when it runs one.
      mHandler.sendEmptyMessageDelayed(MESSAGE_BLUE_HEADSET, 500);
    }
  }


  public MusicPlayPanelFlip(Context context) {
    this(context, null);
  }

  public MusicPlayPanelFlip(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    // Messages run on the main thread, which is where every view call below is made.
    mHandler = new FlipHandler(this,mContext.getMainLooper());
    // Read before initViews, because initViews uses the type and package to set up the icons and
    // the control panel.
    playPackageName = AppUtils.getLastPlayControlPkg(mContext);
    playControlType = AppUtils.getPlayControlType(mContext);
    initViews();
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
    filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
    filter.addAction("android.intent.action.HEADSET_PLUG");
    filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
    filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
    // Registered for the life of the view. Only releaseView unregisters it.
    mContext.registerReceiver(mReceiver, filter);
  }

  /**
   * Forwards to the panel's handleMessage only while WeakHandler still supplies a non-null panel.
   */
  private static class FlipHandler extends WeakHandler<MusicPlayPanelFlip> {

    FlipHandler(MusicPlayPanelFlip flip, Looper looper) {
      super(flip, looper);
    }

    @Override
    protected void handleMessage(Message msg, MusicPlayPanelFlip flip) {
      super.handleMessage(msg, flip);
      if (flip != null) {
        flip.handleMessage(msg);
      }
    }
  }

  private void handleMessage(Message message) {
    if (message == null) {
      return;
    }
    // The animation message fires about every 34 ms, so it is left out of the log.
    if (MESSAGE_UPDATE_MUSIC_ANIMATION != message.what) {
      LogUtils.debug(TAG, "handleMessage what = " + message.what);
    }
    switch (message.what) {
      case MESSAGE_UPDATE_MUSIC_ANIMATION:
        // Stops the loop when playback pauses or the card hides. refreshIconStyle and
        // onMusicCardStateChanged start it again.
        if (!isPlaying || !isViewShowing) {
          LogUtils.debug(TAG, "handleMessage remove update what = " + message.what);
          if(mHandler != null) {
            mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
          }
          break;
        }
        if(musicEffectView != null) {
          boolean isLrcShowing = false;
          if (lrcHelper != null) {
            isLrcShowing = lrcHelper.isLrcVisible();
          }
          // While lyrics are visible, nothing is reposted, so the loop ends. It restarts from
          // refreshIconStyle, which runs again when the lyrics hide.
          if (!isLrcShowing) {
            updateAudioLevelCount ++;
            // the audio level is only fed for the first 580 frames
            if (updateAudioLevelCount <= 580 && musicEffectView != null) {
              musicEffectView
                  .setAudioLevel(MusicWidgetManager.getInstance().getAudioLevel(mContext));
            }

            if (mHandler != null) {
              // At 34 ms per frame, the 580-frame limit is about 580 × 34 = 19 720 ms, so the
              // effect gets new levels for about 20 s after each reset. After that the loop keeps
              // running without feeding levels.
              mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_MUSIC_ANIMATION, 34);
            }
          }
        }
        break;
      case MESSAGE_REFRESH_ICON_STYLE:
        refreshIconStyle();
        break;
      case MESSAGE_CHANGE_MARQUEE_STATE:
        LogUtils.debug(TAG, "MESSAGE_CHANGE_MARQUEE_STATE");
        // Set by setMarqueeState, which always stores an autoboxed Boolean, so the unchecked cast
        // holds for messages it sends.
        boolean isSroll = (boolean) message.obj;
        if (mTrackNameTv != null) {
          if (isSroll) {
            mTrackNameTv.startMarquee();
          } else {
            mTrackNameTv.stopMarquee();
          }
        }
        if (mArtistNameTv != null) {
          if (isSroll) {
            mArtistNameTv.startMarquee();
          } else {
            mArtistNameTv.stopMarquee();
          }
        }
        break;
      case MESSAGE_UPDATE_LRC:
        if (mHandler != null) {
          // Removes pending copies so several lyric updates queued in a row collapse into the one
          // now running.
          mHandler.removeMessages(MESSAGE_UPDATE_LRC);
        }
        boolean isInit = false;
        // obj is optional. A missing or non-Boolean obj counts as a normal update rather than an
        // initial one.
        if (message.obj != null && message.obj instanceof Boolean) {
          isInit = (boolean) message.obj;
        }
        if (lrcHelper != null) {
          lrcHelper.updateLrcPosition(isInit);
        }
        if (musicControlPanelView != null) {
          LogUtils.debug(TAG, "musicControlPanelView setTalkBack == " + isNextTalkBack
              + " mTrackNameTv == " + mTrackNameTv
              .getText());
          // The announcement uses whatever the title view shows at this moment, so it reads the
          // new track only if the info update came in before this message.
          if (isNextTalkBack) {
            musicControlPanelView.setTalkBack(true, mTrackNameTv.getText());
            isNextTalkBack = false;
          } else if (isPrevTalkBack) {
            musicControlPanelView.setTalkBack(false, mTrackNameTv.getText());
            isPrevTalkBack = false;
          }
        }
        break;
      case MESSAGE_SHOW_LRC_LOADING:
        if (mHandler != null) {
          mHandler.removeMessages(MESSAGE_SHOW_LRC_LOADING);
        }
        if (lrcHelper != null) {
          lrcHelper.showLoading();
        }
        break;
      case MESSAGE_GET_NO_LRC:
        if (lrcHelper != null) {
          lrcHelper.showNoLrc();
        }
        break;
      case MESSAGE_UPDATE_MUSIC_INFO:
        refreshMusicInfo();
        break;
      case MESSAGE_CHECK_AUDIO_DEVICE:
        if(musicIconsHelper != null) {
          if(outputSwitchHelper != null) {
            LogUtils.debug(TAG, "checkAudioDeviceConnected" + outputSwitchHelper.hasExternalOutput());
            // Shows or hides the output icon to match whether an external output is present.
            musicIconsHelper.setShowing(outputSwitchHelper.hasExternalOutput());
          }
          // When the switch dialog is open, its device list is refreshed 500 ms later, so the
          // route has time to settle.
          if(mHandler != null && isSwitchOutputVisible()) {
            mHandler.removeMessages(MESSAGE_REFRESH_OUTPUT);
            mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_OUTPUT, 500);
          }
        }
        break;
      case MESSAGE_BLUE_HEADSET:
        if(mHandler != null) {
          mHandler.removeMessages(MESSAGE_BLUE_HEADSET);
        }
        // Found an external output: show the icon and stop. The pending copy was already removed
        // above, so polling ends here.
        if(outputSwitchHelper != null && musicIconsHelper != null
            && outputSwitchHelper.hasExternalOutput()) {
          musicIconsHelper.setShowing(outputSwitchHelper.hasExternalOutput());
          if(isSwitchOutputVisible()) {
            outputSwitchHelper.refreshDeviceAdapter();
          }
        }else {
          // Because blueConnectTime starts at 0, a route-unselected or profile event with no prior
          // ACL broadcast is far past the 10 s window and stops after one check.
          if(mHandler != null){
            // keep polling for up to 10 seconds after the ACL connection
            if(SystemClock.elapsedRealtime() - blueConnectTime < 10 * 1000 ){
              mHandler.sendEmptyMessageDelayed(MESSAGE_BLUE_HEADSET, 500);
            }else {
              mHandler.removeMessages(MESSAGE_BLUE_HEADSET);
            }
          }
        }
        break;
      case MESSAGE_REFRESH_OUTPUT:
        if(outputSwitchHelper != null){
          outputSwitchHelper.refreshDeviceAdapter();
        }
        break;
      case MESSAGE_LOCK_EFFECT_VIEW:
        if (musicEffectView != null) {
          // Lock and unlock are paired by each control tap and state change, so the effect pauses
          // for 500 ms around a transition.
          musicEffectView.freeze();
        }
        break;
      case MESSAGE_UNLOCK_EFFECT_VIEW:
        if (musicEffectView != null) {
          musicEffectView.unfreeze();
        }
        break;
      default:
    }
  }

  /**
   * Re-reads the track and artist through the getters, so empty caches are filled from the
   * manager. The change animates only while the card shows and the lyrics view exists and is
   * hidden.
   */
  private void refreshMusicInfo() {
    LogUtils.debug(TAG, "mTrackName:" + mTrackName + ", mArtistName:" + mArtistName);
    String trackName = getTrackName(true);
    String artistName = getArtistName(true);
    // Before the first show, lrcHelper is null, so this branch is false and the text is set
    // without animation.
    if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
      mTrackNameTv.setText(trackName, isNextClicked);
    } else {
      mTrackNameTv.setTextNoAnim(trackName);
    }
    if (lrcHelper != null) {
      lrcHelper.setTrackName(trackName);
    }

    if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
      mArtistNameTv.setText(artistName, isNextClicked);
    } else {
      mArtistNameTv.setTextNoAnim(artistName);
    }
  }

  private void initViews() {
    mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // inflate with this as root attaches the layout to the panel, so mView is the panel itself and
    // findViewById searches the inflated tree.
    mView = mInflater.inflate(R.layout.music_card_panel_music_play_flip, this);
    musicEffectView = (MusicEffectView) mView.findViewById(R.id.music_effect_view);
    musicEffectView.setAnimationScale(0.3f);
    musicEffectView.setLayoutRatios(0.23140496f, 0.62534434f, 0.9641873f, 0.079889804f);
    mView.findViewById(R.id.lrc_click_layout).setOnClickListener(this);
    mView.findViewById(R.id.music_card_layout_icons).setVisibility(VISIBLE);

    rlMenuLayout = (RelativeLayout) mView.findViewById(R.id.rl_menu_layout);
    // The icon helper calls back into this class through IconCallback for output, loop, favorite,
    // setting and list taps.
    musicIconsHelper = new MusicIconsHelper(mContext, mView, this, true, true);
    musicIconsHelper.updateLocalIcon(playControlType == 3? false : true);
    if(playControlType == 4 || playControlType == 6) {
      musicIconsHelper.resetListToPlay();
    }
    musicIconsHelper.setSupportEvent(playControlType, MusicWidgetManager.getInstance().getSupportEvent(),"MusicPlayPanelFlipinitViews");
    musicIconsHelper.setPlayState(isLightIconStyle(), isPlaying);
    musicIconsHelper.updateLoopMode(MusicWidgetManager.getInstance().getLoopMode());
    musicIconsHelper.updateFavorite(MusicWidgetManager.getInstance().isFavorite(), !isPlaying);
    mTvCard = (LinearLayout) mView.findViewById(R.id.lrc_click_layout);
    // At font scales of 1.54 and above, the lyric tap area gets a 45 dp top margin. The params
    // object is changed in place, before the first layout pass.
    if (mContext.getResources().getConfiguration().fontScale >= 1.54f) {
      RelativeLayout.LayoutParams params = (LayoutParams) mTvCard.getLayoutParams();
      params.topMargin = DisplayUtils.dp2px(45f);
    }
    mTrackNameTv = (MusicAnimTextView) mView.findViewById(R.id.tv_trackname);
    mTrackNameTv.init(true);
    mTrackNameTv.stopMarquee();
    // The first value comes straight from the manager; later changes arrive through
    // setMusicAppAuthState.
    isNotAuth = !MusicWidgetManager.getInstance().isAppAuth();
    String trackName = getTrackName(false);
    String artistName = getArtistName(false);
    mTrackNameTv.setTextNoAnim(trackName);
    mArtistNameTv = (MusicAnimTextView) mView.findViewById(R.id.tv_artistname);
    mArtistNameTv.init(true);
    mArtistNameTv.stopMarquee();
    mTrackNameTv.resetFontSizeForLand();
    mArtistNameTv.resetFontSizeForLand();
    // The artist view keeps its layout text when the artist is empty, while the title always gets
    // a value because getTrackName falls back to the app name.
    if (!TextUtils.isEmpty(artistName)) {
      mArtistNameTv.setTextNoAnim(artistName);
    }
    mTrackNameTv.setHanyiVarTypeFace(85);
    mArtistNameTv.setHanyiVarTypeFace(60);
    mTrackNameTv.setHapticFeedbackEnabled(false);
    mArtistNameTv.setHapticFeedbackEnabled(false);
    // Strips long-click from the title and artist accessibility nodes. showTalkBack replaces this
    // delegate with one that adds a labelled click action.
    AccessibilityDelegate accessibilityDelegate = new AccessibilityDelegate() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setLongClickable(false);
        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
      }
    };
    mTrackNameTv.setAccessibilityDelegate(accessibilityDelegate);
    mArtistNameTv.setAccessibilityDelegate(accessibilityDelegate);

    musicControlPanelView = (MusicControlPanelView) mView.findViewById(R.id.music_control_panel);
    musicControlPanelView.initView(4, false, true, false, true);
    musicControlPanelView.setPackageName(playPackageName);
    musicControlPanelView.setTouchListener(null);
    musicControlPanelView.setIsPlaying(isPlaying);
    musicControlPanelView.setOnMusicControlListener(this);
    // Runs last because it touches musicEffectView and the control panel found above. lrcHelper is
    // still null here, so it receives the style when initLrcLayout creates it.
    setMusicStyleData(DeviceSettingsUtils.getSettingsStyleData(mContext));
  }

  /**
   * Called on every show of the card. Each part is guarded, so only the first call builds the
   * lyrics layout, the output helper and the router callback.
   */
  private void initLazyLayout() {
    initLrcLayout();
    initOutputSwitchLayout();
    hasLazyInit = true;

    // Registers the route callback once, for routes with the live-video category. releaseView
    // removes it again.
    if(mMediaRouter == null){
      mMediaRouter = MediaRouter.getInstance(mContext);
      mMediaRouter.addCallback(
          new MediaRouteSelector.Builder().addControlCategory("android.media.intent.category.LIVE_VIDEO").build(),
          mMediaRouterCallback);
    }
  }

  /**
   * Inflates the lyrics layout into its container only while the container is empty, then builds
   * lrcHelper with the current style, play state and lyric source.
   */
  private void initLrcLayout() {
    if (mLrcContentLayout == null) {
      mLrcContentLayout = (LinearLayout) mView.findViewById(R.id.lrc_content_layout);
    }
    if (mLrcContentLayout.getChildCount() == 0) {
      mLrcContentLayout.removeAllViews();
      mInflater.inflate(R.layout.music_card_layout_lrc_flip, mLrcContentLayout);
    }
    if (lrcHelper == null) {
      // Passes mHandler, so lrcHelper can post the public message codes such as lyric update and
      // loading.
      lrcHelper = new LrcHelper(mContext, mView, mHandler, mLrcViewStateChangedListener, true);
      lrcHelper.setStyleData(musicStyleData);
      lrcHelper.setPlaying(isPlaying);
      lrcHelper
          .setLrcString(playControlType, true, MusicWidgetManager.getInstance().getLrcPath(),
              MusicWidgetManager.getInstance().getMusicId());
    }
  }

  public boolean isLrcShowing() {
    return lrcHelper != null && lrcHelper.isLrcVisible();
  }

  /**
   * False until initLazyLayout has created the output helper.
   */
  public boolean isSwitchOutputVisible(){
    if(outputSwitchHelper != null) {
      return outputSwitchHelper.isDialogShowing();
    }
    return false;
  }

  private void initOutputSwitchLayout(){
    if(outputSwitchHelper == null){
      outputSwitchHelper = new OutputSwitchHelper2(mContext,
          outputSwitchListener);
    }
  }

  @Override
  public boolean onLongClick(View v) {
    // Returns true, meaning consumed, for a null view or for the title and artist; any other view
    // lets the long click continue.
    if (v == null) {
      return true;
    }
    if (v.getId() == R.id.tv_trackname || v.getId() == R.id.tv_artistname) {
      return true;
    } else {
      return false;
    }

  }

  @Override
  public void onClick(View v) {
    LogUtils.debug(TAG, "onClick v = " + v);
    if (v == null) {
      return;
    }
    if (v.getId() == R.id.lrc_click_layout) {
      LogUtils.debug(TAG,"lrc click:playControlType="+playControlType+",playPackageName="+playPackageName);
      // Types 7, 4 and 8 ignore the tap with no feedback.
      if (playControlType == 7 || playControlType == 4 || playControlType == 8) {
        return;
      }
      // For type 2 with a package, the tap always ends here; one specific package gets the
      // lyrics-not-provided tip, and any other package gets nothing.
      if (playControlType == 2) {
        if (playPackageName != null) {
          switch (playPackageName) {
            case "cn.wenyu.bodian":
              showFeatureNotSupportTip(R.string.flip_lyrics_are_not_provided_yet);
              break;
          }
          return;
        }
      }
      // Without auth, the manager gets a request tagged with the lyric action and the package, and
      // no tip is shown.
      if (!MusicWidgetManager.getInstance().isTencentAuth()) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_MUSIC_ACTION", "function_lyric");
        bundle.putString("KEY_MUSIC_NAME", playPackageName);
        MusicWidgetManager.getInstance().updateAuth(bundle);
        return;
      }
      // Lyrics open only when the manager's support flags have bit 8, the app is authorised and a
      // music id exists. Any failure falls back to the per-type check in BitUtils to choose the
      // tip.
      boolean isLrcSupported = BitUtils.hasFlag(MusicWidgetManager.getInstance().getSupportEvent(),
          8);
      String musicId =  MusicWidgetManager.getInstance().getMusicId();
      if (!isLrcSupported || isNotAuth || TextUtils.isEmpty(musicId)) {
        isLrcSupported = BitUtils.isLrcSupported(playControlType);
        LogUtils.debug(TAG, "lrc click:isNotAuth=" + isNotAuth);
        // A tip id of -1 shows no toast. A supported but paused authorised app therefore gets
        // silence, while a playing one gets the no-lyric tip.
        if (!isNotAuth) {
          if (isLrcSupported) {
            if (isPlaying) {
              showFeatureNotSupportTip(R.string.text_no_lyric);
            } else {
              showFeatureNotSupportTip(-1);
            }
          } else {
            showFeatureNotSupportTip(R.string.flip_lyrics_are_not_provided_yet);
          }
        } else {
          if (isLrcSupported) {
            showFeatureNotSupportTip(-1);
          } else {
            showFeatureNotSupportTip(R.string.flip_lyrics_are_not_provided_yet);
          }
        }
        return;
      }
      DataCollectUtils
          .reportMusicPanelAnimationViewClickEvent(playControlType, "lyric", "flip");
      if (lrcHelper != null) {
        // Hides the tap area and its children from accessibility while lyrics show. onHideStart
        // restores it.
        lrcHelper.showLrcView(musicStyleData,isPlaying);
        mView.findViewById(R.id.lrc_click_layout)
            .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
      }
    }
  }

  /**
   * Hides the tap area, the title, the artist and the control buttons from the screen reader.
   */
  public void hideTalkBack() {
    mView.findViewById(R.id.lrc_click_layout).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    mTrackNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    mArtistNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    if(musicControlPanelView != null) {
      musicControlPanelView.hideControlTalkBack();
    }
  }

  /**
   * The tap area itself stays out of focus, while the title and artist become focusable with a
   * labelled click action. The control panel and all icons are exposed too. New delegate objects
   * are built on each call.
   */
  public void showTalkBack() {
    mView.findViewById(R.id.lrc_click_layout).setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    mTrackNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    AccessibilityDelegate trackDelegate = new AccessibilityDelegate() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host,
          AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
            getResources().getString(R.string.text_description_click)));
      }
    };
    mTrackNameTv.setAccessibilityDelegate(trackDelegate);
    mArtistNameTv.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    AccessibilityDelegate artistDelegate = new AccessibilityDelegate() {
      @Override
      public void onInitializeAccessibilityNodeInfo(View host,
          AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
            getResources().getString(R.string.text_description_click)));
      }
    };
    mArtistNameTv.setAccessibilityDelegate(artistDelegate);
    if(musicControlPanelView != null) {
      musicControlPanelView.showControlTalkBack();
    }

    if(musicIconsHelper != null){
      musicIconsHelper.showAllToAccessibility();
    }
  }

  /**
   * Tears down in a fixed order: the handler is emptied and nulled first, so the null checks
   * elsewhere turn later posts into no-ops. Then the receiver, views, helpers and router callback
   * are released.
   */
  public void releaseView() {
    if (mHandler != null) {
      mHandler.removeCallbacksAndMessages(null);
      mHandler = null;
    }
    // unregisterReceiver throws IllegalArgumentException when the receiver is not registered, as
    // on a second release; that is logged here.
    try {
      mContext.unregisterReceiver(mReceiver);
    } catch (Exception e) {
      LogUtils.error(TAG, "error = " + e.toString());
    }
    if (musicEffectView != null) {
      musicEffectView.release();
      musicEffectView = null;
    }
    if (mTrackNameTv != null){
      mTrackNameTv.releaseView();
    }
    if(mArtistNameTv != null){
      mArtistNameTv.releaseView();
    }
    if(musicControlPanelView != null){
      musicControlPanelView.releaseView();
    }

    if(musicIconsHelper != null){
      musicIconsHelper.cancelAnimators();
      musicIconsHelper = null;
    }

    if (mLrcContentLayout != null) {
      mLrcContentLayout.removeAllViews();
      mLrcContentLayout = null;
    }
    if (lrcHelper != null) {
      lrcHelper.release();
      lrcHelper = null;
    }
    if (mMediaRouter != null && mMediaRouterCallback != null) {
      mMediaRouter.removeCallback(mMediaRouterCallback);
    }
    mMediaRouter = null;
    if(outputSwitchHelper != null){
      outputSwitchHelper.release();
      outputSwitchHelper = null;
    }
  }

  /**
   * On show: resets the level counter, runs lazy init, refreshes supported actions, restarts
   * animation and icon style, checks devices after 300 ms and refreshes the text. On hide: stops
   * the animation and re-exposes accessibility.
   */
  public void onMusicCardStateChanged(boolean showing) {
    LogUtils.debug(TAG, "onMusicCardStateChanged showing = " + showing);
    isViewShowing = showing;
    if (showing) {
      // Gives the effect a fresh 580-frame window of audio levels on each show.
      updateAudioLevelCount = 0;
      initLazyLayout();
      setSupportEvent(MusicWidgetManager.getInstance().getSupportEvent(),
          "MusicPlayPanelFliponMusicCardStateChanged");
      if(mHandler != null){
        mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
        mHandler.sendEmptyMessage(MESSAGE_REFRESH_ICON_STYLE);
        mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_AUDIO_DEVICE, 300);
        mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_INFO);
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_INFO);
      }
      LogUtils.debug(TAG, "onMusicCardStateChanged== "+ isPlaying);
    } else {
      if(mHandler != null) {
        mHandler.removeMessages(MESSAGE_UPDATE_MUSIC_ANIMATION);
      }
      showTalkBack();
    }
    // Marquee starts 1000 ms after a show and stops at once on hide. The pending change is
    // replaced, so a quick hide cancels a start that has not run yet.
    setMarqueeState(showing, showing ? 1000 : 0);
  }

  /**
   * Posts one MESSAGE_CHANGE_MARQUEE_STATE with the Boolean in obj after duration ms, replacing
   * any pending one. Nothing happens after releaseView.
   */
  public void setMarqueeState(boolean show, long duration) {
    if (mHandler != null) {
      Message message = new Message();
      message.what = MESSAGE_CHANGE_MARQUEE_STATE;
      message.obj = show;
      mHandler.removeMessages(MESSAGE_CHANGE_MARQUEE_STATE);
      mHandler.sendMessageDelayed(message, duration);
    }
  }

  public void setListener(PanelListener listener) {
    mListener = listener;
  }

  /**
   * Needs a non-null style: setBackground and the colour lookup dereference it. Each call
   * re-colours the background, the effect, the controls, the lyrics and the icons.
   */
  public void setMusicStyleData(SteepMusicStyleData.StyleData style) {
    LogUtils.debug(TAG, "setMusicStyleData style = " + style);
    musicStyleData = style;
    // The output helper's visibility follows the system night-mode setting, not the dark mode of
    // the style.
    if(outputSwitchHelper != null){
      outputSwitchHelper.setNeedShow(DeviceSettingsUtils.isNightModeUsed(mContext));
    }
    setBackground();
    SteepMusicStyleData.MusicStyleColor color = MusicStyleColorHolder.getColor(musicStyleData);
    // Color.parseColor throws IllegalArgumentException if any colour string from the holder is
    // malformed.
    musicEffectView.animateColors(Color.parseColor(color.getFlipLeftColor()),Color.parseColor(color.getFlipRightColor()),Color.parseColor(color.getFlipInterColor(musicStyleData.isDarkMode())));
    if (musicControlPanelView != null) {
      musicControlPanelView.setMusicStyleData(musicStyleData);
    }
    if (lrcHelper != null) {
      lrcHelper.setStyleData(musicStyleData);
    }
    refreshIconStyle();
  }

  private void setBackground() {
    mView.setBackgroundColor(getResources().getColor(DisplayUtils.getBackgroundColorRes(musicStyleData.isDarkMode()), null));
  }

  /**
   * Light icons are used exactly when the style is dark. A null style means dark icons.
   */
  private boolean isLightIconStyle() {
    return musicStyleData != null && musicStyleData.isDarkMode();
  }

  /**
   * Re-applies colours and play state everywhere. It is called on style changes, play-state
   * changes, lyric show or hide and MESSAGE_REFRESH_ICON_STYLE, and it also restarts the animation
   * loop when it should be running.
   */
  public void refreshIconStyle() {
    boolean lightIconStyle = isLightIconStyle();
    LogUtils.debug(TAG, "refreshIconStyle isLightIconStyle = " + lightIconStyle);
    // Dark style selects color_text_dark, and any other style selects color_text_white, for the
    // title, artist and lyric title.
    ColorStateList colorStateList = getResources().getColorStateList(
        lightIconStyle ? R.color.color_text_dark : R.color.color_text_white, null);
    if (colorStateList != null) {
      mTrackNameTv.setTextColor(colorStateList);
      mArtistNameTv.setTextColor(colorStateList);
      if(lrcHelper != null) {
        lrcHelper.setTrackNameColor(colorStateList);
      }
    }
    if (musicControlPanelView != null) {
      boolean isLrcShowing = false;
      if(lrcHelper != null) {
        isLrcShowing = lrcHelper.isLrcVisible();
      }
      // While lyrics cover the card, the control panel gets the card variant with the icon style;
      // otherwise it gets the plain play state.
      if (isLrcShowing) {
        musicControlPanelView.setIsPlayingForCard(isPlaying, lightIconStyle);
      } else {
        musicControlPanelView.setIsPlaying(isPlaying);
      }
    }
    // Restarts the animation only if no frame is pending. Sending while one is queued would run
    // two loops, each reposting every 34 ms.
    if (isViewShowing && mHandler != null && !mHandler
        .hasMessages(MESSAGE_UPDATE_MUSIC_ANIMATION) && isPlaying) {
      mHandler.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_ANIMATION);
    }
    if(musicIconsHelper != null){
      musicIconsHelper.setPlayState(lightIconStyle, isPlaying);
    }
    // Only a true favourite is re-applied, which pushes the current play state into the favourite
    // icon.
    if(isFavorite){
      setFavorite(isFavorite, "MusicPlayPanelFlip$refreshIconStyle");
    }
    if (isTrackNameFocus) {
      if (mTrackNameTv != null) {
        mTrackNameTv.postDelayed(new Runnable() {
          @Override
          public void run() {
            mTrackNameTv.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
          }
        }, 100);
      }
      isTrackNameFocus = false;
    }

  }


  /**
   * Null or empty names are normalised to "" first. Each view is updated only when its value
   * differs from the cache, and the lyrics are then reset for the new music id.
   */
  public void onMusicInfoChanged(String musicId, String trackName, String artistName) {
    if (TextUtils.isEmpty(trackName)) {
      trackName = "";
    }
    if (TextUtils.isEmpty(artistName)) {
      artistName = "";
    }
    LogUtils.debug(TAG, "onMusicInfoChanged:trackName=" + trackName + ",mTrackName=" + mTrackName);
    // Comparing against the cache avoids replaying the text animation when the same track is
    // reported again.
    if (!mArtistName.equals(artistName)) {
      mArtistName = artistName;
      if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
        mArtistNameTv.setText(artistName, isNextClicked);
      } else {
        mArtistNameTv.setTextNoAnim(artistName);
      }
    }
    if (!mTrackName.equals(trackName)) {
      mTrackName = trackName;
      if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
        // An empty title caches "" but shows the app name, so the card never shows a blank title.
        if(TextUtils.isEmpty(trackName)){
          trackName = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);
        }
        mTrackNameTv.setText(trackName, isNextClicked);
      } else {
        if(TextUtils.isEmpty(trackName)){
          trackName = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);
        }
        mTrackNameTv.setTextNoAnim(trackName);
      }
      if (lrcHelper != null) {
        lrcHelper.setTrackName(trackName);
      }
    }

    LogUtils.debug(TAG, "onMusicInfoChanged:artistName=" + (TextUtils.isEmpty(artistName) ? "" : artistName)+ ",mArtistName=" + mArtistName);

    // Resets the direction after a prev tap, so the next change animates as forward unless prev is
    // tapped again.
    isNextClicked = true;
    onLrcChanged(true, "", musicId,"MusicPlayPanelFlip-onMusicInfoChanged");
  }

  /**
   * Stores the flag and pushes it with the current play state to the icon helper. The favourite
   * tap does not call this; it waits for the caller.
   */
  public void setFavorite(boolean isFavorite, String from){
    LogUtils.debug(TAG,"setFavorite from: "+from
        +", isFavorite: "+isFavorite+", this.isFavorite: "+this.isFavorite);
    this.isFavorite = isFavorite;
    if (musicIconsHelper != null) {
      musicIconsHelper.updateFavorite(this.isFavorite, isPlaying);
    }
  }

  public void setLoopMode(int loopMode) {
    // A repeated mode is ignored, so the icon is not rebuilt for duplicates.
    if (this.loopMode == loopMode) {
      return;
    }
    switch (loopMode) {
      case 1:
        mCurrOpt = 7;
        break;
      case 2:
        mCurrOpt = 9;
        break;
      case 3:
        mCurrOpt = 8;
        break;
    }
    if (isViewShowing) {
      if (lrcHelper != null && !lrcHelper.isLrcVisible()&& isLoopModeClicked) {
        if (this.loopMode != 0 && loopMode != 0) {
          isLoopModeClicked = false;
        }
      }
    }
    this.loopMode = loopMode;
    // Loop modes 1, 2 and 3 are the ones getLoopModeString names; 0 is the starting value.
    if (musicIconsHelper != null) {
      musicIconsHelper.updateLoopMode(this.loopMode);
    }
  }

  /**
   * Pushes the new auth state to the lyrics, re-reads and re-shows the names, and when the app is
   * unauthorised while the card shows, opens a dialog whose confirm opens the manager's auth view.
   */
  public void setMusicAppAuthState(boolean isNotAuth) {
    LogUtils.debug(TAG, "setMusicAppAuthState isNotAuth = " + isNotAuth);
    this.isNotAuth = isNotAuth;
    if (lrcHelper != null) {
      lrcHelper.onHiddenStateChanged(this.isNotAuth);
    }
    String trackName = getTrackName(true);
    String artistName = getArtistName(true);
    // Same animate rule as refreshMusicInfo, but setText is called without the direction argument.
    if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
      mTrackNameTv.setText(trackName);
      mArtistNameTv.setText(artistName);
    } else {
      mTrackNameTv.setTextNoAnim(trackName);
      mArtistNameTv.setTextNoAnim(artistName);
    }
    if (lrcHelper != null) {
      lrcHelper.setTrackName(trackName);
    }
    if (this.isNotAuth && isViewShowing) {
      final String appName = AppInfoUtils
          .getAppName(mContext, playControlType, playPackageName);
      DialogUtils.showAuthDialog(mContext, appName,
          new DialogUtils.ResultCallback() {
            @Override
            public void onResult(boolean clicked) {
              if (clicked) {
                MusicWidgetManager.getInstance().showAuthView(mContext);
              }
            }
          });
    }
  }

  /**
   * Updates the play flag and colours, refreshes supported actions, passes the state to the lyrics
   * and pauses the effect for 500 ms.
   */
  public void onPlayStateChanged(int state) {
    // Any state of 2 or more counts as playing: 3 gives true, while 1, 0 and -1 give false.
    isPlaying = state >= 2;
    refreshIconStyle();
    // -1 asks the icon helper to refresh its own support state. Other states push the manager's
    // flags, which setSupportEvent ignores while the card is hidden.
    if (state == -1) {
      if(musicIconsHelper != null) {
        musicIconsHelper.refreshSupportState();
      }
    } else {
      if(musicIconsHelper != null) {
        setSupportEvent(MusicWidgetManager.getInstance().getSupportEvent(), "MusicPlayPanelFliponPlayStateChanged");
      }
    }

    if (lrcHelper != null) {
      lrcHelper.setPlaying(isPlaying);
    }
    // Both pending messages are removed before sending, so repeated triggers extend the pause. Two
    // triggers 300 ms apart unfreeze 500 ms after the second, 800 ms after the first.
    if (mHandler != null) {
      mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
    }
    LogUtils.debug(TAG, "onPlayStateChanged== "+ isPlaying);
  }

  /**
   * Switching apps clears the lyrics, shows the app name as title with an empty artist, and resets
   * the icons that depend on the app.
   */
  public void onMusicAppChanged(int type, String pkg) {
    // Skips only when both type and a non-empty package match. An empty package always goes
    // through.
    if (playControlType == type && !TextUtils.isEmpty(pkg) && pkg.equals(playPackageName)) {
      return;
    }
    playControlType = type;
    playPackageName = pkg;
    if (musicControlPanelView != null) {
      musicControlPanelView.setMusicAppInfo(type, pkg);
    }
    if (lrcHelper != null) {
      lrcHelper.clearLrc();
      lrcHelper.onLrcStateChanged(type, pkg);
    }
    String appName = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);
    if (mTrackNameTv != null) {
      if (isViewShowing && lrcHelper != null && !lrcHelper.isLrcVisible()) {
        mTrackNameTv.setText(appName);
      } else {
        mTrackNameTv.setTextNoAnim(appName);
      }
    }
    if(lrcHelper != null) {
      lrcHelper.setTrackName(appName);
    }
    // The artist is cleared at once, without animation, whatever the card state.
    if (mArtistNameTv != null) {
      mArtistNameTv.setTextNoAnim("");
    }
    if(musicIconsHelper != null) {
      // The local icon is turned off only for type 3 with one specific package.
      musicIconsHelper.updateLocalIcon(!(type == 3 && "com.android.bbkmusic".equals(pkg)));
      if(type == 4 || type == 6) {
        musicIconsHelper.resetListToPlay();
      }
    }
  }

  /**
   * The parameter is the support-flag set from the manager, not the field of the same name.
   * Nothing is pushed while the card is hidden.
   */
  public void setSupportEvent(int mCurrOpt,String from) {
    if (!isViewShowing) {
      return;
    }
    if(musicIconsHelper != null) {
      musicIconsHelper.setSupportEvent(playControlType, mCurrOpt, from);
    }
  }

  /**
   * A no-op until initLrcLayout has created lrcHelper; the first creation loads the current lyric
   * path itself.
   */
  public void onLrcChanged(boolean isEmpty, String lrcPath, String musicId,String from) {
    LogUtils.debug(TAG, "onLrcChanged:lrcString=" + TextUtils.isEmpty(lrcPath) + ",musicId="
        + musicId + ",from=" + from);
    if (lrcHelper != null) {
      lrcHelper.setLrcString(playControlType, isEmpty, lrcPath, musicId);
    }
  }

  /**
   * Reports the tap and the exposure, then has the helper refresh the device list and open its
   * dialog; the dialog opens only after the card has been shown once.
   */
  @Override
  public void onOutputIconClicked() {
    DataCollectUtils
        .reportMusicPanelAnimationViewClickEvent(playControlType, "device", "flip");
    DataCollectUtils.reportPannelOutputDeviceExposureEvent(playControlType,"flip");
    if(outputSwitchHelper != null){
      outputSwitchHelper.refreshAndShowDialog();
    }
  }

  /**
   * Same auth gate as the lyric tap. With support, it reports and then asks the manager to switch
   * mode; without support, it picks a tip.
   */
  @Override
  public void onLoopModeIconClicked(boolean support) {
    if (!MusicWidgetManager.getInstance().isTencentAuth()) {
      Bundle bundle = new Bundle();
      bundle.putString("KEY_MUSIC_ACTION", "function_repeatmode");
      bundle.putString("KEY_MUSIC_NAME", playPackageName);
      MusicWidgetManager.getInstance().updateAuth(bundle);
      return;
    }
    if (support) {
      // The mode is read before switchLoopMode, so the report names the mode the user is leaving.
      int loopMode = MusicWidgetManager.getInstance().getLoopMode();
      String loopModeString = getLoopModeString(loopMode);
      DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, loopModeString, "flip");
      MusicWidgetManager.getInstance().switchLoopMode(mContext);
      isLoopModeClicked = true;
    } else {
      // If bit 128 is in the type's default flags, the app can loop but not now: an authorised app
      // gets the not-playing tip when BitUtils says it needs play, and otherwise nothing shows.
      // Without that bit, the generic not-supported tip shows.
      if (BitUtils
          .hasFlag(BitUtils.getDefaultSupportEvent(playControlType), 128)) {
        showFeatureNotSupportTipWithoutPrex(
            isNotAuth ? -1 : (BitUtils.needsPlay(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), BitUtils.FLAG_LOOP_MODE) ? R.string.text_not_play : -1));
      } else {
        showFeatureNotSupportTip(R.string.flip_card_main_feature_not_supported_yet);
      }

    }
  }

  /**
   * Maps modes 1 to 3 to report labels. Any other value gives the literal string "null", not a
   * null reference.
   */
  private String getLoopModeString(int loopMode) {
    String loopModeString;
    switch (loopMode) {
      case 1:
        loopModeString = "list_repeat";
        break;
      case 2:
        loopModeString = "single_repeat";
        break;
      case 3:
        loopModeString = "random";
        break;
      default:
        loopModeString = "null";
        break;
    }
    return loopModeString;
  }

  /**
   * Same auth gate, then asks the manager to toggle using the cached flag. The local flag is left
   * alone until setFavorite arrives.
   */
  @Override
  public void onFavoriteIconClicked(boolean support) {
    if (!MusicWidgetManager.getInstance().isTencentAuth()) {
      Bundle bundle = new Bundle();
      bundle.putString("KEY_MUSIC_ACTION", "function_favor");
      bundle.putString("KEY_MUSIC_NAME", playPackageName);
      MusicWidgetManager.getInstance().updateAuth(bundle);
      return;
    }
    if (support) {
      // Reports the action the tap performs: "unlike" when the track is currently a favourite.
      DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, isFavorite ? "unlike" : "like",
          "flip");
      MusicWidgetManager.getInstance().setFavorite(mContext, !isFavorite);
      if (!isFavorite) {
        mCurrOpt = 5;
      }
    } else {
      // Types 0 and 3 choose between the not-playing and not-supported tips through
      // BitUtils.needsPlay.
      if (playControlType == 0
          || playControlType == 3) {
        if(BitUtils.needsPlay(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), BitUtils.FLAG_FAVORITE)){
          showFeatureNotSupportTipWithoutPrex(R.string.text_not_play);
        } else {
          showFeatureNotSupportTip(R.string.flip_card_main_feature_not_supported_yet);
        }

      } else {
        // For other types, bit 64 in the manager's flags means favourites exist but are
        // unavailable now. An unauthorised app then gets the auth tip instead of the not-playing
        // tip.
        if (BitUtils
            .hasFlag(MusicWidgetManager.getInstance().getSupportEvent(),
                64)) {
          showFeatureNotSupportTipWithoutPrex(isNotAuth ? R.string.not_auth : R.string.text_not_play);
        } else {
          showFeatureNotSupportTip(R.string.flip_card_main_feature_not_supported_yet);
        }
      }
    }

  }

  /**
   * Reports the tap and hands it to the listener, if one is set.
   */
  @Override
  public void onSettingIconClicked() {
    DataCollectUtils.reportMusicPanelAnimationViewClickEvent(playControlType, "set",
        "flip");
    if (mListener != null) {
      mListener.onSettingClicked();
    }
  }

  @Override
  public void onListIconChanged(int type) {

  }

  /**
   * Same auth gate. A supported list goes to the listener and is reported only when a listener
   * exists; an unsupported one gets a tip. Past the gate, every path hides the icons from
   * accessibility.
   */
  @Override
  public void onListIconClicked(int type, boolean support) {
    if (!MusicWidgetManager.getInstance().isTencentAuth()) {
      Bundle bundle = new Bundle();
      bundle.putString("KEY_MUSIC_ACTION", "function_list");
      bundle.putString("KEY_MUSIC_NAME", playPackageName);
      MusicWidgetManager.getInstance().updateAuth(bundle);
      return;
    }
    if (support) {
      if (mListener != null) {
        mListener.onListClicked(type);
        DataCollectUtils.reportMusicPanelMusicInfoViewClickEvent(playControlType,
            DataCollectUtils.getPlaylistName(type), "",
            "flip");
      }
    } else {
      // The default tip says the list is not provided. Types 1, 2 and 3 switch to the empty-list
      // tip when BitUtils reports that list empty; a type-1 list that is empty shows the
      // empty-list tip.
      int resId = R.string.flip_card_main_list_not_provided_yet;
      if (type == 1) {
        if (BitUtils.isListEmpty(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), 1)) {
          resId = R.string.flip_card_main_songlist_is_empty;
        }
      }
      if (type == 3){
        if (BitUtils.isListEmpty(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), 3)) {
          resId = R.string.flip_card_main_songlist_is_empty;
        }
      }
      if (type == 2) {
        if (BitUtils.isListEmpty(playControlType, MusicWidgetManager.getInstance().getSupportEvent(), 2)) {
          resId = R.string.flip_card_main_songlist_is_empty;
        }
      }
      showFeatureNotSupportTip(resId);
    }
    if (musicIconsHelper != null) {
      musicIconsHelper.hideAllFromAccessibility();
    }
  }

  /**
   * Only reports the scroll direction and list type, so the same report code is kept in one place.
   */
  @Override
  public void onListChangeClickEvent(boolean isUp, String pl_type) {
    LogUtils.debug(TAG, "onListChangeClickEvent:isUp=" + isUp + ",pl_type=" + pl_type);
    DataCollectUtils
        .reportMusicPanelMusicInfoViewClickEvent(playControlType, isUp ? "up" : "down",
            pl_type, "flip");
  }

  /**
   * Chooses pause or play from the cached state. The flag itself changes when onPlayStateChanged
   * reports back.
   */
  @Override
  public void onPlayPauseClicked() {
    LogUtils.debug(TAG, "onPlayPauseClicked isPlaying = " + isPlaying);
    updateAudioLevelCount = 0;
    if (isPlaying) {
      MusicWidgetManager.getInstance().pause(mContext, "flip_desk_card");
    } else {
      MusicWidgetManager.getInstance().play(mContext, "flip_desk_card");
    }
    // Pauses the effect for 500 ms around the transition, the same pattern as onPlayStateChanged.
    if (mHandler != null) {
      mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
    }
  }

  /**
   * Marks the next title change as backward and queues a spoken title for the next lyric update.
   */
  @Override
  public void onPlayPrevClicked() {
    LogUtils.debug(TAG, "onPlayPrevClicked");
    isNextClicked = false;
    isPrevTalkBack = true;
    updateAudioLevelCount = 0;
    MusicWidgetManager.getInstance().playPrev(mContext, "flip_desk_card");
    if (mHandler != null) {
      mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
    }
  }

  /**
   * Marks the next title change as forward and queues a spoken title for the next lyric update.
   */
  @Override
  public void onPlayNextClicked() {
    LogUtils.debug(TAG, "onPlayNextClicked");
    isNextClicked = true;
    isNextTalkBack = true;
    updateAudioLevelCount = 0;
    MusicWidgetManager.getInstance().playNext(mContext, "flip_desk_card");
    if (mHandler != null) {
      mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
    }
  }

  /**
   * Passes the chosen index straight to the manager, tagged with this card's source name.
   */
  @Override
  public void onMusicAppSelected(int which) {
    LogUtils.debug(TAG, "onMusicAppSelected");
    MusicWidgetManager.getInstance().switchPlayControl(mContext, "flip_desk_card", which);
  }

  /**
   * Opens widget editing, hides the card, and asks for keyguard dismissal when the device is
   * locked, so the editor can appear.
   */
  @Override
  public void onMusicSettingsClicked() {
    LogUtils.debug(TAG, "onMusicSettingsClicked");
    AppUtils.enterWidgetEdit(mContext, "flip_desk_card", "apk_sele");
    MusicWidgetManager.getInstance().hideMusicCardFallback(mContext, "flip_desk_card");
    if (AppUtils2.isKeyguardLocked3(mContext)) {
      AppUtils.sendDismissKeyguardBroadcast(mContext);
    }
  }

  /**
   * Only the first unfold is reported, with 3 or 0 for the play state. Every tap pauses the effect
   * for 500 ms.
   */
  @Override
  public void onMusicAppClicked(boolean isFirst) {
    if (isFirst) {
      DataCollectUtils.reportClickViewEvent(playControlType, "unfold",
          isPlaying ? 3 : 0,
          "flip_desk_card");
    }
    if (mHandler != null) {
      mHandler.removeMessages(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.removeMessages(MESSAGE_UNLOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessage(MESSAGE_LOCK_EFFECT_VIEW);
      mHandler.sendEmptyMessageDelayed(MESSAGE_UNLOCK_EFFECT_VIEW, 500);
    }
  }

  /**
   * True only when the panel exists and reports that it closed its app-select dialog.
   */
  public boolean dismissAppSelectView(boolean anim) {
    return musicControlPanelView != null && musicControlPanelView.dismissAppSelectDialog();
  }

  /**
   * -1 means no tip. Otherwise, the string resource is formatted with the app name as its argument
   * and shown as a short toast on the app's display context.
   */
  public void showFeatureNotSupportTip(int resID) {
    if (resID == -1) {
      return;
    }
    String appName = AppInfoUtils.getAppName(mContext, playControlType, playPackageName);
    String toast = getResources().getString(resID, appName);
    Toast.makeText(MainApplication.getInstance().getDisplayContext(), toast,
        Toast.LENGTH_SHORT).show();
  }

  /**
   * Like showFeatureNotSupportTip but without the app name, for strings that take no format
   * argument.
   */
  private void showFeatureNotSupportTipWithoutPrex(int resID) {
    if (resID == -1) {
      return;
    }
    String toast = getResources().getString(resID);
    Toast.makeText(MainApplication.getInstance().getDisplayContext(), toast,
        Toast.LENGTH_SHORT).show();
  }

  /**
   * Fills the cache from the manager only when it is empty. If the manager also has none, it
   * returns the app name without caching it, so the next call asks again.
   */
  private String getTrackName(boolean isUpdate) {
    if (TextUtils.isEmpty(mTrackName)) {
      mTrackName = MusicWidgetManager.getInstance().getTrackName(isUpdate);
    }
    return TextUtils.isEmpty(mTrackName) ?
        AppInfoUtils.getAppName(mContext, playControlType, playPackageName) :
        mTrackName;
  }

  /**
   * Same caching as getTrackName, but the fallback is "", not the app name.
   */
  private String getArtistName(boolean isUpdate) {
    if (TextUtils.isEmpty(mArtistName)) {
      mArtistName = MusicWidgetManager.getInstance().getArtistName(isUpdate);
    }
    return TextUtils.isEmpty(mArtistName) ? "" : mArtistName;
  }

  /**
   * Moves accessibility focus to the current list icon and then re-exposes all accessible parts.
   */
  public void setListTalkBack() {
    if(musicIconsHelper != null){
      musicIconsHelper.focusCurrentListIcon();
    }
    showTalkBack();
  }

  /**
   * The flag is read and cleared by the next refreshIconStyle call.
   */
  public void setIsTrackNameFocused(boolean isFocus){
    isTrackNameFocus = isFocus;
  }
}
