/*
 * Reads the USB configuration number that the kernel exposes in sysfs and returns it as an int, or
 * 0 when the file is missing or its contents cannot be read or parsed. Every exit path closes the
 * reader.
 */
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
            // A single read of up to 1024 chars is taken as the whole value, and surrounding
            // whitespace such as a trailing newline is trimmed before parsing. An empty file makes
            // read return -1, so building the string throws and the generic handler returns 0.
            int len = fileReader.read(buffer, 0, buffer.length);
            intValue = Integer.valueOf(new String(buffer, 0, len).trim()).intValue();
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException closing file", ioe);
                }
            }
        } catch (FileNotFoundException e) {
            intValue = 0;
            Log.w(TAG, "File Not Found");
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException closing file", ioe);
                }
            }
            return intValue;
        } catch (Exception ex) {
            intValue = 0;
            Log.e(TAG, "Exception", ex);
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException closing file", ioe);
                }
            }
            return intValue;
        } catch (Throwable th) {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "IOException closing file", ioe);
                }
            }
            throw th;
        }
        return intValue;
    }
}
