/*
 * Exercises the log system's reporting paths through AHLogSystemGetter and AHCrashInnerLogSystem,
 * and checks what StandInServer receives at four endpoint paths: error traces, performance
 * reports, collected timings and crashes. Each report body is URL-encoded form data with one key
 * whose value is JSON, which form decodes and checks. Failures are simulated with a server fault
 * setting. The tests then count files with a given suffix in FileUtil's root folder and trigger a
 * resend, expecting the files to go once it succeeds. Channel, user agent and app id come from the
 * app's own log-system instance rather than from anything set here.
 */
package com.miravex.autohome.logsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.calbedor.ahcrashanalysis.AHCrashInnerLogSystem;
import com.calbedor.host.Host;
import com.calbedor.net.antihijack.AHLogSystemGetter;
import com.calbedor.standin.StandInServer;
import com.calbedor.tvautohome.constants.NetConstant;
import com.calbedor.tvautohome.utils.DeviceHelper;
import com.miravex.autohome.logsystem.common.Constant;
import com.miravex.autohome.logsystem.utils.FileUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The log system as the app drives it: TVApplication initialises it, the anti-hijack engine,
 * mainlib and the crash analysis report through their reflective bridges.
 */
@RunWith(RobolectricTestRunner.class)
public class AHLogSystemTest {
    /**
     * Paths matched against the requests StandInServer received; COLLECT differs from PERFORMANCE
     * only by its 1_0 segment.
     */
    private static final String TRACE = "applogapi.vendor.example/app/analyze/trace";
    private static final String PERFORMANCE = "applogapi.vendor.example/app/analyze/performance";
    private static final String COLLECT = "applogapi.vendor.example/app/1_0/analyze/performance";
    private static final String CRASH = "applogapi.vendor.example/app/analyze/crash";

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInServer.resetSettings();
        StandInServer.clearReceived();
    }

    /**
     * Waits for at least count requests but returns all of them, so callers index into a list that
     * may hold more.
     */
    private static List<Map<String, String>> awaitPosts(String where, int count) {
        Host.idleUntil(() -> StandInServer.received(where).size() >= count, 15000);
        return StandInServer.received(where);
    }

    private static Map<String, String> performance(String reqid) {
        for (Map<String, String> post : StandInServer.received(PERFORMANCE)) {
            // Picks the post by its reqid header, since the app's own requests also post
            // performance reports to this path.
            if (reqid.equals(post.get("header:reqid"))) return post;
        }
        return null;
    }

    private static List<Map<String, String>> collected() {
        List<Map<String, String>> ours = new ArrayList<>();
        for (Map<String, String> post : StandInServer.received(COLLECT)) {
            // Keeps only timings whose body names the test's host, which drops those from the
            // app's own requests.
            if (post.get("body").contains("a.example")) ours.add(post);
        }
        return ours;
    }

    /** The value of a report's single form key; the whole body is URL-encoded once. */
    private static String form(Map<String, String> post, String key) throws Exception {
        // After one decode, strips "key=" from the front; a body with a second key would leave
        // that key in the returned text and break the JSON parse.
        assertEquals("POST", post.get("method"));
        String body = URLDecoder.decode(post.get("body"), "UTF-8");
        assertTrue(body, body.startsWith(key + "="));
        return body.substring(key.length() + 1);
    }

    private static File[] logFiles(String suffix) {
        // listFiles gives null when the folder is missing; that case becomes an empty array so
        // counts start at zero.
        File[] files = new File(FileUtil.getRootFolder()).listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }

    @Test
    public void errorReportOfAGetIsPostedWithItsResponseInBase64() throws Exception {
        AHLogSystemGetter.reportErrorLog("https://a.example/list", "https://198.51.100.1/list", null, 404,
                null, "<html>hijacked</html>", 102, 3, "not json",
                "{\"requestmethod\":\"GET\",\"reqid\":\"r-1\",\"retrytype\":2,\"strategy\":\"direct\"}");

        // The GET's request id and method travel as request headers as well as inside the JSON.
        Map<String, String> post = awaitPosts(TRACE, 1).get(0);
        assertEquals("r-1", post.get("header:reqid"));
        assertEquals("GET", post.get("header:reqmethod"));
        JSONObject json = new JSONObject(form(post, "errorjson"));
        // The raw HTML response is sent as Base64 of its UTF-8 bytes, with no line breaks.
        assertEquals(Base64.encodeToString("<html>hijacked</html>".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
                json.getString("responsedata"));
        assertEquals(102, json.getInt("errortype"));
        assertEquals(3, json.getInt("errorsubtype"));
        assertEquals(2, json.getInt("retrytype"));
        assertEquals("404", json.getString("httpcode"));
        // The keys the report reads itself from the extra JSON, here requestmethod, reqid and
        // retrytype, are left out of extrainfo, so only strategy remains.
        assertEquals("{\"strategy\":\"direct\"}", json.getJSONObject("extrainfo").toString());
        // what TVApplication gave init: the manifest's channel, the app's UA, a = 2
        assertEquals("tv", json.getString("channel"));
        assertEquals(NetConstant.USER_AGENT, json.getString("useragent"));
        assertEquals(2, json.getInt("appid"));
        assertEquals("7.6.0", json.getString("appversion"));
    }

    @Test
    public void errorReportCarriesTheRequestAndTheResponseHeadersEachUnderItsOwnKey() throws Exception {
        AHLogSystemGetter.reportErrorLog("https://a.example/list", "https://198.51.100.1/list",
                Collections.singletonMap("Host", "a.example"), 302, Collections.singletonMap("Location", "https://b.example/"),
                null, 102, 5, "redirect", "");

        JSONObject json = new JSONObject(form(awaitPosts(TRACE, 1).get(0), "errorjson"));
        // Headers are sent as JSON strings nested inside the report, so each one is parsed a
        // second time.
        assertEquals("a.example", new JSONObject(json.getString("requestheader")).getString("Host"));
        assertEquals("https://b.example/", new JSONObject(json.getString("responseheader")).getString("Location"));
    }

    @Test
    public void errorReportWhoseTimestampIsADateIsStillPosted() throws Exception {
        // A timestamp given as text rather than a number must not stop the report from being
        // posted.
        AHLogSystemGetter.reportErrorLog("https://a.example/list", "https://a.example/list", null, 404, null,
                null, 102, 3, "not json", "{\"timestamp\":\"2023-11-14 22:13:20\"}");

        JSONObject json = new JSONObject(form(awaitPosts(TRACE, 1).get(0), "errorjson"));
        assertEquals(102, json.getInt("errortype"));
        assertEquals("404", json.getString("httpcode"));
    }

    @Test
    public void errorReportOfAPostCarriesItsDataEncryptedWithAKeyOfItsOwn() throws Exception {
        String extra = "{\"requestmethod\":\"POST\",\"requestdata\":\"user=42&token=secret\"}";
        AHLogSystemGetter.reportErrorLog("https://a.example/save", "https://a.example/save", null, 500, null,
                "{\"returncode\":1}", 104, 0, "server error", extra);
        AHLogSystemGetter.reportErrorLog("https://a.example/save", "https://a.example/save", null, 500, null,
                "{\"returncode\":1}", 104, 0, "server error", extra);

        List<Map<String, String>> posts = awaitPosts(TRACE, 2);
        assertEquals("POST", posts.get(0).get("header:reqmethod"));
        // The plain token must not appear anywhere in the body, since the POST data is sent
        // encrypted.
        assertFalse(posts.get(0).get("body").contains("secret"));
        JSONObject first = new JSONObject(form(posts.get(0), "errorjson"));
        JSONObject second = new JSONObject(form(posts.get(1), "errorjson"));
        for (String field : new String[]{"requestdata", "responsedata"}) {
            JSONObject data = new JSONObject(first.getString(field));
            // the AES key wrapped in one block of the 2048-bit RSA key; the data in AES blocks
            assertEquals(256, Base64.decode(data.getString("key"), Base64.NO_WRAP).length);
            assertEquals(0, Base64.decode(data.getString("val"), Base64.NO_WRAP).length % 16);
        }
        // The 20 bytes of user=42&token=secret fill two 16-byte AES blocks after padding, giving
        // 32 bytes.
        assertEquals(32, Base64.decode(new JSONObject(first.getString("requestdata")).getString("val"), Base64.NO_WRAP).length);
        // Two reports of the same response give different ciphertext, which shows a fresh key is
        // used for each report.
        assertNotEquals(new JSONObject(first.getString("responsedata")).getString("val"),
                new JSONObject(second.getString("responsedata")).getString("val"));
    }

    @Test
    public void codes130000And140000GoAsOtherLogsKeptOnFailureAndSentOnceLater() throws Exception {
        // The trace path fails, so a report of type 130000 is expected to be kept as one more
        // .other file. The count is taken first because files may remain from earlier tests.
        StandInServer.setting("fault:" + TRACE, "status500");
        int kept = logFiles(".other").length;
        AHLogSystemGetter.reportErrorLog(null, null, null, 0, null, null, 130000, 7, "proxy down", "");
        awaitPosts(TRACE, 1);
        assertTrue(Host.idleUntil(() -> logFiles(".other").length == kept + 1, 5000));

        // postLocalLogToServer resends the kept log; the second trace post is that resend, and
        // afterwards no .other file may remain.
        AHLogSystemGetter.getInstance().postLocalLogToServer();
        JSONObject json = new JSONObject(form(awaitPosts(TRACE, 2).get(1), "errorjson"));
        assertEquals(130000, json.getInt("errortype"));
        // The message still shows its space as + after form's single decode, so it was
        // form-encoded once more inside the kept log.
        assertEquals("proxy+down", json.getString("errormessage"));
        assertTrue(Host.idleUntil(() -> logFiles(".other").length == 0, 5000));
    }

    @Test
    public void performanceReportIsPosted() throws Exception {
        AHLogSystemGetter.reportPerformanceLog("r-2", "https://a.example/list?page=1", 120, 200,
                "{\"reqtype\":1,\"domain\":\"a.example\",\"requestmethod\":\"GET\",\"requeststarttime\":1700000000000}");

        // The app's own sampled requests report here too, each under its own reqid.
        assertTrue(Host.idleUntil(() -> performance("r-2") != null, 15000));
        Map<String, String> post = performance("r-2");
        JSONObject json = new JSONObject(form(post, "errorjson"));
        assertEquals("r-2", json.getString("reqid"));
        // The url field stays percent-encoded after form's decode.
        assertEquals("https%3A%2F%2Fa.example%2Flist%3Fpage%3D1", json.getString("url"));
        assertEquals(120, json.getLong("time"));
        assertEquals(200, json.getInt("status"));
        assertEquals(1700000000000L, json.getLong("requeststarttime"));
        JSONObject data = json.getJSONObject("data");
        assertEquals("a.example", data.getString("domain"));
        assertEquals(1, data.getInt("reqtype"));
        assertEquals("tv", data.getString("channel"));
    }

    @Test
    public void everyTenthCollectedTimingIsForwarded() throws Exception {
        // The app's own start requests are timed through the same counter: let them pass first.
        Host.idleUntil(() -> false, 1500);
        for (int i = 0; i < 20; i++) {
            // Each call passes i as the time taken. With every tenth timing forwarded, 20 calls
            // give exactly two posts whose times differ by 10.
            AHLogSystemGetter.collectRequestInMills("https://a.example/r" + i, "https://a.example/r" + i, null, i);
        }
        Host.idleUntil(() -> collected().size() >= 2, 15000);
        // A further 800 ms of idling lets any extra post arrive, so the count of two is exact.
        Host.idleUntil(() -> false, 800);
        List<Map<String, String>> posts = collected();
        assertEquals(2, posts.size());
        long first = new JSONObject(form(posts.get(0), "visittimestamp")).getLong("visitinmils");
        long second = new JSONObject(form(posts.get(1), "visittimestamp")).getLong("visitinmils");
        assertEquals(10, Math.abs(second - first));
    }

    @Test
    public void crashIsKeptInACrashFileUntilItsUploadSucceeds() throws Exception {
        // The crash is written straight away as a .crash file in the root folder, holding the
        // crash text under crashinfo in JSON.
        AHCrashInnerLogSystem.getInstance().reportCrashLog("java.lang.IllegalStateException: boom", "c0ffee",
                1700000000000L, "MainActivity onCreate#", "beef", 5000L, 1.5f, 40f);
        File[] crashes = logFiles(".crash");
        assertEquals(1, crashes.length);
        assertEquals("java.lang.IllegalStateException: boom",
                new JSONObject(new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8)).getString("crashinfo"));

        StandInServer.setting("fault:" + CRASH, "status500");
        // A push message with isuploadlocallog set makes the log system upload kept logs; while
        // the crash path fails, the file must stay.
        AHLogSystemGetter.getInstance().setPushMessage("{\"isuploadlocallog\":true}");
        awaitPosts(CRASH, 1);
        Host.idleUntil(() -> false, 500);
        assertTrue(crashes[0].exists());

        AHLogSystemGetter.getInstance().setPushMessage("{\"isuploadlocallog\":true}");
        // With platform= removed, the crash upload is itself a form of &-separated fields, so
        // crashinfo and channel are found between ampersands.
        String body = form(awaitPosts(CRASH, 2).get(1), "platform");
        assertTrue(body, body.contains("&crashinfo=java.lang.IllegalStateException: boom&"));
        assertTrue(body, body.contains("&channel=tv&"));
        assertTrue(Host.idleUntil(() -> !crashes[0].exists(), 5000));
    }

    @Test
    public void aPriorRandomNumReplacesTheGetNumberOnlyWhileValid() {
        // Taken before any prior number is set, this is the value the getter falls back to.
        int getNumber = AHLogSystemGetter.getRandomNum();
        AHLogSystem.getInstance().setPriorRandomNum(getNumber + 7, 60);
        assertEquals(getNumber + 7, AHLogSystemGetter.getRandomNum());
        // A validity of 0 makes the prior number lapse at once, so the earlier number comes back.
        AHLogSystem.getInstance().setPriorRandomNum(getNumber + 7, 0);
        assertEquals(getNumber, AHLogSystemGetter.getRandomNum());
    }

    @Test
    public void initReadsTheSamplingNumbersFromTheServerConfig() {
        StandInServer.setting("log.randomnum", "17");
        StandInServer.setting("log.postrandomnum", "3");
        StandInServer.setting("log.imagerandomnum", "200");
        // a second instance, given what TVApplication gives the app's one
        AHLogSystem logSystem = new AHLogSystem();
        Context context = RuntimeEnvironment.getApplication();
        logSystem.init(context, "tv", NetConstant.USER_AGENT, DeviceHelper.getIMEI(context), null, null, null, 2,
                Constant.ERROR_LOG_BASE_URL, "2");

        // Only the image number is polled, since init loads the config in the background; once it
        // is in, the other two are checked at once.
        assertTrue(Host.idleUntil(() -> logSystem.getIMGRandomNum() == 200, 10000));
        assertEquals(17, logSystem.getRandomNum());
        assertEquals(3, logSystem.getPOSRandomNum());
        Map<String, String> query = new HashMap<>();
        // Splits the first config request's query into a map, cutting each pair at its first =
        // only.
        for (String pair : StandInServer.received("applog/config.ashx").get(0).get("query").split("&")) {
            query.put(pair.split("=", 2)[0], pair.split("=", 2)[1]);
        }
        assertEquals("2", query.get("pm"));
        assertEquals("2", query.get("a"));
        assertEquals("7.6.0", query.get("v"));
        assertEquals("all", query.get("did"));
    }
}
