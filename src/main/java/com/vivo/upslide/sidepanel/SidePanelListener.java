/*
 * Defines a one-way Binder callback that delivers MotionEvents across processes. The Stub is the
 * receiving side: its onTransact checks the interface token, rebuilds the event from the Parcel
 * and calls onMotionEvent. The Proxy is the sending side: it writes the token, a null marker and
 * the event, then transacts without waiting for a reply. asInterface returns the local object when
 * the binder lives in this process and a proxy otherwise.
 */
package com.vivo.upslide.sidepanel;

public interface SidePanelListener extends android.os.IInterface {
    void onMotionEvent(android.view.MotionEvent ev) throws android.os.RemoteException;

    abstract class SidePanelListenerStub extends android.os.Binder implements com.vivo.upslide.sidepanel.SidePanelListener {
        private static final String DESCRIPTOR = "com.vivo.upslide.sidepanel.ISidePanelListener";

        /**
         * attachInterface registers this object under DESCRIPTOR, so queryLocalInterface in
         * asInterface finds it in the same process instead of wrapping it in a proxy.
         */
        public SidePanelListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.vivo.upslide.sidepanel.SidePanelListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.vivo.upslide.sidepanel.SidePanelListener))) {
                return ((com.vivo.upslide.sidepanel.SidePanelListener) iin);
            }
            return new com.vivo.upslide.sidepanel.SidePanelListener.SidePanelListenerStub.SidePanelListenerProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMotionEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    android.view.MotionEvent _arg0;
                    // The leading int is the proxy's presence marker: 0 means a null event, and
                    // anything else means a MotionEvent follows.
                    if ((0 != data.readInt())) {
                        _arg0 = android.view.MotionEvent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Nothing is written to reply because the call is one-way.
                    this.onMotionEvent(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class SidePanelListenerProxy implements com.vivo.upslide.sidepanel.SidePanelListener {
            public static com.vivo.upslide.sidepanel.SidePanelListener sDefaultImpl;
            private android.os.IBinder mRemote;

            SidePanelListenerProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onMotionEvent(android.view.MotionEvent ev) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((ev != null)) {
                        _data.writeInt(1);
                        ev.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns once the data is queued and passes no reply Parcel. If
                    // transact reports failure and sDefaultImpl is set, the event goes to it
                    // locally instead.
                    boolean _status = mRemote.transact(TRANSACTION_onMotionEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if ((!_status && (getDefaultImpl() != null))) {
                        getDefaultImpl().onMotionEvent(ev);
                        return;
                    }
                } finally {
                    // The Parcel came from Parcel.obtain, so it is returned to the pool on every
                    // path, including exceptions.
                    _data.recycle();
                }
            }
        }

        public static com.vivo.upslide.sidepanel.SidePanelListener getDefaultImpl() {
            return SidePanelListenerProxy.sDefaultImpl;
        }

        /**
         * Proxy and stub must agree on this code, which is offset from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onMotionEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
