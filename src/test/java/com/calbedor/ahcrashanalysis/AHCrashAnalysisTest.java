/*
 * Checks the crash path end to end: after AHCrashAnalysis.init and a start above home, an
 * exception that escapes a thread reaches both the init callback and the Host's default handler as
 * the same object, and the log system writes one .crash file whose JSON holds the visit path, its
 * MD5 and the trace with its cause.
 */
package com.calbedor.ahcrashanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calbedor.ahcrashanalysis.tracer.VisitPathQueue;
import com.calbedor.host.Host;
import com.calbedor.net.dns.util.MD5Util;
import com.calbedor.standin.StandInServer;
import com.miravex.autohome.logsystem.utils.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/** A crash caught with the path of the pages visited before it, handed to the log system. */
@RunWith(RobolectricTestRunner.class)
public class AHCrashAnalysisTest {

    /**
     * listFiles answers null when the root folder is missing or unreadable; an empty array then
     * lets callers count or loop without a null check.
     */
    private static File[] crashFiles() {
        File[] files = new File(FileUtil.getRootFolder()).listFiles((dir, name) -> name.endsWith(".crash"));
        return files == null ? new File[0] : files;
    }

    /** Crashes a thread, after clearing the log system's crash files of earlier tests. */
    private static void crash(String message) throws InterruptedException {
        for (File old : crashFiles()) old.delete();
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException(message, new ArithmeticException("cause"));
        });
        // join returns after the thread has ended, and the JVM runs the uncaught-exception handler
        // on that thread before it ends.
        crashing.start();
        crashing.join();
    }

    @Test
    public void anUncaughtCrashIsReportedWithTheVisitPathThenPassedOn() throws Exception {
        StandInServer.ensureStarted();
        Host host = new Host();
        AtomicReference<Throwable> callback = new AtomicReference<>();
        AHCrashAnalysis.getInstance().init(RuntimeEnvironment.getApplication(), callback::set);
        VisitPathQueue.getInstance().getVisitPathString();
        // The launcher screen and then NewsDetailActivity are visited, the two entries the
        // expected visit path lists in that order.
        host.startAboveHome(Host.explicitIntent(".news.NewsDetailActivity"));

        crash("tv crash");
        assertTrue(Host.idleUntil(() -> host.crash() != null, 10000));
        assertSame(host.crash(), callback.get());

        // crash() deleted earlier files, so exactly one file means this crash was written once.
        File[] crashes = crashFiles();
        assertEquals(1, crashes.length);
        JSONObject crash = new JSONObject(new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8));
        String visitPath = "com.calbedor.tvautohome.WelcomeActivity,com.calbedor.tvautohome.news.NewsDetailActivity";
        assertEquals(visitPath, crash.getString("visitpath"));
        assertEquals(MD5Util.md5(visitPath), crash.getString("visitpathmd5"));
        assertTrue(crash.getString("crashinfo").contains("IllegalStateException: tv crash"));
        assertTrue(crash.getString("crashinfo").contains("ArithmeticException: cause"));
    }
}
