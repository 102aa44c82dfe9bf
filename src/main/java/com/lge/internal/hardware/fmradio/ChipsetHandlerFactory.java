/*
 * Picks the FM radio chipset handler at run time from a static table of jar paths and handler
 * class names. For each pair it builds a class loader over that jar plus the shared framework jar,
 * loads the class, and calls its static getInstance(Context) by reflection. The first non-null
 * handler is returned. A failure is logged and the next pair is tried. If no pair yields a
 * handler, the mock handler's getInstance result is returned instead.
 */
package com.lge.internal.hardware.fmradio;

import android.content.Context;
import android.util.Log;

import com.lge.internal.hardware.fmradio.mock.MockRadioCommandHandler;

import dalvik.system.PathClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ChipsetHandlerFactory {
	
	private static String T = ChipsetHandlerFactory.class.getSimpleName();
	
	/**
	 * This static map contains a path to jar file and an implemented class
	 * name, which correspond each other.
	 * The key is a path to a jar which should contain the class name as a value.
	 */
	private static Map<String, String> libAndHandlerClasses;
	
	static {
		libAndHandlerClasses = new HashMap<String, String>();

		libAndHandlerClasses.put("/system/framework/com.brcm.bt.jar",
				"com.lge.internal.hardware.fmradio.broadcom.BCSerialCommandHandler");
		libAndHandlerClasses.put("/system/framework/com.broadcom.fm.jar",
                "com.lge.internal.hardware.fmradio.broadcom2.BC2SerialCommandHandler");
		libAndHandlerClasses.put("/system/framework/qcom.fmradio.jar",
				"com.lge.internal.hardware.fmradio.qct.QctSerialCommandHandler");		
		libAndHandlerClasses.put("/system/framework/com.mtk.fmradio.jar",
                "com.lge.internal.hardware.fmradio.mtk.MtkSerialCommandHandler");
	}
	
	public static DefaultCommandHandler createChipsetHandler(Context context) {
		DefaultCommandHandler h;
		// Iteration follows HashMap order, not the order of the put calls above, so the table
		// layout does not fix which jar is tried first.
		for (String jarPath : libAndHandlerClasses.keySet()) {
			final String className = libAndHandlerClasses.get(jarPath);
			// The chipset jar and the common framework jar are joined with ':' into one class
			// path. The parent is the loader of DefaultCommandHandler, so the cast below refers to
			// the same class type.
			final PathClassLoader classLoader = new PathClassLoader(
					jarPath + ":"
					+ "/system/framework/com.lge.fmradio.framework.jar",
					DefaultCommandHandler.class.getClassLoader());
			
			Log.d(T, "Looking for chipset handler class: " + className);
			Log.d(T, "using class loader: " + classLoader.toString());
			try {
				Method getInstance = classLoader.loadClass(className).getMethod(
						"getInstance", Context.class);
				
				// getInstance is static, so the receiver is null. A null return is treated like a
				// failure, and the loop moves on to the next jar.
				h = (DefaultCommandHandler) getInstance.invoke(null, context);
				if (h != null) {
					Log.d(T, "Chipset handler class found: " + className);
					return h;
				}
			} catch (Exception e) {
				Log.d(T, "Failed to load handler class: " + className, e);
			}
		}
		
		return MockRadioCommandHandler.getInstance(context);
	}

}
