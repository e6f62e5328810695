/*
 * Checks the app's FileProvider setup under AUTHORITY. A file in the files directory comes back as
 * a content URI whose bytes read back intact. A file in the cache directory is refused, so only
 * that files folder is shared.
 */
package com.common.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MkFileProviderTest {
    /**
     * Must match the provider authority declared in the manifest, or getUriForFile cannot find the
     * provider.
     */
    private static final String AUTHORITY = "com.welvevel.android_make_cake.fileprovider";

    @Test
    public void sharesAppFilesThroughContentUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "cake.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("chocolate".getBytes(StandardCharsets.UTF_8));
        }

        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("chocolate", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void refusesFileOutsideSharedFolder() {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "cake.txt");
        // getUriForFile throws IllegalArgumentException when no configured root contains the file.
        assertThrows(IllegalArgumentException.class, () -> FileProvider.getUriForFile(context, AUTHORITY, file));
    }
}
