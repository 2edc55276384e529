/*
 * Drives the app end to end under Robolectric with native graphics. It starts a BackendServer with
 * the app's own key and launches SplashActivity. It answers the storage permission request as
 * granted, then keeps taking the next activity the application started, builds it with that intent
 * and renders it. show writes each screen's window into a PNG under target/screens named after the
 * activity class, so a screen reached twice keeps only its last image. With the quiz system
 * property set, it also registers a com.dailytaskapp package and opens QuizActivity with fixed
 * extras; finally stops the server even when a step throws.
 */
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.photo.facewarp.SplashActivity;
import com.app.photo.facewarp.Waits;
import com.app.photo.facewarp.help.KeyProvider;

import fc.info.appdata.QuizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.BackendServer;

/**
 * The start example: runs the app as a phone would, under Robolectric, against the backend
 * stand-in. Starts SplashActivity, allows the storage permissions as a user does on first start,
 * follows each activity the app starts, and prints each screen with its screenshot under
 * target/screens. With -Dquiz=true it then opens the quiz as the daily-task app would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server is given the same key that ApiCrypto reads through KeyProvider.
        BackendServer server = BackendServer.start(new KeyProvider(app).getKey());
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(activity);
            // Permissions are granted on the application shadow before the callback, so any check
            // made inside the callback already sees them granted.
            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // At most ten hops, so a chain of activities that keeps starting new ones cannot loop
            // forever; the loop ends early when Waits.until throws an AssertionError.
            for (int i = 0; i < 10; i++) {
                Intent next;
                try {
                    next = Waits.until(() -> shadowOf(app).getNextStartedActivity());
                } catch (AssertionError noMore) {
                    break;
                }
                // An intent without a component names no class that could be built.
                if (next.getComponent() == null)
                    continue; // the permission request that the user answered above
                // The class named in the intent is loaded and built with that intent, so its
                // extras reach the new activity as in a real launch.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(activity);
            }
            // Boolean.getBoolean reads the system property quiz and is false when it is unset.
            if (Boolean.getBoolean("quiz")) {
                PackageInfo dailyTaskApp = new PackageInfo();
                dailyTaskApp.packageName = "com.dailytaskapp";
                // Registering the package makes the shadow package manager list com.dailytaskapp
                // as installed for lookups made after this.
                shadowOf(app.getPackageManager()).installPackage(dailyTaskApp);
                Intent quiz = new Intent(app, QuizActivity.class).putExtra("RegisterId", 101)
                        .putExtra("DeviceId", 202).putExtra("UniqueId", "device-303").putExtra("OfferId", 404)
                        .putExtra("GroupId", 7).putExtra("CountryCode", "IN");
                final QuizActivity quizActivity = Robolectric.buildActivity(QuizActivity.class, quiz).setup().get();
                // The render waits until the main layout is actually shown, so the screenshot is
                // not of an empty window.
                Waits.until(() -> quizActivity.findViewById(com.app.photo.facewarp.R.id.main_layout).isShown());
                show(quizActivity);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Renders the activity's whole decor view at its laid-out size into an ARGB bitmap and writes
     * it as a PNG. Idling the looper first lets layout run; a width or height of zero would make
     * createBitmap throw.
     */
    static void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: layout and draw
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        // mkdirs returns false when the folder already exists, and that result is ignored.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen reached: " + activity.getClass().getSimpleName() + " (" + file + ")");
    }
}
