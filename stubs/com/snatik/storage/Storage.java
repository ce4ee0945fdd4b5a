package com.snatik.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the snatik Storage library (com.snatik.storage): plain file operations on paths.
 */
public class Storage {
    private final Context context;

    public Storage(Context context) {
        this.context = context;
    }

    public String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getInternalFilesDirectory() {
        return context.getFilesDir().getAbsolutePath();
    }

    public boolean isDirectoryExists(String path) {
        return new File(path).isDirectory();
    }

    public boolean createDirectory(String path) {
        return new File(path).mkdirs();
    }

    public boolean isFileExist(String path) {
        return new File(path).exists();
    }

    public boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public boolean move(String fromPath, String toPath) {
        return new File(fromPath).renameTo(new File(toPath));
    }

    public boolean createFile(String path, String content) {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null bitmap writes nothing. PNG for a .png path, else JPEG.
     */
    public boolean createFile(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
