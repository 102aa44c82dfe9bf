/*
 * Defines a Binder interface of 43 remote operations, together with the stub and proxy pair that
 * carries them between processes. A caller gets an implementation from Stub.asInterface. Inside
 * the same process it receives the Stub subclass directly; otherwise it receives a Proxy, which
 * packs each argument into a Parcel, sends it under a numbered transaction and unpacks the reply.
 * On the receiving side, Stub.onTransact maps the number back to a method, reads the arguments in
 * the order they were written, calls the subclass and writes a no-exception header followed by the
 * result. Both sides share the descriptor string, the transaction numbers and the field order
 * inside each Parcel, so all three must change together.
 */
package com.lge.systemservice.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a Proxy forwards the call to another process. A
 * Stub subclass running in the caller's process is called directly and throws it only if its own
 * code does.
 */
public interface IWifiLgeExtManager extends IInterface {

    /**
     * The int-returning methods that take a string (RxPER, TxPER, OpMode, CodeRate) send one
     * string and get back a raw int. The stub writes that int unchanged, so any value the
     * implementation returns, negative ones included, reaches the caller as is.
     */
    public int RxPER_HiddenMenu(String inputString) throws RemoteException;

    public int TxPER_HiddenMenu(String inputString) throws RemoteException;

    /**
     * The two channel setters send channel first and chainMask second, and onTransact reads them
     * in that same order. Swapping the parameters on one side only would silently exchange the two
     * values.
     */
    public boolean Channel5G_HiddenMenu(int channel, int chainMask) throws RemoteException;

    public boolean Channel_HiddenMenu(int channel, int chainMask) throws RemoteException;

    /**
     * The boolean argument is not sent as a boolean. The proxy writes 1 for true and 0 for false,
     * and the stub treats any nonzero int as true.
     */
    public boolean CloseDUT_HiddenMenu(boolean force) throws RemoteException;

    public int CodeRate_HiddenMenu(String inputString) throws RemoteException;

    /**
     * FRError, FRGood and FRTotal take no arguments. Their request Parcel holds only the interface
     * token, and the reply holds the no-exception header plus one int.
     */
    public int FRError_HiddenMenu() throws RemoteException;

    public int FRGood_HiddenMenu() throws RemoteException;

    public int FRTotal_HiddenMenu() throws RemoteException;

    /**
     * The two frequency accuracy calls are the only ones that mix types in one request. The string
     * is written before the int, and the stub must read them in that order.
     */
    public boolean FrequencyAccuracy5G_HiddenMenu(String inputString, int channel)
            throws RemoteException;

    public boolean FrequencyAccuracy_HiddenMenu(String inputString, int channel)
            throws RemoteException;

    /**
     * Takes no argument and returns a boolean that travels back as the int 1 or 0.
     */
    public boolean IsRunning_HiddenMenu() throws RemoteException;

    /**
     * NoModTxStart_BCM_HiddenMenu and NoModTxStart_HiddenMenu are distinct transactions (34 and
     * 33). The first carries one int and the second carries none, so the stub dispatches them
     * separately.
     */
    public boolean NoModTxStart_BCM_HiddenMenu(int value) throws RemoteException;

    public boolean NoModTxStart_HiddenMenu() throws RemoteException;

    public boolean NoModTxStop_HiddenMenu() throws RemoteException;

    public int OpMode_HiddenMenu(String inputString) throws RemoteException;

    /**
     * OpenDUT, CloseDUT, TxStart, TxStop, RxStart and RxStop all take the same single boolean
     * force and differ only in their transaction code.
     */
    public boolean OpenDUT_HiddenMenu(boolean force) throws RemoteException;

    public boolean OtaDisable_HiddenMenu() throws RemoteException;

    public boolean OtaEnable_HiddenMenu() throws RemoteException;

    public int RSSI_HiddenMenu() throws RemoteException;

    public boolean RxStart_HiddenMenu(boolean force) throws RemoteException;

    public boolean RxStop_HiddenMenu(boolean force) throws RemoteException;

    /**
     * Single-int setters such as this one send exactly one int and return a boolean. Neither Stub
     * nor Proxy checks the int's meaning or range; both are left to the implementation.
     */
    public boolean Set11nPreamble_HiddenMenu(int value) throws RemoteException;

    public boolean SetChainExt_HiddenMenu(int value) throws RemoteException;

    public boolean SetChain_HiddenMenu(int value) throws RemoteException;

    public boolean SetPreamble_HiddenMenu(int value) throws RemoteException;

    public boolean SetTxBF_HiddenMenu(int value) throws RemoteException;

    /**
     * TXBW_40M and TXBW_80M carry one int each. The Proxy names that parameter channel, but it
     * fills the slot the interface calls value.
     */
    public boolean TXBW_40M_HiddenMenu(int value) throws RemoteException;

    public boolean TXBW_80M_HiddenMenu(int value) throws RemoteException;

    public boolean TxBurstFrames_HiddenMenu(int value) throws RemoteException;

    public boolean TxBurstInterval_HiddenMenu(int value) throws RemoteException;

    /**
     * The only call with four ints, written in the order chainMask, txBw, mcs, value. For example,
     * (3, 1, 9, 0) arrives at the implementation as chainMask=3, txBw=1, mcs=9, value=0.
     */
    public boolean TxDataRate11ac_HiddenMenu(int chainMask, int txBw, int mcs, int value)
            throws RemoteException;

    /**
     * The four 11n rate variants share the three-int layout chainMask, mcs, value and differ only
     * in transaction code (9 through 12). An implementation tells them apart by which method is
     * invoked, not by the data.
     */
    public boolean TxDataRate11n40M_HiddenMenu(int chainMask, int mcs, int value)
            throws RemoteException;

    public boolean TxDataRate11n5G40M_HiddenMenu(int chainMask, int mcs, int value)
            throws RemoteException;

    public boolean TxDataRate11n5G_HiddenMenu(int chainMask, int mcs, int value)
            throws RemoteException;

    public boolean TxDataRate11n_HiddenMenu(int chainMask, int mcs, int value)
            throws RemoteException;

    /**
     * String-based rate setters pass the caller's text through without parsing it.
     * Parcel.writeString and readString carry a null string as null, so the implementation
     * receives null if the caller passes null.
     */
    public boolean TxDataRate5G_HiddenMenu(String inputString) throws RemoteException;

    public boolean TxDataRate_HiddenMenu(String inputString) throws RemoteException;

    /**
     * The destination address also travels as an opaque string, and neither side of the
     * transaction checks its format.
     */
    public boolean TxDestAddress_HiddenMenu(String inputString) throws RemoteException;

    public boolean TxGain_HiddenMenu(int value) throws RemoteException;

    public boolean TxPayloadLength_HiddenMenu(int value) throws RemoteException;

    public boolean TxStart_HiddenMenu(boolean force) throws RemoteException;

    public boolean TxStop_HiddenMenu(boolean force) throws RemoteException;

    /**
     * Server-side base. A concrete subclass implements the interface methods, and Binder delivers
     * incoming transactions to onTransact, which unpacks each one and calls the matching method on
     * this object. Being abstract, the class leaves every interface method to that subclass.
     */
    public abstract static class Stub extends Binder implements IWifiLgeExtManager
    {
        /**
         * Transaction codes, one per interface method, covering 1 through 43 with no gaps or
         * duplicates. A Proxy and a Stub work together only when compiled with the same numbers.
         * If a code changes on one side, calls land in the wrong case or in the default branch.
         */
        static final int TRANSACTION_FrequencyAccuracy5G_HiddenMenu = 28;
        static final int TRANSACTION_FrequencyAccuracy_HiddenMenu = 27;
        static final int TRANSACTION_Set11nPreamble_HiddenMenu = 22;
        static final int TRANSACTION_SetChainExt_HiddenMenu = 42;
        static final int TRANSACTION_SetChain_HiddenMenu = 41;
        static final int TRANSACTION_SetPreamble_HiddenMenu = 21;
        static final int TRANSACTION_SetTxBF_HiddenMenu = 43;
        static final int TRANSACTION_TXBW_40M_HiddenMenu = 29;
        static final int TRANSACTION_TXBW_80M_HiddenMenu = 30;
        static final int TRANSACTION_TxBurstFrames_HiddenMenu = 19;
        static final int TRANSACTION_TxBurstInterval_HiddenMenu = 17;
        static final int TRANSACTION_TxDataRate11ac_HiddenMenu = 13;
        static final int TRANSACTION_TxDataRate11n40M_HiddenMenu = 10;
        static final int TRANSACTION_TxDataRate11n5G40M_HiddenMenu = 12;
        static final int TRANSACTION_TxDataRate11n5G_HiddenMenu = 11;
        static final int TRANSACTION_TxDataRate11n_HiddenMenu = 9;
        static final int TRANSACTION_TxDataRate5G_HiddenMenu = 8;
        static final int TRANSACTION_TxDataRate_HiddenMenu = 7;
        static final int TRANSACTION_TxDestAddress_HiddenMenu = 20;
        static final int TRANSACTION_TxGain_HiddenMenu = 16;
        static final int TRANSACTION_TxPayloadLength_HiddenMenu = 18;
        static final int TRANSACTION_CloseDUT_HiddenMenu = 2;
        static final int TRANSACTION_FRError_HiddenMenu = 25;
        static final int TRANSACTION_FRGood_HiddenMenu = 24;
        static final int TRANSACTION_FRTotal_HiddenMenu = 23;
        static final int TRANSACTION_Channel5G_HiddenMenu = 15;
        static final int TRANSACTION_Channel_HiddenMenu = 14;
        static final int TRANSACTION_CodeRate_HiddenMenu = 40;
        static final int TRANSACTION_IsRunning_HiddenMenu = 36;
        static final int TRANSACTION_NoModTxStart_BCM_HiddenMenu = 34;
        static final int TRANSACTION_NoModTxStart_HiddenMenu = 33;
        static final int TRANSACTION_NoModTxStop_HiddenMenu = 35;
        static final int TRANSACTION_OpMode_HiddenMenu = 39;
        /**
         * OpenDUT has code 1, which equals IBinder.FIRST_CALL_TRANSACTION, the first code Binder
         * sets aside for user-defined calls.
         */
        static final int TRANSACTION_OpenDUT_HiddenMenu = 1;
        static final int TRANSACTION_OtaDisable_HiddenMenu = 32;
        static final int TRANSACTION_OtaEnable_HiddenMenu = 31;
        static final int TRANSACTION_RSSI_HiddenMenu = 26;
        static final int TRANSACTION_TxPER_HiddenMenu = 37;
        static final int TRANSACTION_RxPER_HiddenMenu = 38;
        static final int TRANSACTION_RxStart_HiddenMenu = 5;
        static final int TRANSACTION_TxStart_HiddenMenu = 3;
        static final int TRANSACTION_RxStop_HiddenMenu = 6;
        static final int TRANSACTION_TxStop_HiddenMenu = 4;

        /**
         * The stub is itself the Binder object, so handing it to another process exposes this
         * instance and its onTransact.
         */
        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * attachInterface records this object and the descriptor in the Binder. A later
         * queryLocalInterface with the same descriptor in this process then returns the stub
         * itself instead of null. Without this call, asInterface would wrap even local callers in
         * a Proxy, and every call would go through Parcel marshalling.
         */
        public Stub()
        {
            this.attachInterface(this, "com.lge.systemservice.core.IWifiLgeExtManager");
        }

        /**
         * Converts a raw IBinder into the interface. For a binder from this process that
         * registered the same descriptor, the local object is returned and calls are plain Java
         * calls. For anything else, each call to this method creates a new Proxy.
         */
        public static IWifiLgeExtManager asInterface(IBinder binder)
        {
            // A null binder yields null rather than a Proxy, which keeps the Proxy constructor
            // from ever receiving null.
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.lge.systemservice.core.IWifiLgeExtManager");
            // The instanceof check covers a local object registered under the same descriptor
            // string that does not implement this interface. Such an object falls through to a
            // Proxy instead of causing a failed cast.
            if ((iin != null) && ((iin instanceof IWifiLgeExtManager)))
            {
                return (IWifiLgeExtManager)iin;
            }
            return new Proxy(binder);
        }

        /**
         * Entry point for incoming transactions. Each handled case verifies the interface token,
         * reads the arguments in the order the Proxy wrote them, calls the subclass, writes the
         * no-exception header and then the result, and returns true to tell Binder the code was
         * recognised. If the subclass method throws, nothing is written here and the exception
         * leaves onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag)
                throws RemoteException
        {
            switch (code)
            {
                // Unknown codes go to Binder.onTransact, which handles the framework's own codes
                // and returns false for codes it does not know.
                default:
                    return super.onTransact(code, data, reply, flag);
                // The framework's query for the descriptor. It carries no arguments and is
                // answered with the descriptor string, so no token check is made.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.lge.systemservice.core.IWifiLgeExtManager");
                    return true;
                // enforceInterface reads the token that writeInterfaceToken placed at the front of
                // the request and throws if it names a different descriptor, so a Parcel meant for
                // another interface is not taken as OpenDUT arguments. It must run first because
                // it also moves the read position past the token.
                case TRANSACTION_OpenDUT_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    // The force flag arrives as an int: 1 becomes true, 0 becomes false, and any
                    // other nonzero value is also read as true.
                    boolean openDutResult = this.OpenDUT_HiddenMenu(data.readInt() != 0);
                    // The header must come before the result because the Proxy calls readException
                    // before readInt. Writing the result first would make the proxy read it as the
                    // header.
                    reply.writeNoException();
                    // Booleans go back as 1 or 0 because this reply format carries them as ints;
                    // the Proxy turns any nonzero value back into true.
                    reply.writeInt(openDutResult ? 1 : 0);
                    return true;
                case TRANSACTION_CloseDUT_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean closeDutResult = this.CloseDUT_HiddenMenu(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(closeDutResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxStart_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txStartResult = this.TxStart_HiddenMenu(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(txStartResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxStop_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txStopResult = this.TxStop_HiddenMenu(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(txStopResult ? 1 : 0);
                    return true;
                case TRANSACTION_RxStart_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean rxStartResult = this.RxStart_HiddenMenu(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(rxStartResult ? 1 : 0);
                    return true;
                case TRANSACTION_RxStop_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean rxStopResult = this.RxStop_HiddenMenu(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(rxStopResult ? 1 : 0);
                    return true;
                // String requests are read with readString. A null sent by the caller arrives as
                // null and is passed on unchanged.
                case TRANSACTION_TxDataRate_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txDataRateResult = this.TxDataRate_HiddenMenu(data.readString());
                    reply.writeNoException();
                    reply.writeInt(txDataRateResult ? 1 : 0);
                    return true;
                case TRANSACTION_RxPER_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    // Int results are written as is, so the caller sees exactly the value the
                    // subclass returned, including negative values.
                    int rxper = this.RxPER_HiddenMenu(data.readString());
                    reply.writeNoException();
                    reply.writeInt(rxper);
                    return true;
                case TRANSACTION_OpMode_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    int opMode = this.OpMode_HiddenMenu(data.readString());
                    reply.writeNoException();
                    reply.writeInt(opMode);
                    return true;
                case TRANSACTION_CodeRate_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    int codeRate = this.CodeRate_HiddenMenu(data.readString());
                    reply.writeNoException();
                    reply.writeInt(codeRate);
                    return true;
                // Calls without arguments still carry the token, so enforceInterface runs even
                // though nothing else is read.
                case TRANSACTION_IsRunning_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean running = this.IsRunning_HiddenMenu();
                    reply.writeNoException();
                    reply.writeInt(running ? 1 : 0);
                    return true;
                case TRANSACTION_TxPER_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    int txper = this.TxPER_HiddenMenu(data.readString());
                    reply.writeNoException();
                    reply.writeInt(txper);
                    return true;
                case TRANSACTION_NoModTxStart_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean bNoModTxStart = this.NoModTxStart_HiddenMenu();
                    reply.writeNoException();
                    reply.writeInt(bNoModTxStart ? 1 : 0);
                    return true;
                // Only the BCM variant of the no-modulation start reads an int; the plain
                // NoModTxStart case above reads nothing after the token.
                case TRANSACTION_NoModTxStart_BCM_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean bNoModTxStart_BCM = this.NoModTxStart_BCM_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(bNoModTxStart_BCM ? 1 : 0);
                    return true;
                case TRANSACTION_NoModTxStop_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean bNoModTxStop = this.NoModTxStop_HiddenMenu();
                    reply.writeNoException();
                    reply.writeInt(bNoModTxStop ? 1 : 0);
                    return true;
                case TRANSACTION_OtaEnable_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean bOtaEn = this.OtaEnable_HiddenMenu();
                    reply.writeNoException();
                    reply.writeInt(bOtaEn ? 1 : 0);
                    return true;
                case TRANSACTION_OtaDisable_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean bOtaDis = this.OtaDisable_HiddenMenu();
                    reply.writeNoException();
                    reply.writeInt(bOtaDis ? 1 : 0);
                    return true;
                case TRANSACTION_TxDataRate5G_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txDataRate5GResult = this.TxDataRate5G_HiddenMenu(data.readString());
                    reply.writeNoException();
                    reply.writeInt(txDataRate5GResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxDataRate11n_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    // Java evaluates method arguments left to right, so the three readInt calls
                    // yield chainMask, mcs and value in the order the Proxy wrote them. For a
                    // request holding 1, 7, 0, the subclass receives chainMask=1, mcs=7, value=0.
                    boolean txDataRate11nResult = this.TxDataRate11n_HiddenMenu(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txDataRate11nResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxDataRate11n40M_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txDataRate11n40MResult = this.TxDataRate11n40M_HiddenMenu(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txDataRate11n40MResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxDataRate11n5G_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txDataRate11n5GResult = this.TxDataRate11n5G_HiddenMenu(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txDataRate11n5GResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxDataRate11n5G40M_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txDataRate11n5G40MResult = this.TxDataRate11n5G40M_HiddenMenu(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txDataRate11n5G40MResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxDataRate11ac_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    // Four ints in the order chainMask, txBw, mcs, value. Reading one fewer or one
                    // more here than the Proxy writes would shift every later value.
                    boolean txDataRate11acResult = this.TxDataRate11ac_HiddenMenu(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txDataRate11acResult ? 1 : 0);
                    return true;
                case TRANSACTION_Channel_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    // channel is read before chainMask, matching the order in which the Proxy
                    // writes channel and then its second int.
                    boolean channelResult = this.Channel_HiddenMenu(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(channelResult ? 1 : 0);
                    return true;
                case TRANSACTION_Channel5G_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean channel5GResult = this.Channel5G_HiddenMenu(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(channel5GResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxGain_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txGainResult = this.TxGain_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txGainResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxBurstInterval_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txBurstIntervalResult = this.TxBurstInterval_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txBurstIntervalResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxPayloadLength_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txPayloadLengthResult = this.TxPayloadLength_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txPayloadLengthResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxBurstFrames_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txBurstFramesResult = this.TxBurstFrames_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txBurstFramesResult ? 1 : 0);
                    return true;
                case TRANSACTION_TxDestAddress_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txDestAddressResult = this.TxDestAddress_HiddenMenu(data.readString());
                    reply.writeNoException();
                    reply.writeInt(txDestAddressResult ? 1 : 0);
                    return true;
                case TRANSACTION_SetPreamble_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean setPreambleResult = this.SetPreamble_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(setPreambleResult ? 1 : 0);
                    return true;
                case TRANSACTION_Set11nPreamble_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean set11nPreambleResult = this.Set11nPreamble_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(set11nPreambleResult ? 1 : 0);
                    return true;
                // The FR counters are three independent transactions. A caller reading total, good
                // and error one after another gets values from three separate calls, and nothing
                // here ties them to the same moment.
                case TRANSACTION_FRTotal_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    int frTotal = this.FRTotal_HiddenMenu();
                    reply.writeNoException();
                    reply.writeInt(frTotal);
                    return true;
                case TRANSACTION_FRGood_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    int frGood = this.FRGood_HiddenMenu();
                    reply.writeNoException();
                    reply.writeInt(frGood);
                    return true;
                case TRANSACTION_FRError_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    int frError = this.FRError_HiddenMenu();
                    reply.writeNoException();
                    reply.writeInt(frError);
                    return true;

                // The reading is forwarded as a plain int with no scaling or conversion on either
                // side.
                case TRANSACTION_RSSI_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    int rssi = this.RSSI_HiddenMenu();
                    reply.writeNoException();
                    reply.writeInt(rssi);
                    return true;

                case TRANSACTION_FrequencyAccuracy_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    // The string is read before the int, so the request layout is descriptor
                    // token, then string, then int; the Proxy writes in this same order.
                    boolean frequencyAccuracyResult = this.FrequencyAccuracy_HiddenMenu(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(frequencyAccuracyResult ? 1 : 0);
                    return true;
                case TRANSACTION_FrequencyAccuracy5G_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean frequencyAccuracy5GResult = this.FrequencyAccuracy5G_HiddenMenu(data.readString(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(frequencyAccuracy5GResult ? 1 : 0);
                    return true;
                case TRANSACTION_TXBW_40M_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    // The single int read here is the one the Proxy names channel; this side
                    // passes it as the interface's value parameter.
                    boolean txbw40MResult = this.TXBW_40M_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txbw40MResult ? 1:0);
                    return true;
                case TRANSACTION_TXBW_80M_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean txbw80MResult = this.TXBW_80M_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(txbw80MResult ? 1:0);
                    return true;
                // SetChain and SetChainExt have separate codes (41 and 42) but identical one-int
                // layouts, so only the code tells them apart.
                case TRANSACTION_SetChain_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean setChainResult = this.SetChain_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(setChainResult ? 1:0);
                    return true;
                case TRANSACTION_SetChainExt_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    boolean setChainExtResult = this.SetChainExt_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(setChainExtResult ? 1:0);
                    return true;
                case TRANSACTION_SetTxBF_HiddenMenu:
                    data.enforceInterface("com.lge.systemservice.core.IWifiLgeExtManager");
                    // SetTxBF has the last code, 43. Its int is forwarded as is, and only the
                    // boolean result comes back.
                    boolean bBF = this.SetTxBF_HiddenMenu(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(bBF ? 1:0);
                    return true;
            }
        }

        /**
         * Client-side implementation used when the binder lives in another process. Each method
         * builds a request Parcel, makes a blocking transact on mRemote and decodes the reply. The
         * binder is the only state it holds.
         */
        private static class Proxy implements IWifiLgeExtManager
        {
            /**
             * The remote binder that every call is sent to. It is set once in the constructor and
             * never reassigned in this class.
             */
            private IBinder mRemote;

            /**
             * Only Stub.asInterface creates a Proxy, and it has already rejected null, so mRemote
             * is non-null here.
             */
            Proxy(IBinder binder)
            {
                this.mRemote = binder;
            }

            /**
             * Returns the wrapped binder, not the proxy, so passing this object into another
             * Binder call sends the remote reference itself.
             */
            @Override
            public IBinder asBinder()
            {
                return this.mRemote;
            }

            /**
             * Reports the same descriptor that the Stub registers and that every request carries.
             * It is not part of the interface, so it is reachable only through a Proxy reference.
             */
            public String getInterfaceDescriptor()
            {
                return "com.lge.systemservice.core.IWifiLgeExtManager";
            }

            /**
             * Pattern shared by all proxy methods: take two Parcels from the pool, write the token
             * and arguments, transact, rethrow any remote exception, read the result, and recycle
             * both Parcels in finally whether or not anything threw.
             */
            @Override
            public boolean OpenDUT_HiddenMenu(boolean force) throws RemoteException
            {
                // Parcel.obtain reuses pooled objects, which is why both Parcels must be recycled
                // and not used afterwards.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The initial false only satisfies definite assignment. If transact or
                // readException throws, the method exits with that exception and this value is
                // never returned.
                boolean res = false;
                try {
                    // The token must be written before any argument because the stub's
                    // enforceInterface reads it first.
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    // force=true goes out as 1 and force=false as 0.
                    data.writeInt(force ? 1 : 0);

                    // Flag 0 makes this a two-way call: the thread blocks until the remote
                    // onTransact has filled reply. transact throws RemoteException when the call
                    // cannot be delivered, for example when the remote process has died.
                    this.mRemote.transact(TRANSACTION_OpenDUT_HiddenMenu, data, reply, 0);
                    // readException consumes the header written by writeNoException. If the remote
                    // side reported an exception instead, it rethrows that exception here before
                    // any result is read.
                    reply.readException();
                    // The result is copied into a local before the finally block recycles reply,
                    // because the Parcel's contents must not be read after recycling.
                    res = reply.readInt() != 0;
                }
                finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws, so failed calls do not leak them.
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Same shape as OpenDUT_HiddenMenu but sent with code 2, so the stub routes it to
             * CloseDUT_HiddenMenu; only the code tells the two requests apart.
             */
            @Override
            public boolean CloseDUT_HiddenMenu(boolean force) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(force ? 1 : 0);

                    this.mRemote.transact(TRANSACTION_CloseDUT_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Sends code 3 with the force flag as its one int; a reply int of 1 yields true.
             */
            @Override
            public boolean TxStart_HiddenMenu(boolean force) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(force ? 1 : 0);

                    this.mRemote.transact(TRANSACTION_TxStart_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Uses code 4. For force=false the request carries the token and then 0, and the stub
             * calls TxStop_HiddenMenu(false).
             */
            @Override
            public boolean TxStop_HiddenMenu(boolean force) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(force ? 1 : 0);

                    this.mRemote.transact(TRANSACTION_TxStop_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 5, with the same one-int boolean layout as the DUT and Tx calls.
             */
            @Override
            public boolean RxStart_HiddenMenu(boolean force) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(force ? 1 : 0);

                    this.mRemote.transact(TRANSACTION_RxStart_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 6. A reply int of 0 gives false, and any nonzero int gives true.
             */
            @Override
            public boolean RxStop_HiddenMenu(boolean force) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(force ? 1 : 0);

                    this.mRemote.transact(TRANSACTION_RxStop_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Sends the rate as a string under code 7. A null inputString is carried through and
             * reaches the implementation as null.
             */
            @Override
            public boolean TxDataRate_HiddenMenu(String inputString) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeString(inputString);

                    this.mRemote.transact(TRANSACTION_TxDataRate_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Same layout as TxDataRate_HiddenMenu but code 8, so the implementation receives the
             * string through TxDataRate5G_HiddenMenu instead.
             */
            @Override
            public boolean TxDataRate5G_HiddenMenu(String inputString) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeString(inputString);

                    this.mRemote.transact(TRANSACTION_TxDataRate5G_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 9. Writes chain, mcs, rate in that order, which the stub passes on as
             * chainMask, mcs, value. For (2, 5, 1) the request holds the token followed by 2, 5,
             * 1.
             */
            @Override
            public boolean TxDataRate11n_HiddenMenu(int chain, int mcs, int rate) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(chain);
                    data.writeInt(mcs);
                    data.writeInt(rate);

                    this.mRemote.transact(TRANSACTION_TxDataRate11n_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Same three-int layout as the plain 11n call but code 10, so the stub calls
             * TxDataRate11n40M_HiddenMenu.
             */
            @Override
            public boolean TxDataRate11n40M_HiddenMenu(int chain, int mcs, int rate) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(chain);
                    data.writeInt(mcs);
                    data.writeInt(rate);

                    this.mRemote.transact(TRANSACTION_TxDataRate11n40M_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 11. The argument order chain, mcs, rate must stay in step with the three
             * readInt calls in the matching stub case.
             */
            @Override
            public boolean TxDataRate11n5G_HiddenMenu(int chain, int mcs, int rate) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(chain);
                    data.writeInt(mcs);
                    data.writeInt(rate);

                    this.mRemote.transact(TRANSACTION_TxDataRate11n5G_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 12, the last of the three-int rate calls, with the same chain, mcs, rate order.
             */
            @Override
            public boolean TxDataRate11n5G40M_HiddenMenu(int chain, int mcs, int rate) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(chain);
                    data.writeInt(mcs);
                    data.writeInt(rate);

                    this.mRemote.transact(TRANSACTION_TxDataRate11n5G40M_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 13. The four ints go out as chain, txbw, mcs, rate, with txbw second to match
             * the interface's txBw parameter. For example, (1, 2, 9, 0) arrives as chainMask=1,
             * txBw=2, mcs=9, value=0.
             */
            @Override
            public boolean TxDataRate11ac_HiddenMenu(int chain, int txbw, int mcs, int rate) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(chain);
                    data.writeInt(txbw);
                    data.writeInt(mcs);
                    data.writeInt(rate);

                    this.mRemote.transact(TRANSACTION_TxDataRate11ac_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 14. The second int is named rx here but fills the slot the interface and stub
             * treat as chainMask; only its position, second after channel, matters in the Parcel.
             */
            @Override
            public boolean Channel_HiddenMenu(int channel, int rx) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(channel);
                    data.writeInt(rx);

                    this.mRemote.transact(TRANSACTION_Channel_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 15, with the same channel-then-second-int layout as Channel_HiddenMenu.
             */
            @Override
            public boolean Channel5G_HiddenMenu(int channel, int rx) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(channel);
                    data.writeInt(rx);

                    this.mRemote.transact(TRANSACTION_Channel5G_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 16. The gain goes out as one int with no range check, so any int is forwarded.
             */
            @Override
            public boolean TxGain_HiddenMenu(int gain) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(gain);

                    this.mRemote.transact(TRANSACTION_TxGain_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 17. num is forwarded unchanged as the one int of the request.
             */
            @Override
            public boolean TxBurstInterval_HiddenMenu(int num) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(num);

                    this.mRemote.transact(TRANSACTION_TxBurstInterval_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 18. length is forwarded unchanged; zero and negative values are not rejected on
             * this side.
             */
            @Override
            public boolean TxPayloadLength_HiddenMenu(int length) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(length);

                    this.mRemote.transact(TRANSACTION_TxPayloadLength_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 19. frames is written as the only int after the token.
             */
            @Override
            public boolean TxBurstFrames_HiddenMenu(int frames) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(frames);

                    this.mRemote.transact(TRANSACTION_TxBurstFrames_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 20. The address travels as free text, and its format is left to the
             * implementation.
             */
            @Override
            public boolean TxDestAddress_HiddenMenu(String inputString) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeString(inputString);

                    this.mRemote.transact(TRANSACTION_TxDestAddress_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 21. The preamble int is sent as given.
             */
            @Override
            public boolean SetPreamble_HiddenMenu(int preamble) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(preamble);

                    this.mRemote.transact(TRANSACTION_SetPreamble_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 22, separate from SetPreamble_HiddenMenu's 21, though both carry a single int.
             */
            @Override
            public boolean Set11nPreamble_HiddenMenu(int preamble) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(preamble);

                    this.mRemote.transact(TRANSACTION_Set11nPreamble_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 23. Int-returning calls with no argument send only the token. i starts at 0
             * only for definite assignment, since a failed call throws rather than returning it.
             */
            @Override
            public int FRTotal_HiddenMenu() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    this.mRemote.transact(TRANSACTION_FRTotal_HiddenMenu, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return i;
            }

            /**
             * Code 24. The reply int is returned exactly as the remote side wrote it.
             */
            @Override
            public int FRGood_HiddenMenu() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    this.mRemote.transact(TRANSACTION_FRGood_HiddenMenu, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return i;
            }

            /**
             * Code 25. Like the other two FR counters, this is its own round trip.
             */
            @Override
            public int FRError_HiddenMenu() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    this.mRemote.transact(TRANSACTION_FRError_HiddenMenu, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return i;
            }

            /**
             * Code 26. The value comes straight from the reply with no conversion, so a negative
             * reading stays negative.
             */
            @Override
            public int RSSI_HiddenMenu() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    this.mRemote.transact(TRANSACTION_RSSI_HiddenMenu, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return i;
            }


            /**
             * Code 27. Writes the string before the int, which must match the stub's
             * readString-then-readInt order.
             */
            @Override
            public boolean FrequencyAccuracy_HiddenMenu(String inputString, int channel) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeString(inputString);
                    data.writeInt(channel);

                    this.mRemote.transact(TRANSACTION_FrequencyAccuracy_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 28, with the same string-then-int layout as FrequencyAccuracy_HiddenMenu.
             */
            @Override
            public boolean FrequencyAccuracy5G_HiddenMenu(String inputString, int channel) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeString(inputString);
                    data.writeInt(channel);

                    this.mRemote.transact(TRANSACTION_FrequencyAccuracy5G_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 30. The parameter named channel is sent as the single int the interface calls
             * value.
             */
            @Override
            public boolean TXBW_80M_HiddenMenu(int channel) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(channel);

                    this.mRemote.transact(TRANSACTION_TXBW_80M_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;

                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 29. Like the 80M call, its one int fills the interface's value parameter.
             */
            @Override
            public boolean TXBW_40M_HiddenMenu(int channel) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(channel);

                    this.mRemote.transact(TRANSACTION_TXBW_40M_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;

                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 41. chain is the single int the stub passes to SetChain_HiddenMenu.
             */
            @Override
            public boolean SetChain_HiddenMenu(int chain) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");
                    data.writeInt(chain);

                    this.mRemote.transact(TRANSACTION_SetChain_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;

                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 42. Same layout as SetChain_HiddenMenu and distinguished from it only by code.
             */
            @Override
            public boolean SetChainExt_HiddenMenu(int chain) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");
                    data.writeInt(chain);

                    this.mRemote.transact(TRANSACTION_SetChainExt_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;

                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 31 with no arguments; the reply's one int is turned into a boolean.
             */
            @Override
            public boolean OtaEnable_HiddenMenu() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    this.mRemote.transact(TRANSACTION_OtaEnable_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 32, the counterpart of OtaEnable, with the same token-only request.
             */
            @Override
            public boolean OtaDisable_HiddenMenu() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    this.mRemote.transact(TRANSACTION_OtaDisable_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 33, a token-only request. Compare NoModTxStart_BCM_HiddenMenu below, which adds
             * an int.
             */
            @Override
            public boolean NoModTxStart_HiddenMenu() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    this.mRemote.transact(TRANSACTION_NoModTxStart_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 34. option_mask is forwarded as the single int the interface calls value.
             */
            @Override
            public boolean NoModTxStart_BCM_HiddenMenu(int option_mask) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");
                    data.writeInt(option_mask);

                    this.mRemote.transact(TRANSACTION_NoModTxStart_BCM_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 35, a token-only request mirroring NoModTxStart_HiddenMenu.
             */
            @Override
            public boolean NoModTxStop_HiddenMenu() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    this.mRemote.transact(TRANSACTION_NoModTxStop_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 36, a token-only query whose answer is read as the reply int compared with 0.
             */
            @Override
            public boolean IsRunning_HiddenMenu() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    this.mRemote.transact(TRANSACTION_IsRunning_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

            /**
             * Code 37. Sends one string and returns the reply int untouched.
             */
            @Override
            public int TxPER_HiddenMenu(String inputString) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeString(inputString);

                    this.mRemote.transact(TRANSACTION_TxPER_HiddenMenu, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return i;
            }

            /**
             * Code 38, with the same string-in, int-out layout as TxPER_HiddenMenu.
             */
            @Override
            public int RxPER_HiddenMenu(String inputString) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeString(inputString);

                    this.mRemote.transact(TRANSACTION_RxPER_HiddenMenu, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return i;
            }

            /**
             * Code 39. The caller's string is forwarded and the int result is returned as
             * received.
             */
            @Override
            public int OpMode_HiddenMenu(String inputString) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeString(inputString);

                    this.mRemote.transact(TRANSACTION_OpMode_HiddenMenu, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return i;
            }

            /**
             * Code 40. A string goes in and the raw int comes back, with no interpretation on this
             * side.
             */
            @Override
            public int CodeRate_HiddenMenu(String inputString) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int i = 0;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeString(inputString);

                    this.mRemote.transact(TRANSACTION_CodeRate_HiddenMenu, data, reply, 0);
                    reply.readException();
                    i = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return i;
            }

            /**
             * Code 43. on is sent as an int, so values other than 0 and 1 are forwarded as they
             * are.
             */
            @Override
            public boolean SetTxBF_HiddenMenu(int on) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken("com.lge.systemservice.core.IWifiLgeExtManager");

                    data.writeInt(on);

                    this.mRemote.transact(TRANSACTION_SetTxBF_HiddenMenu, data, reply, 0);
                    reply.readException();
                    res = reply.readInt() != 0;

                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }

        }
    }
}
