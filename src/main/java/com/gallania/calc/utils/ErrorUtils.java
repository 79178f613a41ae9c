/*
 * Records exceptions to a single log file at the root of external storage and turns them into a
 * share intent for an error report. writeToSD writes the message, stack trace and optional extra
 * text to that file. functionSendErrors later prefers a live exception, then the file's contents,
 * and attaches the file when it exists. askToSendExceptionToDevelopers posts a dialog on the
 * caller's GUI handler, and the dialog's OK button starts that chooser.
 */
package com.gallania.calc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.gallania.com.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class ErrorUtils
{
    /**
     * The leading slash is needed because the name is appended directly to the storage root's
     * absolute path.
     */
    public static final String ERROR_LOG_FILE = "/error-log.txt";
    public static final String LINE_SEP = System.getProperty( "line.separator" );

    /**
     * Picks the report body in this order. A non-null exception's stack trace comes first, then
     * the log file's text. If the file cannot be read, a note with the path and the read error's
     * trace is used. Otherwise only a note with the path.
     */
    public static final Intent functionSendErrors( String appNameAndVersion, Throwable unhandledException )
    {
        /* First set up some ExceptionDetails.
         */
        String errDetails;
        File f = getErrorLogFile();

        if ( unhandledException != null ) {
            errDetails = retrieveExceptionDetails( unhandledException );
        }
        else if ( f.exists() ) {
            try {
                errDetails = toString( f );
            }
            catch ( IOException e ) {
                errDetails = "unable to retrieve exception details from file " + f.getAbsolutePath() + "\n\n"
                        + retrieveExceptionDetails( e );
            }
        }
        else {
            errDetails = "unable to retrieve exception details from file " + f.getAbsolutePath();
        }

        Intent emailIntent = new Intent( Intent.ACTION_SEND );
        emailIntent.setType( "text/plain" );
        emailIntent.putExtra( Intent.EXTRA_EMAIL, new String[] { "errors@mail.example" } );
        emailIntent.putExtra( Intent.EXTRA_SUBJECT, "Error Report - " + appNameAndVersion );
        emailIntent.putExtra( Intent.EXTRA_TEXT, "Details:\n\n" + errDetails );

        // The log file is attached as a file URI whenever it exists, even when the body already
        // holds a live exception's trace.
        if ( f.exists() ) {
            emailIntent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( f ) );
        }

        // Wrapping the intent in a chooser lets the user pick which app sends the report.
        return Intent.createChooser( emailIntent, "Error report" );
    }

    /**
     * Read the whole file content as a string.
     */
    public static final String toString( File file ) throws IOException
    {
        final StringBuilder result = new StringBuilder();
        final BufferedReader reader = new BufferedReader( new FileReader( file ) );
        try {
            // The file is read in 1024-character chunks using FileReader's default charset. Only
            // the r characters actually filled are appended, so a short last read adds no stale
            // characters.
            final char[] buf = new char[1024];
            int r = 0;

            while ( ( r = reader.read( buf ) ) != -1 ) {
                result.append( buf, 0, r );
            }

        }
        finally {
            reader.close();
        }
        return result.toString();
    }

    /**
     * Return the stack trace of the exception as a string.
     */
    private static String retrieveExceptionDetails( Throwable unhandledException )
    {
        String errDetails;
        StringWriter w = new StringWriter();
        PrintWriter pw = new PrintWriter( w );
        // printStackTrace also prints the chain of causes, so nested exceptions appear in the
        // report.
        unhandledException.printStackTrace( pw );
        pw.flush();
        w.flush();
        errDetails = w.toString();
        try {
            w.close();
        }
        catch ( IOException e ) {
            // ignore
            e.printStackTrace();
        }
        pw.close();
        return errDetails;
    }

    /**
     * The OK button starts the chooser from the given context. A null exception makes
     * functionSendErrors fall back to the log file.
     */
    private static final Dialog createDialog( String appNameAndVersion, final Context context, final Exception e )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setIcon( android.R.drawable.ic_dialog_alert );
        builder.setTitle( R.string.error );
        builder.setMessage( R.string.error_msg );
        builder.setCancelable( true );
        builder.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int whichButton )
            {
                context.startActivity( functionSendErrors( appNameAndVersion, e ) );
            }
        } );
        builder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int whichButton )
            {
                dialog.dismiss();
            }
        } );
        return builder.create();
    }

    /**
     * Ask user if he wants to send exceptions to developers.
     */
    public static final void askToSendExceptionToDevelopers( final String appNameAndVersion, final Exception e, final Activity activity,
            Handler guiHandler )
    {
        // Nothing is posted for an activity that is finishing, so no dialog is attached to a
        // window being torn down.
        if ( !activity.isFinishing() ) {
            try {
                // The dialog is created and shown on the handler's thread, which lets callers on
                // other threads use this method.
                guiHandler.post( new Runnable() {
                    public void run()
                    {
                        Dialog dialog = ErrorUtils.createDialog( appNameAndVersion, activity, e );
                        dialog.show();
                    }
                } );
            }
            catch ( Exception e1 ) {
                // rethrow the original exception wrapped in a runtime exception
                throw new ExceptionAdapter( e );
            }
        }
    }

    /**
     * Same output as retrieveExceptionDetails, but the writers are not closed.
     */
    public static String asString( Exception ex )
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter( sw );
        ex.printStackTrace( pw );
        return sw.toString();
    }

    public static File getErrorLogFile()
    {
        // Depends on the primary external storage root, so the path changes with the device's
        // storage layout.
        File root = Environment.getExternalStorageDirectory();
        String filename = root.getAbsolutePath() + ERROR_LOG_FILE;
        return new File( filename );
    }

    public static void writeToSD( Exception e, String msg )
    {
        // Delegates with no extra text. The single-argument overload further down chains here with
        // no message.
        writeToSD( e, msg, null );
    }

    public static void writeToSD( Exception e, String msg, String extraText )
    {
        // always print in android log
        e.printStackTrace();
        // Logs only the root cause's message, for example the innermost "FileNotFoundException:
        // ..." of a wrapped error.
        Log.e( "ERROR", ExceptionUtils.getRootCauseMessage( e ) );

        OutputStream fos = null;
        try {
            // generate exception details
            String details = asString( e );

            // write error into sdcard
            fos = new BufferedOutputStream( new FileOutputStream( getErrorLogFile() ) );

            // The layout is an optional message line, then the stack trace, then a blank line and
            // the extra text. Blank message or extra text parts are skipped entirely.
            if ( StringUtils.isNotBlank( msg ) ) {
                fos.write( msg.getBytes() );
                fos.write( LINE_SEP.getBytes() );
            }

            // getBytes uses the platform default charset.
            fos.write( details.getBytes() );

            if ( StringUtils.isNotBlank( extraText ) ) {
                fos.write( LINE_SEP.getBytes() );
                fos.write( LINE_SEP.getBytes() );
                fos.write( extraText.getBytes() );
            }

            fos.flush();
            fos.close();
        }
        catch ( Exception e2 ) {
            // ignore
        }
        finally {
            // closeQuietly covers the path where an exception skipped the close above. After a
            // normal close, the second close has no effect.
            IOUtils.closeQuietly( fos );
        }
    }

    public static void writeToSD( Exception e )
    {
        writeToSD( e, null );
    }
}
