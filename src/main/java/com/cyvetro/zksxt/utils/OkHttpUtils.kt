package com.cyvetro.zksxt.utils

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The app's HTTP client, on OkHttp: JSON answers of the API, handed to a [HttpCallBack] on the main
 * thread (the callers touch views in it).
 */
class OkHttpUtils private constructor() {

    /** The outcome of one request. */
    interface HttpCallBack {
        /** The answer, a JSON object. */
        fun onSuccess(data: JSONObject)

        /** Why there is no answer: a network failure, a non-2xx status or a body that isn't JSON. */
        fun onError(meg: String?)
    }

    /**
     * One client for every request, so all share its connection pool and threads; 15 s each for
     * connecting, reading and writing.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    /** POSTs [json] to [url] as application/json. */
    fun postJson(url: String, json: String, callBack: HttpCallBack) {
        // A malformed url is reported through the callback, on the main thread, instead of being
        // thrown to the caller.
        val httpUrl = url.toHttpUrlOrNull()
        if (httpUrl == null) {
            fail(callBack, "invalid url: $url")
            return
        }
        val request = Request.Builder()
            .url(httpUrl)
            .post(json.toRequestBody(JSON))
            .build()
        enqueue(request, callBack)
    }

    /** GETs [url] with [params] as its query string. */
    fun getJson(url: String, params: Map<String, String>, callBack: HttpCallBack) {
        val builder = url.toHttpUrlOrNull()?.newBuilder()
        if (builder == null) {
            fail(callBack, "invalid url: $url")
            return
        }
        for ((key, value) in params) {
            // Key and value are percent-encoded; they follow any query the url already has.
            builder.addQueryParameter(key, value)
        }
        val request = Request.Builder()
            .url(builder.build())
            .get()
            .build()
        enqueue(request, callBack)
    }

    private fun enqueue(request: Request, callBack: HttpCallBack) {
        // OkHttp calls back on its own threads; each outcome below is posted to the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                fail(callBack, e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // use closes the response, body included, on every path, also when parsing
                    // throws.
                    response.use {
                        if (!it.isSuccessful) {
                            // trim drops the trailing space when the status has no message, as
                            // under HTTP/2: "HTTP 404".
                            fail(callBack, "HTTP ${it.code} ${it.message}".trim())
                        } else {
                            // Parsed here, off the main thread; a missing or empty body becomes ""
                            // and fails as not JSON.
                            val data = JSONObject(it.body?.string().orEmpty())
                            mainThread { callBack.onSuccess(data) }
                        }
                    }
                } catch (e: IOException) {
                    // Reading the body can still fail mid-way after the status arrived.
                    fail(callBack, e.message)
                } catch (e: JSONException) {
                    fail(callBack, "not a JSON object: ${e.message}")
                }
            }
        })
    }

    private fun fail(callBack: HttpCallBack, meg: String?) {
        mainThread { callBack.onError(meg) }
    }

    private fun mainThread(action: () -> Unit) {
        // A new handler per post is fine: every one posts to the same main looper.
        Handler(Looper.getMainLooper()).post(action)
    }

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        private val sharedInstance: OkHttpUtils by lazy { OkHttpUtils() }

        /** The one client of the app. */
        fun getInstance(): OkHttpUtils = sharedInstance
    }
}
