/*
 * Manages the app's folders and files through the Storage library. The constructor settles
 * mainFolder: the path saved under the Hawk key SETTINGS_DOWNLOAD_PATH, or, on first use, external
 * storage plus the download_directory string, which it then saves; the folder is created if
 * absent. Temp, Downloads and MyDocuments live under mainFolder, Movies and Pictures under a fixed
 * app-specific path, and Thumbnails in internal storage, each created on first request. The file
 * creators probe numbered names in those folders and create the first free one with placeholder
 * text.
 */
package com.zalridex.videodownloaderinstagram.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.loader.content.CursorLoader;

import com.orhanobut.hawk.Hawk;
import com.zalridex.videodownloaderinstagram.R;
import com.snatik.storage.Storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.FilenameUtils;

public class FileManager {
    private Storage storage;
    /**
     * Base for the Temp, Downloads and MyDocuments folders; getDefaultPath replaces it for this
     * instance.
     */
    private String mainFolder = "";

    Context context;

    public FileManager(Context context) {
        this.context = context;

        storage = new Storage(MyApplication.getAppContext());

        String dirPath = "/storage/emulated/0/" + context.getResources().getString(R.string.download_directory);
        // A stored path wins; the default passed to Hawk.get is only a fallback.
        if (Hawk.contains("SETTINGS_DOWNLOAD_PATH")) {
            mainFolder = Hawk.get("SETTINGS_DOWNLOAD_PATH", dirPath);
        } else {
            Hawk.put("SETTINGS_DOWNLOAD_PATH", dirPath);
            mainFolder = dirPath;
        }
        if (!storage.isDirectoryExists(mainFolder)) {
            storage.createDirectory(mainFolder);
        }
    }

    /**
     * Exact, case-sensitive match, so "PDF" returns false.
     */
    public static boolean canOpenFile(String ext) {
        String[] canOpenExtensions = {"doc", "docx", "pdf", "ppt", "pptx", "xls", "xlsx", "rtf", "txt"};
        boolean doesExist = false;
        // A null ext throws NullPointerException at equals.
        for (int i = 0; i < canOpenExtensions.length; i++) {
            if (ext.equals(canOpenExtensions[i])) {
                doesExist = true;
                break;
            }
        }
        return doesExist;
    }

    /**
     * Queries the content URI for the MediaStore DATA column, _data, which images and video share
     * with audio, and returns the first row's value.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        String[] proj = {MediaStore.Audio.Media.DATA};

        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        // loadInBackground blocks the calling thread until the query returns.
        Cursor cursor = loader.loadInBackground();

        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    public static void openFile(Context c, String urlString) {
        try {
            File file = new File(urlString);
            Uri path = Uri.fromFile(file);
            String extension = FilenameUtils.getExtension(file.getName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (extension.equals("doc") || extension.equals("docx")) {
                intent.setDataAndType(path, "application/msword");
            } else if (extension.equals("pdf")) {
                intent.setDataAndType(path, "application/pdf");
            } else if (extension.equals("ppt") || extension.equals("pptx")) {
                intent.setDataAndType(path, "application/vnd.ms-powerpoint");
            } else if (extension.equals("xls") || extension.equals("xlsx")) {
                intent.setDataAndType(path, "application/vnd.ms-excel");
            } else if (extension.equals("zip") || extension.equals("rar")) {
                intent.setDataAndType(path, extension.equals("zip") ? "application/zip" : "application/x-rar-compressed");
            } else if (extension.equals("rtf")) {
                intent.setDataAndType(path, "application/rtf");
            } else if (extension.equals("wav") || extension.equals("mp3")) {
                intent.setDataAndType(path, "audio/x-wav");
            } else if (extension.equals("gif")) {
                intent.setDataAndType(path, "image/gif");
            } else if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")) {
                intent.setDataAndType(path, "image/jpeg");
            } else if (extension.equals("txt")) {
                intent.setDataAndType(path, "text/plain");
            } else if (extension.equals("3gp") || extension.equals("mpg") ||
                    extension.equals("mpeg") || extension.equals("mpe") || extension.equals("mp4") || extension.equals("avi")) {
                intent.setDataAndType(path, "video/*");
            } else {
                intent.setDataAndType(path, "*/*");
            }
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(c, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into a new Temp file and returns that path. A null
     * bitmap, or a failed write, returns an empty string.
     */
    public String convertBitmapToJPG(Bitmap bmp) {
        if (bmp == null)
            return "";
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        String imagePath = createNewTemporaryFile("jpg");
        // Opening the stream truncates the placeholder text createNewTemporaryFile wrote;
        // try-with-resources closes it even when the write fails.
        try (FileOutputStream fos = new FileOutputStream(imagePath)) {
            fos.write(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return imagePath;
    }

    /**
     * Sets mainFolder to the fixed app-specific files folder and returns it; later Temp, Downloads
     * and MyDocuments calls on this instance use that folder, while the Hawk setting is left
     * unchanged.
     */
    public String getDefaultPath() {
        mainFolder = "/storage/emulated/0/Android/data/com.zalridex.videodownloaderinstagram/files";
        return mainFolder;
    }

    /**
     * Writes the placeholder text "hi" and returns true without checking the result.
     */
    public boolean createFile(String path) {
        storage.createFile(path, "hi");
        return true;
    }

    /**
     * False only when no file exists at path; otherwise true after the delete, whose outcome is
     * not checked.
     */
    public boolean deleteFile(String path) {
        if (storage.isFileExist(path)) {
            storage.deleteFile(path);
            return true;
        } else
            return false;
    }

    /**
     * Returns the newName it was given, which storage.move takes as the destination.
     */
    public String renameFile(String path, String newName) {
        storage.move(path, newName);
        return newName;
    }

    /**
     * Tries new_file.ext, then new_file1.ext up to new_file999.ext in Temp; with new_file.txt and
     * new_file1.txt present, it creates and returns new_file2.txt. If all 1000 exist, the loop
     * ends on new_file999.ext and that path is still passed to createFile.
     */
    public String createNewDocsFile(String ext) {
        String temp_main_file_for_create = getTemporaryDirectory();
        Log.d("TEMP DIR", temp_main_file_for_create);
        String currentFilePath = "";
        for (int i = 0; i <= 999; i++) {
            if (i != 0) {
                currentFilePath = temp_main_file_for_create + File.separator + "new_file" + i + "." + ext;
            } else {
                currentFilePath = temp_main_file_for_create + File.separator + "new_file" + "." + ext;
            }
            if (!storage.isFileExist(currentFilePath))
                break;
        }
        Log.d("FILEPATH", currentFilePath);
        storage.createFile(currentFilePath, "hi");
        return currentFilePath;
    }

    /**
     * Same probe in Downloads, keeping the given name first and then inserting the number before
     * the extension: "clip.mp4" taken gives "clip1.mp4". A name with no extension, such as
     * "notes", becomes "notes1." with a trailing dot.
     */
    public String createDownloadFile(String currentFileName) {
        String temp_main_file_for_create = getDownloadDirectory();
        String currentFilePath = "";
        for (int i = 0; i <= 999; i++) {
            if (i != 0) {
                currentFilePath = temp_main_file_for_create + File.separator + FilenameUtils.getBaseName(currentFileName) + i + "." + FilenameUtils.getExtension(currentFileName);
            } else {
                currentFilePath = temp_main_file_for_create + File.separator + currentFileName;
            }
            if (!storage.isFileExist(currentFilePath)) {
                break;
            }
        }
        storage.createFile(currentFilePath, "hi");
        return currentFilePath;
    }

    /**
     * Hands the bitmap to Storage.createFile and returns true without checking the result.
     */
    public boolean createBitmapFile(String path, Bitmap bitmap) {
        storage.createFile(path, bitmap);
        return true;
    }

    /**
     * Same probe as createNewDocsFile in Temp with the prefix new_zip for any ext, e.g.
     * new_zip.jpg, then new_zip1.jpg.
     */
    public String createNewTemporaryFile(String ext) {
        String temp_main_file_for_create = getTemporaryDirectory();
        Log.d("TEMP DIR", temp_main_file_for_create);
        String currentFilePath = "";
        for (int i = 0; i <= 999; i++) {
            if (i != 0) {
                currentFilePath = temp_main_file_for_create + File.separator + "new_zip" + i + "." + ext;
            } else {
                currentFilePath = temp_main_file_for_create + File.separator + "new_zip" + "." + ext;
            }
            if (!storage.isFileExist(currentFilePath))
                break;
        }
        Log.d("FILEPATH", currentFilePath);
        storage.createFile(currentFilePath, "hi");
        return currentFilePath;
    }

    public boolean isFileExists(String path) {
        return storage.isFileExist(path);
    }

    public boolean isFileExists(String folderPath, String fileName) {
        String filePath = folderPath + File.separator + fileName;
        return storage.isFileExist(filePath);
    }

    /**
     * Each folder getter builds its path and creates the folder when missing, so callers can write
     * into the returned path at once.
     */
    public String getTemporaryDirectory() {
        String temp_main_path = mainFolder + File.separator + "Temp";
        if (!storage.isDirectoryExists(temp_main_path))
            storage.createDirectory(temp_main_path);
        return temp_main_path;
    }

    /**
     * Under internal storage, so it does not move with the download-path setting.
     */
    public String getThumbnailsDirectory() {
        String temp_main_path = storage.getInternalFilesDirectory() + File.separator + "Thumbnails";
        if (!storage.isDirectoryExists(temp_main_path))
            storage.createDirectory(temp_main_path);
        return temp_main_path;
    }

    public String getDownloadDirectory() {
        String temp_main_path = mainFolder + File.separator + "Downloads";
        if (!storage.isDirectoryExists(temp_main_path))
            storage.createDirectory(temp_main_path);
        return temp_main_path;
    }

    public String getMyDocumentsDirectory() {
        String temp_main_path = mainFolder + File.separator + "MyDocuments";
        if (!storage.isDirectoryExists(temp_main_path))
            storage.createDirectory(temp_main_path);
        return temp_main_path;
    }

    /**
     * A fixed path, independent of mainFolder and the Hawk setting.
     */
    public String getMoviesDirectory() {
        String temp_main_path = "/storage/emulated/0/Android/data/com.zalridex.videodownloaderinstagram/files/Movies";
        if (!storage.isDirectoryExists(temp_main_path))
            storage.createDirectory(temp_main_path);
        return temp_main_path;
    }

    public String getPicturesDirectory() {
        String temp_main_path = "/storage/emulated/0/Android/data/com.zalridex.videodownloaderinstagram/files/Pictures";
        if (!storage.isDirectoryExists(temp_main_path))
            storage.createDirectory(temp_main_path);
        return temp_main_path;
    }

    /**
     * Alias of getPicturesDirectory, as getVideosDirectory is of getMoviesDirectory.
     */
    public String getImagesDirectory() {
        return getPicturesDirectory();
    }

    public String getVideosDirectory() {
        return getMoviesDirectory();
    }
}
