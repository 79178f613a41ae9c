/*
 * Converts bitmaps to a PNG temp file or to JPEG bytes, and builds thumbnails for image and video
 * files. extractThumbnailFromFile chooses its strategy from the lowercase extension returned by
 * FileHelper.getExtension. JPEGs use an embedded EXIF thumbnail when one exists, MP4s use the
 * platform video thumbnail, and everything else is decoded and scaled. Failures in the generic
 * branch are logged and give null.
 */
package com.gallania.calc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

public class BitmapUtil
{
    /**
     * Lowercase entries, matching the form that FileHelper.getExtension returns.
     */
    public static final List<String> EXTENSIONS_WITH_PREVIEW = Arrays.asList( "jpg", "mp4", "png", "gif", "bmp", "webp" );

    /**
     * Store bitmap as png in a temp file.
     * @throws FileNotFoundException 
     * @throws IOException 
     * 
     */
    public static final File storeBitmapToTempFileAsPng( Bitmap bitmap ) throws IOException, FileNotFoundException
    {
        // The timestamp becomes only the name prefix. createTempFile adds its own unique part, so
        // two calls in the same second still get distinct files.
        File file = File.createTempFile( new SimpleDateFormat( "yyyy-MM-dd_hh_mm_ss" ).format( new Date() ), ".png" );
        OutputStream outputStream = new BufferedOutputStream( new FileOutputStream( file ) );
        try {
            int quality = 100;
            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress( Bitmap.CompressFormat.PNG, quality, outputStream );
            outputStream.flush();
        }
        finally {
            // Closing in finally releases the file handle even when compress throws. The temp file
            // is still left on disk in that case.
            outputStream.close();
        }
        return file;
    }

    /**
     * Transform bitmap in byte array.
     */
    public static final byte[] extractBytesFromBitmap( Bitmap bitmap )
    {
        // An in-memory stream, so nothing touches disk.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // Encodes as JPEG at maximum quality, not PNG, so the bytes lose any alpha channel.
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, baos );
            baos.flush();
            baos.close();
        }
        catch ( IOException e ) {
            // A failure is only logged to the error file, and whatever bytes were already written
            // are still returned.
            ErrorUtils.writeToSD( e );
        }

        return baos.toByteArray();
    }

    /**
     * Extract image thumbnail.
     */
    public static final Bitmap extractThumbnailFromFile( String fullFilename, int width, int height ) throws IOException
    {
        Bitmap bitmap = null;
        String extension = FileHelper.getExtension( fullFilename );

        // Only "jpg" takes the EXIF path. A ".jpeg" or ".JPG" file becomes "jpeg" or "jpg" after
        // lowercasing, so ".jpeg" goes to the generic branch.
        if ( "jpg".equals( extension ) ) {
            bitmap = getThumbnailForJpeg( fullFilename, width, height );
        }
        else if ( "mp4".equals( extension ) ) {
            // The requested width and height are not used for videos. The size comes from
            // MICRO_KIND.
            bitmap = getThumbnailForMp4( fullFilename );
        }
        else {
            try {
                // decodeFile returns null for files it cannot decode. Any exception is caught
                // below, leaving bitmap null.
                bitmap = ThumbnailUtils.extractThumbnail( BitmapFactory.decodeFile( fullFilename ), width, height );
            }
            catch ( Exception e ) {
                Log.e( BitmapUtil.class.getSimpleName(), ExceptionUtils.getRootCauseMessage( e ) );
            }
        }

        // May be null, so callers must check before drawing.
        return bitmap;
    }

    private static Bitmap getThumbnailForMp4( String fullFilename ) throws IOException
    {
        return ThumbnailUtils.createVideoThumbnail( fullFilename, Images.Thumbnails.MICRO_KIND );
    }

    /**
     * Use the exif thumbnail when present, otherwise scale the decoded image.
     */
    private static Bitmap getThumbnailForJpeg( String fullFilename, int width, int height ) throws IOException
    {
        Bitmap bitmap;
        ExifInterface exif = new ExifInterface( fullFilename );

        if ( exif.hasThumbnail() ) {
            // The embedded thumbnail is returned at its stored size, regardless of the requested
            // width and height.
            byte[] data = exif.getThumbnail();
            bitmap = BitmapFactory.decodeByteArray( data, 0, data.length );
        }
        else {
            bitmap = ThumbnailUtils.extractThumbnail( BitmapFactory.decodeFile( fullFilename ), width, height );
        }

        return bitmap;
    }
}
