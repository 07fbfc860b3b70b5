/*
 * Drives the photo gallery under Robolectric. Each test opens it at a start index through the
 * "index_position" extra, works its menu items, context menu and permission results, and checks
 * the intents it starts, the media rows it inserts and the toasts it shows. In the wallpaper tests
 * PathMediaProvider is registered under the media store's authority, so the export's insert and
 * its lookup by path land in its list, whose positions give the row ids 1 and 2 seen in the
 * content URIs. contextItem, page and startedChooser read the long-press menu, a page's view and
 * the next started chooser.
 */
package com.mivorio.dev604137.app611144;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The photo gallery, Gallery90063_Content, as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The asset provider URI of the photo at index 1; the share test opens there and expects this
     * exact URI in EXTRA_STREAM.
     */
    private static final String PHOTO_2 = "content://com.mivorio.dev604137.app611144.provider.FileAssetProvider/Gallery90063/gallery_611144_604137_90063/photo2.jpg";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The media provider as it was before Android 10, which took a row for a file by its path
     * (_data); Robolectric's, like Android 10's, refuses that.
     */
    public static class PathMediaProvider extends ContentProvider {
        /**
         * Each inserted _data path, in order; a path's row id is its position plus one, so the
         * first insert is row 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Records the path and appends the new list size as the id, so the second insert on
            // images/media yields images/media/2.
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id"});
            // Only args[0] is read, as the path to look up: a known path gives one row with its
            // id, and an unknown one gives an empty cursor; a repeated path finds its first id.
            if (paths.contains(args[0])) {
                rows.addRow(new Object[] {paths.indexOf(args[0]) + 1});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The item of group in the context menu that a long press on the current photo opens. */
    private static MenuItem contextItem(Gallery90063_Content gallery, int group) {
        // Fills the menu that a long press on the current photo opens, which works because the
        // page registered the photo for a context menu.
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        page(gallery, gallery.pager.getCurrentItem()).findViewById(R.id.photo).createContextMenu(menu);
        // Exactly two items are expected; the tests pick them by group, 3 for share and 1 for
        // wallpaper.
        assertEquals(2, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item of group " + group);
    }

    private ActivityController<Gallery90063_Content> open(int index) {
        // setup runs create, start and resume, so the returned controller's activity is already on
        // screen at the given index.
        Intent intent = new Intent(app, Gallery90063_Content.class).putExtra("index_position", index);
        return Robolectric.buildActivity(Gallery90063_Content.class, intent).setup();
    }

    private static View page(Gallery90063_Content gallery, int position) {
        // The view of the PhotoViewerFragment that the adapter gives for position, where its
        // title, caption and photo are looked up.
        return ((PhotoViewerFragment) gallery.pagerAdapter.instantiateItem(gallery.pager, position)).getView();
    }

    private Intent startedChooser(String action) {
        // Each call takes one started activity off the application's queue, asserts it is a
        // chooser, and returns the intent it wraps once its action matches.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    /**
     * Glide lives as long as the process, and a load that an earlier test left unfinished is lost
     * with that test's main looper; a screen size of its own gives this test loads of its own.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void opensAtTheGivenPhotoWithItsTitleAndPicture() throws Exception {
        Gallery90063_Content gallery = open(1).get();
        // open(1) must land on index 1, with the caption hidden by default.
        assertEquals(1, gallery.pager.getCurrentItem());
        View page = page(gallery, 1);
        assertEquals("Sunrise", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.caption).getVisibility());
        ImageView photo = page.findViewById(R.id.photo);
        // Glide decodes on its own threads and hands the picture over on the main thread.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            // At most 100 rounds of 50 ms, about five seconds, before the drawable is read.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // photo2.jpg is the one upright photo (60x80), decoded as ARGB_8888.
        Bitmap picture = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, picture.getConfig());
        // 0.75 is 60 over 80, the upright photo's width over height; the 0.01 tolerance lets a
        // scaled decode pass.
        assertEquals(0.75, picture.getWidth() / (double) picture.getHeight(), 0.01);
    }

    @Test
    public void shareSendsThePhotoThroughTheAssetProvider() {
        Gallery90063_Content gallery = open(1).get();
        // clickMenuItem runs the options item through the activity and returns whether it was
        // handled.
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.share));
        Intent send = startedChooser(Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(PHOTO_2), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The context menu's share item must send the same stream as the options menu's share.
        assertTrue(gallery.onContextItemSelected(contextItem(gallery, 3)));
        assertEquals(Uri.parse(PHOTO_2), startedChooser(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void wallpaperAsksForStorageThenExportsThePhotoForTheChooser() {
        // Registered under MediaStore.AUTHORITY so the export's insert and path lookup reach this
        // list instead of Robolectric's own provider.
        PathMediaProvider media = Robolectric.setupContentProvider(PathMediaProvider.class, MediaStore.AUTHORITY);
        Gallery90063_Content gallery = open(2).get();
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper));
        // Without the storage permission the wallpaper item only asks for it, with request code 2.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Discards the next started activity, so the check after the denial sees only what
        // follows.
        shadowOf(app).getNextStartedActivity();
        // -1 is PERMISSION_DENIED: the gallery must start nothing.
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        assertNull(shadowOf(app).getNextStartedActivity());

        // 0 is PERMISSION_GRANTED: the photo is written as wallpaper.jpg in that Pictures folder,
        // inserted as media row 1, and offered through an ATTACH_DATA chooser with that row's URI.
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {0});
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Feliz Dia de la Madre");
        assertEquals(List.of(new File(folder, "wallpaper.jpg").getPath()), media.paths);
        Intent attach = startedChooser(Intent.ACTION_ATTACH_DATA);
        assertEquals("image/*", attach.getType());
        assertEquals("content://media/external/images/media/1", attach.getDataString());

        // With the permission held, the context menu goes straight on; each export takes a new name.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The wallpaper item exports at once, as wallpaper1.jpg, which becomes the provider's
        // second row.
        assertTrue(gallery.onContextItemSelected(contextItem(gallery, 1)));
        assertEquals(new File(folder, "wallpaper1.jpg").getPath(), media.paths.get(1));
        assertEquals("content://media/external/images/media/2", startedChooser(Intent.ACTION_ATTACH_DATA).getDataString());
    }

    @Test
    public void wallpaperIsSetDirectlyWhenNoAppTakesItAndItsChangeIsReported() {
        Robolectric.setupContentProvider(PathMediaProvider.class, MediaStore.AUTHORITY);
        // checkActivities(true) makes starting an activity that no app handles fail, so no app
        // takes ATTACH_DATA here.
        shadowOf(app).checkActivities(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery90063_Content gallery = open(0).get();
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.set_as_wallpaper));
        // The gallery reports the change when this broadcast arrives; idling the main looper
        // delivers it before the latest toast is read.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captionStateSurvivesARestart() {
        ActivityController<Gallery90063_Content> controller = open(0);
        // The captions item turns captions on for the page in front.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, page(controller.get(), 0).findViewById(R.id.caption).getVisibility());
        // recreate destroys and rebuilds the activity from its saved state; the rebuilt page must
        // still show the caption, which setCaptionVisible keeps in the fragment's arguments.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page(controller.get(), 0).findViewById(R.id.caption).getVisibility());
    }
}
