/*
 * The app's start under Robolectric, its host here: plays the device (calendar provider stand-in,
 * permissions), starts MainActivity in portrait, or in landscape with -Dorientation=landscape,
 * saves the window as target/screen.png and prints the working date and mode shown.
 */
package calendarprovider;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import fr.elvilor.android.calendar.ApplicationContext;
import fr.elvilor.android.calendar.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        boolean landscape = "landscape".equals(System.getProperty("orientation"));
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        Device.install();
        MainActivity activity = Device.launch(null).get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int orientation = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        System.out.println("Working date: " + ApplicationContext.getApplicationContextInstance().getWorkingDate().getTime()
                + ", mode: " + ApplicationContext.getApplicationContextInstance().getDisplayMode(orientation)
                + ", screen: target/screen.png");
    }
}
