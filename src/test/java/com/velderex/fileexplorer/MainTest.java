/*
 * Drives Main and FileManager under Robolectric against real files in the emulated external
 * storage, checking storage figures, removable volumes, category counts, browsing, search,
 * cancelling and the selection's round trip. Most tests go through start, which builds Main and
 * drains the main looper so that background counts and their results are in place before anything
 * is asserted. Screens are reached as a user would reach them: a view is clicked, and the activity
 * that Main started for a result is built from that intent by open. Static state such as the mount
 * table path and the task executor is reset before each test, so one test's changes don't reach
 * the next.
 */
package com.velderex.fileexplorer;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    File storage;

    @Before
    public void setUp() {
        // Runs each AsyncTask's background work inline on the calling thread, so FilesCounter and
        // Search finish inside execute; what they post back still waits for the main looper to be
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        storage = Environment.getExternalStorageDirectory();
        // The removable storage test points this static at a temporary file; without this reset,
        // later tests would read that file's mounts.
        StorageHelper.mountTable = "/proc/mounts";
    }

    /**
     * When granted is false, Main is left to request the permission, which
     * storageLoadsAfterThePermissionIsRefused answers by hand.
     */
    static Main start(boolean granted) {
        if (granted)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Main main = Robolectric.setupActivity(Main.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only digits and dots, so a label such as "Free 12.34 GB" reads as 12.34.
     */
    static double gigabytes(String text) {
        return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
    }

    /**
     * Creates missing parent folders first, so a name like "music/b.OGG" works; each file is
     * created empty.
     */
    static void create(File folder, String... names) throws IOException {
        for (String name : names) {
            File file = new File(folder, name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
    }

    @Test
    public void deviceStorageShowsFreeUsedAndTotalSpace() {
        Main main = start(true);
        double free = gigabytes(text(main, R.id.dev_used_space)), used = gigabytes(text(main, R.id.free_dev_storage));
        double total = gigabytes(text(main, R.id.total_dev_storage)), gb = 1 << 30;
        // Each figure is rounded to two decimals, so it can be off from the raw value by up to
        // 0.005; free gets a wider margin.
        assertEquals(storage.getFreeSpace() / gb, free, 0.02);
        assertEquals(storage.getTotalSpace() / gb, total, 0.005);
        assertEquals(Math.round(total * 100) / 100.0, total, 0);
        // Free and used are rounded separately, so their sum can differ from the rounded total by
        // up to about 0.01.
        assertEquals(total, free + used, 0.011);
        // The share is truncated, not rounded: 3.27 GB used of 10 GB gives 32.
        int share = (int) (used / total * 100);
        assertEquals(share + "% Used", text(main, R.id.device_storage_used_percentage));
        assertEquals(share, ((ProgressBar) main.findViewById(R.id.dev_storage_progress_bar)).getProgress());
    }

    @Test
    public void removableStoragesShowWhenMountedAndOpenTheirOwnRoot() throws IOException {
        File mounts = File.createTempFile("mounts", null);
        // The nanoTime suffix makes the folder names unlikely to clash with anything already under
        // /storage.
        String sd = "SD-" + System.nanoTime(), usb = "USB-" + System.nanoTime();
        // Only lines whose second field starts with /mnt/media_rw/ count as removable; the root
        // line is there to be passed over.
        Files.writeString(mounts.toPath(), "/dev/root / ext4 rw\nsda1 /mnt/media_rw/" + sd + " vfat rw\nsdb1 /mnt/media_rw/" + usb + " vfat rw\n");
        StorageHelper.mountTable = mounts.getPath();
        File sdRoot = new File("/storage/" + sd), usbRoot = new File("/storage/" + usb), mountRoot = new File("/storage");
        // Records whether /storage had to be made, so that the finally block removes it only in
        // that case.
        boolean made = !mountRoot.exists();
        try {
            create(sdRoot, "song.mp3");
            usbRoot.mkdirs();
            Main main = start(true);
            assertEquals(View.VISIBLE, main.findViewById(R.id.sd_storage_layout).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.usb_storage_layout).getVisibility());
            assertTrue(text(main, R.id.total_sd_storage).startsWith("Total "));
            assertTrue(text(main, R.id.usb_used_space).startsWith("Free "));
            // The one song on the SD card counts, which shows the counter searches the removable
            // volume as well as device storage.
            assertEquals("1", text(main, R.id.mp3_count));

            main.findViewById(R.id.sd_storage_layout).performClick();
            Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals("SD_CARD", intent.getStringExtra("SEARCH_TYPE"));
            assertEquals(sdRoot.getPath(), intent.getStringExtra("SD_CARD"));
            main.findViewById(R.id.usb_storage_layout).performClick();
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals("USB_DRIVE", intent.getStringExtra("SEARCH_TYPE"));
            assertEquals(usbRoot.getPath(), intent.getStringExtra("USB_DRIVE"));
        } finally {
            new File(sdRoot, "song.mp3").delete();
            sdRoot.delete();
            usbRoot.delete();
            if (made)
                mountRoot.delete();
        }
        // With no /mnt/media_rw/ entries left, both removable layouts must be hidden.
        Files.writeString(mounts.toPath(), "/dev/root / ext4 rw\n");
        Main main = start(true);
        assertEquals(View.GONE, main.findViewById(R.id.sd_storage_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.usb_storage_layout).getVisibility());
    }

    @Test
    public void categoryCountsFollowFileNames() throws IOException {
        // The expected counts follow getFileCategory and the counter's walk. b.OGG counts because
        // the extension is lowercased, and a file in a subfolder counts because folders are
        // searched recursively. .i.mp3 and everything under .cache are skipped for their leading
        // dot. "mp3" has no dot, so it has no extension, and k.xyz matches no category. That gives
        // two audios, and two photos from d.jpg and e.png.
        create(storage, "a.mp3", "music/b.OGG", "c.mp4", "d.jpg", "e.png", "f.pdf", "g.apk", "h.zip",
                ".i.mp3", ".cache/j.mp3", "mp3", "k.xyz");
        Main main = start(true);
        assertEquals("2", text(main, R.id.mp3_count));
        assertEquals("1", text(main, R.id.video_count));
        assertEquals("2", text(main, R.id.pics_count));
        assertEquals("1", text(main, R.id.docs_count));
        assertEquals("1", text(main, R.id.apk_count));
        assertEquals("1", text(main, R.id.zip_count));
    }

    @Test
    public void storageLoadsAfterThePermissionIsRefused() {
        Main main = start(false);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, main.findViewById(R.id.device_storage).getVisibility());
        // Request code 1 with a denied result must still show device storage and finish counting,
        // here zero songs.
        main.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_storage).getVisibility());
        assertEquals("0", text(main, R.id.mp3_count));
    }

    static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row and bind it from scratch every
        // time.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText() + " " + ((TextView) row.findViewById(R.id.type)).getText();
    }

    static FileManager open(Main main, int id) {
        main.findViewById(id).performClick();
        // setup runs onCreate through onResume, so the list is already filled from the intent's
        // extras.
        return Robolectric.buildActivity(FileManager.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void deviceStorageTapBrowsesFoldersAndReturnsTheSelection() throws IOException {
        // .nomedia is hidden by the leading dot rule, so three rows remain.
        create(storage, "Music/a.mp3", "Music/b.mp3", "b.txt", ".nomedia");
        // A real 7 by 5 PNG lets getFileIcon decode the picture itself; the width check below
        // tells it apart from the generic file icon.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(storage, "c.png"));
        Main main = start(true);
        FileManager fileManager = open(main, R.id.device_storage);
        assertEquals("DEVICE_STORAGE", fileManager.getIntent().getStringExtra("SEARCH_TYPE"));
        ListView list = fileManager.findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Arrays.sort orders Files by path, and uppercase letters come before lowercase, so Music
        // comes before b.txt.
        assertEquals("Music 2 Items", row(list, 0));
        assertEquals("b.txt File", row(list, 1));
        assertEquals("c.png File", row(list, 2));
        assertEquals(7, ((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.icon)).getDrawable().getIntrinsicWidth());

        list.performItemClick(null, 0, 0);
        assertEquals("a.mp3 File", row(list, 0));
        // The first back press leaves Music for the root; the second, at the root, ends the
        // activity with its result.
        fileManager.onBackPressed();
        assertEquals("Music 2 Items", row(list, 0));
        assertFalse(fileManager.isFinishing());
        fileManager.onBackPressed();
        assertTrue(fileManager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fileManager).getResultCode());
        Intent result = shadowOf(fileManager).getResultIntent();
        // Adding a path to the returned list simulates a pick, so that Main's conversion of the
        // extra into Files can be checked.
        result.getStringArrayListExtra("selectedData").add("/picked");
        shadowOf(main).receiveResult(fileManager.getIntent(), Activity.RESULT_OK, result);
        assertEquals("/picked", main.selectedData.get(0).getPath());
    }

    @Test
    public void resultWithoutSelectionShowsAToastAndKeepsTheSelection() {
        Main main = start(true);
        main.selectedData.add(new File("/kept"));
        // The intent carries no selectedData extra.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertTrue(ShadowToast.shownToastCount() == 1);
        assertEquals("/kept", main.selectedData.get(0).getPath());
    }

    @Test
    public void exitDialogRatesClosesAndCanBeTurnedOff() {
        Main main = start(true);
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rate_me).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the data string is checked: the store link must name this package.
        assertTrue(store.getDataString().endsWith("id=com.velderex.fileexplorer"));
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.rcheck)).setChecked(true);
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(main.isFinishing());
        Main next = start(true);
        next.onBackPressed();
        assertTrue(next.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void categoryTapListsAsManyFilesAsItsCount() throws IOException {
        create(storage, "a.jpg", "pics/b.png", "c.mp3");
        Main main = start(true);
        // The pics view opens a category, not a folder, so FileManager collects PHOTOS files from
        // device storage instead of listing a folder.
        FileManager fileManager = open(main, R.id.pics);
        assertTrue(FileOperations.isFilteredSearchWindowOpen);
        assertEquals("PHOTOS", fileManager.getIntent().getStringExtra("SEARCH_TYPE"));
        ListView list = fileManager.findViewById(R.id.list);
        assertEquals("2", text(main, R.id.pics_count));
        assertEquals(2, list.getAdapter().getCount());
        // The category is read in directory order, which is not fixed, so the check is that
        // exactly one of the two rows is the jpg.
        assertTrue(row(list, 0).endsWith(".jpg File") ^ row(list, 1).endsWith(".jpg File"));
    }

    static void search(FileManager fileManager, String text) {
        TextView field = fileManager.findViewById(R.id.search_field);
        field.setText(text);
        // Fires the field's editor action, which reaches FileManager.onEditorAction and starts a
        // Search.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchListsMatchesAndOpensAFoundFolder() throws IOException {
        create(storage, "notes/plan.txt", "Plans/x.txt", "other.mp3");
        FileManager fileManager = open(start(true), R.id.device_storage);
        ListView list = fileManager.findViewById(R.id.list);
        search(fileManager, "plan");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 Items Found", text(fileManager, R.id.item_count));
        assertEquals("Search Complete", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, fileManager.findViewById(R.id.searched_file_progress).getVisibility());
        // The order of the two matches is not fixed, so the folder's row is located first; "plan"
        // matches the Plans folder and plan.txt, but not notes.
        int folder = row(list, 0).equals("Plans 1 Items") ? 0 : 1;
        assertTrue(row(list, 1 - folder).equals("plan.txt File"));
        list.performItemClick(null, folder, 0);
        assertEquals("x.txt File", row(list, 0));
        // The found folder is now the current folder, so back goes up to the root and its three
        // entries.
        fileManager.onBackPressed();
        assertEquals(3, list.getAdapter().getCount());

        search(fileManager, "none");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 Items Found", text(fileManager, R.id.item_count));
        // Back while results are shown reopens the current folder and hides the search panel; it
        // does not leave the activity.
        fileManager.onBackPressed();
        assertEquals(View.GONE, fileManager.findViewById(R.id.searchLayout).getVisibility());
        assertEquals("Plans 1 Items", row(list, 0));
        assertFalse(fileManager.isFinishing());
    }

    @Test
    public void backWhileSearchingCancelsTheSearch() throws Exception {
        create(storage, "d1.txt", "d2.txt");
        FileManager fileManager = open(start(true), R.id.device_storage);
        Semaphore inside = new Semaphore(0), go = new Semaphore(0);
        // Holds each search at each match until the test lets it go on.
        UtilitiesFunctions.setCurrentContext(new ContextWrapper(fileManager) {
            @Override
            public Resources getResources() {
                if (Looper.myLooper() == null) {
                    // Only the worker thread has no looper, so the main thread never blocks here.
                    inside.release();
                    go.acquireUninterruptibly();
                }
                return super.getResources();
            }
        });
        // Like execute()'s own executor, it runs one search at a time.
        ExecutorService serial = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(serial);
        search(fileManager, "d");
        // Waits until the first search is inside a match, so that back arrives while it runs.
        inside.acquire();
        fileManager.onBackPressed();
        assertTrue(Search.canceled);
        search(fileManager, "d2");
        // Lets the first search go on, so it can see the cancel and end; the second search, queued
        // on the single thread, then starts and stops at its own match.
        go.release();
        inside.acquire();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Search.isRunning());
        // Spare permits, so the searches' remaining resource loads are not held.
        go.release(2);
        serial.shutdown();
        serial.awaitTermination(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the new search's match is listed.
        assertEquals(1, fileManager.directories.getCurrentOpenFolderSubDirectories().size());
        assertEquals(View.VISIBLE, fileManager.findViewById(R.id.searchLayout).getVisibility());
        assertFalse(fileManager.isFinishing());
    }

    static CheckBox checkBox(ListView list, int position) {
        // Each call builds a new row, so its checked state comes from fileManager.selectedData and
        // not from an earlier row view.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.selector);
    }

    @Test
    public void selectionGoesBackToMainAndComesInAgain() throws IOException {
        create(storage, "a.txt", "b.txt", "c.pdf");
        Main main = start(true);
        FileManager fileManager = open(main, R.id.device_storage);
        ListView list = fileManager.findViewById(R.id.list);
        checkBox(list, 0).performClick();
        checkBox(list, 1).performClick();
        // A second click on the same row unchecks it, and its path is taken back out of the
        // selection.
        checkBox(list, 1).performClick();
        assertTrue(checkBox(list, 0).isChecked());
        assertFalse(checkBox(list, 1).isChecked());
        fileManager.onBackPressed();
        shadowOf(main).receiveResult(fileManager.getIntent(), Activity.RESULT_OK, shadowOf(fileManager).getResultIntent());
        assertEquals(1, main.selectedData.size());
        assertEquals("a.txt", main.selectedData.get(0).getName());
        // Main's selection goes out again in the new FileManager's intent, so a.txt's row opens
        // checked.
        list = open(main, R.id.device_storage).findViewById(R.id.list);
        assertTrue(checkBox(list, 0).isChecked());
        assertFalse(checkBox(list, 1).isChecked());
    }
}
