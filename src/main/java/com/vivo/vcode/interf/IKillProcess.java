package com.vivo.vcode.interf;

/**
 * Told when the process is about to die, to save what is still in memory.
 */
public interface IKillProcess {
    /**
     * Anything not saved by the time this returns may be lost.
     */
    void onKillProcess();
}
