/* Stand-in for a Firebase Storage reference (see FirebaseStorage): one file of the local folder. */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    private File file() {
        return new File(storage.root, path);
    }

    public StorageReference child(String childPath) {
        return new StorageReference(storage, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** Copies the file's bytes, noting the progress after each block. */
    public UploadTask putFile(Uri uri) {
        List<UploadTask.TaskSnapshot> progress = new ArrayList<>();
        // Reads the URI's path as a local file, so content URIs fail, whereas Firebase opens any
        // URI through the ContentResolver.
        File source = new File(uri.getPath());
        file().getParentFile().mkdirs();
        // The whole copy is done before putFile returns, whereas Firebase uploads in the
        // background.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(file())) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                progress.add(new UploadTask.TaskSnapshot(done, source.length()));
            }
        } catch (IOException e) {
            return new UploadTask(progress, Tasks.forException(e));
        }
        return new UploadTask(progress, Tasks.forResult(new UploadTask.TaskSnapshot(source.length(), source.length())));
    }

    public Task<Uri> getDownloadUrl() {
        if (!file().isFile())
            return Tasks.forException(new IOException("Object does not exist: " + path));
        return Tasks.forResult(Uri.fromFile(file()));
    }

    public Task<Void> delete() {
        if (!file().delete())
            return Tasks.forException(new IOException("Object does not exist: " + path));
        return Tasks.forResult(null);
    }
}
