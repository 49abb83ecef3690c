package com.miravex.devicecommons.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

/**
 * This class is used to provide convenience methods for zipping and de-zipping files. 
 *
 */
public class ZipUtils
{
    /**
     * Saves a string as a single entry in a new zip file, replacing any file already at that path.
     * 
     * @param content The contents of the entry in the zip file.
     * @param fileName The name for the entry in the zip file.
     * @param pathToZipFile The path of the zip file to write.
     * @return true if successful, false otherwise.
     */
    public static boolean saveStringToZip(String content, String fileName, String pathToZipFile) {
        File zipFilePath = new File(pathToZipFile);
        ZipOutputStream out = null;
        try {
            // FileOutputStream truncates any existing file at this path.
            out = new ZipOutputStream(new FileOutputStream(zipFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        ZipEntry e = new ZipEntry(fileName);
        try {
            out.putNextEntry(e);
            // The entry bytes use the platform default charset.
            byte[] data = content.getBytes();
            out.write(data, 0, data.length);
            out.closeEntry();
            out.close();
            return true;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }         
    }
    
    /**
     * This will unzip the compressed archive and place the contents in the directory that contains the archive.
     * 
     * @param pathToFile the path to the zip file to unzip.
     * 
     * @return true if the unzip succeeded, false otherwise
     */
    public static boolean unzipFile(String pathToFile) 
    {
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(pathToFile))) {
            // The path is made absolute first, because a bare file name such as "a.zip" has no
            // parent and getParent would return null.
            unzipFile(zipInputStream, Paths.get(pathToFile).toAbsolutePath().getParent().toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
    
    /**
     * Writes every entry of the zip input stream as a file into the given folder.
     * 
     * @param zipInputStream the zip input stream to unzip
     * @param parentFolderDestination the folder location to store the subfiles
     * 
     * @return the files that were written
     * @throws IOException if reading the archive or writing a file fails
     */
    private static List<File> unzipFile(ZipInputStream zipInputStream, String parentFolderDestination) throws IOException 
    {
        // The buffer size only sets the copy chunk and does not limit entry size.
        byte[] buffer = new byte[1024];

        List<File> files = new ArrayList<File>();
        // Create an array of files present in the archive       
        ZipEntry ze = zipInputStream.getNextEntry();
        while (ze != null) {
            File newFile = new File(parentFolderDestination, ze.getName());
            // reject entries that would be written outside the destination folder
            String destinationPath = new File(parentFolderDestination).getCanonicalPath() + File.separator;
            // The trailing separator stops a sibling folder from matching; for example,
            // "/data/out2" does not start with "/data/out/". An entry "../x" resolves to "/data/x"
            // and aborts the whole unzip, and files written before it stay on disk.
            if (!newFile.getCanonicalPath().startsWith(destinationPath)) {
                throw new IOException("Zip entry is outside of the target folder: " + ze.getName());
            }
            if (ze.isDirectory()) {
                newFile.mkdirs();
                ze = zipInputStream.getNextEntry();
                continue;
            }
            newFile.getParentFile().mkdirs();
            //write the contents in the file
            try (FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
                int len;
                // read returns -1 at the end of the current entry, so this loop copies exactly one
                // entry.
                while ((len = zipInputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }
            }
            files.add(newFile);
            // getNextEntry closes the current entry and returns null after the last one, which
            // ends the loop.
            ze = zipInputStream.getNextEntry();
        }
        
        return files;   
    }

    /**
     * This will unzip the compressed archive and place the contents in the supplied directory.
     * 
     * @param outputPathFolder the folder path to store the content of the zipped file
     * @param zipFile the zip file name
     * @param deleteAfterDezipping flag indicating whether the extracted files are moved to the output folder and the originals deleted
     * 
     * @return true if the unzip succeeded
     */
    @Deprecated
    public static boolean unzipFile(String outputPathFolder, String zipFile, boolean deleteAfterDezipping) 
    {
        List<File> workingFileList = null;

        // The zip file name is resolved relative to the output folder, not the working directory.
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(outputPathFolder + File.separator + zipFile))) {
            workingFileList = unzipFile(zipInputStream, outputPathFolder);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // The list can only be empty here when the archive had no entries, in which case nothing
        // is moved.
        if (deleteAfterDezipping && workingFileList != null && !workingFileList.isEmpty()) {
            for (File file : workingFileList) {
                //move the file to the new directory
                try {
                    // files already extracted inside the output folder need no move
                    if (file.getCanonicalPath().startsWith(new File(outputPathFolder).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    FileUtils.moveFileToDirectory(file, new File(outputPathFolder), false);
                    //delete the moved file from the original location
                    FileUtils.deleteQuietly(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return true;
    }  
}
