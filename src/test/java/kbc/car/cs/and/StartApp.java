/*
 * Starts one activity under Robolectric, either the class named by the activity property or the
 * package's launcher intent, and follows each activity of this package that it starts until no
 * more are started. follow runs each screen through setup and two seconds of main-looper time,
 * then takes the next own-package intent from the shadow application's queue. print walks the
 * final window's view tree, and start then draws the decor view into a PNG. The PNG step may fail
 * without failing the test.
 */
package kbc.car.cs.and;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as Android would: the launcher intent from the manifest, or the
 * activity named by -Dactivity=...; follows the activities it starts to the screen that stays, prints
 * that screen's activity, texts and buttons, and saves it as target/screen.png.
 * <p>mvn -q test -Dtest=StartApp [-Dactivity=kbc.car.cs.and.co.CO0405]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity");
        // An absent or empty property falls back to the launcher intent declared in the manifest.
        Intent intent = name == null || name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name);
        Activity screen = follow(intent);
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // Any failure here is caught as Throwable and only printed, so the text output still
        // counts. That includes a missing target directory, or a zero-sized decor view that makes
        // createBitmap throw.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("Saved target/screen.png");
        } catch (Throwable e) {
            System.out.println("No PNG: " + e);
        }
    }

    /** Starts the intent's activity and each activity of this app that it starts in turn; returns the last one standing. */
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        Activity current = null;
        while (intent != null) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate and resume and makes the activity visible.
            // Any activity started from those callbacks is already queued when it returns.
            Activity started = Robolectric.buildActivity(type, intent).setup().get();
            // Runs main-looper work posted up to two seconds ahead, such as a delayed start of the
            // next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Keeps the last screen that is not finishing. Example: A stays open and starts B,
            // which finishes at once and starts nothing; current remains A. If every screen
            // finishes, the first one is kept.
            if (current == null || !started.isFinishing()) {
                current = started;
            }
            intent = nextOwnActivity();
        }
        return current;
    }

    private static Intent nextOwnActivity() {
        Intent next;
        // getNextStartedActivity removes each intent from the queue. Skipped intents, those with
        // no component or from another package, are consumed and never followed.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return next;
            }
        }
        return null;
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The sum is positive when the view has text or a non-null hint. An empty field with a
        // hint prints as "[hint]", and one with neither is skipped. Buttons are TextViews, so they
        // pass this check and are labelled separately.
        if (view instanceof TextView && ((TextView) view).length() + (((TextView) view).getHint() == null ? 0 : 1) > 0) {
            TextView text = (TextView) view;
            String kind = view instanceof Button ? "button" : "text";
            System.out.println("  " + kind + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        // Children print depth-first, in child order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
