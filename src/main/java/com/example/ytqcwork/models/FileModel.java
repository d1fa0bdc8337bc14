/*
 * Deletes a path and, for a folder, everything under it, depth first so each folder is already
 * empty when its own delete runs; failures are only logged, never thrown.
 */
package com.example.ytqcwork.models;

import java.io.File;

public class FileModel {
    private static final String TAG = "YT**FileModel";

    /**
     * 删除文件；path 为文件夹时连同其中所有内容（递归）一起删除。路径不存在时不做任何事。
     */
    public static void delete(String path) {
        deleteFile(new File(path));
    }

    private static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        if (file.exists() && !file.delete()) {
            LogModel.i(TAG, "delete fail:" + file.getPath());
        }
    }
}
