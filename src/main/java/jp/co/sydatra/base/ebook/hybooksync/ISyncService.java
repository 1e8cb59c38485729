/*
 * Defines the Binder contract for a sync service with ten calls, and the three classes that carry
 * it. Stub is extended by the service and unpacks each incoming Parcel in onTransact. Proxy is
 * what a client in another process gets from asInterface, and it packs each call into a Parcel.
 * Default is a do-nothing implementation. Proxy and Stub must change together on two points: the
 * TRANSACTION_ codes, and the order and encoding of values in each Parcel, where every write on
 * one side is matched by a read in the same position on the other.
 */
package jp.co.sydatra.base.ebook.hybooksync;

import android.os.IBinder;

public interface ISyncService extends android.os.IInterface
{
    /**
     * The interface token. Proxy writes it at the head of every call, Stub checks it with
     * enforceInterface and returns it for INTERFACE_TRANSACTION, and attachInterface registers the
     * local Stub under it, so both processes must use the identical string.
     */
    String DESCRIPTOR = "jp.co.sydatra.base.ebook.hybooksync.ISyncService";
    /** Default implementation for ISyncService. */
    public static class Default implements jp.co.sydatra.base.ebook.hybooksync.ISyncService
    {
        /**
         * Like every method of Default, this does nothing: asBinder returns null and the others
         * return 0 or false. A caller can therefore hold a non-null ISyncService with no service
         * behind it.
         */
        @Override public android.os.IBinder asBinder()
        {
            return null;
        }
        @Override public void setCurrentActivity(int brid) throws android.os.RemoteException
        {
        }
        @Override public void setSyncReady(int brid) throws android.os.RemoteException
        {
        }
        @Override public int putTask(int bid) throws android.os.RemoteException
        {
            return 0;
        }
        @Override public void setStopReady(boolean stopReady) throws android.os.RemoteException
        {
        }
        @Override public void cancel() throws android.os.RemoteException
        {
        }
        @Override public int getStatus() throws android.os.RemoteException
        {
            return 0;
        }
        @Override public int registBookFromCloud(String strid, String dlUrl) throws android.os.RemoteException
        {
            return 0;
        }
        @Override public void syncOrder(boolean checkSw) throws android.os.RemoteException
        {
        }
        @Override public boolean isExcutingUploadGraffiti(int bid) throws android.os.RemoteException
        {
            return false;
        }
        @Override public boolean isExcutingDownloadGraffiti(int bid) throws android.os.RemoteException
        {
            return false;
        }
    }
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements jp.co.sydatra.base.ebook.hybooksync.ISyncService
    {
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when client and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an jp.co.sydatra.base.ebook.hybooksync.ISyncService interface,
         * generating a proxy if needed.
         */
        public static jp.co.sydatra.base.ebook.hybooksync.ISyncService asInterface(android.os.IBinder obj)
        {
            // A null binder, for example before a connection is made, yields null instead of a
            // Proxy.
            if ((obj==null)) {
                return null;
            }
            // queryLocalInterface returns the Stub itself only in the service's own process.
            // There, calls skip parceling and run directly on the caller's thread.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof jp.co.sydatra.base.ebook.hybooksync.ISyncService))) {
                return ((jp.co.sydatra.base.ebook.hybooksync.ISyncService)iin);
            }
            // In another process the binder is a remote reference, so every call goes through a
            // new Proxy that marshals it.
            return new jp.co.sydatra.base.ebook.hybooksync.ISyncService.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            // Only user call codes carry an interface token. enforceInterface throws
            // SecurityException when the token differs, while system codes such as
            // INTERFACE_TRANSACTION arrive without a token and skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers a descriptor query with DESCRIPTOR, so the caller can confirm which
                    // interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setCurrentActivity:
                {
                    int _arg0;
                    // The single int written by Proxy.setCurrentActivity is read back before the
                    // call. A void method still writes the no-exception header, so readException
                    // on the client sees success.
                    _arg0 = data.readInt();
                    this.setCurrentActivity(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSyncReady:
                {
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setSyncReady(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_putTask:
                {
                    int _arg0;
                    _arg0 = data.readInt();
                    // For calls with a result, writeNoException must come before the value,
                    // because the client runs readException first and then readInt. Swapping them
                    // would make the client misread the header as the result.
                    int _result = this.putTask(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setStopReady:
                {
                    boolean _arg0;
                    // Booleans travel as ints: Proxy writes 1 or 0, and any nonzero int is read as
                    // true.
                    _arg0 = (0!=data.readInt());
                    this.setStopReady(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel:
                {
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStatus:
                {
                    int _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registBookFromCloud:
                {
                    String _arg0;
                    // The two strings are read in the order Proxy wrote them, first the id and
                    // then dlUrl. Swapping the reads would swap the arguments without any error.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _result = this.registBookFromCloud(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_syncOrder:
                {
                    boolean _arg0;
                    _arg0 = (0!=data.readInt());
                    this.syncOrder(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isExcutingUploadGraffiti:
                {
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _result = this.isExcutingUploadGraffiti(_arg0);
                    reply.writeNoException();
                    // The boolean result is sent as 1 for true and 0 for false, and Proxy turns it
                    // back with a nonzero test.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_isExcutingDownloadGraffiti:
                {
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _result = this.isExcutingDownloadGraffiti(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which deals with the remaining
            // system codes and returns false for an unknown one.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Client-side implementation: each method fills a data Parcel, makes a blocking transact
         * on mRemote and reads the reply.
         */
        private static class Proxy implements jp.co.sydatra.base.ebook.hybooksync.ISyncService
        {
            /**
             * The remote binder every call is sent to; asBinder returns it, so the proxy can
             * itself be passed on as a binder.
             */
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            public void setCurrentActivity(int brid) throws android.os.RemoteException
            {
                // Both Parcels come from the shared pool and go back to it in the finally block,
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token goes first because Stub calls enforceInterface before reading any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(brid);
                    // Flags 0 makes this a two-way call: the thread blocks until the service has
                    // run the method and filled _reply.
                    mRemote.transact(Stub.TRANSACTION_setCurrentActivity, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply, or returns quietly
                    // after a writeNoException header.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void setSyncReady(int brid) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(brid);
                    mRemote.transact(Stub.TRANSACTION_setSyncReady, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public int putTask(int bid) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(bid);
                    mRemote.transact(Stub.TRANSACTION_putTask, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, mirroring the order in which the Stub wrote
                    // them; for putTask this int is the method's return value.
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            public void setStopReady(boolean stopReady) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 to match the nonzero test in onTransact.
                    _data.writeInt(((stopReady)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_setStopReady, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public void cancel() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // cancel sends nothing but the token.
                    mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public int getStatus() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            /**
             * The first parameter is called preinId here and strid in the interface. Only its
             * position in the Parcel matters, so either name reaches the same Stub argument.
             */
            public int registBookFromCloud(String preinId, String dlUrl) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(preinId);
                    _data.writeString(dlUrl);
                    mRemote.transact(Stub.TRANSACTION_registBookFromCloud, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            public void syncOrder(boolean orderSw) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((orderSw)?(1):(0)));
                    mRemote.transact(Stub.TRANSACTION_syncOrder, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            public boolean isExcutingUploadGraffiti(int bid) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(bid);
                    mRemote.transact(Stub.TRANSACTION_isExcutingUploadGraffiti, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero reply int becomes true.
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            public boolean isExcutingDownloadGraffiti(int bid) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(bid);
                    mRemote.transact(Stub.TRANSACTION_isExcutingDownloadGraffiti, _data, _reply, 0);
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION, which is 1, in declaration order, so
         * putTask is 3 and isExcutingDownloadGraffiti is 10. Inserting or reordering a method
         * shifts the codes, and a client and service built from different orders would run the
         * wrong method.
         */
        static final int TRANSACTION_setCurrentActivity = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setSyncReady = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_putTask = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setStopReady = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_registBookFromCloud = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_syncOrder = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isExcutingUploadGraffiti = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_isExcutingDownloadGraffiti = (IBinder.FIRST_CALL_TRANSACTION + 9);
    }
    /**
     * The ten calls a service implements by extending Stub and a client invokes through Proxy;
     * each may throw RemoteException when the binder dies or the remote side fails.
     */
    public void setCurrentActivity(int brid) throws android.os.RemoteException;
    public void setSyncReady(int brid) throws android.os.RemoteException;
    public int putTask(int bid) throws android.os.RemoteException;
    public void setStopReady(boolean stopReady) throws android.os.RemoteException;
    public void cancel() throws android.os.RemoteException;
    public int getStatus() throws android.os.RemoteException;
    public int registBookFromCloud(String strid, String dlUrl) throws android.os.RemoteException;
    public void syncOrder(boolean checkSw) throws android.os.RemoteException;
    public boolean isExcutingUploadGraffiti(int bid) throws android.os.RemoteException;
    public boolean isExcutingDownloadGraffiti(int bid) throws android.os.RemoteException;
}
