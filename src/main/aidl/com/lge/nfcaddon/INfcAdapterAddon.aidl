package com.lge.nfcaddon;

import com.lge.nfcaddon.ICardEmulationAddon;
import com.lge.nfcaddon.IGsmaNfcController;
import com.lge.nfcaddon.INfcSecureElement;

/** The NFC service's addon interface, registered as "nfcaddon". */
interface INfcAdapterAddon {
    boolean initNfcSystem();
    boolean deinitNfcSystem();
    boolean enableNfcCard();
    boolean disableNfcCard();
    boolean enableNfcDiscovery();
    boolean disableNfcDiscovery();
    boolean enableNfcP2p();
    boolean disableNfcP2p();
    boolean updateP2pState();
    int getNfcCardState();
    int getNfcDiscoveryState();
    int getNfcP2pState();
    int getNfcSysState();
    boolean isNfcSystemEnabled();
    boolean isNfcCardModeEnabled();
    boolean isNfcRwModeEnabled();
    boolean isNfcP2pModeEnabled();
    boolean isWirelessChargingModeOn();
    int[] getSecureElementList();
    int getSelectedSecureElement();
    void selectSecureElement(int seId);
    void deselectSecureElement();
    void storeSePreference(int seId);
    void setSecureElementState(boolean enabled);
    void activeSwp();
    Map getNfcConfigureMap();
    boolean getNfcAddonPreference(int number);
    boolean setNfcAddonPreference(int number, boolean onoff);
    boolean sendNfcTestCommand(int command, in byte[] data);
    boolean setNfcPowerStatus(int onOff);
    void setPresentUid(int uid);
    INfcSecureElement getNfcSecureElementInterface();
    ICardEmulationAddon getCardEmulationInterface();
    IGsmaNfcController getGsmaNfcControllerInterface();
}
