package org.prilario.zip;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads single entries out of a downloaded lesson zip. Images and text come back as streams held in
 * memory; audio and video are extracted to a file whose descriptor stays open for the player.
 */
public class ZipFileReader {

    /**
     * The streams behind the last audio and video descriptors handed out. They are kept so the
     * descriptors stay valid, and closed when the next one of the same kind is asked for.
     */
    private static FileInputStream audioStream, videoStream;

    /**
     * True when the zip has no entries or cannot be read as a zip.
     */
    public boolean isZipFileEmpty(String zipFilePath) {
        // Opens and closes the zip on each call. size() counts entries, so a zip holding only
        // directory entries does not count as empty.
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            return zipFile.size() == 0;
        } catch (Exception e) {
            Crashlytics.logException(e);
            return true;
        }
    }

    /**
     * Returns null when the zip has no such entry.
     */
    public static InputStream getImageFromZip(String zipFilePath, String entryPath) throws IOException {
        // The whole entry is held in memory, so a large entry takes that much heap.
        return readEntry(zipFilePath, entryPath);
    }

    public static InputStream getTextFromZip(String zipFilePath, String entryPath) throws IOException {
        return readEntry(zipFilePath, entryPath);
    }

    /**
     * Returns null when the zip has no such entry.
     */
    public static FileDescriptor getAudioFromZip(String zipFilePath, String entryPath) throws IOException {
        // Closing the previous stream ends any descriptor handed out before, so a player still
        // using the last audio must be done with it first.
        if (audioStream != null)
            audioStream.close();
        audioStream = extractEntry(zipFilePath, entryPath);
        return audioStream == null ? null : audioStream.getFD();
    }

    /**
     * Returns null when the zip has no such entry or it cannot be read.
     */
    public static FileDescriptor getVideoFromZip(String zipFilePath, String entryPath) {
        try {
            if (videoStream != null)
                videoStream.close();
            videoStream = extractEntry(zipFilePath, entryPath);
            return videoStream == null ? null : videoStream.getFD();
        } catch (IOException e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    private static InputStream readEntry(String zipFilePath, String entryPath) throws IOException {
        // The zip closes when this method returns, so the entry is copied out to memory before
        // then.
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            ZipEntry entry = zipFile.getEntry(entryPath);
            if (entry == null)
                return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = zipFile.getInputStream(entry)) {
                copy(in, bytes);
            }
            return new ByteArrayInputStream(bytes.toByteArray());
        }
    }

    /**
     * Extracts the entry to a temporary file and opens it. The file is deleted at once: its open
     * descriptor keeps the data readable until the stream is closed.
     */
    private static FileInputStream extractEntry(String zipFilePath, String entryPath) throws IOException {
        try (ZipFile zipFile = new ZipFile(zipFilePath)) {
            ZipEntry entry = zipFile.getEntry(entryPath);
            if (entry == null)
                return null;
            // A null suffix gives ".tmp", and the file goes in the default temp directory.
            File file = File.createTempFile("zipentry", null);
            try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            FileInputStream stream = new FileInputStream(file);
            // Delete only after opening; if the order were reversed, opening would fail.
            file.delete();
            return stream;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
