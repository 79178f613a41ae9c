/*
 * Prints the canonical paths of files directly inside a folder whose names contain a given
 * substring. main runs it once with fixed arguments.
 */
package com.gallania.calc.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;

public class FilesRenameUtils
{
    public static void main( String[] args ) throws Exception
    {
        rename( "c:/temp2", ".9.png", "_batch_b.9.png" );
    }

    /**
     * Print the canonical path of all files in parentFolder whose name contains search.
     */
    public static final void rename( String parentFolder, final String search, final String replace ) throws IOException
    {
        // The match is case-sensitive and may occur anywhere in the name, so ".9.png" matches
        // "btn.9.png" but not "BTN.9.PNG".
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept( File dir, String filename )
            {
                return filename.contains( search );
            }
        };

        File dir = new File( parentFolder );
        // Only the folder's direct children are listed, not subfolders.
        File[] files = dir.listFiles( filter );
        // A null listing means the path is not a readable directory, which is reported as
        // FileNotFoundException with that path.
        if ( files == null ) {
            throw new FileNotFoundException( dir.getPath() );
        }

        for ( File f : files ) {
            System.out.println( f.getCanonicalPath() );
        }
    }
}
