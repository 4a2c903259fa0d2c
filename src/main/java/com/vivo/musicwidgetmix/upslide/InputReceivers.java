/*
 * Adapts the platform's batched input receiver to a one-method listener. Events are delivered in
 * batches on the given looper, the listener decides whether each one was handled, and dispose
 * releases the receiver and its channel together.
 */
package com.vivo.musicwidgetmix.upslide;

import android.os.Looper;
import android.view.BatchedInputEventReceiver;
import android.view.Choreographer;
import android.view.InputChannel;
import android.view.InputEvent;

public class InputReceivers {
    public interface InputEventListener {
        boolean onInputEvent(InputEvent event);
    }

    public static class BatchedInputReceiver {
        private final InputChannel channel;
        private final BatchedInputEventReceiver receiver;

        public BatchedInputReceiver(
                InputChannel channel,
                Looper looper,
                Choreographer choreographer,
                InputEventListener listener) {
            this.channel = channel;
            this.receiver = new BatchedInputEventReceiver(channel, looper, choreographer) {
                @Override
                public void onInputEvent(InputEvent event) {
                    boolean handled = true;
                    try {
                        if (listener != null) {
                            handled = listener.onInputEvent(event);
                        }
                    } finally {
                        // Placed in finally so every event is acknowledged even if the listener
                        // throws. With a null listener, the event is reported as handled.
                        finishInputEvent(event, handled);
                    }
                }
            };
        }

        public void dispose() {
            // The receiver is disposed before the channel it reads from.
            receiver.dispose();
            channel.dispose();
        }
    }
}
