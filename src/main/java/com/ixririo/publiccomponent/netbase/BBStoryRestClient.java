/*
 * Sends an API's request either asynchronously with one shared AsyncJHHttpClient or synchronously
 * on the calling thread through JHHttpRequest.run. Only POST is handled. For any other request
 * type nothing is sent, and the registered handler never fires.
 */
package com.ixririo.publiccomponent.netbase;

public class BBStoryRestClient {

    private static AsyncJHHttpClient sClient = new AsyncJHHttpClient();

    private BBStoryRestClient() {

    }

    public static void execute(BBStoryServerAPI api) {
        switch (api.getHttpRequestType()) {
            case BBStoryServerAPI.HTTP_REQUEST_TYPE_POST:
                // The response handler must already be set on the API, because this reads it at
                // send time.
                sClient.post(api.getAbsoluteUrl(), null, api.getRequestParams(), api.getResponseHandler());
                break;
            default:
                break;
        }
    }


    /**
     * Blocks the calling thread until the request and its handler callbacks have run.
     */
    public static void executeSync(BBStoryServerAPI api) {
        switch (api.getHttpRequestType()) {
            case BBStoryServerAPI.HTTP_REQUEST_TYPE_POST:
                JHHttpRequest request = new JHHttpRequest(api.getAbsoluteUrl(), null, api.getRequestParams(), api.getResponseHandler());
                request.run();
                break;
            default:
                break;
        }
    }
}
