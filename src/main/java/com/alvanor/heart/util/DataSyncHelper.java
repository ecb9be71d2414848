package com.alvanor.heart.util;

import com.alvanor.heart.model.TbV3HeartRateModel;
import com.alvanor.heart.model.TbV3SportModel;
import com.alvanor.heart.model.TbV3SportTotalModel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * What the stores hand on after saving a row, and the band sync's record files. The project names
 * no upload address, so the upload members send nothing: a saved row lives in the database only.
 */
public class DataSyncHelper {

    /** Would upload a saved sport row; with no upload address nothing is sent. */
    public static void syncSport(TbV3SportModel model) {
    }

    /** Would upload a saved heart-rate row; with no upload address nothing is sent. */
    public static void sync(TbV3HeartRateModel model) {
    }

    /** Would upload a saved or updated day total; with no upload address nothing is sent. */
    public static void uploadSportTotal(TbV3SportTotalModel model) {
    }

    /** Appends text as one line to the file fileName in ZeronerMyApplication.appDir. */
    public static void writeToFile(String text, String fileName) {
        // The true flag opens the file for appending, so each call adds a line. The writer is
        // closed even when write throws.
        try (FileWriter writer = new FileWriter(new File(ZeronerMyApplication.appDir, fileName), true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            // A failed write is only printed: the caller is not told and the line is lost.
            e.printStackTrace();
        }
    }
}
