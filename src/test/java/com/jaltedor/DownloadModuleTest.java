/*
 * Downloads a local file: URI into the app's root folder and checks the callback's success flag
 * and path. It then checks fileDir and fileExists through the same Answer, whose args each call
 * overwrites.
 */
package com.jaltedor;

import static org.junit.Assert.assertEquals;

import com.jaltedor.modules.jaltedor.DownloadModule;
import com.jaltedor.utils.AppUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class DownloadModuleTest extends Jobs {

    /**
     * The download answers off the main thread. This loop polls up to 500 times, about five
     * seconds, settling the main looper each time; args stays null if it never answers.
     */
    private Answer download(String fileName, String url) throws InterruptedException {
        Answer answer = new Answer();
        ((DownloadModule) module("DownloadModule")).download(fileName, url, answer);
        for (int i = 0; i < 500 && answer.args == null; i++) {
            Thread.sleep(10);
            settle();
        }
        return answer;
    }

    @Test
    public void downloadSavesTheFileInTheRootFolder() throws Exception {
        File source = File.createTempFile("theme", ".mp4");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        Answer answer = download("theme.mp4", source.toURI().toString());

        String path = AppUtils.getRootFolder() + "/theme.mp4";
        assertEquals(true, answer.args[0]);
        assertEquals(path, answer.args[1]);
        ((DownloadModule) module("DownloadModule")).fileDir(answer);
        assertEquals(AppUtils.getRootFolder(), answer.args[0]);
        ((DownloadModule) module("DownloadModule")).fileExists(path, answer);
        assertEquals(true, answer.args[0]);
    }

    @Test
    public void failedDownloadReportsFalseAndLeavesNoFile() throws Exception {
        // A URI to a file that does not exist makes the download answer false, and the path it
        // reports holds no file.
        Answer answer = download("missing.mp4", new File("/nonexistent/missing.mp4").toURI().toString());

        assertEquals(false, answer.args[0]);
        ((DownloadModule) module("DownloadModule")).fileExists((String) answer.args[1], answer);
        assertEquals(false, answer.args[0]);
    }
}
