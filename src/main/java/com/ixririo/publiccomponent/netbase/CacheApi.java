/*
 * Replays one cached request. The path and body come from the CacheItem, the request is sent
 * synchronously, and the item is deleted from the CacheManager only when the server reports
 * success. A failed upload therefore stays cached for a later attempt.
 */
package com.ixririo.publiccomponent.netbase;

import com.ixririo.publiccomponent.cache.CacheItem;
import com.ixririo.publiccomponent.cache.CacheManager;

public class CacheApi extends BBStoryServerAPI implements BasicResponse.APIFinishCallback {

    private final static String TAG = "CacheApi";

    private CacheManager mCacheManager;
    private CacheItem mItem;

    public CacheApi(CacheItem item, CacheManager cm) {
        super(item.getUrl());
        mItem = item;
        mCacheManager = cm;
    }

    public void upload() {
        // The handler must be built before executeSync because its constructor registers it on
        // this API. This object is also its own callback.
        new HttpResponseSyncHandler(this, this);
        BBStoryRestClient.executeSync(this);
    }

    @Override
    protected String getRequestParams() {
        return mItem.getParam();
    }

    @Override
    public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
        // A null response or a false status keeps the item.
        if (response != null && response.getStatus()) {
            mCacheManager.delete(mItem);
        }
    }
}
