package com.ellavio.nemt_driver_receipts.WebserviceManger;

/** The app's response handler: loopj's; callbacks arrive on the thread that made the request. */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
