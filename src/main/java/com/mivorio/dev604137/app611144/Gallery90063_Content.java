/*
 * Shows a swipeable pager of bundled asset photos, each page a PhotoViewerFragment built from
 * parallel string arrays of files, titles and captions, and lets the user share the photo on
 * screen or set it as wallpaper. Wallpaper requests first pass a storage-permission check.
 * setAsWallpaper then either streams the asset straight to WallpaperManager, or copies it to
 * public storage via exportPhotoFile, finds or adds its MediaStore row and offers it through an
 * attach-data chooser. One caption flag is shared by all pages: it is pushed to fragments as pages
 * scroll, are selected or are toggled, and is kept across recreation under the CaptionState key.
 * wallpaperPending is set before a direct wallpaper write and cleared by the wallpaper-changed
 * receiver, which then shows a success toast.
 */
package com.mivorio.dev604137.app611144;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery90063_Content extends MivorioActivity
  implements ViewPager.OnPageChangeListener
{
  /**
   * Static, so it is shared by all instances; it is used only to ask whether the material parent
   * screen is reachable.
   */
  private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int selectedIndex = -1;
  /**
   * When true, onCreate jumps the pager to the index_position extra of the launching intent.
   */
  private boolean restorePosition = true;
  /**
   * Fixed from the build flag when the instance is created; when false the wallpaper menu entries
   * are left out and setAsWallpaper returns at once.
   */
  private boolean wallpaperEnabled = !BuildFlags.isWallpaperRestricted();
  private boolean shareEnabled = true;
  /**
   * Caption state used when there is no saved state; while it is false, onCreateOptionsMenu also
   * removes the captions toggle.
   */
  private boolean captionsDefault = false;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
  /**
   * True only between a direct WallpaperManager write and the next wallpaper-changed broadcast, so
   * the success toast appears only for changes this screen made.
   */
  private boolean wallpaperPending = false;
  private boolean captionsVisible = captionsDefault;
  private ImageLoader imageLoader = null;
  /**
   * Set to 2 by ensureStoragePermission and read by the rationale dialog's OK handler;
   * onRequestPermissionsResult acts on that code.
   */
  private int storagePermissionRequestCode;

  /**
   * Copies the asset photo at position into a fixed folder under the public Pictures directory and
   * returns its file Uri, or null when the position has no photo. Wallpaper exports are named
   * wallpaper plus the asset's extension; other exports keep the asset name. On a copy failure the
   * partial file is deleted but its Uri is still returned, which is why setAsWallpaper checks
   * file.exists() before adding a media row.
   */
  private Uri exportPhotoFile(int position, boolean forWallpaper)
  {
    String assetPath = getPhotoPath(position);
    File targetFile = null;
    if (!"".equals(assetPath))
    {
      Uri assetUri = Uri.parse(assetPath);
      if (assetUri != null)
      {
        String baseName = assetUri.getLastPathSegment();
        // The extension keeps its dot, e.g. cake.jpg gives .jpg.
        String extension = baseName.substring(baseName.lastIndexOf("."));
        if (forWallpaper)
        {
          if ((baseName != null) && (!"".equals(baseName)))
          {
            extension = baseName.substring(baseName.lastIndexOf("."));
            baseName = "wallpaper";
          }
          else
          {
            baseName = "wallpaper";
            extension = ".jpg";
          }
        }
        else if ((baseName == null) || ("".equals(baseName)))
        {
          baseName = "image";
          extension = ".jpg";
        }
        File directory;
        // API 8 and later have a call for the public Pictures directory; older versions build the
        // same path by hand from the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
          directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Feliz Dia de la Madre");
        else
          directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Feliz Dia de la Madre");
        if (!directory.exists())
          directory.mkdirs();
        String targetPath = directory.getAbsolutePath();
        if (targetPath != null)
          targetPath = uniqueFileUri(targetPath, baseName, extension);
        Uri targetUri;
        if (targetPath != null)
        {
          targetUri = Uri.parse(targetPath);
          if (targetUri != null)
            targetFile = new File(targetUri.getPath());
        }
        else
        {
          targetUri = null;
        }
        if (targetFile != null)
        {
          try
          {
            // openFd only works for assets stored uncompressed in the package; otherwise it throws
            // and control ends in the catch below.
            copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);
            // Asks the media scanner to index the new file so it appears in gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
            return targetUri;
          }
          catch (IOException exception)
          {
            exception.printStackTrace();
            // A partial copy is no photo: without the file, setAsWallpaper offers nothing.
            targetFile.delete();
            return targetUri;
          }
        }
        return targetUri;
      }
    }
    return null;
  }

  // Appends an increasing number to the name until no file of that name exists.
  private static String uniqueFileUri(String directory, String baseName, String extension)
  {
    // Counting starts at 1 after the bare name, e.g. image.png, then image1.png, image2.png; the
    // file scheme prefix lets Uri.parse give back a Uri whose getPath is the file path.
    String fileName = baseName + extension;
    File file = new File(directory, fileName);
    int i = 0;
    while (file.exists())
    {
      fileName = baseName + ++i + extension;
      file = new File(directory, fileName);
    }
    return "file://" + directory + File.separator + fileName;
  }

  /**
   * If write-storage permission is already held, runs setAsWallpaper for the page on screen.
   * Otherwise it requests the permission, first showing a rationale dialog when the system says
   * one is due; a grant is handled in onRequestPermissionsResult.
   */
  private void ensureStoragePermission()
  {
    this.storagePermissionRequestCode = 2;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
    {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        String message = getString(R.string.file_save_permission_request);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
          public final void onClick(DialogInterface dialog, int which)
          {
            // Cancel does nothing; only OK leads on to the system permission request.
            if (which != DialogInterface.BUTTON_POSITIVE)
              return;
            ActivityCompat.requestPermissions(Gallery90063_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Gallery90063_Content.this.storagePermissionRequestCode);
          }
        };
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
        return;
      }
      // The literal 2 matches the request code set at the top of this method.
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      return;
    }
    setAsWallpaper(this.pager.getCurrentItem());
  }

  /**
   * Out-of-range positions are ignored, so onPageScrolled may pass position + 1 past the last
   * page. The fragment comes from the adapter's instantiateItem, which also refreshes its weak
   * reference in fragmentRefs.
   */
  private void setFragmentCaptions(int position, boolean visible, boolean animate)
  {
    if ((position >= 0) && (position < this.pagerAdapter.getCount()))
    {
      PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
      if (fragment != null)
        fragment.setCaptionVisible(visible, animate);
    }
  }

  /**
   * Streams the asset into the file in 8 KB chunks until read returns -1. Errors from reading,
   * writing or closing are logged and rethrown to the caller.
   */
  private static void copyAssetToFile(AssetFileDescriptor descriptor, File file)
    throws IOException
  {
    InputStream input = null;
    OutputStream output = null;
    try
    {
      byte[] buffer = new byte[8192];
      input = new BufferedInputStream(descriptor.createInputStream());
      output = new BufferedOutputStream(new FileOutputStream(file));
      while (true)
      {
        int read = input.read(buffer);
        if (read == -1)
          break;
        output.write(buffer, 0, read);
      }
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
      throw exception;
    }
    finally
    {
      try
      {
        if (input != null)
          input.close();
        if (output != null)
          output.close();
      }
      catch (IOException closeException)
      {
        closeException.printStackTrace();
        throw closeException;
      }
    }
  }

  /**
   * Returns a chooser wrapping an ACTION_SEND of the photo as image/jpeg, or null when sharing is
   * off or the position has no photo.
   */
  private Intent createShareIntent(int position)
  {
    if (!this.shareEnabled)
      return null;
    Intent intent;
    if (this.shareEnabled)
    {
      intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/jpeg");
      String path = getPhotoPath(position);
      if (!"".equals(path))
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev604137.app611144.provider.FileAssetProvider/" + path));
      else
        intent = null;
    }
    else
    {
      intent = null;
    }
    if (intent != null)
      return Intent.createChooser(intent, getString(R.string.share_using));
    return null;
  }

  /**
   * Maps a pager position to its asset path by putting the gallery folder in front of the
   * photo_files entry, e.g. entry a.jpg gives the folder path ending in /a.jpg. Out-of-range
   * positions and blank entries give an empty string, which each caller in this class treats as no
   * photo.
   */
  private String getPhotoPath(int position)
  {
    String[] files = getResources().getStringArray(R.array.Gallery90063_photo_files);
    if ((position >= 0) && (position < files.length) && (!"".equals(files[position])))
      return "Gallery90063/gallery_611144_604137_90063/" + files[position];
    return "";
  }

  /**
   * Before API 9, unless WallpaperSupport forces a chooser, the asset is written straight to
   * WallpaperManager. Otherwise the photo is exported, matched to or inserted into the MediaStore
   * images table by file path to get a content Uri, and offered through an ACTION_ATTACH_DATA
   * chooser so another app can set it.
   */
  private void setAsWallpaper(int position)
  {
    if (!this.wallpaperEnabled)
      return;
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.forceChooser()))
    {
      String path = getPhotoPath(position);
      if (!"".equals(path))
      {
        try
        {
          // Set before the write so the wallpaper-changed broadcast that follows shows the success
          // toast; a failed write clears it again.
          this.wallpaperPending = true;
          try (InputStream stream = getResources().getAssets().open(path))
          {
            WallpaperManager.getInstance(this).setStream(stream);
          }
          getActivityTitleForAnalytics();
          return;
        }
        catch (IOException exception)
        {
          this.wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          return;
        }
      }
      return;
    }
    if (!this.wallpaperEnabled)
      return;
    String path = getPhotoPath(position);
    if ("".equals(path))
      return;
    // wallpaperEnabled is always true here because of the early return above, so the export takes
    // the wallpaper naming.
    Uri exportedUri = exportPhotoFile(position, this.wallpaperEnabled);
    File file = new File(exportedUri.getPath());
    String absolutePath = file.getAbsolutePath();
    // Looks for an existing media row whose _data column equals the exported file's path, so its
    // id is reused instead of adding a duplicate row.
    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "_data=? ", new String[] { absolutePath }, null);
    Uri mediaUri;
    if ((cursor != null) && (cursor.moveToFirst()))
    {
      int id = cursor.getInt(cursor.getColumnIndex("_id"));
      mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    else if (file.exists())
    {
      // No row yet: inserting the path gives a content Uri now rather than waiting for the
      // scanner.
      ContentValues values = new ContentValues();
      values.put("_data", absolutePath);
      mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
    else
    {
      mediaUri = null;
    }
    if (cursor != null)
      cursor.close();
    // Nothing is offered when neither lookup nor insert gave a Uri, e.g. the copy failed and the
    // file was deleted.
    if (mediaUri == null)
      return;
    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
    intent.setDataAndType(mediaUri, "image/*");
    intent.putExtra("mimeType", "image/*");
    // Grants the chosen app read and write access to the media Uri.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    getActivityTitleForAnalytics();
    try
    {
      startActivity(chooser);
      return;
    }
    catch (ActivityNotFoundException notFound)
    {
      // No app accepts ACTION_ATTACH_DATA: a WallpaperSupport fallback runs if one exists,
      // otherwise the asset is written directly as on old versions.
      if (WallpaperSupport.hasFallback())
      {
        WallpaperSupport.runFallback(this);
        return;
      }
      try
      {
        if (!"".equals(path))
        {
          try
          {
            this.wallpaperPending = true;
            try (InputStream stream = getResources().getAssets().open(path))
            {
              WallpaperManager.getInstance(this).setStream(stream);
            }
            getActivityTitleForAnalytics();
            return;
          }
          catch (IOException exception)
          {
            this.wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
        }
        return;
      }
      catch (NullPointerException exception)
      {
        return;
      }
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state)
  {
  }

  /**
   * During a swipe, position is the left page and position + 1 the one coming in; both get the
   * current caption state without animation so a half-revealed page already matches.
   */
  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels)
  {
    setFragmentCaptions(position, this.captionsVisible, false);
    setFragmentCaptions(position + 1, this.captionsVisible, false);
  }

  @Override
  public final void onPageSelected(int position)
  {
    this.pager.activeView = null;
    setFragmentCaptions(position, this.captionsVisible, false);
  }

  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Gallery90063_activity_title);
  }

  protected String getActivityTypeForAnalytics()
  {
    return "Photo";
  }

  /**
   * Swaps the two unpinned detail styles for their pinned versions, so this screen keeps a pinned
   * layout in those cases; any other style is returned unchanged.
   */
  protected int getDetailOverridesResId()
  {
    int resId = super.getDetailOverridesResId();
    if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
      return R.style.DetailOverrides_PinnedWithBackgroundImage;
    if (resId == R.style.DetailOverrides_UnpinnedNoImage)
      return R.style.DetailOverrides_PinnedNoImage;
    return resId;
  }

  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  protected boolean isDetailActivity()
  {
    return true;
  }

  protected boolean isParentReachable()
  {
    return themeHelper.isReachable(this, "material");
  }

  protected boolean isToolbarEnabled()
  {
    return true;
  }

  public void onBackPressed()
  {
    super.onBackPressed();
  }

  /**
   * Switches on the group ids used in onCreateContextMenu: group 1 is wallpaper and group 3 is
   * share; group 2 is accepted but does nothing. Other groups, or a pager with no current item, go
   * to the superclass.
   */
  public boolean onContextItemSelected(MenuItem item)
  {
    int currentItem = this.pager.getCurrentItem();
    if (currentItem != -1)
    {
      switch (item.getGroupId())
      {
      case 1:
        if (this.wallpaperEnabled)
          ensureStoragePermission();
        break;
      case 2:
        break;
      case 3:
        if (this.shareEnabled)
        {
          Intent intent = createShareIntent(currentItem);
          if (intent != null)
            startActivity(intent);
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      return true;
    }
    return super.onContextItemSelected(item);
  }

  /**
   * The caption flag and image loader are set before the adapter is attached because getItem
   * passes both to every new fragment.
   */
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    setToolbarTitle(R.string.Gallery90063_activity_title);
    // A saved state without the key shows captions, since the default is true; a fresh start uses
    // captionsDefault.
    if (savedState != null)
      this.captionsVisible = savedState.getBoolean("CaptionState", true);
    else
      this.captionsVisible = this.captionsDefault;
    this.imageLoader = ImageLoader.getInstance(this);
    // Registered here and unregistered in onDestroy, so the receiver lives as long as the
    // activity.
    registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
    this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    this.pager = findViewById(R.id.pager);
    // Page margin is 16 dp, e.g. 32 px at density 2.0.
    this.pager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
    this.pager.setAdapter(this.pagerAdapter);
    this.pager.setOnPageChangeListener(this);
    if (this.restorePosition)
    {
      // A missing extra or -1 means no jump and the pager keeps its starting page.
      Bundle extras = getIntent().getExtras();
      int index;
      if (extras != null)
        index = extras.getInt("index_position", -1);
      else
        index = -1;
      if (index != -1)
        this.pager.jumpToItem(index, false);
    }
    AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  /**
   * The group ids set here are the ones onContextItemSelected switches on; every item id is 0.
   */
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (this.wallpaperEnabled)
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    if (this.shareEnabled)
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
  }

  /**
   * The inflated captions item is removed while captionsDefault is false, and the wallpaper item
   * while wallpaper is off; share is added in code as an always-visible toolbar action.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null)
    {
      if (!this.captionsDefault)
        menu.removeItem(R.id.captions);
      if (!this.wallpaperEnabled)
        menu.removeItem(R.id.set_as_wallpaper);
    }
    if (this.shareEnabled)
    {
      MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (shareItem != null)
      {
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Loads the same content banner into the same layout as onCreate when the base class asks for a
   * delayed ad load.
   */
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
  }

  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.wallpaperReceiver);
  }

  /**
   * Captions flips the shared flag, animates the change on the current page and applies it without
   * animation to every other page still held in fragmentRefs; pages not held get the flag from
   * getItem when they are built.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId != R.id.captions)
    {
      switch (itemId)
      {
      case R.id.set_as_wallpaper:
        ensureStoragePermission();
        return true;
      case R.id.share:
        startActivity(createShareIntent(this.pager.getCurrentItem()));
        return true;
      default:
        return super.onOptionsItemSelected(item);
      }
    }
    this.captionsVisible = !this.captionsVisible;
    int currentItem = this.pager.getCurrentItem();
    setFragmentCaptions(currentItem, this.captionsVisible, true);
    for (int index = 0; index < this.pagerAdapter.getCount(); index++)
    {
      // Missing keys and cleared references both give null, and those pages are skipped.
      Fragment fragment = null;
      WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(index);
      if (reference != null)
        fragment = reference.get();
      PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
      if ((index != currentItem) && (photoFragment != null))
        photoFragment.setCaptionVisible(this.captionsVisible, false);
    }
    return true;
  }

  protected void onPause()
  {
    super.onPause();
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only request code 2 is handled here. An empty result array, as from a cancelled request,
    // does nothing.
    if (requestCode != 2)
    {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
      setAsWallpaper(this.pager.getCurrentItem());
  }

  /**
   * Reads the caption state again before the superclass restores views; onCreate has already read
   * the same key.
   */
  protected void onRestoreInstanceState(Bundle savedState)
  {
    if (savedState != null)
      this.captionsVisible = savedState.getBoolean("CaptionState", true);
    super.onRestoreInstanceState(savedState);
  }

  protected void onResume()
  {
    super.onResume();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Stored under CaptionState, which onCreate and onRestoreInstanceState read back.
    if (outState != null)
      outState.putBoolean("CaptionState", this.captionsVisible);
  }

  protected void onStart()
  {
    super.onStart();
  }

  protected void onStop()
  {
    super.onStop();
  }

  protected void setContentView()
  {
    setContentView(R.layout.photo_main);
  }

  /**
   * Builds one PhotoViewerFragment per entry of the photo files array and keeps weak references to
   * live fragments by position, so the activity can reach them without keeping destroyed pages in
   * memory.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
  {
    /**
     * Keys are page positions; destroyItem clears entries but never removes them, so a present key
     * can hold a null referent.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

    public PhotoPagerAdapter(FragmentManager manager)
    {
      super(manager);
    }

    public final void destroyItem(ViewGroup container, int position, Object object)
    {
      super.destroyItem(container, position, object);
      WeakReference<Fragment> reference = this.fragmentRefs.get(position);
      if (reference != null)
        reference.clear();
    }

    public final int getCount()
    {
      // The page count is the number of file entries; titles and captions are read at the same
      // index.
      return Gallery90063_Content.this.getResources().getStringArray(R.array.Gallery90063_photo_files).length;
    }

    public final Fragment getItem(int position)
    {
      Resources resources = Gallery90063_Content.this.getResources();
      if (resources != null)
      {
        String[] files = resources.getStringArray(R.array.Gallery90063_photo_files);
        String[] titles = resources.getStringArray(R.array.Gallery90063_photo_titles);
        String[] captions = resources.getStringArray(R.array.Gallery90063_photo_captions);
        if ((files != null) && (titles != null) && (captions != null))
        {
          // Unlike getPhotoPath, blank entries are not filtered here, and titles and captions need
          // at least getCount() entries each.
          String path = "Gallery90063/gallery_611144_604137_90063/" + files[position];
          return PhotoViewerFragment.newInstance(path, titles[position], captions[position], Gallery90063_Content.this.captionsVisible, Gallery90063_Content.this.imageLoader);
        }
      }
      return null;
    }

    public final Object instantiateItem(ViewGroup container, int position)
    {
      // Any older reference for this position is cleared and replaced, so the map points at the
      // newest fragment for each page.
      Object item = super.instantiateItem(container, position);
      if (item != null)
      {
        PhotoViewerFragment fragment = (PhotoViewerFragment)item;
        WeakReference<Fragment> reference = this.fragmentRefs.get(position);
        if (reference != null)
          reference.clear();
        this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
      }
      return item;
    }
  }

  /**
   * Listens for wallpaper-changed broadcasts and shows the success toast only while
   * wallpaperPending is set, then clears it so a later change by another app stays silent.
   */
  private final class WallpaperSetReceiver extends BroadcastReceiver
  {
    private WallpaperSetReceiver()
    {
    }

    public final void onReceive(Context context, Intent intent)
    {
      if (Gallery90063_Content.this.wallpaperPending)
      {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        Gallery90063_Content.this.wallpaperPending = false;
      }
    }
  }
}
