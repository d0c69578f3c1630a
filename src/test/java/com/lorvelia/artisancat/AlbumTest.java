/*
 * Robolectric tests for the album event. Each test sends the event with an openType (0 for the
 * picker, 1 for the camera) and a disableCrop flag, builds the trampoline activity that the event
 * started, plays a system result back into it, and checks the answer to the mini program. Picker
 * and camera results come back as compressed copies smaller than the source. A cancelled shot
 * finishes without answering, a crop's bitmap is saved and its path returned, and an unreadable
 * pick shows a toast instead of answering.
 */
package com.lorvelia.artisancat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.Random;

/** biz.album, through the picker, the camera and the crop. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumTest extends AppTest {

    private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

    @Before
    public void open() {
        launchAndOpen();
    }

    /** A photo-like PNG well over Luban's 100 KB. */
    private static byte[] photo() {
        // Random opaque pixels compress poorly as PNG, so the source file is large, and the fixed
        // seed makes it the same on every run.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // OR-ing in 0xFF000000 sets full alpha, so every pixel is opaque.
                bitmap.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /**
     * The one-element array acts as an out-parameter, so the helper can return both the callback
     * and the trampoline the event started.
     */
    private static UniAppEventActivity album(JsCallback[] callback, int openType, boolean disableCrop) {
        callback[0] = send(UniAppEvent.UNI_EVENT_BIZ_ALBUM, json("openType", openType, "disableCrop", disableCrop));
        return startedActivity(UniAppEventActivity.class);
    }

    private static String answeredPath(JsCallback callback) throws InterruptedException {
        // The answer arrives after work on another thread, so the main looper is idled until it
        // appears.
        waitFor(() -> !callback.answers.isEmpty());
        // Status 200 marks success, and data holds the path of the file produced.
        assertEquals(200, callback.answers.get(0).getIntValue("status"));
        return callback.answers.get(0).getString("data");
    }

    @Test
    public void aPickedImageComesBackAsACompressedCopy() throws Exception {
        byte[] photo = photo();
        // The shadow content resolver serves these bytes for PICKED, so the picked Uri can be
        // read.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(PICKED, new ByteArrayInputStream(photo));
        JsCallback[] callback = new JsCallback[1];
        UniAppEventActivity trampoline = album(callback, 0, true);
        IntentForResult picker = shadowOf(trampoline).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(trampoline).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        File compressed = new File(answeredPath(callback[0]));
        // Being smaller than the PNG shows a new compressed file was written, and width 400 shows
        // the image was not scaled.
        assertTrue(compressed.length() > 0 && compressed.length() < photo.length);
        assertEquals(400, BitmapFactory.decodeFile(compressed.getPath()).getWidth());
    }

    @Test
    public void aCameraShotComesBackAsACompressedCopy() throws Exception {
        byte[] photo = photo();
        JsCallback[] callback = new JsCallback[1];
        UniAppEventActivity trampoline = album(callback, 1, true);
        IntentForResult camera = shadowOf(trampoline).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part by writing the photo into the Uri the app passed as
        // EXTRA_OUTPUT.
        try (OutputStream out = trampoline.getContentResolver().openOutputStream(output)) {
            out.write(photo);
        }
        // The data intent is null, as a camera returns when it writes to EXTRA_OUTPUT.
        shadowOf(trampoline).receiveResult(camera.intent, Activity.RESULT_OK, null);
        File compressed = new File(answeredPath(callback[0]));
        assertTrue(compressed.length() > 0 && compressed.length() < photo.length);
    }

    @Test
    public void aCancelledCameraShotAnswersNothing() throws Exception {
        JsCallback[] callback = new JsCallback[1];
        UniAppEventActivity trampoline = album(callback, 1, true);
        IntentForResult camera = shadowOf(trampoline).getNextStartedActivityForResult();
        shadowOf(trampoline).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // The sleep and then the idle give any background work time to post an answer before
        // checking that none came.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trampoline.isFinishing());
        assertTrue(callback[0].answers.isEmpty());
    }

    @Test
    public void aCropResultSavesItsBitmapAndReturnsItsPath() throws Exception {
        JsCallback[] callback = new JsCallback[1];
        UniAppEventActivity trampoline = album(callback, 0, false);
        IntentForResult picker = shadowOf(trampoline).getNextStartedActivityForResult();
        shadowOf(trampoline).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        // With disableCrop false, a successful pick starts the crop instead of answering.
        IntentForResult crop = shadowOf(trampoline).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(PICKED, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(trampoline).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // A height of 300 shows the saved file is the cropped bitmap.
        assertEquals(300, BitmapFactory.decodeFile(answeredPath(callback[0])).getHeight());
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void aPickThatCannotBeReadToastsAndAnswersNothing() throws Exception {
        JsCallback[] callback = new JsCallback[1];
        UniAppEventActivity trampoline = album(callback, 0, true);
        IntentForResult picker = shadowOf(trampoline).getNextStartedActivityForResult();
        shadowOf(trampoline).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片获取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(callback[0].answers.isEmpty());
    }
}
