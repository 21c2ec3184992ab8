package com.dralevo.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.dralevo.squaredance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static com.dralevo.squaredance.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    /** The picture viewer (opened with the extras ImagePagerActivity.start puts) saves the shown picture into the phone's album. */
    @Test
    public void savePicture() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "save.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putStringArrayListExtra("imgs", new ArrayList<>(Collections.singletonList("file://" + png.getPath()))).putExtra("position", 0);
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        // the album's file for the first picture row of the media store (Robolectric's file for it can't be closed here)
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        shadowOf(viewer.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), album);
        viewer.findViewById(R.id.tv_save_pic).performClick();
        // Picasso hands its results over in batches, 200 ms apart
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertTrue(album.size() > 0);
    }
}
