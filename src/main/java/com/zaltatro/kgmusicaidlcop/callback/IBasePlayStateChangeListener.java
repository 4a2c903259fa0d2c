/*
 * Receives player state changes: play, pause, errors with code and type, completion, buffering,
 * preparation, seeking and play-mode switches.
 */
package com.zaltatro.kgmusicaidlcop.callback;

import com.zaltatro.kgmusicaidlcop.utils.PlayMode;

public interface IBasePlayStateChangeListener {
    void onPlay();

    void onPause();

    void onError(int code, int errorType);

    void onCompletion();

    void onBufferingStart();

    void onBufferingEnd();

    void onPrepared();

    void onSeekComplete();

    void onPlayModeChange(PlayMode mode);

}
