/*
 * Launches whatever activity the manifest's launcher intent names, loading its class by reflection
 * so it follows the manifest rather than a fixed class, then draws the laid-out window into a
 * bitmap with native graphics. The PNG is written relative to the working directory, and the click
 * result is printed as either the started intent's action or the latest toast text.
 */
package mellavan.screen.cast;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** Starts the app as a launcher does (run: mvn -q test -Dtest=StartApp), saves the screen, taps Start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Returns null, and the next line throws, if the manifest declares no launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The decor view has a size only because setup() laid it out; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.button).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // When neither an intent nor a toast followed the click, this prints a null toast text.
        System.out.println(opened != null ? "opened " + opened.getAction() : "toast " + ShadowToast.getTextOfLatestToast());
    }
}
