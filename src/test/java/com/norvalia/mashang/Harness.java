package com.norvalia.mashang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.Backend;

/** What the tests share: the backend stand-in, reached through the proxy setting, and waiting for the app's callbacks. */
public class Harness {
    private static Backend backend;

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = new Backend().start();
        }
        return backend;
    }

    /** Idles the main looper until the condition holds: the app's HTTP callbacks come back on it. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Brings up the activity that the given one started last, as Android would. */
    public static Activity next(Activity from) throws InterruptedException {
        Intent intent;
        do { // what the app hands to others (the permission dialog, the installer) is not brought up here
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : open(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what the app posted with a delay, up to the given time. */
    public static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
