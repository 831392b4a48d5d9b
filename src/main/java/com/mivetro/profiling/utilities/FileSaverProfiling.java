/*
 * Stores pending events as lines in a file in the app's private files directory and hands them out
 * oldest first. save appends a line, while getFirstEvent and hasSavedEvents read the first line
 * that does not start with '-'. removeFirstLine marks that line consumed by overwriting its first
 * byte with '-' and writes a '-!<offset>' header at the start of the file so later reads skip
 * ahead. Once the consumed offset reaches the end of the file, the file is deleted.
 */
package com.mivetro.profiling.utilities;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSaverProfiling {

    private static final long CACHE_SIZE = 1;
    private static final String fileName = "events-profiling.dat";

    private File file;
    private String filePath;

    public FileSaverProfiling(Context app) {
        file = new File(app.getFilesDir(), fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        filePath = file.getAbsolutePath();
    }

    public void save(String event) {
        if (event == null) return;
        try {
            LogProfiling.log("[FileSaverProfiling] save = " + event);

            // Mode "rw" creates the file again if it was deleted after every event was consumed.
            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            long fileSize = raf.length();
            // The cap is 1024*1024*1*10 = 10,485,760 bytes; once the file reaches it, new events
            // are dropped rather than rotated.
            if (fileSize < 1024 * 1024 * CACHE_SIZE * 10) {
                raf.seek(fileSize);
                // Bytes use the platform default charset, and the '\n' ends the line that readLine
                // later splits on.
                raf.write(event.getBytes());
                raf.write('\n');
            }
            raf.close();

        } catch (Exception e) {
            LogProfiling.log("[FileSaverProfiling][save] error = " + e.getMessage());
        }
    }

    public String getFirstEvent() {
        try {
            if (!file.exists()) {
                return null;
            }

            RandomAccessFile raf = new RandomAccessFile(filePath, "r");
            if (raf.length() == 0) {
                raf.close();
                return null;
            }

            // findOffset closes raf itself when it returns -1, so this return needs no close.
            long offset = findOffset(raf);
            if (offset == -1) return null;

            raf.seek(offset);
            while (raf.getFilePointer() < raf.length()) {
                String line = raf.readLine();
                if (line == null || line.isEmpty()) continue;
                // Lines starting with '-' are the header or events already handed off by
                // removeFirstLine.
                if (line.length() > 0 && (line.charAt(0) != '-')) {
                    raf.close();
                    return line;
                }
            }

            raf.close();

        } catch (Exception e) {
            LogProfiling.log("[FileSaverProfiling][getFirstEvent] error = " + e.getMessage());
        }
        return null;
    }

    public boolean hasSavedEvents() {
        try {
            if (!file.exists()) {
                return false;
            } else {
                return getFirstEvent() != null;

            }
        } catch (Exception e) {
            LogProfiling.log("[FileSaverProfiling][hasSavedEvents] error = " + e.getMessage());
            return false;
        }
    }

    public void removeFirstLine() {
        try {
            RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
            if (raf.length() == 0) {
                raf.close();
                return;
            }

            long offset = findOffset(raf);
            if (offset == -1) return;

            raf.seek(offset);
            while (raf.getFilePointer() < raf.length()) {
                String line = raf.readLine();
                // Empty lines are skipped, as getFirstEvent skips them.
                if (line == null || line.isEmpty()) continue;
                if (line.length() > 0 && (line.charAt(0) != '-')) {
                    // setIgnoreLine closes raf, so no close follows here.
                    setIgnoreLine(raf, line);
                    return;
                }
            }

            raf.close();

        } catch (Exception e) {
            LogProfiling.log("[FileSaverProfiling][hasSavedEvents] error = " + e.getMessage());
        }
    }

    /**
     * RandomAccessFile.readLine maps each byte to one char, so line.length() is the line's byte
     * count. The line therefore starts that many bytes, plus one for the newline, before the
     * pointer: a 3-byte line read with the pointer ending at 40 starts at 36.
     */
    private void setIgnoreLine(RandomAccessFile raf, String line) {
        try {
            long position = raf.getFilePointer();
            long length = raf.length();
            raf.seek(position - line.length() - 1);
            raf.write('-');
            raf.seek(0);
            // The header stores the offset just past the consumed line, and the trailing '-' marks
            // the bytes after the header as an ignored line.
            raf.write(("-!" + position + "\n-").getBytes());
            raf.close();
            // When the consumed line was the last one in the file, nothing is pending, so the file
            // is deleted.
            if (position >= length && length > 1) {
                removeFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns where pending lines may begin: 0 when the file has no '-!' header, and the stored
     * offset when it has one. It returns -1, with raf closed, when the file is empty or the offset
     * is at or past the end, and in that second case it also deletes the file. An unparsable
     * offset falls back to 0.
     */
    private long findOffset(RandomAccessFile raf) throws Exception {
        if (raf.getFilePointer() != 0) {
            raf.seek(0);
        }
        String line = raf.readLine();
        if (line == null) {
            raf.close();
            return -1;
        }
        if (line.startsWith("-!")) {
            long offset = 0;
            try {
                offset = Long.parseLong(line.substring(2, line.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (offset >= raf.length() && raf.length() > 1) {
                raf.close();
                removeFile();
                return -1;
            }
            return offset;
        } else {
            return 0;
        }
    }

    private void removeFile() {
        File file = new File(filePath);
        if (file.exists()) {
            LogProfiling.log("Remove File");
            file.delete();
        }
    }

}
