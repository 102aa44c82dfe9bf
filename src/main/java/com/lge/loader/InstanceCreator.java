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

    /** A new instance on the process's application context, or from the class's no-arg constructor. */
    public Object getDefaultInstance() throws ReflectiveOperationException {
        Constructor<?> ctor;
        try {
            ctor = mClass.getDeclaredConstructor(Context.class);
        } catch (NoSuchMethodException e) {
            ctor = mClass.getDeclaredConstructor();
        }
        ctor.setAccessible(true);
        return ctor.getParameterCount() == 0 ? ctor.newInstance()
                : ctor.newInstance(ActivityThread.currentApplication());
    }
}
