// Stand-in for Firebase Storage's StorageReference: a path in the storage folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Reads and copies objects from a local folder and hands back tasks that are already finished,
 * unlike Firebase Storage, which fetches from its server asynchronously and gives https download
 * URLs.
 */
public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    public FileDownloadTask getFile(File destination) {
        try {
            Files.copy(stored().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(), null);
        } catch (Exception e) {
            return new FileDownloadTask(null, e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        try {
            return new Task<>(Uri.fromFile(stored()), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    private File stored() throws FileNotFoundException {
        File file = new File(System.getProperty("firebase.storage.dir", ""), path);
        if (!file.isFile()) {
            throw new FileNotFoundException("Object does not exist at location: " + path);
        }
        return file;
    }
}
