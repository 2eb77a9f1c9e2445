package com.elmevel.tendsecure;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevel.tendsecure.activity.SplashActivity;
import com.renriza.mobilesdk.DevicesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way a launcher does, under Robolectric (the host here), against the stand-in
 * cloud, and shows what a person would see: the texts of each screen, and a PNG of it where
 * Robolectric's native graphics load. Run with: mvn -q test -Dtest=Start
 * (-Dtend.server=http://127.0.0.1:PORT for a stand-in that runs on its own).
 * It is no test; surefire's default names leave it out of "mvn test".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestTendApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        activity = show(Screens.next(activity), "start-1");
        // a person taps "Log in" on the onboarding screen
        activity.findViewById(R.id.login_btn).performClick();
        Activity account = show(Screens.next(activity), "start-2");
        // and logs in with the stand-in cloud's seed account
        Screens.logIn(account.findViewById(R.id.activity_account_view_pager), "demo", "demo1234");
        Activity main = Screens.awaitNext(account);
        Screens.waitFor(() -> DevicesManager.getInstance().getDeviceById("cam-1001") != null);
        show(main, "start-3");
    }

    static Activity show(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts(root)) {
            System.out.println(text);
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(picture: target/" + name + ".png)");
        } catch (Throwable e) {
            System.out.println("(no picture: " + e + ")");
        }
        return activity;
    }

    /** The texts of the text views on screen, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
