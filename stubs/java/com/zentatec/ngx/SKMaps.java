// Stand-in for the map SDK's SKMaps (the native renderer can't run here): it never loads
// SKMapsCore or its native library.

package com.zentatec.ngx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SKMaps {

    private static SKMaps instance;

    private boolean initialized;

    public static synchronized SKMaps getInstance() {
        if (instance == null) {
            instance = new SKMaps();
        }
        return instance;
    }

    /**
     * The library is initialised once its map resources are unpacked in the folder: they carry a
     * version.txt.
     */
    public boolean initializeSKMaps(String mapResourcesPath) {
        initialized = mapResourcesPath != null && new File(mapResourcesPath, "version.txt").isFile();
        return initialized;
    }

    public boolean isSKMapsInitialized() {
        return initialized;
    }

    /**
     * Unzips zipPath into destDir. Returns 0 on success, -1 when the archive can't be read or
     * written out, or names an entry outside destDir.
     */
    public int unzipFile(String zipPath, String destDir) {
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            File destination = new File(destDir);
            String destinationPath = destination.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(destination, entry.getName());
                if (!file.getCanonicalPath().startsWith(destinationPath)) {
                    return -1;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
