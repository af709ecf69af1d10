/*
 * Turns a JSONArray of JSON objects into a one-sheet legacy Excel workbook, saves it in an
 * atserp_reports folder on external storage and asks the system to open it in a viewer. Column
 * headings come from the keys of the first object, and each data row looks up those same keys in
 * its own object. Blank or "null" values are written as "-", a test made with DataValidation.
 * Exceptions thrown while building, saving or opening the report are caught here and shown to the
 * user as a short toast.
 */
package com.taltator.atserp_cloud.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;

public class CSVCreator {

    private static final String TAG="CSVCreator";

    /**
     * The Context is used to launch the viewer and to show toasts; filename is given without an
     * extension, and ".xls" is appended.
     */
    public void saveExcelFile(final JSONArray jsonArray, final String filename,Context context) {

        try {

            boolean bEnabled;

            // check if available and not read only
            if (!CSVCreator.isExternalStorageAvailable()
                    || CSVCreator.isExternalStorageReadOnly()) {
                bEnabled = false;
                Log.e(TAG, "Storage not available or read only");
            } else {
                // Good to go

                bEnabled = true;
            }

            // When storage is not mounted writable, nothing is written and the user gets no
            // message, only a log entry.
            if (bEnabled) {

                // New Workbook
                Workbook wb = new HSSFWorkbook();



                Cell c = null;

                // New Sheet
                Sheet sheet1 = null;
                sheet1 = wb.createSheet("sheet1");

                // Generate column headings
                Row row = sheet1.createRow(0);

                int col = 0;

                // With an empty array, optJSONObject(0) returns null, so keys() throws; the outer
                // catch then shows "No Records Found".
                Iterator<?> keys = jsonArray.optJSONObject(0).keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    // Any key containing "id" in any letter case is skipped, for example "userId"
                    // and also "width"; the data loop applies the same test, so headings and
                    // values stay aligned.
                    if (!key.toLowerCase().contains("id")) {

                        c = row.createCell(col++);

                        c.setCellValue(key);

                        sheet1.setColumnWidth(col, 7500);

                    }
                }


                System.out.println(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Row 0 holds the headings, so object i goes in row i + 1; with three objects,
                    // data fills rows 1 to 3.
                    Row dataRow = sheet1.createRow(i + 1);
                    int dataCol = 0;

                    // Iterates over the first object's keys again rather than object i's, so a key
                    // missing from a later object makes optString return an empty string, which
                    // becomes a "-" cell.
                    keys = jsonArray.optJSONObject(0).keys();
                    while (keys.hasNext()) {
                        String key = keys.next().toString();
                        if (!key.toLowerCase().contains("id")) {

                            c = dataRow.createCell(dataCol++);
                            if(!DataValidation.isNullString(jsonArray.optJSONObject(i).optString(key)))
                            c.setCellValue(jsonArray.optJSONObject(i).optString(key));
                            else
                                c.setCellValue("-");
                            sheet1.setColumnWidth(dataCol, 7500);

                        }
                    }
                }
                // Adds an empty row after the last data row.
                sheet1.createRow(jsonArray.length() + 1);
                // Create a path where we will place our List of objects on external storage

                String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/atserp_reports/";
                File dir = new File(path);
                if (!dir.exists())
                    dir.mkdir();
                // An existing file with this name is overwritten, because FileOutputStream
                // truncates it.
                File file = new File(path, filename + ".xls");

                if (!file.exists()) {
                    file.createNewFile();
                }

                if (file.exists()) {
                    FileOutputStream os = null;

                    try {

                        os = new FileOutputStream(file);
                        wb.write(os);
                        os.flush();
                        os.close();
                        Log.w("FileUtils", "Writing file" + file);

                    } catch (IOException e) {
                        Log.w("FileUtils", "Error writing " + file, e);
                        // A rethrown error reaches the outer catch, which shows "Report could not
                        // be saved" and skips opening the file.
                        throw e;
                    } catch (Exception e) {
                        Log.w("FileUtils", "Failed to save file", e);
                        throw e;
                    } finally {
                        try {
                            if (null != os)
                                os.close();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                Uri contentUri = Uri.fromFile(file);



                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(contentUri, "application/vnd.ms-excel");

                // The viewer is chosen by the Excel MIME type; if no installed app handles it,
                // only a toast is shown and the saved file stays in place.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                try {

                    context.startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No Application Available to View Excel", Toast.LENGTH_SHORT).show();
                }

            }

        } catch (Exception e) {
            // The toast text depends only on whether the array was empty, not on which step
            // failed.
            Toast.makeText(context, jsonArray.length() == 0 ? "No Records Found" : "Report could not be saved", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /* Checks if external storage is mounted read-only */
    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /* Checks if external storage is mounted with read/write access */
    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }
}
