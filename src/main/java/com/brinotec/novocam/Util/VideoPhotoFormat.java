/*
 * Lists known video and photo file extensions, each tagged with a type from TypeFile. The static
 * methods answer, by name suffix, whether a file name is a known media file, a video or a photo.
 * Matching lowercases the name first, which is why the extensions are written in lower case.
 */
package com.brinotec.novocam.Util;

public enum VideoPhotoFormat {
    ThreeGP(".3gp", TypeFile.VIDEO),
    MP4(".mp4", TypeFile.VIDEO),
    AVI(".avi", TypeFile.VIDEO),
    DIVX(".divx",TypeFile.VIDEO),
    MKV(".mkv", TypeFile.VIDEO),
    WMV(".wmv", TypeFile.VIDEO),
    WAV(".wav", TypeFile.VIDEO),

    JPEG(".jpeg", TypeFile.PHOTO),
    JPG(".jpg",  TypeFile.PHOTO),
    PNG(".png",  TypeFile.PHOTO);

    private String extensionName;
    private int type;

    VideoPhotoFormat(String extensionName, int type) {
        this.extensionName = extensionName;
        this.type = type;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public int getType() {
        return type;
    }

    static final class TypeFile{
        public static final int VIDEO = 0;
        public static final int PHOTO = 1;
    }

    /**
     * True for any listed extension: "Clip.MP4" lowercases to "clip.mp4" and matches .mp4. The
     * name must not be null.
     */
    public static boolean isContain(String extensionName){
        for (VideoPhotoFormat item : VideoPhotoFormat.values()) {
            if (extensionName.toLowerCase().endsWith(item.getExtensionName()))
                return true;
        }
        return false;
    }

    public static boolean isVideo(String extensionName){
        return isType(extensionName, TypeFile.VIDEO);
    }
    public static boolean isPhoto(String extensionName){
        return isType(extensionName, TypeFile.PHOTO);
    }

    /**
     * Same suffix test, but only against entries of the given type, so "a.jpg" counts as a photo
     * and not as a video.
     */
    public static boolean isType(String extensionName, int type){
        for (VideoPhotoFormat item : VideoPhotoFormat.values()) {
            if ((item.getType() == type) && extensionName.toLowerCase().endsWith(item.getExtensionName()))
                return true;
        }
        return false;
    }


}
