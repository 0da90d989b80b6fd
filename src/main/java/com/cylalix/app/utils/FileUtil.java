package com.cylalix.app.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The EduCloud folders on the external storage and the file operations its screens use.
 */
public class FileUtil {

    public static String getBasePath() {
        return dir(new File(Environment.getExternalStorageDirectory(), "eduCloud"));
    }

    /**
     * Where the files of the homework being handed in (answer-card photos, recorded audio and
     * video) are kept.
     */
    public static String getHomeworkPath() {
        return dir(new File(getBasePath(), "homework"));
    }

    private static String dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static boolean checkFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static File[] getDirectoryFiles(String path) {
        return new File(path).listFiles();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes the files of the folder and the folder itself. */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    /** Copies fromFile to toFile; an existing toFile is replaced only when rewrite is true. */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
        if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
            return;
        }
        if (!toFile.getParentFile().exists()) {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists()) {
            if (!rewrite) {
                return;
            }
            toFile.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromFile);
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
