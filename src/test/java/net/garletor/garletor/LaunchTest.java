/*
 * Launches the app and checks the welcome screen. The manifest's launcher is InitialActivity
 * running under GarletorApplication. The banner holds three slogan pages with one indicator dot
 * for each page. The two buttons start registration and login.
 */
package net.garletor.garletor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.activity.LoginActivity;
import net.garletor.garletor.activity.RegistActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestSupport {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the dots
    public void welcomeScreenShowsBannersRegisterAndLogin() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(InitialActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof GarletorApplication);

        InitialActivity initial = launch();
        List<String> texts = texts(initial.findViewById(R.id.convenientBanner));
        // The texts must contain the CRLF line break exactly as the page labels hold it.
        assertTrue(texts.toString(), texts.contains("粉丝与创作者\r\n直接沟通"));
        assertTrue(texts.toString(), texts.contains("创作粉丝\r\n专属内容回馈"));
        assertTrue(texts.toString(), texts.contains("漫画小说游戏\r\n音乐视频全都有"));
        // One dot a page; the current one stands out from the others and from the background.
        ViewGroup dots = (ViewGroup) ((ViewGroup) initial.findViewById(R.id.convenientBanner)).getChildAt(1);
        // The dot row is the banner's second child, and three pages mean three dots.
        assertEquals(3, dots.getChildCount());
        // Each colour is sampled from the centre pixel of a dot's bitmap, which holds real pixels
        // only under the native graphics mode.
        int current = dotColour(dots, 0);
        assertTrue(current != dotColour(dots, 1) && dotColour(dots, 1) == dotColour(dots, 2));
        // mainColor is taken as the background, so the selected dot must not blend into it.
        assertTrue(current != initial.getResources().getColor(R.color.mainColor));

        initial.findViewById(R.id.rl_initial_fadian).performClick();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // login start.
        assertEquals(RegistActivity.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
        initial.findViewById(R.id.tv_initial_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
    }

    private static int dotColour(ViewGroup dots, int i) {
        Bitmap dot = ((BitmapDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getBitmap();
        return dot.getPixel(dot.getWidth() / 2, dot.getHeight() / 2);
    }
}
