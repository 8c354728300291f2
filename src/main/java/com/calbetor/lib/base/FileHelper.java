/*
 * Reads and writes whole files by path as UTF-8 text. Failures never escape as exceptions: a
 * failed read returns an empty string and a failed write is logged.
 */
package com.calbetor.lib.base;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileHelper {

    /**
     * Returns the file's text, or "" when it is missing or unreadable.
     */
    public static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeFile(String path, String content) {
        try {
            // Files.write with no options creates the file or truncates it, so each call replaces
            // the whole content.
            Files.write(new File(path).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("writeFile failed: " + path, e);
        }
    }
}
