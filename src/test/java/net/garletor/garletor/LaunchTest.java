package net.garletor.garletor;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import net.garletor.garletor.activity.InitialActivity;
import net.garletor.garletor.activity.LoginActivity;
import net.garletor.garletor.activity.RegistActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestSupport {

    @Test
    public void welcomeScreenShowsBannersRegisterAndLogin() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(InitialActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof GarletorApplication);

        InitialActivity initial = launch();
        List<String> texts = texts(initial.findViewById(R.id.convenientBanner));
        assertTrue(texts.toString(), texts.contains("粉丝与创作者\r\n直接沟通"));
        assertTrue(texts.toString(), texts.contains("创作粉丝\r\n专属内容回馈"));
        assertTrue(texts.toString(), texts.contains("漫画小说游戏\r\n音乐视频全都有"));

        initial.findViewById(R.id.rl_initial_fadian).performClick();
        assertEquals(RegistActivity.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
        initial.findViewById(R.id.tv_initial_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(initial).getNextStartedActivity().getComponent().getClassName());
    }
}
