package com.draverio.logger;

import java.io.FileWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File sink of Logger: lines are appended on one background thread, in the order they come.
 */
public class LogFile {

    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public static synchronized void setExecutor(ExecutorService executor) {
        LogFile.executor = executor;
    }

    /**
     * Appends log and a line separator to the file, which is created when missing; its folder
     * must exist.
     */
    public static void logToFile(final String filePath, final String log) {
        try {
            getExecutor().execute(() -> {
                try (FileWriter writer = new FileWriter(filePath, true)) {
                    writer.write(log + System.getProperty("line.separator"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
