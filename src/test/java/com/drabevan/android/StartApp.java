package com.drabevan.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import contentserver.ContentServer;

/**
 * The app's start on this machine (README): the content-server stand-in serves -Dcontent (default
 * target/content), Robolectric, the host, creates LALApplication and launches the launcher activity
 * as Android would, and the texts the screen shows are printed. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File folder = new File(System.getProperty("content", "target/content"));
        folder.mkdirs();
        ContentServer server = new ContentServer(folder, ContentServer.PORT);
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(LALApplication.PACKAGE_NAME);
            View screen = Robolectric.buildActivity(TutorialActivity.class, launch).setup().get()
                    .getWindow().getDecorView();
            System.out.println("Screen: " + launch.getComponent().getShortClassName());
            printTexts(screen);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
