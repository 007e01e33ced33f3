/*
 * Keeps the app's settings in the default SharedPreferences and reads them back with fallbacks:
 * folder paths for XML, video and photo files, the recording and preview sizes, and a flag for
 * turning the preview off while recording. The one instance is made by init and returned by get,
 * so init must run before any getter. Preference keys come from string resources, and defaults
 * come from integer resources or from public storage folders named after the app. The folder
 * getters also ask the app's file handler to create the folder before returning its path.
 */
package com.brinotec.novocam.Util;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.brinotec.novocam.App;
import com.brinotec.novocam.R;

import java.io.File;

/**
 * Класс для хранения Настроечных параметров приложения
 */

public class MainSettings {
    /**
     * Context from the first init call; every read and write of preferences and resources goes
     * through it.
     */
    private Context mContext;
    private static MainSettings ourInstance;
    /**
     *  Метод для инициализации
     */
    public static void init(Context context) {
        // Only the first call creates the instance; later calls change nothing, even when they
        // pass another context.
        if (ourInstance == null) {
            ourInstance = new MainSettings(context);
        }
    }

    /**
     * метод для возвращения экземпляра хранилища
     */
    public static MainSettings get(){
        if (ourInstance == null) throw new RuntimeException("Please call init(),  before use");
        return ourInstance;
    }

    private  MainSettings(Context context) {
        this.mContext = context;
    }
    /**
     * Preference keys are string resources, so this turns a resource id into the key text.
     */
    private String getNamePref(int id){
        return mContext.getResources().getString(id);
    }
    /**
     * @return Путь к папке где хранятся xml файлы
     */
    public String getXmlFolderPath() {
        // Unlike the video and photo paths, the stored XML path is used without any check; with
        // nothing stored it is Documents/<app_name> in public storage.
        String path = PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getString(getNamePref(R.string.set_key_folder_xml_path), getXmlDefaultFolder());
        App.getFileHandler().createFolder(path);
        return path;
    }

    /**
     * @return Путь к папке где хранятся video файлы
     */
    public String getVideoFolderPath() {
        String path = PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getString(getNamePref(R.string.set_key_folder_video_path), getVideoDefaultFolder());
        // A stored path is kept only if it contains the public Movies path or the text Movies. For
        // example, a stored path under DCIM fails both tests and falls back to Movies/<app_name>,
        // while the stored preference itself stays as it was.
        if (!path.contains(getVideoFolder().getPath()) && !path.contains("Movies")){
            path = getVideoDefaultFolder();
        }
        // Called on every read, not just when the default is chosen.
        App.getFileHandler().createFolder(path);
        return path;
    }

    /** изменить путь к папке где хранятся video файлы */
    public void setVideoFolderPath(String folderPath) {
        // Nothing is checked here, so a path that fails the test in getVideoFolderPath is saved
        // but replaced by the default on the next read. apply writes to disk in the background,
        // while later reads already see the new value.
        PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .edit()
                .putString(getNamePref(R.string.set_key_folder_video_path), folderPath)
                .apply();
    }

    /**
     * @return Путь к папке где хранятся photo файлы
     */
    public String getPhotoFolderPath() {
        String path = PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getString(getNamePref(R.string.set_key_folder_photo_path), getPhotoDefaultFolder());
        // Same rule as for video, with the public Pictures folder and the text Pictures.
        if (!path.contains(getPhotoFolder().getPath()) && !path.contains("Pictures")){
            path = getPhotoDefaultFolder();
        }
        App.getFileHandler().createFolder(path);
        return path;
    }

    /** изменить путь к папке где хранятся photo файлы */
    public void setPhotoFolderPath(String folderPath) {
        PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .edit()
                .putString(getNamePref(R.string.set_key_folder_photo_path), folderPath)
                .apply();
    }

    /** нужно ли отключить Preview во время записи*/
    public boolean isDisabledPreviewOnRecord() {
        // Defaults to false, so the preview stays on until this is set.
        return PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getBoolean(getNamePref(R.string.set_key_preview_on_record), false);
    }

    /** нужно ли отключить Preview во время записи*/
    public void setDisabledPreviewOnRecord(boolean isDisabledPreviewOnRecord) {
        PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .edit()
                .putBoolean(getNamePref(R.string.set_key_preview_on_record), isDisabledPreviewOnRecord)
                .apply();
    }

    /**
     * Width and height are saved under separate keys with separate writes, so is4k reports true
     * only once both hold the 4K values.
     */
    public void setWidth(int width){
        PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .edit()
                .putInt(getNamePref(R.string.set_key_width), width)
                .apply();
    }
    public void setHeight(int height){
        PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .edit()
                .putInt(getNamePref(R.string.set_key_height), height)
                .apply();
    }

    /**
     * @return Разрешение видео
     */
    public int getWidth(){
        return PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getInt(getNamePref(R.string.set_key_width),
                        mContext.getResources().getInteger(R.integer.default_width));
    }
    /**
     * @return Разрешение видео
     */
    public int getHeight(){
        return PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getInt(getNamePref(R.string.set_key_height),
                        mContext.getResources().getInteger(R.integer.default_height));
    }

    /**
     * @return Разрешение Превью
     */
    public int getWidthPreview(){
        // Preview size has its own keys but uses the same default resources as the recording size.
        // Until those keys are written, the preview matches the default recording size.
        return PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getInt(getNamePref(R.string.set_key_width_preview),
                        mContext.getResources().getInteger(R.integer.default_width));
    }
    public int getHeightPreview(){
        return PreferenceManager
                .getDefaultSharedPreferences(mContext)
                .getInt(getNamePref(R.string.set_key_height_preview),
                        mContext.getResources().getInteger(R.integer.default_height));
    }

    /**
     * @return 4K или нет.
     */
    public boolean is4k(){
        // Exact landscape match only: 3840 by 2160 gives true, while 2160 by 3840 or 4096 by 2160
        // gives false.
        return getWidth() == 3840 && getHeight() == 2160;
    }

    protected String getXmlDefaultFolder() {
        File directory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                getNamePref(R.string.app_name)
                );
        return directory.getPath();
    }

    /**
     * Used both to build the default video folder and to test stored video paths.
     */
    public File getVideoFolder() {
         return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    protected String getVideoDefaultFolder() {
        File directory = new File(
                getVideoFolder(),
                getNamePref(R.string.app_name)
        );
        return directory.getPath();
    }

    public File getPhotoFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    protected String getPhotoDefaultFolder() {
        File directory = new File(
                getPhotoFolder(),
                getNamePref(R.string.app_name)
        );
        return directory.getPath();
    }
}
