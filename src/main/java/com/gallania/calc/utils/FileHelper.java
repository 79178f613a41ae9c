/*
 * Path and file helpers built on Android Environment and commons-io FilenameUtils.
 * getDeviceSpecialFolders returns a map from directory names to absolute paths, and building it
 * may create a Documents folder through getSpecialFolderForDocuments. getExtension and getMimeType
 * derive lowercase extensions, normalizePath gives one leading slash and no trailing slash, and
 * countFiles counts files recursively.
 */
package com.gallania.calc.utils;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class FileHelper
{
    /**
     * Returned whenever an extension is missing or unknown to MimeTypeMap.
     */
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";
    /**
     * Used as map keys alongside the Environment directory names. These fields are not final, so
     * reassigning them changes the keys of later maps.
     */
    public static String DIRECTORY_SDCARD = "SDCARD";
    public static String DIRECTORY_SDCARD_SECONDARY = "SDCARD_SECONDARY";
    public static String DIRECTORY_DOCUMENTS = "Documents";

    public static final Map<String, String> getDeviceSpecialFolders()
    {
        /*
         * get primary and secondary sdcards
         */
        String secondaryStorage = System.getenv( "SECONDARY_STORAGE" );

        if ( org.apache.commons.lang.StringUtils.isBlank( secondaryStorage ) ) {
            // When no secondary storage is reported, the SDCARD_SECONDARY entry points to the same
            // root as SDCARD.
            secondaryStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        Map<String, String> specialFolders = new HashMap<String, String>();
        specialFolders.put( Environment.DIRECTORY_ALARMS, Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_ALARMS )
                .getAbsolutePath() );
        specialFolders.put( Environment.DIRECTORY_DCIM, Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM )
                .getAbsolutePath() );
        // Calling this can create the Documents folder on external storage as a side effect.
        specialFolders.put( DIRECTORY_DOCUMENTS, getSpecialFolderForDocuments() );
        specialFolders.put( DIRECTORY_SDCARD, Environment.getExternalStorageDirectory().getAbsolutePath() );
        specialFolders.put( DIRECTORY_SDCARD_SECONDARY, secondaryStorage );
        specialFolders.put( Environment.DIRECTORY_DOWNLOADS, Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS )
                .getAbsolutePath() );
        specialFolders.put( Environment.DIRECTORY_MOVIES, Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MOVIES )
                .getAbsolutePath() );
        specialFolders.put( Environment.DIRECTORY_MUSIC, Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_MUSIC )
                .getAbsolutePath() );
        specialFolders.put( Environment.DIRECTORY_NOTIFICATIONS, Environment
                .getExternalStoragePublicDirectory( Environment.DIRECTORY_NOTIFICATIONS ).getAbsolutePath() );
        specialFolders.put( Environment.DIRECTORY_PICTURES, Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES )
                .getAbsolutePath() );
        specialFolders.put( Environment.DIRECTORY_PODCASTS, Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PODCASTS )
                .getAbsolutePath() );
        specialFolders.put( Environment.DIRECTORY_RINGTONES, Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_RINGTONES )
                .getAbsolutePath() );
        return specialFolders;
    }

    public static final String getSpecialFolderForDocuments()
    {
        /* create our own documents folder, falling back to the sdcard root.
         */
        File docsFolder = new File( Environment.getExternalStorageDirectory() + "/Documents" );

        boolean isPresent = true;

        if ( !docsFolder.exists() ) {
            // mkdir creates only the last path component. If that fails, the storage root is
            // returned instead.
            isPresent = docsFolder.mkdir();
        }

        return isPresent ? docsFolder.getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static final String getExtension( String fullFilename )
    {
        // FilenameUtils takes the text after the last dot, so "archive.tar.GZ" gives "GZ" and then
        // "gz". A name with no dot gives "".
        String extension = FilenameUtils.getExtension( fullFilename );

        // Also covers a null result, so toLowerCase below never runs on null.
        if ( org.apache.commons.lang.StringUtils.isBlank( extension ) ) {
            // No extension.
            extension = "";
        }

        return extension.toLowerCase();
    }

    public static final String normalizePath( String path )
    {
        // normalizePath maps "a/b/" to "/a/b" and "/" to "/" (trimmed to "" and then prefixed).
        // Only one trailing slash is removed, so "a//" becomes "/a/".
        String s = FileHelper.removeTrailingPathSeparator( path );
        return s.startsWith( "/" ) ? s : "/" + s;
    }

    public static final String removeTrailingPathSeparator( String path )
    {
        return path.endsWith( "/" ) ? org.apache.commons.lang.StringUtils.left( path, path.length() - 1 ) : path;
    }

    /**
     * Count number of files inside folder hierarchy.
     */
    public static int countFiles( File file )
    {
        // listFiles returns null for a path that is not a directory or cannot be read, and that
        // counts as 0.
        File[] files = file.listFiles();
        int count = 0;
        if ( files == null ) {
            return count;
        }
        for ( File f : files ) {
            // For each files we increase count
            // If File instance it's a directory recursive and increase count
            count += f.isDirectory() ? countFiles( f ) : 1;
        }
        return count;
    }

    /**
     * Find the mime type based on the file extension, falling back to a default mime type.
     */
    public static String getMimeType( File originalFile )
    {
        // MimeTypeMap knows lower-case extensions only.
        String extension = FilenameUtils.getExtension( originalFile.getAbsolutePath() ).toLowerCase();
        String mimeType;

        /* find most specific mime type according to file extension
         */
        if ( org.apache.commons.lang.StringUtils.isBlank( extension ) ) {
            mimeType = DEFAULT_MIME_TYPE;
        }
        else {
            // "report.PDF" is lowercased to "pdf" and maps to "application/pdf". An unknown
            // extension gives null, which is caught below.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension( extension );

            if ( org.apache.commons.lang.StringUtils.isBlank( mimeType ) ) {
                mimeType = DEFAULT_MIME_TYPE;
            }
        }

        return mimeType;
    }
}
