package com.norvalia.mashang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as Android would, with Robolectric as its host (mvn test -Dtest=Start).
 * It starts the backend stand-in, opens the launcher activity the manifest names, lets each screen the app opens come up
 * in turn, and prints each screen's activity and visible texts, saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Harness.backend();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Harness.open(launch);
        for (int n = 1; screen != null; n++) {
            Harness.later(3000);
            Thread.sleep(1500);
            Harness.later(100);
            show(n, screen);
            screen = Harness.next(screen);
        }
    }

    private static void show(int n, Activity a) throws Exception {
        View decor = a.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        texts(decor, texts);
        System.out.println("screen " + n + ": " + a.getClass().getName() + texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + a.getClass().getSimpleName() + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void texts(View v, StringBuilder into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.append("\n    ").append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }
}
