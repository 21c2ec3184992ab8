/*
 * Extracts a zip file into a directory. unzip opens the stream and always closes it, while the
 * private helpers walk each entry, create the missing parent directories, and copy file contents.
 */
package com.dralevo.squaredance.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩工具类
 */
public class ZipUtils
{
    public static void unzip(File aZipFile, File aDirectory) throws IOException
    {
        // The CRC32 wrapper accumulates a checksum over the raw zip bytes while they are read.
        CheckedInputStream checksum = new CheckedInputStream(new FileInputStream(aZipFile), new CRC32());
        ZipInputStream zis = new ZipInputStream(checksum);

        try
        {
            extractEntries(aDirectory, zis);
        }
        finally
        {
            zis.close();
        }
    }


    private static void extractEntries( File directory, ZipInputStream zis ) throws IOException
    {
        for( ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry() )
        {
            // The entry name is joined to the target directory as given, so names such as "../x"
            // could point elsewhere until the canonical check below.
            String path = directory.getPath() + File.separator + ze.getName();
            File extractedFile = new File( path );
            // skip entries that would land outside the target directory
            if( !extractedFile.getCanonicalPath().startsWith( directory.getCanonicalPath() + File.separator ) )
            {
                zis.closeEntry();
                continue;
            }
            // Parents are created before the entry's type is examined, so files nested in
            // directories that have no entries of their own still extract.
            ensureParentDir( extractedFile );

            if( ze.isDirectory() )
            {
                extractedFile.mkdirs();
            }
            else
            {
                writeEntry( extractedFile, zis );
            }

            zis.closeEntry();
        }
    }


    private static void ensureParentDir( File file )
    {
        File parentDir = file.getParentFile();
        // Recursion creates the ancestors top-down, so each mkdir runs with its parent already
        // present.
        if( !parentDir.exists() )
        {
            ensureParentDir( parentDir );
            parentDir.mkdir();
        }
    }


    private static void writeEntry( File file, ZipInputStream zis ) throws IOException
    {
        BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( file ) );
        byte[] buffer = new byte[10240];

        int byteCount;

        try
        {
            // read returns -1 at the end of the current entry, not of the whole archive, so only
            // this entry's bytes are copied, in chunks of up to 10240 bytes.
            while( (byteCount = zis.read( buffer, 0, 10240 )) != -1 )
            {
                bos.write( buffer, 0, byteCount );
            }
        }
        finally
        {
            bos.close();
        }
    }


}
