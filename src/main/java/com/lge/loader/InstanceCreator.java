package com.lge.loader;

import android.app.ActivityThread;
import android.content.Context;

import java.lang.reflect.Constructor;

/** Creates instances of one class of a runtime library (see RuntimeLibraryLoader). */
public class InstanceCreator {
    private final Class<?> mClass;

    InstanceCreator(Class<?> clazz) {
        mClass = clazz;
    }

    /** A new instance, made on the process's application context. */
    public Object getDefaultInstance() throws ReflectiveOperationException {
        Constructor<?> ctor = mClass.getDeclaredConstructor(Context.class);
        ctor.setAccessible(true);
        return ctor.newInstance(ActivityThread.currentApplication());
    }
}
