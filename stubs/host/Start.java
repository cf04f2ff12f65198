/*
 * Stand-in for the Android device that hosts the app: Robolectric runs it here. It starts the
 * API replacement (apistub.ApiServer), points ApiConfig at it, sends the ad host names to the ad
 * stand-in (apistub.AdServer) through the JVM's ProxySelector, lets Robolectric create
 * GarletorApplication, launches the manifest's launcher activity, prints the texts on screen and
 * writes a screenshot to target/start.png. Run it with the README's start command; `mvn -B test`
 * does not pick it up (its name does not end in Test).
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.ProxySelector;

import apistub.AdServer;
import apistub.ApiServer;
import net.garletor.garletor.api.ApiConfig;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer api = ApiServer.start();
        ApiConfig.HOST = api.host();
        ApiConfig.BASE_URL = ApiConfig.HOST + ApiConfig.SEPARATOR;
        ApiConfig.TEST_HOST = ApiConfig.HOST;
        ApiConfig.TEST_BASE_URL = ApiConfig.BASE_URL;
        AdServer ads = AdServer.start();
        ProxySelector.setDefault(ads.proxyFor("banner.example", "feed.example"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        api.stop();
        ads.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace("\r\n", " "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
