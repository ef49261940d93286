/*
 * Starts MainActivity and waits until the event list has rows. It then draws the whole window
 * twice into one bitmap, prints the visible texts and saves the second drawing as a PNG. Between
 * the two draws, a real pause, a two-second idle of the main looper and endAnimations let loading
 * and motion settle.
 */
package com.pelvitor.eventapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvitor.eventapp.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The app's start as its host runs it here (see README): the API stand-in, then MainActivity
 * under Robolectric; it prints what the first screen shows and draws it into target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity activity = startMain();
        // Waits for the sub-category RecyclerView to have at least one child, meaning a list has
        // been bound from a reply.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView events = activity.findViewById(R.id.recyclerView_sub_category);
                return events != null && events.getChildCount() > 0;
            }
        });
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, which setup() provides; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // the first drawing starts the list's entry animation, which is then shown at its end;
        // meanwhile the pictures arrive
        decor.draw(new Canvas(bitmap));
        // The real sleep lets background threads progress, then idleFor advances the paused main
        // looper two seconds so posted work and animation frames run.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        endAnimations(decor);
        // Erasing to transparent stops the first drawing from showing under the second.
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
        print(decor);
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen drawn into target/home.png");
    }

    /**
     * Walks the tree depth-first and clears any animation on each view, so every view draws in its
     * final state.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view) {
        // Skips hidden views, and views with no on-screen area, together with their children, so
        // only what a user would see is printed, in tree order.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
