/*
 * Checks how AspectRatioImageView measures and what the asset provider reports. Each view shows a
 * 200x100 drawable, a 2:1 shape, and is measured with a side set to exactly 300 or left
 * unspecified. The ancestor test nests the view under a FrameLayout that carries the pager id and
 * measures 240x400. The provider test reads the real asset from src/main/assets, so the size, type
 * and bytes the provider gives can be compared with the file itself.
 */
package com.mivorio.dev604137.app611144;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gallery's photo view sizing and the asset provider that shares its photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPartsTest {

    /**
     * EXACTLY_300 fixes a side at 300 px, and UNSPECIFIED leaves it unbounded.
     */
    private static final int EXACTLY_300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
    private static final int UNSPECIFIED = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    /** A view showing a 200x100 drawable, with the given AspectRatioImageView attributes. */
    private static AspectRatioImageView view(String fit, String... ratiosAndTarget) {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        // fit is left unset when null; the two ratios and the target are set only together, as
        // three strings in that order.
        if (fit != null) {
            attrs.addAttribute(R.attr.fit, fit);
        }
        if (ratiosAndTarget.length > 0) {
            attrs.addAttribute(R.attr.widthRatio, ratiosAndTarget[0]);
            attrs.addAttribute(R.attr.heightRatio, ratiosAndTarget[1]);
            attrs.addAttribute(R.attr.targetView, ratiosAndTarget[2]);
        }
        AttributeSet set = attrs.build();
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(), set);
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(200);
        drawable.setIntrinsicHeight(100);
        view.setImageDrawable(drawable);
        return view;
    }

    private static String measured(AspectRatioImageView view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void photoViewKeepsTheDrawablesAspectRatio() {
        // Both: the largest size inside the bounds.
        assertEquals("300x150", measured(view("width|height"), EXACTLY_300, EXACTLY_300));
        // Both, in a list that scrolls down: the unbounded height leaves the width to decide.
        assertEquals("300x150", measured(view("width|height"), EXACTLY_300, UNSPECIFIED));
        // Nothing bounds the side to fit: ImageView's own measuring.
        assertEquals("200x100", measured(view("width|height"), UNSPECIFIED, UNSPECIFIED));
        // Only height is to fit and the height is unbounded, so nothing scales: the exact width of
        // 300 stays and the height is the drawable's 100.
        assertEquals("300x100", measured(view("height"), EXACTLY_300, UNSPECIFIED));
        // Width: the height follows the width.
        assertEquals("300x150", measured(view("width"), EXACTLY_300, UNSPECIFIED));
        // Height: the width follows the height.
        assertEquals("600x300", measured(view("height"), UNSPECIFIED, EXACTLY_300));
        // Neither: ImageView's own measuring.
        assertEquals("200x100", measured(view(null), UNSPECIFIED, UNSPECIFIED));
    }

    @Test
    public void photoViewStaysWithinItsShareOfTheTargetAncestor() {
        FrameLayout target = new FrameLayout(RuntimeEnvironment.getApplication());
        target.setId(R.id.pager);
        target.setLayoutParams(new FrameLayout.LayoutParams(240, 400));
        // The view sits under middle, one level below the target, so the lookup must climb past
        // its own parent to reach the pager id.
        FrameLayout middle = new FrameLayout(RuntimeEnvironment.getApplication());
        target.addView(middle);
        // Ratios of 0.5 and 0.25 of the 240x400 target give a cap of 120x100; at 2:1 a width of
        // 120 needs a height of 60, which fits under 100.
        AspectRatioImageView view = view("width|height", "0.5", "0.25", "@id/pager");
        middle.addView(view);
        int large = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY);
        // At most 120x100: half the target's width, a quarter of its height.
        assertEquals("120x60", measured(view, large, large));
        // Ratios of 1.0 leave the target out.
        AspectRatioImageView whole = view("width|height", "1.0", "1.0", "@id/pager");
        middle.addView(whole);
        // With no cap, the exact width of 1000 decides, and the height follows at half, 500.
        assertEquals("1000x500", measured(whole, large, large));
        // No ancestor has the id: the walk ends at the window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AspectRatioImageView lone = view("width|height", "0.5", "0.25", "@id/pager");
        // No view up the lone view's chain carries the pager id, so no cap applies and it measures
        // like the uncapped view.
        activity.setContentView(lone);
        assertEquals("1000x500", measured(lone, large, large));
    }

    @Test
    public void assetProviderDescribesAndOpensAssets() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String path = "Gallery90063/gallery_611144_604137_90063/photo2.jpg";
        Uri uri = Uri.parse("content://com.mivorio.dev604137.app611144.provider.FileAssetProvider/" + path);
        // A relative path, resolved against the working directory, so the test must run from the
        // module's folder.
        byte[] photo = Files.readAllBytes(new File("src/main/assets/" + path).toPath());

        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor row = resolver.query(uri, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("photo2.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex("mime_type")));
            // _data carries only the file name, not the asset's folder path.
            assertEquals("photo2.jpg", row.getString(row.getColumnIndex("_data")));
            assertFalse(row.moveToNext());
        }
        try (AssetFileDescriptor file = resolver.openAssetFileDescriptor(uri, "r");
             InputStream in = file.createInputStream()) {
            // The provider must stream back the file's exact bytes.
            assertArrayEquals(photo, in.readAllBytes());
        }

        Uri missing = Uri.parse("content://com.mivorio.dev604137.app611144.provider.FileAssetProvider/none.jpg");
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            throw new AssertionError("opened a missing asset");
        } catch (FileNotFoundException e) {
            // An asset that does not exist fails with FileNotFoundException, whose message names
            // the requested URI.
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }
}
