/*
 * Reads a device configuration XML document with SAX and copies settings into
 * LGBluetoothDeviceConfig. Only start tags matter: each element name the handler recognizes has
 * one or more attributes read by name and passed to LGBluetoothDeviceConfig.set under a key equal
 * to that attribute name. Text content and end tags are ignored, so nesting has no effect. The
 * parser drives the calls: startDocument, then startElement for each element in document order,
 * then endDocument.
 */
package com.lge.bluetooth;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LGBluetoothXmlHandler extends DefaultHandler {

    /**
     * Constant true, so every logging branch in this class runs. Setting it false lets the
     * compiler drop them.
     */
    private static final boolean DEBUG = true;

    private static final String TAG = "LGBluetoothXmlHandler";

    /**
     * Element text is ignored because all values come from attributes.
     */
    @Override
    public void characters(char[] ch, int start, int length) {
    }

    @Override
    public void endDocument() throws SAXException {
        if (DEBUG) Log.d(TAG, "endDocument!");
    }

    /**
     * Nothing to close, since each element is handled on its own regardless of its parents.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
    }

    @Override
    public void startDocument() throws SAXException {
        if (DEBUG) {
            Log.d(TAG, "dvice configuraion start");
            Log.d(TAG, "startDocument!");
        }
    }

    /**
     * Compares the exact, case-sensitive qName, including any prefix, and silently skips unknown
     * names. getValue returns null for an absent attribute, and that null is passed to set
     * unchanged. For example, <OPP OPP_1.1="true"/> sets OPP_1.1 to "true" and OPP_1.2 to null. A
     * repeated element calls set again, so its last occurrence's value is passed last.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        if (DEBUG)
            Log.d(TAG, "startElement - elet = " + qName);
        if (qName.equals("OPP")) {
            LGBluetoothDeviceConfig.set("OPP_1.1", attributes.getValue("OPP_1.1"));
            if (DEBUG)
                Log.d(TAG, "OPP_1.1 = " + attributes.getValue("OPP_1.1"));

            LGBluetoothDeviceConfig.set("OPP_1.2", attributes.getValue("OPP_1.2"));
            if (DEBUG)
                Log.d(TAG, "OPP_1.2 = " + attributes.getValue("OPP_1.2"));
        } else if (qName.equals("A2DP")) {
            // One A2DP element supplies three separate keys.
            LGBluetoothDeviceConfig.set("A2DP_SINK_BCM", attributes.getValue("A2DP_SINK_BCM"));
            LGBluetoothDeviceConfig.set("A2DP_SINK_QCT", attributes.getValue("A2DP_SINK_QCT"));
            LGBluetoothDeviceConfig.set("A2DP_SINK_COMMON", attributes.getValue("A2DP_SINK_COMMON"));
        } else if (qName.equals("PBAP")) {
            LGBluetoothDeviceConfig.set("DISABLE_PBAP", attributes.getValue("DISABLE_PBAP"));
        } else if (qName.equals("MAP")) {
            LGBluetoothDeviceConfig.set("DISABLE_MAP", attributes.getValue("DISABLE_MAP"));
        } else if (qName.equals("SAP")) {
            LGBluetoothDeviceConfig.set("DISABLE_SAP", attributes.getValue("DISABLE_SAP"));
        } else if (qName.equals("GATT")) {
            LGBluetoothDeviceConfig.set("DISABLE_GATT", attributes.getValue("DISABLE_GATT"));
        } else if (qName.equals("HDP")) {
            LGBluetoothDeviceConfig.set("DISABLE_HDP", attributes.getValue("DISABLE_HDP"));
        } else if (qName.equals("AVRCP")) {
            LGBluetoothDeviceConfig.set("AVRCP_1.4", attributes.getValue("AVRCP_1.4"));
        } else if (qName.equals("HFP")) {
            LGBluetoothDeviceConfig.set("HFP_CLIENT", attributes.getValue("HFP_CLIENT"));
        } else if (qName.equals("OLDHELP")) {
            // Here the element name (OLDHELP) differs from the attribute and key (OLD_HELP).
            LGBluetoothDeviceConfig.set("OLD_HELP", attributes.getValue("OLD_HELP"));
        } else if (qName.equals("OPP_DIRECTORY_BLUETOOTH")) {
            LGBluetoothDeviceConfig.set("OPP_DIRECTORY_BLUETOOTH",
                    attributes.getValue("OPP_DIRECTORY_BLUETOOTH"));
        } else if (qName.equals("VIEW")) {
            // Here the VIEW element feeds the SPLIT_VIEW key.
            LGBluetoothDeviceConfig.set("SPLIT_VIEW", attributes.getValue("SPLIT_VIEW"));
        } else if (qName.equals("INVISIBLE_ADDR")) {
            LGBluetoothDeviceConfig.set("INVISIBLE_ADDR", attributes.getValue("INVISIBLE_ADDR"));
        } else if (qName.equals("BLEAPP")) {
            LGBluetoothDeviceConfig.set("BLEAPP_DISABLE", attributes.getValue("BLEAPP_DISABLE"));
        } else if (qName.equals("BTHELP")) {
            LGBluetoothDeviceConfig.set("BTHELP", attributes.getValue("BTHELP"));
        } else if (qName.equals("BTUX")) {
            LGBluetoothDeviceConfig.set("BTUX_4.1", attributes.getValue("BTUX_4.1"));
        } else if (qName.equals("MTK_SAP")) {
            LGBluetoothDeviceConfig
                    .set("MTK_SAP_DISABLE", attributes.getValue("MTK_SAP_DISABLE"));
        } else if (qName.equals("BATTERY_STATUS")) {
            // Here the BATTERY_STATUS element feeds the BATTERY_STATUS_DISPLAY key.
            LGBluetoothDeviceConfig.set("BATTERY_STATUS_DISPLAY",
                    attributes.getValue("BATTERY_STATUS_DISPLAY"));
        } else if (qName.equals("BLOCK_PANU")) {
            LGBluetoothDeviceConfig.set("BLOCK_PANU",
                    attributes.getValue("BLOCK_PANU"));
        } else if (qName.equals("ANT_PLUS")) {
            LGBluetoothDeviceConfig.set("ANT_PLUS",
                    attributes.getValue("ANT_PLUS"));
        } else if (qName.equals("INBAND_RING")) {
            LGBluetoothDeviceConfig.set("INBAND_RING_ENABLE",
                    attributes.getValue("INBAND_RING_ENABLE"));
        }
    }
}
