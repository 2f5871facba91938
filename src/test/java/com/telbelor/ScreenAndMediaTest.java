/*
 * Checks what the screen and media tools calls do to the activity. Keep-screen-on and split-touch
 * are read from the window flags. Whether a call rebuilt the UI is judged by the identity of the
 * first child of the content frame. Saved media is checked by reading back the files in the public
 * Pictures and Music folders.
 */
package com.telbelor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ScreenAndMediaTest extends GameTestBase {
    @Before
    public void start() {
        startApp();
    }

    private View content() {
        // The tests compare this view's identity to tell whether a call replaced the content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private boolean keepScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void noSleepAppliesOnlyChangesOfState() {
        tools.AndroidNoSleep(1);
        View on = content();
        assertTrue(keepScreenOn());
        tools.AndroidNoSleep(1);
        // Repeating the same state replaces nothing.
        assertSame(on, content());
        tools.AndroidNoSleep(0);
        View off = content();
        // Turning it off does replace the content and clears the flag.
        assertNotSame(on, off);
        assertEquals(false, keepScreenOn());
        tools.AndroidNoSleep(2);
        // 2 after 0 replaces nothing, so it is not taken as a change to on.
        assertSame(off, content());
    }

    private boolean splitTouch() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SPLIT_TOUCH) != 0;
    }

    @Test
    public void multitouchTogglesSplitTouchAndReplacesTheContent() {
        View before = content();
        // Both spellings of the multitouch call are exercised. Each one replaces the content view,
        // switching off included.
        tools.enableMultitouch(true);
        View on = content();
        assertNotSame(before, on);
        assertTrue(splitTouch());
        tools.EnableMultiTouchAndroid(false);
        assertNotSame(on, content());
        assertEquals(false, splitTouch());
    }

    @Test
    public void mediaIsSavedUnderTheAppName() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        tools.AndroidSaveToPhotos("art/page3", png.toByteArray());
        // "art/page3" gives the file name below: the folder part is dropped, the app's name and
        // "_" come first, and the extension is .jpg.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Telbelor_page3.jpg");
        byte[] jpeg = Files.readAllBytes(photo.toPath());
        // FF D8 is the JPEG start-of-image marker, so the PNG input was re-encoded, not copied.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        // Re-encoding keeps the 4-pixel width.
        assertEquals(4, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());

        byte[] song = {1, 2, 3, 4};
        tools.AndroidSaveToMusics("theme", song);
        File music = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Telbelor_theme.mp3");
        // Music bytes are written unchanged, with .mp3 appended to the name.
        assertArrayEquals(song, Files.readAllBytes(music.toPath()));
    }
}
