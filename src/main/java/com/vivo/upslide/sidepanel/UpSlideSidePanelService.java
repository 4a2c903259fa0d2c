/*
 * Defines a one-way Binder service with two calls. showSidePanel sends a class name, a
 * SidePanelListener and a start point, and setPanelEnabled sends a class name and a flag.
 * UpSlideServiceStub decodes incoming transactions and dispatches them to its subclass, while
 * UpSlideServiceProxy encodes calls on the client side. Because the listener travels as a binder,
 * the receiving process can call onMotionEvent back on the caller.
 */
package com.vivo.upslide.sidepanel;

public interface UpSlideSidePanelService extends android.os.IInterface {
    void showSidePanel(String className, SidePanelListener startParam, int startX, int startY) throws android.os.RemoteException;

    void setPanelEnabled(String className, boolean enabled) throws android.os.RemoteException;

    abstract class UpSlideServiceStub extends android.os.Binder implements UpSlideSidePanelService {
        private static final String DESCRIPTOR = "com.vivo.upslide.sidepanel.IUpSlideServiceForSidePanel";

        /**
         * Returns null for a null binder, the local object when one is registered under DESCRIPTOR
         * in this process, and a new proxy otherwise.
         */
        public static UpSlideSidePanelService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof UpSlideSidePanelService))) {
                return ((UpSlideSidePanelService) iin);
            }
            return new UpSlideServiceProxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_showSidePanel: {
                    // enforceInterface rejects a Parcel whose token does not match DESCRIPTOR
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // Arguments are read in exactly the order the proxy writes them: string,
                    // binder, x, then y. Any change has to be made on both sides.
                    _arg0 = data.readString();
                    SidePanelListener _arg1;
                    // A null binder becomes a null listener, and a remote one becomes a
                    // SidePanelListener proxy.
                    _arg1 = SidePanelListener.SidePanelListenerStub.asInterface(data.readStrongBinder());
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    this.showSidePanel(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_setPanelEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    // Any non-zero int counts as true; the proxy sends 1 or 0.
                    _arg1 = (0 != data.readInt());
                    this.setPanelEnabled(_arg0, _arg1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class UpSlideServiceProxy implements UpSlideSidePanelService {
            public static UpSlideSidePanelService sDefaultImpl;
            private android.os.IBinder mRemote;

            UpSlideServiceProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void showSidePanel(String className, SidePanelListener startParam, int startX, int startY) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    // A null listener is sent as a null binder, which the stub turns back into
                    // null.
                    _data.writeStrongBinder((((startParam != null)) ? (startParam.asBinder()) : (null)));
                    _data.writeInt(startX);
                    _data.writeInt(startY);
                    // One-way, so this returns without waiting and without a reply. On a failed
                    // transact, a registered sDefaultImpl handles the call locally.
                    boolean _status = mRemote.transact(TRANSACTION_showSidePanel, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if ((!_status && (getDefaultImpl() != null))) {
                        getDefaultImpl().showSidePanel(className, startParam, startX, startY);
                        return;
                    }
                } finally {
                    // The pooled Parcel is returned on every path.
                    _data.recycle();
                }
            }

            @Override
            public void setPanelEnabled(String className, boolean enabled) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    _data.writeInt(((enabled) ? (1) : (0)));
                    boolean _status = mRemote.transact(TRANSACTION_setPanelEnabled, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if ((!_status && (getDefaultImpl() != null))) {
                        getDefaultImpl().setPanelEnabled(className, enabled);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        public static UpSlideSidePanelService getDefaultImpl() {
            return UpSlideServiceProxy.sDefaultImpl;
        }

        /**
         * These codes start after FIRST_CALL_TRANSACTION and must match between proxy and stub.
         */
        static final int TRANSACTION_showSidePanel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setPanelEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
