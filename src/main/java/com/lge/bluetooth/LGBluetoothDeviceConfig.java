/*
 * Lazily loads a table of boolean device-support flags from an XML file and answers lookups
 * against it. The first call to isDeviceSupported runs parseXml under the class lock, which passes
 * the SAX events to LGBluetoothXmlHandler. set stores entries under the same lock. The file is
 * read at most once through get, and keys not stored read as false.
 */
package com.lge.bluetooth;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class LGBluetoothDeviceConfig {
    private static final String TAG = "LGBluetoothDeviceConfig";

    private static final boolean DEBUG = false;

    private static boolean isXmlParsed = false;

    private static Hashtable<String, Boolean> dvFeature = new Hashtable<String, Boolean>();

    /**
     * The parsed flag is checked and set while holding the class lock, so concurrent first callers
     * parse only once.
     */
    private static synchronized boolean get(String key) {
        if (!isXmlParsed) {
            parseXml();
            isXmlParsed = true;
        }
        // A key never stored yields false rather than null.
        return dvFeature.get(key) == null ? false : new Boolean(dvFeature.get(key)).booleanValue();
    }

    public static boolean isDeviceSupported(String key) {
        return get(key);
    }

    public static void parseXml() {
        // The flag is set before parsing starts, so a missing or malformed file is not tried again
        // on later lookups.
        isXmlParsed = true;

        FileInputStream fin = null;
        try {
            // Relative path, resolved against the process's current working directory.
            File file = new File("etc/bluetooth/device_config.xml");
            fin = new FileInputStream(file);
            SAXParserFactory SAXFactory = SAXParserFactory.newInstance();
            SAXParser SAXParser = SAXFactory.newSAXParser();
            XMLReader xmlReader = SAXParser.getXMLReader();
            // Turning off external general and parameter entities stops the parser from loading
            // content that is referenced from outside the file.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            LGBluetoothXmlHandler xmlHandler = new LGBluetoothXmlHandler();
            xmlReader.setContentHandler(xmlHandler);
            InputSource inputSource = new InputSource(fin);
            xmlReader.parse(inputSource);
        } catch (FileNotFoundException e) {
            Log.d(TAG, "[BTUI] parseXml: not exist device_config.xml");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * new Boolean(String) is true only for "true" in any letter case, so "TRUE" stores true while
     * "yes" or "1" stores false.
     */
    static void set(String key, String result) {
        synchronized (LGBluetoothDeviceConfig.class) {
            if (dvFeature.containsKey(key)) {
                dvFeature.remove(key);
            }
            dvFeature.put(key, new Boolean(result));
        }
    }

}
