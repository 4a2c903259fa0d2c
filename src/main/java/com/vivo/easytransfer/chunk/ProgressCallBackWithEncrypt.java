package com.vivo.easytransfer.chunk;

/**
 * Progress of a backup or restore that runs with an encryption type.
 */
public interface ProgressCallBackWithEncrypt extends ProgressCallBack {
}
