// Stand-in for Firebase Storage's FileDownloadTask: a finished download.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(TaskSnapshot result, Exception exception) {
        super(result, exception);
    }

    /**
     * Holds no byte counts, unlike Storage.
     */
    public static class TaskSnapshot {
    }
}
