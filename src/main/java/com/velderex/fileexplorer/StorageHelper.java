package com.velderex.fileexplorer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Finds the removable volumes and measures the space of a volume.
 */
public class StorageHelper {
    /**
     * The system's mount table.
     */
    static String mountTable = "/proc/mounts";

    /**
     * @return the mount points under /mnt/media_rw/ (SD card, USB drive), in the mount table's
     * order; none when the table can't be read
     */
    public static ArrayList<String> getExternalMounts() {
        ArrayList<String> mounts = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(mountTable))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line reads device, mount point, type, options; e.g. "sda1 /mnt/media_rw/X vfat
                // rw" gives "/mnt/media_rw/X".
                String[] fields = line.split(" ");
                if (fields.length > 1 && fields[1].startsWith("/mnt/media_rw/"))
                    mounts.add(fields[1]);
            }
        } catch (IOException e) {
            // no mount table, no removable volumes
        }
        return mounts;
    }

    /**
     * @return [free, total, used] in GB of the volume that holds path, rounded to two decimals
     */
    public static double[] getStorageMemoryInformation(String path) {
        File volume = new File(path);
        long free = volume.getFreeSpace(), total = volume.getTotalSpace();
        // Each value is rounded on its own, so free plus used can miss the total by 0.01.
        return new double[]{toGB(free), toGB(total), toGB(total - free)};
    }

    private static double toGB(long bytes) {
        // 1610612736 bytes gives 1610612736 × 100 / 2^30 = 150, which is 1.5 GB; 2^30 still fits
        // in an int.
        return Math.round(bytes * 100.0 / (1024 * 1024 * 1024)) / 100.0;
    }
}
