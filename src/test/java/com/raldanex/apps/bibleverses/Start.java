package com.raldanex.apps.bibleverses;

import android.content.Intent;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in its host here (README: mvn -q test -Dtest=Start): starts the manifest's provider as Android does
 * at process start, launches main as the launcher does and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.raldanex.apps.bibleverses.androidx-startup");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        main screen = Robolectric.buildActivity(main.class, launcher).setup().get();
        TextView verse = (TextView) screen.findViewById(R.id.verseText);
        TextView reference = (TextView) screen.findViewById(R.id.verseRef);
        // The worker picks the verse on WorkManager's own threads; main shows it when its broadcast arrives.
        for (int i = 0; i < 1000 && verse.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        System.out.println(screen.getTitle() + "\n\n" + verse.getText() + "\n" + reference.getText());
    }
}
