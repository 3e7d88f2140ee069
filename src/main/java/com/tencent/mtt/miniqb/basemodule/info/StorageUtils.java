/*
 * Works out, once per process, which storage volumes the device has and caches the result as a
 * StorageSummary. Volumes come from StorageManager through reflection (getVolumeList, getPath,
 * isRemovable, getVolumeState), with the default storage directory as a fallback when that fails.
 * getStorageSummary makes the first non-removable volume the internal one. It probes the others
 * for writability with a temporary file and adds them as external. It promotes the default
 * directory's volume to internal when none was found, and on pre-Honeycomb devices without
 * externals it reads mount paths from vold.fstab. The initialized flag makes later calls return
 * the cached summary without rescanning.
 */
package com.tencent.mtt.miniqb.basemodule.info;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.evlabex.tencent.common.utils.StrUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class StorageUtils {
    /**
     * Set by getStorageSummary once it has cached a summary. While it is true, the volumes are not
     * scanned again.
     */
    static boolean initialized = false;
    private static StorageSummary cachedStorage = null;
    /**
     * Set when an external volume fails the writability probe, and cleared again below SDK 19.
     */
    private static boolean hasUnwritable = false;

    private static class VoldFstab {
        /**
         * The path is the system root directory followed by etc/vold.fstab.
         */
        private static final File fstabFile = new File(Environment.getRootDirectory().getAbsoluteFile() + File.separator + "etc" + File.separator + "vold.fstab");
        private static ArrayList<String> mountPoints = null;
        private static ArrayList<String> mountLabels = null;

        public static ArrayList<String> getMountLabels() {
            // The lists are created before parsing, so a missing or unreadable file still leaves
            // empty, non-null lists. Because mountLabels is then non-null, the file is not read
            // again.
            if (mountLabels == null) {
                mountPoints = new ArrayList<>();
                mountLabels = new ArrayList<>();
                parseFstab();
            }
            return mountLabels;
        }

        // Reads the "dev_mount" entries of vold.fstab, skipping USB mounts
        private static void parseFstab() {
            if (fstabFile.exists()) {
                mountPoints.clear();
                mountLabels.clear();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(fstabFile));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        String trimmed = line.toLowerCase().trim();
                        if (trimmed.startsWith("dev_mount")) {
                            // Each single whitespace, ':', '*', '?', '"', '<', '>' or '|'
                            // separates fields. So "dev_mount sdcard /mnt/sdcard auto" gives field
                            // 1 "sdcard" and field 2 "/mnt/sdcard", while two spaces in a row
                            // produce an empty field and shift the rest.
                            String[] splits = trimmed.split("\\s|\\:|\\*|\\?|\"|<|>|\\|");
                            // Lines whose third field contains "usb" are skipped. The third field,
                            // not the second, is what getMountLabels returns.
                            if (splits.length > 2 && !splits[2].contains("usb")) {
                                mountPoints.add(splits[1]);
                                mountLabels.add(splits[2]);
                            }
                        }
                    }
                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    private static class StorageVolumeLister {
        public static ArrayList<StorageDevice> listVolumes(Context context) {
            ArrayList<StorageDevice> extStorages = new ArrayList<>();
            // The method ends with a single internal entry for the default storage directory in
            // three cases: below SDK 9, when no StorageManager is available, or when reflection
            // throws.
            if (DeviceUtils.getSdkVersion() >= 9) {
                try {
                    StorageManager storageManager = getStorageManager(context);
                    if (storageManager != null) {
                        Object[] volumes = (Object[]) ReflectionUtils.invokeInstance(storageManager, "getVolumeList");
                        if (volumes != null && volumes.length > 0) {
                            for (int i = 0; i < volumes.length; i++) {
                                StorageDevice storage = new StorageDevice();
                                Object volumePath = ReflectionUtils.invokeInstance(volumes[i], "getPath");
                                if (volumePath != null && (volumePath instanceof String)) {
                                    storage.path = (String) volumePath;
                                    // A volume is kept only if its path is non-empty,
                                    // isVolumeMounted accepts it, and isRemovable returns a
                                    // Boolean. Removable volumes are marked as not internal.
                                    if (!TextUtils.isEmpty(storage.path) && isVolumeMounted(context, storage.path)) {
                                        Object isRemovable = ReflectionUtils.invokeInstance(volumes[i], "isRemovable");
                                        if (isRemovable != null && (isRemovable instanceof Boolean)) {
                                            storage.isInternal = !((Boolean) isRemovable).booleanValue();
                                            extStorages.add(storage);
                                        }
                                    }
                                }
                            }
                        }
                        // Once a StorageManager exists, the list is returned as built, even when
                        // empty, so the default directory entry is not added.
                        return extStorages;
                    }
                } catch (Exception e) {
                }
            }
            StorageDevice device = new StorageDevice();
            device.path = DownloadFileUtils.getDefaultStorageDir().getAbsolutePath();
            device.isInternal = true;
            extStorages.add(device);
            return extStorages;
        }

        public static boolean isVolumeMounted(Context context, String path) {
            if (DeviceUtils.getSdkVersion() >= 9) {
                try {
                    StorageManager storageManager = getStorageManager(context);
                    if (storageManager != null) {
                        // Only the exact state "mounted" counts as mounted.
                        String volumeState = (String) ReflectionUtils.invokeInstanceWithArgs(storageManager, "getVolumeState", new Class[]{String.class}, path);
                        if (volumeState != null) {
                            return "mounted".equals(volumeState);
                        }
                    }
                } catch (Exception e) {
                }
                // When the state can't be read, including on any exception, the volume is treated
                // as mounted. Below SDK 9 a volume is never treated as mounted.
                return true;
            }
            return false;
        }

        private static StorageManager getStorageManager(Context context) {
            StorageManager storageManager = null;
            try {
                storageManager = (StorageManager) context.getSystemService("storage");
            } catch (Exception e) {
            }
            return storageManager;
        }
    }

    /**
     * A volume path with two flags. isWritable starts true and is changed only by the probes in
     * getStorageSummary.
     */
    private static class StorageDevice {
        String path = null;
        public boolean isInternal = false;
        public boolean isWritable = true;

        @Override
        public boolean equals(Object other) {
            if (other instanceof StorageDevice) {
                StorageDevice storageDevice = (StorageDevice) other;
                // Equality is by path alone, and a device with an empty path equals nothing.
                // ArrayList.remove relies on this in getStorageSummary.
                if (TextUtils.isEmpty(this.path) || !StrUtils.isEqual(this.path, storageDevice.path)) {
                    return false;
                }
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("\r\npath:").append(this.path);
            sb.append("   isInternal:").append(this.isInternal);
            sb.append("   isWritable:").append(this.isWritable);
            return sb.toString();
        }
    }

    /**
     * Holds at most one internal device and any number of externals. findByPath searches only the
     * externals.
     */
    public static class StorageSummary {
        StorageDevice internalStorage;
        ArrayList<StorageDevice> externalStorages = new ArrayList<>();

        public StorageDevice findByPath(String path) {
            if (!TextUtils.isEmpty(path)) {
                Iterator<StorageDevice> it = this.externalStorages.iterator();
                while (it.hasNext()) {
                    StorageDevice si = it.next();
                    if (StrUtils.isEqual(path, si.path)) {
                        return si;
                    }
                }
            }
            return null;
        }

        public void setInternal(StorageDevice storage) {
            // Null is ignored, so an existing internal device is never cleared through this
            // method.
            if (storage != null) {
                this.internalStorage = storage;
            }
        }

        public boolean hasInternal() {
            return this.internalStorage != null;
        }

        public void addExternal(StorageDevice storage) {
            if (storage != null) {
                this.externalStorages.add(storage);
            }
        }

        public boolean hasExternal() {
            return this.externalStorages != null && this.externalStorages.size() > 0;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("hasInternalSD:").append(hasInternal()).append(", extStorageCount:" + this.externalStorages.size());
            if (this.internalStorage != null) {
                sb.append(this.internalStorage.toString());
            }
            for (StorageDevice storage : this.externalStorages) {
                sb.append(storage.toString());
            }
            return sb.toString();
        }
    }

    // Volumes reporting the same total and free size as an earlier one are treated as the same storage
    private static ArrayList<String> removeDuplicateVolumes(ArrayList<String> volumes) {
        if (!volumes.isEmpty()) {
            int N = volumes.size();
            ArrayList<String> ret = new ArrayList<>(N);
            long[] totalSizes = new long[N];
            long[] freeSizes = new long[N];
            for (int i = 0; i < N; i++) {
                String volPath = volumes.get(i);
                try {
                    File voldBase = new File(volPath);
                    if (voldBase.exists()) {
                        StatFs statFs = new StatFs(volPath);
                        // Each size is the block count times the block size, widened to long
                        // before multiplying so large volumes don't overflow int.
                        totalSizes[i] = ((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize());
                        freeSizes[i] = ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
                        // Paths that don't exist, report zero total size, or throw are left out of
                        // the result.
                        if (totalSizes[i] > 0) {
                            boolean different = true;
                            int j = 0;
                            while (j < i) {
                                // Only earlier volumes are compared. If "/mnt/sdcard" is followed
                                // by "/mnt/sdcard2" with equal total and free bytes, the second is
                                // dropped. If instead the earlier path starts with the later one,
                                // the later, shorter path replaces it at index j.
                                if (totalSizes[j] == totalSizes[i] && freeSizes[j] == freeSizes[i]) {
                                    if (volumes.get(j).startsWith(volPath)) {
                                        ret.remove(j);
                                        ret.add(j, volPath);
                                        different = false;
                                    } else {
                                        different = false;
                                    }
                                    break;
                                } else {
                                    j++;
                                }
                            }
                            if (different) {
                                ret.add(volPath);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            // An empty input list is returned as is.
            volumes = ret;
        }
        return volumes;
    }

    public static boolean hasAnyStorage(Context context) {
        boolean hasAnyStorage;
        try {
            // Any throwable while building the summary, such as one caused by a null context,
            // yields false.
            StorageSummary sum = getStorageSummary(context);
            if (sum.hasInternal()) {
                hasAnyStorage = true;
            } else {
                hasAnyStorage = sum.hasExternal();
            }
        } catch (Throwable th) {
            hasAnyStorage = false;
        }
        return hasAnyStorage;
    }

    public static boolean isWritable(File path) {
        File tempFile;
        try {
            // Missing directories are created first. The probe creates a temp file with prefix
            // "tmppp" and deletes it again, and any exception means not writable.
            if (!path.exists()) {
                path.mkdirs();
            }
            tempFile = File.createTempFile("tmppp", null, path);
        } catch (Exception e) {
            return false;
        }
        if (tempFile.exists()) {
            tempFile.delete();
            return true;
        }
        return false;
    }

    public static StorageSummary getStorageSummary(Context context) {
        // Later calls return the cached summary even if volumes have since been mounted or
        // removed.
        if (initialized) {
            return cachedStorage;
        }
        hasUnwritable = false;
        StorageSummary sum = new StorageSummary();
        ArrayList<StorageDevice> extStorages = getVolumes(context);
        if (!(extStorages == null || extStorages.isEmpty())) {
            Iterator<StorageDevice> it = extStorages.iterator();
            while (it.hasNext()) {
                StorageDevice device = it.next();
                if (device.path != null) {
                    // The first internal device seen becomes the internal storage. Later internal
                    // devices and every removable one become external, unless their path equals
                    // the internal one's.
                    if (!device.isInternal || sum.hasInternal()) {
                        if (!sum.hasInternal() || !sum.internalStorage.equals(device)) {
                            // Only devices that end up external are probed for writability.
                            device.isWritable = isWritable(new File(device.path));
                            sum.addExternal(device);
                            if (!device.isWritable) {
                                hasUnwritable = true;
                            }
                        }
                    } else {
                        sum.setInternal(device);
                    }
                }
            }
        }
        // Without an internal volume, the external volume holding the default storage directory takes its place
        if (!sum.hasInternal() && sum.hasExternal()) {
            File defaultDir = DownloadFileUtils.getDefaultStorageDir();
            if (defaultDir != null && defaultDir.exists()) {
                StorageDevice defaultDevice = sum.findByPath(defaultDir.getAbsolutePath());
                if (defaultDevice != null) {
                    // The device is moved out of the external list, so it is not counted twice.
                    sum.internalStorage = defaultDevice;
                    sum.externalStorages.remove(defaultDevice);
                }
            }
        }
        // Fall back to the volumes listed in vold.fstab
        if (!sum.hasExternal() && DeviceUtils.isPreHoneycomb) {
            // Each listed mount path is deduplicated by size, probed for writability and added as
            // external.
            ArrayList<String> volList = removeDuplicateVolumes(VoldFstab.getMountLabels());
            if (volList != null && volList.size() > 0) {
                Iterator<String> it = volList.iterator();
                while (it.hasNext()) {
                    String volPath = it.next();
                    StorageDevice device = new StorageDevice();
                    device.path = volPath;
                    device.isInternal = false;
                    device.isWritable = isWritable(new File(volPath));
                    sum.addExternal(device);
                }
                // Removes any entry whose path equals the internal device's, through
                // StorageDevice.equals. With no internal device, remove(null) removes nothing,
                // because addExternal never stores null.
                sum.externalStorages.remove(sum.internalStorage);
            }
        }
        // Below SDK 19, unwritable externals are not flagged.
        if (DeviceUtils.getSdkVersion() < 19) {
            hasUnwritable = false;
        }
        cachedStorage = sum;
        // Set last, after cachedStorage holds the finished summary.
        initialized = true;
        return cachedStorage;
    }

    public static ArrayList<StorageDevice> getVolumes(Context context) {
        // Returns StorageVolumeLister's list unfiltered. getStorageSummary sorts the devices into
        // internal and external.
        return StorageVolumeLister.listVolumes(context);
    }
}
