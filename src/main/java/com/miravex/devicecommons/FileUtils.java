/*
 * Reads a file's fixed version resource through the Win32 version API via JNA and formats it as
 * text. getFileVersion returns an empty string on any OS whose name does not start with Windows.
 * Otherwise getWindowsFileVersion queries the size, loads the version block into native memory,
 * locates the root VS_FIXEDFILEINFO and splits its four 32-bit fields into 16-bit parts. A missing
 * resource gives an empty string, and an exception gives "Exception: " plus its message.
 */
package com.miravex.devicecommons;

import com.sun.jna.Memory;
import com.sun.jna.platform.win32.VerRsrc;
import com.sun.jna.platform.win32.Version;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
    /**
     * Holds the name of the system property, not the separator text itself.
     */
    public static final String LINE_SEPARATOR = "line.separator";
    private static final Logger LOGGER = LoggerFactory.getLogger(FileUtils.class);

    public static String getFileVersion(String absoluteFileName) {
        String version = "";
        String osName = System.getProperty("os.name");

        if (osName.startsWith("Windows")) {
            version = getWindowsFileVersion(absoluteFileName);
        }

        return version;
    }

    public static String getWindowsFileVersion(String absoluteFileName) {
        String version = "";

        try {
            IntByReference dwHandle = new IntByReference();
            dwHandle.setValue(0);
            final int versionSize = Version.INSTANCE.GetFileVersionInfoSize(absoluteFileName, dwHandle);
            // Zero means the file has no version resource or could not be read, so an empty string
            // is returned.
            if (versionSize <= 0) {
                return version;
            }

            byte[] pBlock = new byte[versionSize];

            Memory pointer = new Memory(pBlock.length);

            PointerByReference ppBuffer = new PointerByReference();
            IntByReference puLen = new IntByReference();

            if (!Version.INSTANCE.GetFileVersionInfo(absoluteFileName, 0, versionSize, pointer)) {
                return version;
            }

            // The "\\" path asks for the root block, and ppBuffer receives a pointer inside the
            // memory held by pointer.
            if (!Version.INSTANCE.VerQueryValue(pointer, "\\", ppBuffer, puLen)) {
                 return version;
            }
            VerRsrc.VS_FIXEDFILEINFO lpBuffer = new VerRsrc.VS_FIXEDFILEINFO(ppBuffer.getValue());
            lpBuffer.read();

            int pVersionMS = lpBuffer.dwFileVersionMS.intValue();
            // Each DWORD holds two 16-bit parts; >>> keeps the high part unsigned, so 0x00020005
            // gives 2 and 5.
            int fileMS_MAJOR =  pVersionMS >>> 16;   // Major VERSION #
            int fileMS_MINOR = pVersionMS & 0xFFFF;  // Minor VERSION #

            int pVersionLS = lpBuffer.dwFileVersionLS.intValue();
            int fileLS_MAJOR =  pVersionLS >>> 16;
            int fileLS_MINOR = pVersionLS & 0xFFFF;

            pVersionMS = lpBuffer.dwProductVersionMS.intValue();
            int productMS_MAJOR =  pVersionMS >>> 16;   // Major VERSION #
            int productMS_MINOR = pVersionMS & 0xFFFF;  // Minor VERSION #

            pVersionLS = lpBuffer.dwProductVersionLS.intValue();
            int productLS_MAJOR =  pVersionLS >>> 16;
            int productLS_MINOR = pVersionLS & 0xFFFF;

            version = String.format("FileVersion: %d.%d.%d.%d  ProductVersion: %d.%d.%d.%d",
                    fileMS_MAJOR, fileMS_MINOR, fileLS_MAJOR, fileLS_MINOR,
                    productMS_MAJOR, productMS_MINOR, productLS_MAJOR, productLS_MINOR
            );
        }
        catch (Exception exception) {
            version = "Exception: " + exception.getMessage();

            LOGGER.error("getWindowsFileVersion threw an exception", exception);
        }

        return version;
    }
}
