package net.daldalix.reversi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start in its host, Robolectric (README: mvn test -Dtest=Launcher; the normal test run
 * leaves it out). It does the host's part only: starts the manifest's content providers, starts the
 * launcher activity to resumed and visible, lets 3 s of main-looper time pass and prints the texts
 * that the window shows, top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        Robolectric.setupContentProvider(InitializationProvider.class);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity;
        try {
            activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                    main).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        List<String[]> lines = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), lines);
        lines.sort((a, b) -> Integer.compare(Integer.parseInt(a[0]), Integer.parseInt(b[0])));
        System.out.println("=== " + info.activityInfo.name + " ===");
        for (String[] line : lines) System.out.println(line[1]);
    }

    private static void collect(View view, List<String[]> lines) {
        if (view.getVisibility() != View.VISIBLE) return;
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        String text = null;
        if (view instanceof TextView) text = ((TextView) view).getText().toString();
        else if (view.getContentDescription() != null) text = "[" + view.getContentDescription() + "]";
        if (text != null && !text.isEmpty()) lines.add(new String[] {String.valueOf(xy[1] * 10000 + xy[0]), text});
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), lines);
        }
    }
}
