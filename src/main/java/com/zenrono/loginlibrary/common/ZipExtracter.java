/*
 * Extracts zip archives into a directory and keeps a boolean for each archive in the
 * "zipExtraction" preferences file, keyed by the archive path. extract hands the archive path to
 * zip4j and holds that boolean at true while extraction runs. extractFile instead streams entries
 * from a caller-supplied InputStream and writes each one itself. createDir builds a chain of
 * directories. All the status methods share one preferences file, so clearing it resets the flag
 * for every archive at once.
 */
package com.zenrono.loginlibrary.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipExtracter {

    private static String TAG = "ZipExtracter";

    /**
     * Used to check the zip extraction status for a file.
     */
    public static boolean getZipExtrationStatusForFile(Context ctx, String inputFile) {
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("zipExtraction", Context.MODE_PRIVATE);
        // Defaults to false, meaning no extraction is marked as running for that path.
        return prefs.getBoolean(inputFile, false);
    }

    /**
     * Used to update the zip extraction status for a file.
     *
     * @param status
     */
    public static void setZipExtractionStatusForFile(Context ctx, String inputFile, boolean status) {
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("zipExtraction", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(inputFile, status);
        edit.commit();
    }

    /**
     * Used to clear the zip extraction status for all the files.
     */
    public static void clearZipExtractionStatusForFile(Context ctx) {
        SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences("zipExtraction", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Removes every key in the file, not only the flag for one archive.
        edit.clear();
        edit.commit();
    }

    /**
     * Returns false only when zip4j throws ZipException, either while opening the path given in
     * inputFile or during extraction.
     */
    public static boolean extract(InputStream in, String outdir, String inputFile, Context ctx) {
        boolean success = true;
        try {
            ZipFile zipFile = new ZipFile(inputFile);
            // The flag is set before extractAll and cleared after it; if extractAll throws, the
            // clearing line is skipped and the flag stays true.
            setZipExtractionStatusForFile(ctx, inputFile, true);
            zipFile.extractAll(outdir);
            setZipExtractionStatusForFile(ctx, inputFile, false);
        } catch (ZipException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * This method is used to extract zip file on specified path
     *
     * @param in
     * @param outdir
     */
    public static boolean extractFile(InputStream in, String outdir, String inputFile, Context ctx) {
        Log.i(TAG, "ZIP EXTRACTION STARTED");
        boolean succussFlag = true;
        try {
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry entry = null;
            while ((entry = zin.getNextEntry()) != null) {
                // Entry names are relative paths inside the archive and are joined to outdir with
                // the platform separator.
                String innerFileName = outdir + File.separator + entry.getName();
                File innerFile = new File(innerFileName);

                // Removes an existing file, or empty directory, at the target so the entry is
                // written fresh.
                if (innerFile.exists()) {
                    innerFile.delete();
                }

                if (entry.isDirectory()) {
                    innerFile.mkdirs();
                } else {
                    // A file entry can come before its folder's entry, or with no folder entry at
                    // all, so the parent folders are created here.
                    if (!innerFile.getParentFile().exists()) {
                        innerFile.getParentFile().mkdirs();
                    }
                    FileOutputStream fout = new FileOutputStream(innerFileName);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout, 4096);

                    byte[] buffer = new byte[4096];
                    int read = 0;
                    // Copies in 4096-byte chunks; read returns -1 at the end of the current entry,
                    // not at the end of the whole archive.
                    while ((read = zin.read(buffer, 0, 4096)) != -1) {
                        bufout.write(buffer, 0, read);
                    }
                    bufout.flush();
                    bufout.close();
                    fout.close();
                }
                // Moves past the current entry so that getNextEntry can move to the next one.
                zin.closeEntry();
            }

            zin.close();
            Log.i(TAG, "ZIP EXTRACTIN SUCCESSFULLY DONE");
            succussFlag = true;
        } catch (IOException ioe) {
            LoginLibUtils.printException(ioe);
            Log.i(TAG, "PROBLEM OCCURED WHILE ZIP EXTRACTION");
            succussFlag = false;
        }
        Log.i(TAG, "ZIP EXTRACTION ENDED WITH STATUS : " + succussFlag);
        return succussFlag;
    }

    public static void createDir(String dir) {
        // When the parent of dir is missing, this recurses upward first; it then creates dir.
        File f = new File(dir);
        if (!f.getParentFile().exists()) {
            createDir(f.getParentFile().getPath());
        }
        f.mkdirs();
    }
}
