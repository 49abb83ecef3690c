/*
 * Exercises the zip helpers inside a temporary folder, console reads from a replaced System.in,
 * device ID checks, file version lookup, and BurnerStream draining a stream. The zip checks cover
 * where entries land, subfolders, entries that would leave the folder, and a missing archive.
 */
package com.miravex.devicecommons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miravex.devicecommons.zip.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zip, console and device helpers, file versions.
 */
public class UtilitiesTest {

    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards, so the archives and
     * extracted files do not leak between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipSavesAndUnzipsBesideTheArchive() throws Exception {
        File folderWithZip = folder.newFolder("zips");
        File zip = new File(folderWithZip, "out.zip");
        // unzipFile extracts into the archive's own folder, so note.txt appears beside out.zip in
        // zips.
        assertTrue(ZipUtils.saveStringToZip("hello zip", "note.txt", zip.getPath()));
        assertTrue(ZipUtils.unzipFile(zip.getPath()));
        assertEquals("hello zip", new String(Files.readAllBytes(new File(folderWithZip, "note.txt").toPath()), StandardCharsets.UTF_8));
        File nested = new File(folderWithZip, "nested.zip");
        assertTrue(ZipUtils.saveStringToZip("in a folder", "notes/note.txt", nested.getPath()));
        assertTrue("an entry in a subfolder gets its folder", ZipUtils.unzipFile(nested.getPath()));
        assertTrue(new File(folderWithZip, "notes/note.txt").exists());

        File escaping = new File(folderWithZip, "escaping.zip");
        // Saving accepts a "../" entry name, which lets the test build an archive whose entry
        // would land in the folder's parent.
        assertTrue(ZipUtils.saveStringToZip("outside", "../outside.txt", escaping.getPath()));
        assertFalse("an entry outside the folder stops the unzip", ZipUtils.unzipFile(escaping.getPath()));
        // The refused unzip writes nothing into the parent folder.
        assertFalse(new File(folder.getRoot(), "outside.txt").exists());
        // A missing archive gives false rather than an exception.
        assertFalse(ZipUtils.unzipFile(new File(folderWithZip, "none.zip").getPath()));
    }

    @Test
    public void consoleReadsTypedValuesOrDefaults() {
        // ConsoleUtilities reads System.in from its first use on, so the input is set before it
        InputStream in = System.in;
        try {
            // One line is consumed per call, in order: "42", two blank lines, "word", then "x1".
            System.setIn(new ByteArrayInputStream("42\n\n\nword\nx1\n".getBytes(StandardCharsets.UTF_8)));
            assertEquals(42, ConsoleUtilities.getUserInt(7));
            // A blank line returns the default given, here 7, and the next blank gives 9 boxed.
            assertEquals(7, ConsoleUtilities.getUserInt(7));
            assertEquals(Integer.valueOf(9), ConsoleUtilities.getUserInteger(9));
            assertEquals("word", ConsoleUtilities.getUserString("none"));
            // "x1" is not a number, and the parse error propagates instead of the default being
            // returned.
            assertThrows(NumberFormatException.class, () -> ConsoleUtilities.getUserLong(1));
        } finally {
            // Restoring the original stream keeps later tests from reading this input.
            System.setIn(in);
        }
    }

    @Test
    public void devicesAndFilesOffWindows() throws Exception {
        assertTrue(DeviceUtils.isValidDeviceId("PGF00501"));
        assertFalse(DeviceUtils.isValidDeviceId("PG000501"));
        assertFalse(DeviceUtils.isValidDeviceId(null));
        // An empty file has no version to read, and the result is an empty string rather than null
        // or an exception.
        assertEquals("", FileUtils.getFileVersion(folder.newFile("app.exe").getPath()));

        ByteArrayInputStream output = new ByteArrayInputStream("lines\nof\noutput\n".getBytes(StandardCharsets.UTF_8));
        BurnerStream burner = new BurnerStream(output);
        // run() is called on this thread, not started as a thread, so it returns only after
        // reading the whole stream.
        burner.run();
        assertEquals("the stream is read to its end", 0, output.available());
    }
}
