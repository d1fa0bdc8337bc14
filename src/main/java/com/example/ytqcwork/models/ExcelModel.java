/*
 * Writes tables of strings into the first worksheet of an .xls file with the jxl library. One
 * method creates or overwrites the file with the rows starting at row 0; the other reopens an
 * existing file and appends below its last used row. Both hand the rows to one routine that places
 * each string as a text cell and sets the width of every column it touches.
 */
package com.example.ytqcwork.models;

import com.example.ytqcwork.app.YTConstants;

import java.io.File;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 导出 .xls（jxl）。data 的每个元素是一行，行内每个元素是一格（从第 0 列起）。
 */
public class ExcelModel {
    private static final String TAG = "YT**ExcelModel";
    private static final String SHEET_NAME = "不良导出";

    /**
     * 新建（覆盖）工作簿，写入第一块数据：从第 0 行起逐行写入。
     */
    public static void writeToExcel(File file, ArrayList<ArrayList<String>> data) throws Exception {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        try {
            WritableSheet sheet = workbook.createSheet(SHEET_NAME, 0);
            writeRows(sheet, 0, data);
            workbook.write();
        } finally {
            workbook.close();
        }
        LogModel.i(TAG, "write:" + file.getPath() + "," + data.size());
    }

    /**
     * 打开已有工作簿，在第一个工作表最后一行之后追加 data。
     */
    public static void writeToExcel1(File file, ArrayList<ArrayList<String>> data) throws Exception {
        // getWorkbook 把原文件全部读入内存，之后才能覆盖写回同一文件
        Workbook existing = Workbook.getWorkbook(file);
        try {
            // The writable copy is built from the workbook already read into memory, so writing it
            // replaces the file with the old rows plus the new ones; the file must already exist
            // and be readable, or getWorkbook throws before anything is written.
            WritableWorkbook workbook = Workbook.createWorkbook(file, existing);
            try {
                WritableSheet sheet = workbook.getSheet(0);
                // getRows() is the count of rows in use, which is also the index of the first
                // empty row; e.g. a sheet with 5 rows gets the new rows from row 5 on.
                writeRows(sheet, sheet.getRows(), data);
                workbook.write();
            } finally {
                workbook.close();
            }
        } finally {
            existing.close();
        }
        LogModel.i(TAG, "append:" + file.getPath() + "," + data.size());
    }

    /**
     * 从 startRow 行起写入 data，并设置用到的列宽为 YTConstants.COLUMN_WIDTH。
     */
    private static void writeRows(WritableSheet sheet, int startRow, ArrayList<ArrayList<String>> data) throws Exception {
        for (int r = 0; r < data.size(); r++) {
            ArrayList<String> row = data.get(r);
            for (int c = 0; c < row.size(); c++) {
                sheet.addCell(new Label(c, startRow + r, row.get(c)));
                sheet.setColumnView(c, YTConstants.COLUMN_WIDTH);
            }
        }
    }
}
