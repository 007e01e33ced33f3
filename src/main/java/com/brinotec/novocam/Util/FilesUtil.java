/*
 * Static helpers for media files on shared storage, built around MediaStore and the folders held
 * by MainSettings. createMediaStore picks a collection URI and ContentValues by file type, inserts
 * a row, then opens and closes an output stream on it. The other helpers work in the opposite
 * direction: they map file paths to volume names, MediaStore ids and content URIs, and use those
 * to delete files. The folder helpers build one start folder per storage volume and tell internal
 * storage apart from removable storage by path.
 */
package com.brinotec.novocam.Util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FilesUtil {


    public enum TypeFile {
        VIDEO,
        PHOTO,
        XML

    }

    /**
     * Entry 0 comes from the configured video or photo folder, not from the first external media
     * directory. Each further entry is that volume's root plus Movies or Pictures.
     */
    public static String[] getStartFilesPathArray(Context context, boolean isVideo) {
        File[] list = context.getExternalMediaDirs();
        String[] array = new String[list.length];
        if (isVideo)
            array[0] = MainSettings.get().getVideoFolder().getPath();
        else
            array[0] = MainSettings.get().getPhotoFolder().getPath();

        if (list.length > 1) {
            for (int i = 1; i < list.length; i++) {
                // Example: /storage/CARD/Android/media/pkg is cut before its first "Android",
                // giving /storage/CARD/, which becomes /storage/CARD//Movies. isParentRoot
                // collapses the doubled slash when comparing.
                array[i] = list[i].getAbsolutePath().split("Android")[0] + File.separator + (isVideo ? Environment.DIRECTORY_MOVIES : Environment
                        .DIRECTORY_PICTURES);
            }
        }
        return array;
    }

    public static String getStorageName(String path) {
        // Any path without /emulated/ is labelled SD card.
        if (path.contains("/emulated/"))
            return "Internal storage";
        else
            return "SD card";
    }

    /**
     * Double slashes are collapsed only in the array entries, not in path, so path must already
     * use single slashes to match.
     */
    public static boolean isParentRoot(String[] files, String path) {
        for (String s : files) {
            if (path.equals(s.replace("//", "/")))
                return true;
        }
        return false;
    }

    private static Pair<Uri, ContentValues> createContentValueVideo(Context context, String name, ContentResolver resolver) {
        ContentValues content = new ContentValues();
        content.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, name);
        content.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        String pathVideo = MainSettings.get().getVideoFolderPath();
        // The part after Movies becomes a subfolder: a folder ending in /Movies/Clips yields
        // RELATIVE_PATH Movies/Clips. A folder with nothing after Movies gets an empty relative
        // path.
        if (pathVideo.contains(Environment.DIRECTORY_MOVIES) && MainSettings.get().getVideoFolderPath().split(Environment.DIRECTORY_MOVIES).length > 1) {
            pathVideo = MainSettings.get().getVideoFolderPath().split(Environment.DIRECTORY_MOVIES)[1];
            content.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + pathVideo);
        } else {
            content.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, "");
        }
        Log.d(FilesUtil.class.getSimpleName(), "path VIDEO: " + content.get(MediaStore.Video.VideoColumns.RELATIVE_PATH));


        // The collection's volume is chosen from the folder path, so a folder on an SD card
        // inserts into that volume's collection.
        return new Pair<>(MediaStore.Video.Media.getContentUri(getTypeStorage(context, MainSettings.get().getVideoFolderPath())), content);
    }

    private static Pair<Uri, ContentValues> createContentValueImage(Context context, String name, ContentResolver resolver) {
        ContentValues content = new ContentValues();
        content.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        content.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        String pathImage = MainSettings.get().getPhotoFolderPath();
        // Same rule as for video, using Pictures: a folder ending in /Pictures/Shots yields
        // Pictures/Shots.
        if (pathImage.contains(Environment.DIRECTORY_PICTURES) && MainSettings.get().getPhotoFolderPath().split(Environment.DIRECTORY_PICTURES).length > 1) {
            pathImage = MainSettings.get().getPhotoFolderPath().split(Environment.DIRECTORY_PICTURES)[1];
            content.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + pathImage);
        } else {
            content.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "");
        }
        Log.d(FilesUtil.class.getSimpleName(), "path IMAGE: " + content.get(MediaStore.Images.ImageColumns.RELATIVE_PATH));

        return new Pair<>(MediaStore.Images.Media.getContentUri(getTypeStorage(context, MainSettings.get().getPhotoFolderPath())), content);
    }

    private static Pair<Uri, ContentValues> createContentValueXML(Context context, String name, ContentResolver resolver) {
        ContentValues content = new ContentValues();
        content.put(MediaStore.Files.FileColumns.DISPLAY_NAME, name);
        content.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/text");
        // Requires the XML folder path to contain Documents followed by more text; index 1 is the
        // part after it, and a path without that part throws here.
        String pathXml = MainSettings.get().getXmlFolderPath().split(Environment.DIRECTORY_DOCUMENTS)[1];
        content.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + pathXml);
        Log.d(FilesUtil.class.getSimpleName(), "path XML: " + content.get(MediaStore.Files.FileColumns.RELATIVE_PATH));


        // XML entries always go to the primary external volume, whatever volume the folder is on.
        return new Pair<>(MediaStore.Files.getContentUri("external_primary"), content);
    }

    /**
     * Returns the first volume name, in the set's iteration order, that appears case-insensitively
     * in the path. For example, /storage/ab12-cd34/DCIM with volume ab12-cd34 returns that name;
     * with no match it falls back to external_primary.
     */
    public static String getTypeStorage(Context context, String path) {
        Set<String> set = MediaStore.getExternalVolumeNames(context);
        for (String s : set) {
            if (path.toLowerCase().contains(s.toLowerCase())) {
                return s;
            }
        }
        return "external_primary";
    }


    public static Uri createMediaStore(Context context, String name, TypeFile typeFile) {
        ContentResolver resolver = context.getContentResolver();
        Pair<Uri, ContentValues> pair;
        // Any type other than VIDEO or PHOTO goes to the Files collection.
        switch (typeFile) {
            case VIDEO:
                pair = createContentValueVideo(context, name, resolver);
                break;
            case PHOTO:
                pair = createContentValueImage(context, name, resolver);
                break;
            default:
                pair = createContentValueXML(context, name, resolver);
                break;
        }
        // insert returns null when no row can be created, and that null is passed back to the
        // caller.
        Uri contentUri = resolver.insert(pair.first, pair.second);

        if (contentUri == null) {
            Log.e(FilesUtil.class.getSimpleName(), "ContentUri is null. name=" + name + ", storeUri=" + pair.first);
        } else {
            Log.d(FilesUtil.class.getSimpleName(), "Create file with name " + name + ", storeUri=" + pair.first + " uri=" + contentUri);

            try {
                // The stream is opened and closed without writing anything; any failure is only
                // logged, and the URI is still returned.
                OutputStream outStream = resolver.openOutputStream(contentUri);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                Log.d(FilesUtil.class.getSimpleName(), "ERRR " + e);
            }

        }
        return contentUri;

    }

    /**
     * Reads the DATA column of the first row. A null cursor or an empty result ends in an
     * exception rather than a null return.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns 0 when no row matches. With several matches, the last one wins.
     */
    public static long getFilePathToMediaID(Context context, String filePath) {

        long id = 0;

        ContentResolver cr = context.getContentResolver();

        // Searches the Files collection of the path's volume for a row whose DATA equals the exact
        // path.
        Uri uri = MediaStore.Files.getContentUri(getTypeStorage(context, filePath));
        String selection = MediaStore.Files.FileColumns.DATA;

        String[] selectionArgs = {filePath};

        String[] projection = {MediaStore.Files.FileColumns._ID};

        Cursor cursor = cr.query(uri, projection, selection + "=?", selectionArgs, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                int idIndex = cursor.getColumnIndex(projection[0]);

                id = Long.parseLong(cursor.getString(idIndex));

            }
            cursor.close();

        }
        return id;

    }

    /**
     * On API 29 and above, files are deleted through MediaStore by URI, with the display name as
     * the selection; below that, they are deleted directly on disk. The result is true whatever
     * the individual deletes returned.
     */
    public static boolean deleteFilesForOldAndroid(Context context, List<File> files) {
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ArrayList<Uri> listUri = getUriFromFile(context, files);
            for (int i = 0; i < listUri.size(); i++) {
                Uri uri = listUri.get(i);
                // listUri has one entry per file, in the same order, so index i pairs each URI
                // with its own file name.
                resolver.delete(uri, MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{
                        files.get(i).getName()});
            }
        } else {
            for (File file : files) {
                file.delete();
            }
        }
        return true;
    }

    public static ArrayList<Uri> getUriFromFile(Context context, List<File> files) {
        ArrayList<Uri> filesUri = new ArrayList<>();
        Uri uriResult;
        for (File selected : files) {
            long mediaID = getFilePathToMediaID(context, selected.getPath());
            // Video is the default collection, so a file whose name is neither video nor photo is
            // addressed under video.
            Uri mediaByType = MediaStore.Video.Media.getContentUri(getTypeStorage(context, selected.getPath()));
            if (VideoPhotoFormat.isVideo(selected.getName()))
                mediaByType = MediaStore.Video.Media.getContentUri(getTypeStorage(context, selected.getPath()));
            else if (VideoPhotoFormat.isPhoto(selected.getName()))
                mediaByType = MediaStore.Images.Media.getContentUri(getTypeStorage(context, selected.getPath()));
            // When no row matched, mediaID is 0 and the URI ends in /0.
            uriResult = ContentUris.withAppendedId(mediaByType, mediaID);
            filesUri.add(uriResult);
        }
        return filesUri;
    }

}
