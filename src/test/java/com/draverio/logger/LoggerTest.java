/*
 * Robolectric test that points Logger at a folder under the app's project folder, logs one error
 * and checks the text of that day's log file.
 */
package com.draverio.logger;

import static org.junit.Assert.assertTrue;

import com.draverio.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /** The log folder as ICUApplication.createProjectFolder sets it up, then one error line. */
    @Test
    public void writesLogFileAfterSetPath() throws Exception {
        File dir = new File(FileUtils.getFolderPath(RuntimeEnvironment.getApplication(), "ICU554"), "Logger");
        Logger.setPath(dir.getAbsolutePath(), "Log", "log");
        Logger.e("LoggerTest", "written to file");
        // The empty task is awaited so that the write queued on Logger's executor has finished
        // before the file is read.
        Logger.getExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);

        // The file name puts the prefix and extension given to setPath around today's date in
        // yyyy-MM-dd form.
        File file = new File(dir, "Log-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log");
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The file's text is the failure message, so a mismatch shows what was actually written.
        assertTrue(text, text.startsWith("ERROR    LoggerTest    ") && text.contains(" : written to file"));
    }
}
