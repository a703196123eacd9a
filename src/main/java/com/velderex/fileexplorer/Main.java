/*
 * Home screen of the file explorer. It loads a banner ad and an interstitial ad, maps each file
 * category name to the view that shows its count, and wires the storage cards and category tiles
 * to this activity's click handler. Once storage access is settled, initStorage finds device, SD
 * card and USB roots, fills each found storage card with its space figures, and
 * getFilesCategoryCounts hands the roots and count views to FilesCounter. Clicks open FileManager
 * with the storage paths, a SEARCH_TYPE and the current selection, and the selection the child
 * returns replaces selectedData. Back press shows ExitDialog unless the user chose not to see it
 * again.
 */
package com.velderex.fileexplorer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class Main extends Activity implements View.OnClickListener {
    /**
     * Absolute storage roots set by initStorageParameters. Each stays null when that storage was
     * not found. onClick passes all three to FileManager as extras.
     */
    String internalStorage = null, externalStorage = null, usbStorage = null;
    private InterstitialAd interstitialAd;
    /**
     * Keys are the same category names later sent as SEARCH_TYPE. The map is handed to
     * FilesCounter together with the storage roots.
     */
    HashMap<String, TextView> countersTextView;
    static final String ITEM = "com.ads";
    /**
     * Files the user has picked. Each FileManager launch carries them as path strings, and a
     * successful result replaces the whole list.
     */
    ArrayList<File> selectedData = new ArrayList<>();
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_panel);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        interstitialAd = new InterstitialAd(Main.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interAd));
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // The click that shows the interstitial opens nothing, so the user must tap again.
        // Reloading after each close lets a later click show an ad again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        countersTextView = new HashMap<>();
        countersTextView.put("AUDIOS", findViewById(R.id.mp3_count));
        countersTextView.put("VIDEOS", findViewById(R.id.video_count));
        countersTextView.put("PHOTOS", findViewById(R.id.pics_count));
        countersTextView.put("DOCUMENTS", findViewById(R.id.docs_count));
        countersTextView.put("APKS", findViewById(R.id.apk_count));
        countersTextView.put("COMPRESSED_FILES", findViewById(R.id.zip_count));
        // Order matters here. The count views and listeners must exist before checkForPermission,
        // which may at once fill the storage cards and start the counter.
        initListener();
        checkForPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs after the permission prompt whatever the user chose, because grantResults is not
        // read. So storage setup and counting run in every case, just as on the granted path.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        initStorage();
        getFilesCategoryCounts();

    }

    /**
     * Returns true when storage could be set up straight away and false when a request was issued.
     * In the false case setup waits for onRequestPermissionsResult. Example: on API 23 or later
     * without the grant, request code 1 is sent and false is returned.
     */
    private boolean checkForPermission() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initStorage();
                getFilesCategoryCounts();
            } else {
                Log.v("P", "Permission is revoked");
                ActivityCompat.requestPermissions(Main.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                flag = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            initStorage();
            getFilesCategoryCounts();
            Log.v("P", "Permission is granted");
        }
        return flag;
    }

    /**
     * The SD card root is optional and goes to FilesCounter as null when absent. internalStorage
     * is wrapped in a File without a null check, so it must already be set, which initStorage
     * always does first.
     */
    private void getFilesCategoryCounts() {
        File externalStorageFile;
        if (externalStorage == null)
            externalStorageFile = null;
        else
            externalStorageFile = new File(externalStorage);
        new FilesCounter(externalStorageFile, new File(internalStorage), countersTextView).execute();
    }


    /**
     * Method to initialize listener on view items
     */

    private void initListener() {
        // UtilitiesFunctions stores this activity as the current context, and later code such as
        // Search reads it back from there.
        UtilitiesFunctions.setCurrentContext(Main.this);
        findViewById(R.id.device_storage).setOnClickListener(Main.this);
        findViewById(R.id.sd_storage_layout).setOnClickListener(Main.this);
        findViewById(R.id.usb_storage_layout).setOnClickListener(Main.this);
        findViewById(R.id.mp3).setOnClickListener(Main.this);
        findViewById(R.id.video).setOnClickListener(Main.this);
        findViewById(R.id.pics).setOnClickListener(Main.this);
        findViewById(R.id.docs).setOnClickListener(Main.this);
        findViewById(R.id.zip).setOnClickListener(Main.this);
        findViewById(R.id.apk).setOnClickListener(Main.this);
    }


    /**
     * This method will initialize both device internal and external storage parameters
     */
    private void initStorage() throws NullPointerException {
        // Primary shared storage is always treated as device storage and is set up before any
        // removable storage.
        initStorageParameters("DEVICE_STORAGE", Environment.getExternalStorageDirectory().getAbsolutePath());

        File storageLocation;
        // Index 0 of the mounts is taken as the SD card and index 1 as the USB drive. Each is
        // rebuilt as /storage/ plus its last path segment and is used only if that path exists.
        // Example: /mnt/media_rw/sdcard1 becomes /storage/sdcard1.
        ArrayList<String> exStorages = StorageHelper.getExternalMounts();

        // The size test guards get(1). A single mount therefore gives only an SD card, and an
        // empty list gives neither.
        if (exStorages.size() > 1) {
            storageLocation = new File("/storage/" + new File(exStorages.get(1)).getName());
            if (storageLocation.exists()) {
                initStorageParameters("USB_DRIVE", storageLocation.getAbsolutePath());
            }
        }
        if (!(exStorages.isEmpty())) {
            storageLocation = new File("/storage/" + new File(exStorages.get(0)).getName());
            if (storageLocation.exists()) {
                initStorageParameters("SD_CARD", storageLocation.getAbsolutePath());
            }
        }

    }

    /**
     * This method will set parameter corresponding to storage type
     *
     * @param storageType     type of storage
     * @param storageLocation file storage location
     */
    private void initStorageParameters(String storageType, String storageLocation) {
        // Each known type reads its space figures, updates its card, and stores the path in the
        // matching field. Any other type string does nothing.
        if (storageType.equals("SD_CARD")) {
            double[] storageInformation = StorageHelper.getStorageMemoryInformation(new File(storageLocation).getAbsolutePath());
            setStorageInformation(storageInformation, "SD_CARD");
            externalStorage = storageLocation;
        } else if (storageType.equals("DEVICE_STORAGE")) {
            double[] storageInformation = StorageHelper.getStorageMemoryInformation(new File(storageLocation).getAbsolutePath());
            setStorageInformation(storageInformation, "DEVICE_STORAGE");
            internalStorage = storageLocation;
        } else if (storageType.equals("USB_DRIVE")) {
            double[] storageInformation = StorageHelper.getStorageMemoryInformation(new File(storageLocation).getAbsolutePath());
            setStorageInformation(storageInformation, "USB_DRIVE");
            usbStorage = storageLocation;
        }
    }


    /**
     * This method will be called Upon every click or tap
     * on the designated view components
     *
     * @param v view components  which took input tap or click
     */

    @Override
    public void onClick(View v) {
        // Storage extras go on this intent for every click. It is started only for the three
        // storage cards, because category clicks build their own intent in openActivityForSearch.
        Intent fileManager = new Intent(Main.this, FileManager.class);

        //get internal and external(SD card and USB storage ) storage's paths and send them to intent
        fileManager.putExtra("DEVICE_STORAGE", internalStorage);
        fileManager.putExtra("SD_CARD", externalStorage);
        fileManager.putExtra("USB_DRIVE", usbStorage);

        // Views are matched against fresh findViewById lookups. For the device and SD cards and
        // the audio, video, photo and document tiles, a loaded interstitial is shown instead and
        // nothing opens. The USB, APK and compressed clicks always navigate.
        if (v.equals(findViewById(R.id.device_storage))) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                fileManager.putExtra("SEARCH_TYPE", "DEVICE_STORAGE");
                // false marks a plain folder browse, as opposed to the category search set up in
                // openActivityForSearch.
                FileOperations.isFilteredSearchWindowOpen = false;
                fileManager.putStringArrayListExtra("selectedData", UtilitiesFunctions.convertFileToString(selectedData));
                // Request code 1 routes the returned selection to onActivityResult.
                startActivityForResult(fileManager, 1);
            }
        } else if (v.equals(findViewById(R.id.sd_storage_layout))) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                FileOperations.isFilteredSearchWindowOpen = false;
                fileManager.putExtra("SEARCH_TYPE", "SD_CARD");
                fileManager.putStringArrayListExtra("selectedData", UtilitiesFunctions.convertFileToString(selectedData));
                startActivityForResult(fileManager, 1);
            }
        } else if (v.equals(findViewById(R.id.usb_storage_layout))) {
            FileOperations.isFilteredSearchWindowOpen = false;
            fileManager.putExtra("SEARCH_TYPE", "USB_DRIVE");
            fileManager.putStringArrayListExtra("selectedData", UtilitiesFunctions.convertFileToString(selectedData));
            startActivityForResult(fileManager, 1);
        } else if (v.equals(findViewById(R.id.mp3))) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openActivityForSearch("AUDIOS");
            }
        } else if (v.equals(findViewById(R.id.video))) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openActivityForSearch("VIDEOS");
            }
        } else if (v.equals(findViewById(R.id.pics))) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openActivityForSearch("PHOTOS");
            }
        } else if (v.equals(findViewById(R.id.docs))) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openActivityForSearch("DOCUMENTS");
            }
        } else if (v.equals(findViewById(R.id.apk))) {
            openActivityForSearch("APKS");
        } else if (v.equals(findViewById(R.id.zip))) {
            openActivityForSearch("COMPRESSED_FILES");
        }
    }

    /**
     * Open a Activity For Traversing all over the SD card
     * Here File Search Indicate that we need SearchResults
     * instead of file listing
     */
    private void openActivityForSearch(String search_type) {
        // Sets the shared static flag to true to mark a filtered category search. Only the device
        // and SD paths are attached, with the category name as SEARCH_TYPE.
        Intent fileManager = new Intent(Main.this, FileManager.class);
        fileManager.putExtra("DEVICE_STORAGE", internalStorage);
        fileManager.putExtra("SD_CARD", externalStorage);
        FileOperations.isFilteredSearchWindowOpen = true;
        fileManager.putExtra("SEARCH_TYPE", search_type);
        fileManager.putStringArrayListExtra("selectedData", UtilitiesFunctions.convertFileToString(selectedData));
        startActivityForResult(fileManager, 1);
    }

    /**
     * Callback Method to get information about selected data
     *
     * @param requestCode request code to identify whether result is meant for this activity or not
     * @param resultCode  code to check if result is okay or error
     * @param data        data returned by child activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK replaces selectedData. Any other result leaves the
        // previous selection in place.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A null data intent makes this line throw. The exception message is shown as
                    // a toast, and selectedData keeps its earlier value.
                    selectedData = UtilitiesFunctions.convertStringToFile(data.getStringArrayListExtra("selectedData"));
                } catch (NullPointerException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }
    }


    /**
     * storageInformation is read as free at index 0, total at index 1 and used at index 2, in GB,
     * per the labels. The branch for storageType makes its card visible and writes the text and
     * progress. Any other type changes nothing.
     */
    private void setStorageInformation(double[] storageInformation, String storageType) {
        if (storageType.equals("DEVICE_STORAGE")) {
            View deviceStorage = findViewById(R.id.device_storage);
            deviceStorage.setVisibility(View.VISIBLE);
            TextView usedDevSpace = deviceStorage.findViewById(R.id.dev_used_space);
            TextView freeDevSpace = findViewById(R.id.free_dev_storage);
            TextView totalDevSpace = findViewById(R.id.total_dev_storage);
            ProgressBar usedSpace = findViewById(R.id.dev_storage_progress_bar);
            TextView usedPre = deviceStorage.findViewById(R.id.device_storage_used_percentage);

            usedSpace.setMax(100);//setting maximum of progress bar to 100
            // Used percentage is used divided by total times 100, truncated by the int cast.
            // Example: 12.5 used of 50 total gives 25.0, shown as "25% Used" with progress 25. A
            // zero total gives NaN or infinity, which the cast turns into 0 or Integer.MAX_VALUE.
            double progress = (storageInformation[2] / storageInformation[1]) * 100;
            usedPre.setText((int) progress + "% Used");
            usedSpace.setProgress((int) progress);

            // The view held in usedDevSpace shows the free amount and freeDevSpace shows the used
            // amount. The text follows the values, not the variable names.
            usedDevSpace.setText("Free " + storageInformation[0] + "GB");
            freeDevSpace.setText("Used " + storageInformation[2] + "GB");
            totalDevSpace.setText("Total " + storageInformation[1] + "GB");
        } else if (storageType.equals("SD_CARD")) {
            View sdCard = findViewById(R.id.sd_storage_layout);
            sdCard.setVisibility(View.VISIBLE);
            TextView usedSdSpace = findViewById(R.id.sd_used_space);
            TextView freeSdSpace = findViewById(R.id.free_sd_storage);
            TextView totalSdSpace = findViewById(R.id.total_sd_storage);
            ProgressBar usedSpace = findViewById(R.id.sd_storage_progress_bar);
            TextView usedPre = sdCard.findViewById(R.id.sd_storage_used_percentage);

            usedSpace.setMax(100);//setting maximum of progress bar to 100
            double progress = (storageInformation[2] / storageInformation[1]) * 100;
            usedPre.setText((int) progress + "% Used");
            usedSpace.setProgress((int) progress);

            // As on the device card, the view named free_ gets the used figure and the one named
            // used_ gets the free figure.
            freeSdSpace.setText("Used " + storageInformation[2] + "GB");
            totalSdSpace.setText("Total " + storageInformation[1] + "GB");
            usedSdSpace.setText("Free " + storageInformation[0] + "GB");
        } else if (storageType.equals("USB_DRIVE")) {
            View usbDrive = findViewById(R.id.usb_storage_layout);
            usbDrive.setVisibility(View.VISIBLE);
            TextView usedUsbSpace = findViewById(R.id.usb_used_space);
            TextView freeUsbSpace = findViewById(R.id.free_usb_storage);
            TextView totalUsbSpace = findViewById(R.id.total_usb_storage);
            ProgressBar usedSpace = findViewById(R.id.usb_storage_progress_bar);
            TextView usedPre = usbDrive.findViewById(R.id.usb_storage_used_percentage);

            usedSpace.setMax(100);//setting maximum of progress bar to 100
            double progress = (storageInformation[2] / storageInformation[1]) * 100;
            usedPre.setText((int) progress + "% Used");
            usedSpace.setProgress((int) progress);

            // Same swap of free and used views as the other two cards, with the same percentage
            // formula above.
            freeUsbSpace.setText("Used " + storageInformation[2] + "GB");
            totalUsbSpace.setText("Total " + storageInformation[1] + "GB");
            usedUsbSpace.setText("Free " + storageInformation[0] + "GB");
        }

    }

    /**
     * dialog shown on back key press asking
     * the user whether to exit app or not
     *
     * @see #onBackPressed()
     */
    public class ExitDialog extends Dialog implements View.OnClickListener {


        /**
         * requestWindowFeature must come before setContentView, because Android accepts window
         * features only before content is added.
         */
        public ExitDialog(Context context) {
            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE); //removing default title bar
            this.setContentView(R.layout.exit_dialog);
            findViewById(R.id.cancel).setOnClickListener(this);
            findViewById(R.id.rate_me).setOnClickListener(this);
        }

        /**
         * called when the cancel or rate me button is clicked
         *
         * @param v view that is clicked
         */
        @Override
        public void onClick(View v) {
            // Cancel exits the app. If the checkbox is ticked, IGNORE=1 is saved so later back
            // presses skip the dialog. dismiss and then finish close the dialog and the enclosing
            // activity.
            switch (v.getId()) {
                case R.id.cancel:
                    boolean isForget = ((CheckBox) findViewById(R.id.rcheck)).isChecked();
                    if (isForget) {
                        SharedPreferences prefs = getContext().getSharedPreferences("MY_SETTINGS", MODE_PRIVATE);
                        prefs.edit().putInt("IGNORE", 1).apply();
                    }
                    dismiss();
                    finish();
                    break;
                case R.id.rate_me:
                    // Tries the store app's market URI first and falls back to the web store page
                    // when no activity handles it. The dialog closes, but the app stays open.
                    Uri uri = Uri.parse("market://details?id=com.velderex.fileexplorer");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        getContext().startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.velderex.fileexplorer")));
                    }
                    dismiss();
                    break;
            }
        }
    }

    /**
     * called when user presses back key
     */
    @Override
    public void onBackPressed() {
        // The dialog is built on every back press even when it is not shown. A stored IGNORE of 1
        // exits directly, and any other value, 0 by default, shows the dialog.
        ExitDialog dialog = new ExitDialog(Main.this);
        int ignore = getSharedPreferences("MY_SETTINGS", MODE_PRIVATE).getInt("IGNORE", 0);
        if (ignore != 1) {
            dialog.show(); //displaying dialog
        } else {
            finish(); //direct exit if dont show was previously checked
        }
    }

}
