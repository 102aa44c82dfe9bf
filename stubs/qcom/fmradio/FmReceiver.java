/*
 * Stand-in for the Qualcomm FM receiver of the device's FM chip (qcom.fmradio.FmReceiver), which
 * DeviceVariation drives by reflection: it keeps the analog audio path it is switched to.
 */
package qcom.fmradio;

public class FmReceiver {
    private boolean mAnalogMode;

    public boolean setAnalogMode(boolean enable) {
        mAnalogMode = enable;
        return true;
    }

    public boolean isAnalogMode() {
        return mAnalogMode;
    }
}
