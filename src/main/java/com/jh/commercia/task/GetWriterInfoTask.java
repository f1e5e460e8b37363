/*
 * Looks up the author of a news item and keeps the author's user id for callers to read through
 * getAuthorId. doTask posts {"newsId":"<id>"} to the AppNews2SV GetAuthorsByNewsId endpoint and
 * stores the raw reply. The success callback then parses it into GetAuthorReturnInfo. A missing
 * reply, a failed parse, a success flag of false or a missing user id each route to fail(""),
 * which only logs.
 */
package com.jh.commercia.task;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.commercia.bean.GetAuthorReturnInfo;
import com.jh.commercia.utils.HttpUtil;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

/**
 * 获取作者信息
 */
public class GetWriterInfoTask extends BaseActivityTask {
    private String newsId;
    /**
     * Starts as an empty string rather than null, so it stays non-null unless the request itself
     * returns null.
     */
    String result = "";
    GetAuthorReturnInfo authorInfo;
    private String authorId;

    /**
     * Leaves newsId null, so the appended body becomes {"newsId":"null"}.
     */
    public GetWriterInfoTask(BaseActivity activity, String load_mes) {
        super(activity, load_mes);
    }

    public GetWriterInfoTask(BaseActivity activity, String newsId, String load_mes) {
        super(activity, load_mes);
        this.newsId = newsId;
    }

    @Override
    public void doTask() throws JHException {

        try {
            JHHttpClient client = ContextDTO.getWebClient();
            StringBuilder sb = new StringBuilder();
            sb.append("{\"newsId\":\"");
            sb.append(newsId);
            sb.append("\"}");
            // The path begins with a slash and is appended to the base URL from HttpUtil.
            result = client.request(HttpUtil.getURL_BASE() + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/GetAuthorsByNewsId",
                    sb.toString());
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void fail(String errorMessage) {
        LogUtil.println("errorMessage=" + errorMessage);
    }

    @Override
    public void success() {
        // Parsing happens here rather than in doTask, so failures found here go through fail("")
        // only after the base success handling has run.
        super.success();
        if (result != null) {
            authorInfo = GsonUtil.parseMessage(result, GetAuthorReturnInfo.class);
            if (authorInfo != null) {
                if (authorInfo.isIsSuccess()) {
                    // The author id is set only when both the data object and its user id are
                    // present.
                    if (authorInfo.getData() != null && authorInfo.getData().getUserId() != null) {
                        setAuthorId(authorInfo.getData().getUserId());
                    } else {
                        fail("");
                    }
                } else {
                    fail("");
                }
            } else {
                fail("");
            }
        } else {
            fail("");
        }
    }

    /**
     * Null until a successful reply supplies a user id.
     */
    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

}
