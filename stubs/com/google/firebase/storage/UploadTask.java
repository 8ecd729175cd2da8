/*
 * Stand-in for a Firebase Storage upload (see FirebaseStorage). Its progress reaches the progress
 * listeners on the main looper, before the result reaches the others.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class UploadTask {
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private OnProgressListener<? super TaskSnapshot> progressListener;

    UploadTask(List<TaskSnapshot> progress, Task<TaskSnapshot> result) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (TaskSnapshot snapshot : progress) {
                if (progressListener != null)
                    progressListener.onProgress(snapshot);
            }
            if (result.isSuccessful())
                source.setResult(result.getResult());
            else
                source.setException(result.getException());
        });
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        // Replaces any earlier progress listener, whereas Firebase calls every listener added.
        progressListener = listener;
        return this;
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
