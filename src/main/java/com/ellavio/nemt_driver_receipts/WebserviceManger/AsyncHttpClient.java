package com.ellavio.nemt_driver_receipts.WebserviceManger;

/** The app's HTTP client: loopj's android-async-http client. */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
