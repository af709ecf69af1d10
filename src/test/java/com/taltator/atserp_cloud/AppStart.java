package com.taltator.atserp_cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.taltator.atserp_cloud.activity.Login;
import com.taltator.atserp_cloud.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: its main() (README: mvn -q test-compile exec:exec@start) starts the stand-in
 * server, launches SplashActivity under Robolectric as the launcher does and follows the app from
 * screen to screen, printing each screen's visible texts and saving a PNG of it. Given
 * -Dstart.user and -Dstart.password, it types them into Login and taps its button.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String user = System.getProperty("start.user", "");
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        screen = follow(screen);
        if (screen instanceof Login && !user.isEmpty()) {
            ((TextView) screen.findViewById(R.id.email)).setText(user);
            ((TextView) screen.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
            screen.findViewById(R.id.btn_login).performClick();
            screen = follow(screen);
        }
    }

    private Activity follow(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        show(screen);
        return screen;
    }

    private static void show(Activity screen) throws Exception {
        layout(screen);
        View root = screen.getWindow().getDecorView();
        String name = screen.getClass().getSimpleName();
        System.out.println("== " + name + "\n" + shownText(root));
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File dir = new File(System.getProperty("start.dir", "target/screens"));
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("(saved " + new File(dir, name + ".png").getAbsolutePath() + ")");
    }
}
