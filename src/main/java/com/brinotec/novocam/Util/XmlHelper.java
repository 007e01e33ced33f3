/*
 * Declares only the MetaTagXml enum, whose constants are plain names with no fields or methods.
 */
package com.brinotec.novocam.Util;

/**
 * Хранит содержимое файла тегов
 */

public class XmlHelper {

    public enum MetaTagXml {
        Recording,
        Id,
        Name,
        Author,
        Comment,
        RecordingDate,
        VideoPath,
        Snapshots,
        TopLevelCategory,
        Subcategories,
        Category,
        Duration
    }

}
