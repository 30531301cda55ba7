/*
 * Robolectric tests of the HTTP layer against a MockWebServer on 127.0.0.1. Each test sets a
 * default or named HttpUtilsConfig, queues answers and makes requests through HttpUtilsManage. It
 * then waits in await until the callbacks have written the expected number of lines to log. The
 * order and text of those lines, with the requests the server recorded, are what is checked.
 * Covered are body building, filters, group ordering, caching, status and code handlers, offline
 * failure, AES bodies over HTTPS and cache expiry.
 */
package com.ixsalix.android.interfacereques;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixsalix.android.interfacereques.cache.api.CacheManager;
import com.ixsalix.android.interfacereques.cache.api.entities.bean.CacheObject;
import com.ixsalix.android.interfacereques.cache.api.entities.bean.Expiry;
import com.ixsalix.android.interfacereques.func.AESEncryptData;
import com.ixsalix.android.interfacereques.interfaces.ABaseBeanRequest;
import com.ixsalix.android.interfacereques.interfaces.ABaseBeanResponse;
import com.ixsalix.android.interfacereques.interfaces.IHttpUtilsFilter;
import com.ixsalix.android.interfacereques.interfaces.OnRequestLoadingListen;
import com.ixsalix.android.interfacereques.interfaces.ResponseErrorListener;
import com.ixsalix.android.interfacereques.interfaces.callback.BaseHttpCallBack;
import com.ixsalix.android.pk_utils.log.UtilLog;
import com.ixsalix.android.pk_utils.log.base.Print;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsManageTest {
    private final MockWebServer server = new MockWebServer();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Written from callback and worker threads while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Switched to https only by the AES test, which turns the server to TLS.
     */
    private String scheme = "http";

    /**
     * The response envelope; the tests' bodies carry JSON fields named code and msg.
     */
    static class Env { String code, msg; }

    /**
     * toString returns the name, so a log line shows the parsed data, as in a:ok:ann.
     */
    static class Data { String name; public String toString() { return name; } }

    /**
     * Tells the library where the code and message are and that "0" means success; other codes
     * fail with the envelope's msg, as with b:fail:7:bad.
     */
    static class EnvResponse extends ABaseBeanResponse<Env> {
        public String getReturnCode(Env r) { return r.code; }
        public String getSuccessReturnCode() { return "0"; }
        public String getReturnErrorMsg(Env r) { return r.msg; }
    }

    /**
     * Records one line per event, prefixed with its name. Created as new Rec<Data>(...) {}, the
     * anonymous subclass keeps its type argument in its generic superclass at run time.
     */
    class Rec<T> extends BaseHttpCallBack<T> {
        final String n;
        Rec(String n) { this.n = n; }
        /**
         * A fail line ends with the data only when the callback holds some, as in a:fail:401:m:d.
         */
        public void onFail(String code, String reason) { log.add(n + ":fail:" + code + ":" + reason + (getData() == null ? "" : ":" + getData())); }
        public void onSuccess(T r) { log.add(n + ":ok:" + r); }
        public void onCache(T r) { log.add(n + ":cache:" + r); }
    }

    /**
     * Filter base matching any URL that contains path; every URL contains "/", so F("/") matches
     * all.
     */
    abstract static class F implements IHttpUtilsFilter {
        final String path;
        F(String path) { this.path = path; }
        public boolean matchUrl(String url) { return url.contains(path); }
        public void setFlag(Object flag) { }
    }

    /**
     * Port 0 lets the system pick a free port, which url reads back.
     */
    @Before public void start() throws Exception { server.start(InetAddress.getByName("127.0.0.1"), 0); }

    @After public void stop() throws Exception { server.shutdown(); }

    private String url(String path) { return scheme + "://127.0.0.1:" + server.getPort() + path; }

    /**
     * A success envelope whose data object holds only a name.
     */
    private static MockResponse ok(String name) { return new MockResponse().setBody("{\"code\":\"0\",\"data\":{\"name\":\"" + name + "\"}}"); }

    /**
     * The base config: EnvResponse reads the envelope and the callback's data comes from its data
     * field.
     */
    private static HttpUtilsConfig config() { return new HttpUtilsConfig().baseResponseBean(new EnvResponse()).responseDataKey("data"); }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    /**
     * Each round idles the main looper and sleeps 10 ms, until log has n lines or 500 rounds
     * (about 5 s) pass, then idles once more. It never fails by itself, so a missing line shows in
     * the assertion that follows. With n = 0 it only idles once.
     */
    private void await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && log.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void postJsonWithBaseParamsEnvelopeAndDataKey() throws Exception {
        final List<String> logged = new CopyOnWriteArrayList<>();
        // A Print that records each debug message, so the request and response logging can be
        // checked.
        UtilLog.INSTANCE.addPrint(new Print(true) { @Override public void d(String msg) { logged.add(msg); } });
        // Every request made with this default config gets token=t and v=1 added to its
        // parameters.
        HttpUtilsManage.setDefaultHttpUtilsConfig(config().baseRequestBean(new ABaseBeanRequest() {
            public Map<String, Object> baseParams(Context c) { return map("token", "t", "v", 1); }
        }));
        server.enqueue(ok("ann"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"7\",\"msg\":\"bad\"}"));
        // For this request v is removed and token is overwritten, so the body should carry q=1 and
        // token=u, with no v.
        HttpUtilsManage.get(ctx).load(url("/p")).param(map("q", "1")).removeBaseBeanByKeys(Arrays.asList("v"))
                .addOrSetBaseBeanByKey(map("token", "u")).post(new Rec<Data>("a") {});
        await(1);
        // The second answer has code 7 and no data, so b fails with the envelope's msg and nothing
        // after it.
        HttpUtilsManage.get(ctx).load(url("/p")).post(new Rec<Data>("b") {});
        await(2);
        assertEquals(Arrays.asList("a:ok:ann", "b:fail:7:bad"), log);
        RecordedRequest r = server.takeRequest();
        JSONObject body = new JSONObject(r.getBody().readUtf8());
        // takeRequest returns the first recorded request. The JSON values are read back as
        // strings, giving "POST 1 u false".
        assertEquals("POST 1 u false", r.getMethod() + " " + body.get("q") + " " + body.get("token") + " " + body.has("v"));
        // The logged lines must hold the request's method and URL and the raw response body.
        assertTrue(logged.toString().contains("POST " + url("/p")));
        assertTrue(logged.toString().contains("\"name\":\"ann\""));
    }

    @Test public void getRawTextWithTimestampUnlessOff() throws Exception {
        HttpUtilsManage.addHttpUtilsConfig("get", config());
        server.enqueue(new MockResponse().setBody("plain"));
        server.enqueue(new MockResponse().setBody("plain"));
        // A Rec<String> without an anonymous body gets the raw text, here "plain", even though the
        // config reads envelopes.
        HttpUtilsManage.get(ctx, "get").load(url("/g?a=1")).postOrGet("get", new Rec<String>("a"));
        await(1);
        HttpUtilsManage.get(ctx, "get").load(url("/g")).timeStamp(false).postOrGet("get", new Rec<String>("b"));
        await(2);
        assertEquals(Arrays.asList("a:ok:plain", "b:ok:plain"), log);
        RecordedRequest r = server.takeRequest();
        // A GET keeps its query and gets timestamp=<digits> appended by default.
        assertTrue(r.getMethod() + r.getPath(), r.getPath().matches("/g\\?a=1&timestamp=\\d+") && r.getMethod().equals("GET"));
        // With timeStamp(false) the path is sent exactly as given.
        assertEquals("/g", server.takeRequest().getPath());
    }

    @Test public void formPostSendsStringFields() throws Exception {
        HttpUtilsManage.setDefaultHttpUtilsConfig(config());
        server.enqueue(ok("f"));
        // n is an Integer and only a is sent: the form body is just a=1, so non-string values are
        // left out of form posts.
        HttpUtilsManage.get(ctx).load(url("/f")).formData().param(map("a", "1", "n", 2)).post(new Rec<Data>("f") {});
        await(1);
        assertEquals(Arrays.asList("f:ok:f"), log);
        RecordedRequest r = server.takeRequest();
        assertEquals("application/x-www-form-urlencoded a=1", r.getHeader("Content-Type") + " " + r.getBody().readUtf8());
    }

    @Test public void groupDeliversInOrderWhateverOrderAnswersCome() throws Exception {
        HttpUtilsManage.setDefaultHttpUtilsConfig(config());
        // /1 holds its headers back 400 ms, so /2's answer arrives well before /1's.
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().equals("/1") ? ok("one").setHeadersDelay(400, TimeUnit.MILLISECONDS) : ok("two");
            }
        });
        // addOrder puts both requests in group grp with orders 1 and 2; sealGroup on the second
        // closes the group to further members.
        HttpUtils first = HttpUtilsManage.get(ctx).load(url("/1")).addOrder("grp", 1);
        HttpUtils second = HttpUtilsManage.get(ctx).load(url("/2")).addOrder("grp", 2).sealGroup();
        // The later member is posted first, yet the expected log has 1 before 2. A member's
        // callback waits until every lower order has delivered.
        second.postGroup(new Rec<Data>("2") {});
        first.postGroup(new Rec<Data>("1") {});
        await(2);
        assertEquals(Arrays.asList("1:ok:one", "2:ok:two"), log);
    }

    @Test public void cacheAnswersFirstThenLiveAndOtherVersionMisses() throws Exception {
        HttpUtilsManage.setDefaultHttpUtilsConfig(config());
        for (String n : new String[]{"v1", "v2", "v3"}) server.enqueue(ok(n));
        // No entry for job5 exists yet, so a gets only the live answer v1, which is then kept
        // under job5.
        HttpUtilsManage.get(ctx).load(url("/c")).cacheKey(new CacheObject("job5")).post(new Rec<Data>("a") {});
        await(1);
        // b first gets the stored v1 through onCache, then the live v2; await(3) waits for both.
        HttpUtilsManage.get(ctx).load(url("/c")).cacheKey(new CacheObject("job5")).post(new Rec<Data>("b") {});
        await(3);
        // A CacheObject with the second argument "9" misses the entry stored under job5 alone, so
        // c gets only the live v3.
        HttpUtilsManage.get(ctx).load(url("/c")).cacheKey(new CacheObject("job5", "9")).post(new Rec<Data>("c") {});
        await(4);
        assertEquals(Arrays.asList("a:ok:v1", "b:cache:v1", "b:ok:v2", "c:ok:v3"), log);
    }

    @Test public void filtersNextToRequestAndStop() throws Exception {
        // Filters run in the order added. The /stop one ends the request, the second adds k=v and
        // passes the map on with next, and the third sends header H and body field fp through
        // toRequest.
        HttpUtilsConfig c = config().addBeforeRequestFilter(new F("/stop") {
            public void exeFilter(IFilterExeFinish f, Map<String, Object> p) { f.stop("no"); }
        }).addBeforeRequestFilter(new F("/") {
            public void exeFilter(IFilterExeFinish f, Map<String, Object> p) { p.put("k", "v"); f.next(p); }
        }).addBeforeRequestFilter(new F("/") {
            // The parameter map also holds needAuth, so for /go, H is "v" plus "true": vtrue.
            public void exeFilter(IFilterExeFinish f, Map<String, Object> p) { f.toRequest(map("H", p.get("k") + "" + p.get("needAuth")), map("fp", "1"), null); }
        });
        HttpUtilsManage.setDefaultHttpUtilsConfig(c);
        server.enqueue(ok("x"));
        // stop("no") fails the callback with code -3452 and the given reason.
        HttpUtilsManage.get(ctx).load(url("/stop")).post(new Rec<Data>("s") {});
        await(1);
        HttpUtilsManage.get(ctx).load(url("/go")).needAuth(true).post(new Rec<Data>("g") {});
        await(2);
        assertEquals(Arrays.asList("s:fail:-3452:no", "g:ok:x"), log);
        RecordedRequest r = server.takeRequest();
        assertEquals("/go vtrue 1", r.getPath() + " " + r.getHeader("H") + " " + new JSONObject(r.getBody().readUtf8()).get("fp"));
        // Only /go reached the server, so the stopped request sent nothing.
        assertEquals(1, server.getRequestCount());
    }

    @Test public void specialCodesStatusHandlersErrorListenerAndOffline() throws Exception {
        // Envelope code 401 goes to the special-code handler and HTTP 500 to the status handler;
        // the error listener gets both code and HTTP failures.
        HttpUtilsConfig c = config().addSpecialReturnCode("401", (cx, req, body) -> log.add("special"))
                .addHttpReturnCodeHandler(500, (cx, status, req, body) -> log.add("status:" + status + ":" + body))
                .setErrorListener(new ResponseErrorListener() {
                    public void onError(String u, int type, String a, String b, String m) { log.add("error:" + type + ":" + a + ":" + m); }
                    public void onCodeError(String u, String code, String msg) { log.add("code:" + code + ":" + msg); }
                });
        HttpUtilsManage.setDefaultHttpUtilsConfig(c);
        server.enqueue(new MockResponse().setBody("{\"code\":\"401\",\"msg\":\"m\",\"data\":{\"name\":\"d\"}}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        server.enqueue(new MockResponse().setResponseCode(404));
        // The 401 envelope gives three lines: the special handler, onCodeError with code and msg,
        // and the callback's failure with the data d.
        HttpUtilsManage.get(ctx).load(url("/a")).post(new Rec<Data>("a") {});
        await(3);
        // The 500 answer gives onError with type 1, the status and "post", then the status handler
        // with the body; no callback line is expected.
        HttpUtilsManage.get(ctx).load(url("/b")).post(new Rec<Data>("b") {});
        await(5);
        // 404 has no handler, so after onError the callback fails with 404 and the library's
        // default message.
        HttpUtilsManage.get(ctx).load(url("/c")).post(new Rec<Data>("c") {});
        await(7);
        assertEquals(Arrays.asList("special", "code:401:m", "a:fail:401:m:d", "error:1:500:post", "status:500:boom",
                "error:1:404:post", "c:fail:404:系统异常,请稍后再试"), log);
        // A work-status check returning false means offline: the request fails with -1 and the
        // server count stays at 3.
        HttpUtilsManage.addHttpUtilsConfig("offline", config().addJudgeWorkStatus(() -> false));
        HttpUtilsManage.get(ctx, "offline").load(url("/d")).post(new Rec<Data>("d") {});
        await(8);
        assertEquals("d:fail:-1:网络异常，请检查网络", log.get(7));
        assertEquals(3, server.getRequestCount());
    }

    @Test public void aesBodiesLoadingListenerAndIgnoredSslCertificate() throws Exception {
        File ks = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ks.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC", "-alias", "s",
                "-dname", "CN=other.invalid", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.getPath(),
                "-storepass", "secret1", "-keypass", "secret1").inheritIO().start().waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(ks), "secret1".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "secret1".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Key managers only: the server presents the generated certificate, and no trust managers
        // are set since it checks no client.
        ssl.init(kmf.getKeyManagers(), null, null);
        // false: the server speaks TLS directly rather than through a proxy tunnel.
        server.useHttps(ssl.getSocketFactory(), false);
        scheme = "https";
        String key = "0123456789abcdef";
        // The test expects the call to succeed against this certificate with ignoreSslCer set.
        // With useAESEncryData, the request and response bodies pass through AES with the given
        // key.
        HttpUtilsManage.addHttpUtilsConfig("aes", config().useAESEncryData(key).ignoreSslCer().setOnRequestLoadingListener(new OnRequestLoadingListen() {
            public void onRequestStart() { log.add("start"); }
            public void onRequestFinish() { log.add("finish"); }
        }));
        AESEncryptData aes = new AESEncryptData(key);
        // The server sends the success envelope encrypted with the same key, so the client must
        // decrypt it before reading code and data.
        server.enqueue(new MockResponse().setBody(aes.encryptRequestBody("{\"code\":\"0\",\"data\":{\"name\":\"sec\"}}")));
        HttpUtilsManage.get(ctx, "aes").load(url("/s")).param(map("a", "1")).post(new Rec<Data>("s") {});
        await(3);
        // The loading listener's start and finish both come before the success callback.
        assertEquals(Arrays.asList("start", "finish", "s:ok:sec"), log);
        // The recorded request body decodes with the same key to {"a":"1"}, so the parameters went
        // out encrypted.
        assertEquals("{\"a\":\"1\"}", aes.decodeResponseBody(server.takeRequest().getBody().readUtf8()));
    }

    @Test public void getNoConfigPostsWithoutAnyConfig() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        // Without any config there is no envelope, and the raw body hello reaches onSuccess.
        HttpUtilsManage.getNoConfig(ctx).load(url("/n")).post(new Rec<String>("n") {});
        await(1);
        assertEquals(Arrays.asList("n:ok:hello"), log);
    }

    @Test public void failurePathsEmptyCodeAndUnparsableBodies() throws Exception {
        HttpUtilsManage.setDefaultHttpUtilsConfig(config());
        server.enqueue(new MockResponse().setBody("{\"msg\":\"x\"}"));
        server.enqueue(new MockResponse().setBody("[1]"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"data\":[1]}"));
        // A body with no code fails with -100. A JSON array body fails with code exception, and so
        // does a data field holding an array where Data expects an object.
        String[] expected = {"-100", "exception", "exception"};
        for (int i = 0; i < 3; i++) {
            HttpUtilsManage.get(ctx).load(url("/e")).post(new Rec<Data>("e") {});
            await(i + 1);
            assertTrue(log.get(i), log.get(i).startsWith("e:fail:" + expected[i] + ":"));
        }
    }

    @Test public void filterHeadersAndParamsJoinTheRequestsAndAStopFailsAGet() throws Exception {
        // requestDataKey("d") nests the body fields under d.
        HttpUtilsManage.addHttpUtilsConfig("keyed", config().requestDataKey("d").addBeforeRequestFilter(new F("/stop") {
            public void exeFilter(IFilterExeFinish f, Map<String, Object> p) { f.stop("no"); }
        }).addBeforeRequestFilter(new F("/k") {
            public void exeFilter(IFilterExeFinish f, Map<String, Object> p) { f.toRequest(map("H", "h"), map("fp", "1"), null); }
        }));
        server.enqueue(ok("k"));
        HttpUtilsManage.get(ctx, "keyed").load(url("/k")).header(map("A", "a")).post(new Rec<Data>("k") {});
        await(1);
        // A GET whose filter stops fails the same way as a POST, with -3452 and the reason.
        HttpUtilsManage.get(ctx, "keyed").load(url("/stop")).get(new Rec<String>("g"));
        await(2);
        assertEquals(Arrays.asList("k:ok:k", "g:fail:-3452:no"), log);
        RecordedRequest r = server.takeRequest();
        // The caller's header A and the filter's header H are both sent, and the filter's field
        // lands inside d.
        assertEquals("a h {\"d\":{\"fp\":\"1\"}}", r.getHeader("A") + " " + r.getHeader("H") + " " + r.getBody().readUtf8());
    }

    @Test public void groupTurnsPassOnStopsAndConcurrentFinishesWithoutWaitingOnTheUiThread() throws Exception {
        HttpUtilsManage.addHttpUtilsConfig("grp", config().addBeforeRequestFilter(new F("/stop") {
            public void exeFilter(IFilterExeFinish f, Map<String, Object> p) { f.stop("no"); }
        }));
        server.enqueue(ok("two"));
        // Order 1 is stopped by its filter, yet that failure ends its turn, so member 2's answer
        // is then delivered.
        HttpUtils first = HttpUtilsManage.get(ctx, "grp").load(url("/stop")).addOrder("stop", 1);
        HttpUtilsManage.get(ctx, "grp").load(url("/2")).addOrder("stop", 2).sealGroup().postGroup(new Rec<Data>("2") {});
        first.postGroup(new Rec<Data>("1") {});
        await(2);
        // Offline, the later member is posted first on the UI thread, the earlier one later from another.
        HttpUtilsManage.addHttpUtilsConfig("off", config().addJudgeWorkStatus(() -> false));
        HttpUtils one = HttpUtilsManage.get(ctx, "off").load(url("/o")).addOrder("ui", 1);
        // Posts order 1 from another thread after a 300 ms pause.
        new Thread(() -> { LockSupport.parkNanos(300_000_000L); log.add("other"); one.postGroup(new Rec<Data>("o1") {}); }).start();
        HttpUtilsManage.get(ctx, "off").load(url("/o")).addOrder("ui", 2).sealGroup().postGroup(new Rec<Data>("o2") {});
        // Reached before order 1 is posted, so postGroup on the UI thread returned without waiting
        // for the earlier member.
        log.add("ui free");
        await(6);
        String off = ":fail:-1:网络异常，请检查网络";
        // o1 fails first even though o2 was posted 300 ms earlier, so the group keeps its order
        // offline too.
        assertEquals(Arrays.asList("1:fail:-3452:no", "2:ok:two", "ui free", "other", "o1" + off, "o2" + off), log);
        // Members of one group finishing at the same moment on their own threads.
        AtomicBoolean go = new AtomicBoolean();
        for (int i = 0; i < 100; i++) {
            // All 100 members join group race on this thread before any worker starts posting.
            HttpUtils h = HttpUtilsManage.get(ctx, "off").load(url("/o")).addOrder("race", i);
            // Each thread spins until go is set, then seals and posts, so the members finish at
            // nearly the same moment.
            new Thread(() -> { while (!go.get()) Thread.yield(); h.sealGroup().postGroup(new Rec<Data>("r") {}); }).start();
        }
        go.set(true);
        // Six lines are already in log, so 106 means all 100 racers answered.
        await(106);
        // Exactly 100 r lines: none was lost and none delivered twice.
        assertEquals(log.toString(), 100, log.stream().filter(s -> s.startsWith("r:")).count());
    }

    @Test public void requestGroupOrderAndSealing() throws Exception {
        RequestGroup g = new RequestGroup();
        // Orders are added out of sequence: 3, 1, 2.
        for (int o : new int[]{3, 1, 2}) g.addARequest(o);
        // Only the lowest order still in the group may call back, whatever order the members
        // joined in.
        assertEquals("true false false", g.canCallback(1) + " " + g.canCallback(2) + " " + g.canCallback(3));
        g.removeByOrder(1);
        assertEquals("true false", g.canCallback(2) + " " + g.canCallback(3));
        g.removeByOrder(2);
        g.removeByOrder(3);
        // Once every order has been removed, the group reports that it can be dropped.
        assertTrue(g.shouldRemove());
        HttpUtilsManage.setDefaultHttpUtilsConfig(config());
        HttpUtilsManage.get(ctx).load(url("/x")).addOrder("sealed", 1).sealGroup();
        // Order 2 joins after the group was sealed, and the zero count shows its post sent no
        // request.
        HttpUtilsManage.get(ctx).load(url("/x")).addOrder("sealed", 2).postGroup(new Rec<Data>("late") {});
        await(0);
        assertEquals(0, server.getRequestCount());
    }

    @Test public void cacheExpiryAndPermanentEntries() {
        CacheManager cm = CacheManager.get();
        // With expiry time -5 the entry reads back as absent.
        cm.setByCacheObject(ctx, new CacheObject("old", Expiry.time(-5)), "x");
        // With expiry time -1 the entry is kept and reads back as y.
        cm.setByCacheObject(ctx, new CacheObject("ever", Expiry.time(-1)), "y");
        assertNull(cm.getByCacheObject(ctx, new CacheObject("old")));
        assertEquals("y", cm.getByCacheObject(ctx, new CacheObject("ever")));
        assertNull(cm.getByCacheObject(ctx, new CacheObject("none")));
        // A null CacheObject is refused with false.
        assertFalse(cm.setByCacheObject(ctx, null, "z"));
    }
}
