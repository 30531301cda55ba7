package com.ixsalix.android.pkwebview

import android.net.Uri
import android.webkit.WebResourceRequest
import com.ixsalix.android.pkwebview.api.WebviewManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class JsStoreRequestTest : PkWebviewTestBase() {

    private fun data(r: org.json.JSONObject) = r.getJSONObject("data")

    @Test fun requestGetPostCacheErrorAndJsonUrl() {
        val a = open().get()
        server.enqueue(MockResponse().setBody("one"))
        val get = """{"url":"${url("/g")}","method":"get","cacheKey":"ck","headers":{"X-A":"1"},"data":{"q":"1"}}"""
        assertEquals("one", data(call(a, "request", get)).getString("data"))
        server.takeRequest().let {
            assertEquals("GET", it.method)
            assertEquals("1", it.getHeader("X-A"))
            assertEquals("1", it.requestUrl!!.queryParameter("q"))
        }
        server.enqueue(MockResponse().setBody("two").setHeadersDelay(10, TimeUnit.SECONDS))
        assertEquals("one", data(call(a, "request", get)).getString("data"))
        server.takeRequest()

        server.enqueue(MockResponse().setBody("ok"))
        val form = """{"url":"${url("/p")}","method":"post","headers":{"Content-Type":"application/x-www-form-urlencoded"},"data":{"a":"b"}}"""
        assertEquals("ok", data(call(a, "request", form)).getString("data"))
        server.takeRequest().let {
            assertEquals("POST", it.method)
            assertEquals("a=b", it.body.readUtf8())
        }

        server.enqueue(MockResponse().setResponseCode(500).setBody("bad"))
        val err = call(a, "request", """{"url":"${url("/e")}","method":"get"}""")
        assertEquals("500", err.getString("code"))
        val res = data(err).getJSONObject("response")
        assertEquals(500, res.getInt("status"))
        assertEquals("bad", res.getString("data"))
        assertTrue(data(err).has("message"))

        server.enqueue(MockResponse().setBody("""{"k":1}"""))
        assertEquals("""{"k":1}""", data(call(a, "requestJsonUrl", """{"url":"${url("/j")}"}""")).getString("data"))
    }

    @Test fun initWordSqlThenExeSqlQueryAndUpdate() {
        val a = open().get()
        server.enqueue(MockResponse().setBody("""{"RECORDS":[{"word":"apple","paraphrase":"fruit"},{"word":"book"}]}"""))
        assertEquals("200", call(a, "initWordSql", """{"url":"${url("/w")}"}""").getString("code"))
        val q = """{"sql":"SELECT word, paraphrase FROM words WHERE word = ?","argsArray":["apple"],"useQuery":true}"""
        assertEquals("fruit", data(call(a, "exeSql", q)).getJSONArray("list").getJSONObject(0).getString("paraphrase"))
        val u = """{"sql":"UPDATE words SET paraphrase = ? WHERE word = ?","argsArray":["pie","apple"]}"""
        assertEquals("200", call(a, "exeSql", u).getString("code"))
        assertEquals("pie", data(call(a, "exeSql", q)).getJSONArray("list").getJSONObject(0).getString("paraphrase"))
        assertEquals("500", call(a, "exeSql", """{"sql":""}""").getString("code"))
    }

    @Test fun putGetRemoveCleanAll() {
        val a = open().get()
        val get = { k: String -> data(call(a, "getString", """{"key":"$k"}""")) }
        fire(a, "putString", """{"key":"o","value":"{\"n\":1}"}""")
        fire(a, "putString", """{"key":"s","value":"text"}""")
        assertEquals(1, get("o").getJSONObject("data").getInt("n"))
        assertEquals("text", get("s").getString("data"))
        fire(a, "removeByKey", """{"key":"s"}""")
        assertEquals("", get("s").getString("data"))
        fire(a, "cleanAll")
        assertEquals("", get("o").getString("data"))
    }

    @Test fun offlinePackageDownloadedCheckedUnzippedAndServed() {
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("game/index.html")); it.write("<p>off</p>".toByteArray()) }
        }.toByteArray()
        val md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)))
        val list = """[{"name":"game","version":1,"sign":"$md5","url":"${url("/game.zip")}"},
            {"name":"bad","version":1,"sign":"0","url":"${url("/bad.zip")}"}]"""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/list") MockResponse().setBody(list) else MockResponse().setBody(Buffer().write(zip))
        }
        val a = open().get()
        WebviewManager.checkOfflineUpdate(app, url("/list"))
        val page = File(app.filesDir, "pk_unzip_packages/game/index.html")
        val zips = File(app.filesDir, "pk_zip_packages")
        waitFor { page.exists() && !File(zips, "game.zip").exists() && File(zips, "bad.zip").exists() }
        assertFalse(File(app.filesDir, "pk_unzip_packages/bad").exists())

        val req = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://127.0.0.1/game/index.html")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mutableMapOf<String, String>()
        }
        val client = shadowOf(sys(a)).webViewClient
        val res = client.shouldInterceptRequest(sys(a), req)!!
        assertEquals("text/html", res.mimeType)
        assertEquals("<p>off</p>", res.data.reader().readText())
        WebviewManager.disableOffline(listOf("http://127.0.0.1/game/index.html"))
        assertNull(client.shouldInterceptRequest(sys(a), req))
    }
}
