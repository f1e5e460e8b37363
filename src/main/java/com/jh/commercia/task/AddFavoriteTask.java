/*
 * Adds a news item to the user's favourites on the server and mirrors the result locally. doTask
 * sends the app id and news id, then parses a ReturnInfo reply. On success it marks the shared
 * ReturnNewsDTO, parses the favourite time from the reply message, and writes the favourite state
 * to NewsFavouriteDBHelper and, when present, to the application's add-favorite holder. On failure
 * it copies the server message into the DTO and the task. The success and fail callbacks then
 * report the same DTO to the IAddResult listener.
 */
package com.jh.commercia.task;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.commercia.CommerciaApplication;
import com.jh.commercia.bean.FavorReq;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.bean.User;
import com.jh.commercia.db.NewsFavouriteDBHelper;
import com.jh.commercia.task.interfac.IAddResult;
import com.jh.commercia.utils.HttpUtil;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfo;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 添加收藏
 */
public class AddFavoriteTask extends BaseActivityTask {

    /**
     * Optional listener; every callback checks it for null before use.
     */
    private IAddResult addResult;
    /**
     * Caller's DTO, mutated in place with the result, error and favourite date, then handed back
     * through the listener.
     */
    private ReturnNewsDTO newsDTO;
    private BaseActivity baseActivity;

    public AddFavoriteTask(BaseActivity at, ReturnNewsDTO newsDTO, IAddResult addResult) {
        super(at, null);
        this.addResult = addResult;
        this.newsDTO = newsDTO;
        this.baseActivity = at;
    }

    @Override
    public void doTask() throws JHException {
        try {
            JHHttpClient client = ContextDTO.getWebClient();
            FavorReq req = new FavorReq();
            req.setAppId(AppSystem.getInstance().getAppId());
            req.setNewsId(newsDTO.getNewsId());
            // The body is the FavorReq serialized to JSON by GsonUtil.
            String resultString = client.request(HttpUtil.URL_MANAGE_ADD_TO_FAVOURITE, GsonUtil.format(req));
            ReturnInfo returnInfo = GsonUtil.parseMessage(resultString, ReturnInfo.class);
            if (returnInfo.isIsSuccess()) {
                newsDTO.setResult(true);
                // 服务端在 message 中返回收藏时间
                newsDTO.setFavoriteDate(DateUtils.dealString2Date(returnInfo.getMessage(),
                        "yyyy.MM.dd HH:mm:ss:SSS"));
                // Passes state 1 along with the reply message as the stored time; a null photo URL
                // or new-style URL is stored as an empty string.
                NewsFavouriteDBHelper.getInstance().setGoodState(1, newsDTO.getNewsId(),
                        User.getUserPreferenceId(), returnInfo.getMessage(), newsDTO.getTitle(),
                        (newsDTO.getNewsPhotoURL() == null) ? "" : newsDTO.getNewsPhotoURL(),
                                (newsDTO.getNewsUrlNew() == null) ? "" : newsDTO.getNewsUrlNew());
                // The application-level holder is optional; when it exists it gets the same values
                // plus the detail URL, share URL and news state.
                if (CommerciaApplication.getInstance(baseActivity).getAddFavorite() != null) {
                    CommerciaApplication
                            .getInstance(baseActivity)
                            .getAddFavorite()
                            .setGoodState(1, newsDTO.getNewsId(),
                                    User.getUserPreferenceId(), returnInfo.getMessage(), newsDTO.getTitle(),
                                    (newsDTO.getNewsPhotoURL() == null) ? "" : newsDTO.getNewsPhotoURL(),
                                            (newsDTO.getNewsUrlNew() == null) ? "" : newsDTO.getNewsUrlNew(),
                                            newsDTO.getDetailUrl(), newsDTO.getShareUrl(), newsDTO.getNewsState());
                }
            } else {
                // Failure path: the server message becomes both the DTO error and the task error
                // message, and the success flag is cleared.
                newsDTO.setResult(false);
                newsDTO.setError(returnInfo.getMessage());
                setErrorMessage(returnInfo.getMessage());
                setSuccessFlag(false);
            }
        } catch (ContextDTO.UnInitiateException e) {
        }

    }

    @Override
    public void success() {
        super.success();
        // Reports success only when the application's add-favorite holder exists; otherwise the
        // listener gets fail with the same DTO.
        if ((addResult != null) && CommerciaApplication.getInstance(baseActivity).getAddFavorite() != null) {
            addResult.success(newsDTO);
        } else if (addResult != null) {
            addResult.fail(newsDTO);
        }
    }

    @Override
    public void fail(String errorMessage) {
        // The error message is ignored; the listener only receives the DTO.
        if (addResult != null) {
            addResult.fail(newsDTO);
        }
    }

}
