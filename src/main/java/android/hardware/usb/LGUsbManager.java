package android.hardware.usb;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LGUsbManager {
    private static final String CONFIG_NUM_PATH = "/sys/class/android_usb/android0/config_num";
    private static final String TAG = "LGUsbManager";

    public static int getMultipleConfiguration() {
        int intValue;
        char[] buffer = new char[1024];
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(CONFIG_NUM_PATH);
            int len = fileReader.read(buffer, 0, buffer.length);
            intValue = Integer.valueOf(new String(buffer, 0, len).trim()).intValue();
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException closing file", e);
                }
            }
        } catch (FileNotFoundException e2) {
            intValue = 0;
            Log.w(TAG, "File Not Found");
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e3) {
                    Log.e(TAG, "IOException closing file", e3);
                }
            }
            return intValue;
        } catch (Exception ex) {
            intValue = 0;
            Log.e(TAG, "Exception", ex);
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e4) {
                    Log.e(TAG, "IOException closing file", e4);
                }
            }
            return intValue;
        } catch (Throwable th2) {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e5) {
                    Log.e(TAG, "IOException closing file", e5);
                }
            }
            throw th2;
        }
        return intValue;
    }
}
