/*
 * Exercises the request, SQL and key-value store calls that a page makes through the JS bridge.
 * Each call is dispatched through PkWebviewTestBase, and the JSON answer is read from the page
 * callback. The answer carries a string "code" and a "data" object. The web view requests are
 * served by MockWebServer, and each request is taken from it so that method, headers and body can
 * be checked in order.
 */
package com.ixsalix.android.pkwebview

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JsStoreRequestTest : PkWebviewTestBase() {

    /**
     * A bridge answer wraps its payload in "data", and for requests the response body sits one
     * level deeper, in data.data.
     */
    private fun data(r: org.json.JSONObject) = r.getJSONObject("data")

    @Test fun requestGetPostCacheErrorAndJsonUrl() {
        val a = open().get()
        server.enqueue(MockResponse().setBody("one"))
        val get = """{"url":"${url("/g")}","method":"get","cacheKey":"ck","headers":{"X-A":"1"}}"""
        assertEquals("one", data(call(a, "request", get)).getString("data"))
        server.takeRequest().let {
            assertEquals("GET", it.method)
            assertEquals("1", it.getHeader("X-A"))
        }
        // The server stays silent this time. The same request with cacheKey "ck" still yields
        // "one", so the cached body answers when the fetch fails.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
        assertEquals("one", data(call(a, "request", get)).getString("data"))
        // Takes the silent request off the server so that the next takeRequest sees the POST.
        server.takeRequest()

        server.enqueue(MockResponse().setBody("ok"))
        // The form-urlencoded Content-Type makes the data object go out as a form body. The map
        // {"a":"b"} becomes "a=b".
        val form = """{"url":"${url("/p")}","method":"post","headers":{"Content-Type":"application/x-www-form-urlencoded"},"data":{"a":"b"}}"""
        assertEquals("ok", data(call(a, "request", form)).getString("data"))
        server.takeRequest().let {
            assertEquals("POST", it.method)
            assertEquals("a=b", it.body.readUtf8())
        }

        // A 500 status gives code "500". The status and body are kept under data.response, next to
        // a message.
        server.enqueue(MockResponse().setResponseCode(500).setBody("bad"))
        val err = call(a, "request", """{"url":"${url("/e")}","method":"get"}""")
        assertEquals("500", err.getString("code"))
        val res = data(err).getJSONObject("response")
        assertEquals(500, res.getInt("status"))
        assertEquals("bad", res.getString("data"))
        assertTrue(data(err).has("message"))

        // A URL without a scheme cannot be requested, and the answer is code "-1".
        assertEquals("-1", call(a, "request", """{"url":"127.0.0.1/x"}""").getString("code"))
        server.enqueue(MockResponse().setBody("""{"k":1}"""))
        // requestJsonUrl hands back the body as a string, not as parsed JSON.
        assertEquals("""{"k":1}""", data(call(a, "requestJsonUrl", """{"url":"${url("/j")}"}""")).getString("data"))
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals("404", call(a, "requestJsonUrl", """{"url":"${url("/j")}"}""").getString("code"))
    }

    @Test fun initWordSqlThenExeSqlQueryAndUpdate() {
        val a = open().get()
        // initWordSql loads the downloaded RECORDS into the words table. The second record has no
        // paraphrase.
        server.enqueue(MockResponse().setBody("""{"RECORDS":[{"word":"apple","paraphrase":"fruit"},{"word":"book"}]}"""))
        assertEquals("200", call(a, "initWordSql", """{"url":"${url("/w")}"}""").getString("code"))
        // With useQuery true, exeSql returns the matching rows under data.list, one object per
        // row.
        val q = """{"sql":"SELECT word, paraphrase FROM words WHERE word = ?","argsArray":["apple"],"useQuery":true}"""
        assertEquals("fruit", data(call(a, "exeSql", q)).getJSONArray("list").getJSONObject(0).getString("paraphrase"))
        val u = """{"sql":"UPDATE words SET paraphrase = ? WHERE word = ?","argsArray":["pie","apple"]}"""
        assertEquals("200", call(a, "exeSql", u).getString("code"))
        assertEquals("pie", data(call(a, "exeSql", q)).getJSONArray("list").getJSONObject(0).getString("paraphrase"))
        // statements without argsArray
        assertEquals("200", call(a, "exeSql", """{"sql":"UPDATE words SET paraphrase = upper(paraphrase)"}""").getString("code"))
        // Ordering by id puts apple first. The update above upper-cased its paraphrase from "pie"
        // to "PIE".
        val all = data(call(a, "exeSql", """{"sql":"SELECT paraphrase FROM words ORDER BY id","useQuery":true}""")).getJSONArray("list")
        assertEquals("PIE", all.getJSONObject(0).getString("paraphrase"))
        // An empty statement and a query on a missing table both come back as code "500".
        assertEquals("500", call(a, "exeSql", """{"sql":""}""").getString("code"))
        assertEquals("500", call(a, "exeSql", """{"sql":"SELECT * FROM none","argsArray":[],"useQuery":true}""").getString("code"))
        // An empty RECORDS list is answered with "500", and an HTTP 404 passes its status through
        // as the code.
        server.enqueue(MockResponse().setBody("""{"RECORDS":[]}"""))
        assertEquals("500", call(a, "initWordSql", """{"url":"${url("/w")}"}""").getString("code"))
        server.enqueue(MockResponse().setResponseCode(404))
        assertEquals("404", call(a, "initWordSql", """{"url":"${url("/w")}"}""").getString("code"))
    }

    @Test fun putGetRemoveCleanAll() {
        val a = open().get()
        // Reads a key through the bridge and returns the "data" object around the stored value.
        val get = { k: String -> data(call(a, "getString", """{"key":"$k"}""")) }
        // Values are JSON text. getString returns an object for "{...}", an array for "[...]" and
        // a plain string otherwise.
        fire(a, "putString", """{"key":"o","value":"{\"n\":1}"}""")
        fire(a, "putString", """{"key":"s","value":"text"}""")
        assertEquals(1, get("o").getJSONObject("data").getInt("n"))
        assertEquals("text", get("s").getString("data"))
        fire(a, "putString", """{"key":"l","value":"[3,5,8]"}""")
        assertEquals(8, get("l").getJSONArray("data").getInt(2))
        fire(a, "removeByKey", """{"key":"s"}""")
        // A removed key reads back as the empty string, and so does every key after cleanAll.
        assertEquals("", get("s").getString("data"))
        fire(a, "cleanAll")
        assertEquals("", get("o").getString("data"))
    }
}
