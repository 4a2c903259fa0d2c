package com.vivo.musicwidgetmix.view.nano;

/**
 * What the host of MusicDoubleWidgetPopupWindow hears from it: the popup's show, spread, retract
 * and dismiss steps, an app picked in its app pager, and a tap on its settings button.
 */
public interface MusicWidgetCallback {
    void onPopupWindowShowed();

    /** The spread animation has passed its first 5%. */
    void onMusicWidgetSpreadAlreadyStart();

    /** The retract animation is within its last 5%. */
    void onMusicWidgetRetractAlmostEnd();

    void onPopupWindowDismiss();

    /** The app with this play-control type was tapped in the app pager. */
    void onMusicAppSelected(int playControlType);

    /** The settings button opened the app-list edit page. */
    void onEntryEditActivity();
}
