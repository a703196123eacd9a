package com.velderex.fileexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a device would (`mvn -B -q test -Dtest=Launch`): Main
 * opens as the launcher opens it, with the storage permission granted, and the text that the
 * home screen shows is printed once the counts are in.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main main = Robolectric.setupActivity(Main.class);
        TextView count = main.findViewById(R.id.mp3_count);
        // Counting runs on a background executor, so this polls for up to 500 × 10 ms = 5 s until
        // the mp3 count has text.
        for (int i = 0; i < 500 && count.getText().length() == 0; i++) {
            Thread.sleep(10);
            // Delivers the counting result that was posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
