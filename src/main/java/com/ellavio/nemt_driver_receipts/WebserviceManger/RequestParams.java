package com.ellavio.nemt_driver_receipts.WebserviceManger;

/** The app's request parameters: loopj's. */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
