/*
 * Launches the app as the launcher would, against a freshly started server, prints the visible
 * text of the first screen, and writes its drawn pixels to a PNG. The screen size comes from the
 * Config qualifiers: 360 by 640 dp at xhdpi's 2x is 720 by 1280 pixels.
 */
package com.elverix.htoh.nurse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.StandInServer;

/**
 * The start command (README): starts the stand-in server and the app's launcher activity, prints
 * what the first screen shows and saves a screenshot to target/start-screen.png. Its name keeps it
 * out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Resolves the launcher activity from the package manager and builds it through setup, so it
     * is created, started and resumed. The finally block stops the server even if any step throws.
     */
    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class is loaded by name, and asSubclass throws if the launcher entry is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            View root = activity.getWindow().getDecorView();
            System.out.println("Started " + cls.getSimpleName() + " against " + NurseApplication.getBaseUrl());
            print(root);
            // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode is what
            // lets draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start-screen.png");
            FileOutputStream stream = new FileOutputStream(out);
            // PNG is lossless, so the quality value 100 has no effect. The path is relative to the
            // working directory, and the target directory must already exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk in which a view that is invisible or gone is skipped together with all its
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            // An empty field prints its hint in brackets instead. Inputs get an "input:" prefix,
            // and buttons print too, since they are TextViews.
            if (text.length() == 0 && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (text.length() > 0) {
                System.out.println((view instanceof EditText ? "  input: " : "  ") + text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
