/*
 * Makes an app-local copy of a picked image and shrinks it when it is large. scale copies the
 * content behind a Uri into a temp file named after the source. If that copy is 400000 bytes or
 * more, scale decodes it subsampled, re-encodes it as JPEG at quality 80 into a fresh file from
 * createImageFile, and returns that file instead. copyFileUsingFileChannels copies one file to
 * another and only logs errors.
 */
package com.pelneto.laata.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImagesUtil {
    // return scaled image if 400000 bytes or larger; a copy, decode or write that fails throws
    public static File scale(Context context, Uri imageUri) throws IOException {
        InputStream in = null;
        File file = null;
        FileOutputStream out = null;

        try {
            in = context.getContentResolver().openInputStream(imageUri);
            String fileName = FileUtil.getFileName(context, imageUri);
            String[] fileNames = FileUtil.splitFileName(fileName);
            file = File.createTempFile(fileNames[0], fileNames[1]); // prefix, postfix
            file = FileUtil.rename(file, fileName);
            file.deleteOnExit();
            out = new FileOutputStream(file);

            // openInputStream can return null; the empty temp file then falls below the size
            // threshold and is returned as is.
            if (in != null) {
                FileUtil.copy(in, out);
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // file is non-null here because every failure above is rethrown.
        long length = file.length();

        if (length >= 400000) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the dimensions without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            int height = options.outHeight;
            int width = options.outWidth;
            // Byte size tracks area, so the side factor is its square root. For example, 1600000
            // bytes gives ratio 2 and inSampleSize (int) 2.5 = 2, and 900000 bytes gives ratio 1.5
            // and also 2. BitmapFactory rounds the sample size down to a power of two.
            double ratio = Math.sqrt((float) length / 400000);
            options.outHeight = (int) (height / ratio);
            options.outWidth = (int) (width / ratio);
            options.inSampleSize = (int) (ratio + 0.5);
            options.inJustDecodeBounds = false;

            Bitmap scaledBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // decodeFile returns null for data it cannot decode, and this turns that into an
            // IOException for the caller.
            if (scaledBitmap == null)
                throw new IOException("The picked file is not an image that can be read");
            File scaledFile = new File(createImageFile(context).getPath());

            try {
                FileOutputStream fOut = new FileOutputStream(scaledFile);
                boolean written = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                fOut.close();
                if (!written)
                    throw new IOException("The scaled image could not be written");
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

            Log.d("", "sss ok " + scaledFile.length());
            // Recycling frees the bitmap's pixel memory once the JPEG is on disk.
            if (!scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
                file = scaledFile;
            } else {
                file = new File(createImageFile(context).getPath());
                copyFileUsingFileChannels(scaledFile, file);
            }
        }

        return file;
    }

    /**
     * Creates a uniquely named .jpg in the app-specific external files directory. The name starts
     * with JPEG_ and a timestamp to the second, and createTempFile adds a random part, so two
     * calls in the same second do not collide.
     */
    private static Uri createImageFile(Context context) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File dir = new File(context.getExternalFilesDir(null).getAbsolutePath());

        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Uri.fromFile(image);
    }

    /**
     * Copies the whole source, from position 0, into dest and replaces its contents. Failures are
     * only logged, so the caller cannot tell a failed copy from a good one.
     */
    public static void copyFileUsingFileChannels(File source, File dest) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;

        try {
            inputChannel = new FileInputStream(source).getChannel();
            outputChannel = new FileOutputStream(dest).getChannel();
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // channels stay null when opening a stream failed
                if (inputChannel != null)
                    inputChannel.close();
                if (outputChannel != null)
                    outputChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
