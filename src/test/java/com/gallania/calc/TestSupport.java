package com.gallania.calc;

import android.os.Environment;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Test set-up shared by the tests: a fresh app state on Robolectric's application, with the
 * external storage folder the program writes to.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Drops the static CalcMemSingleton, so the next getInstance starts as on a first launch. */
    public static CalcMemSingleton freshApp() {
        try {
            Field instance = CalcMemSingleton.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Environment.getExternalStorageDirectory().mkdirs();
        return CalcMemSingleton.getInstance(RuntimeEnvironment.getApplication());
    }
}
