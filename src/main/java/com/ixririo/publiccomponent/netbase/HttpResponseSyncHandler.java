/*
 * Reuses the result delivery of BBStoryHttpResponseHandler, but clears the inherited handler field
 * after construction; CacheApi pairs it with a synchronous send.
 */
package com.ixririo.publiccomponent.netbase;

public class HttpResponseSyncHandler extends BBStoryHttpResponseHandler {

    public HttpResponseSyncHandler(BBStoryServerAPI api, BasicResponse.APIFinishCallback callback) {
        super(api, callback);
        handler = null;
    }

}
