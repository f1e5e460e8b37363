/*
 * Publishes audio or video content. doTask posts PublishContentDto as JSON to PUBLISH_AUDIO_URL
 * and keeps the parsed reply, and success passes its IsSuccess flag to the callback, so it depends
 * on doTask having stored resultDto. Any exception while sending or parsing is printed and
 * replaced by a JHException that carries no message.
 */
package com.jh.publish.task;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.publish.domain.PublishContentDto;
import com.jh.publish.utils.Constants;
import com.jh.util.GsonUtil;

/**
 * 
  * @ClassName: PublishAudiosOrVideosTask
  * @Description: 视频或语音发布task
  *
 */
public class PublishAudiosOrVideosTask extends BaseTask
{
	private ICallBack<String> callBack;
	
    private PublishContentDto dto;
    
    private String result;
    
    private ResultDTO resultDto;
	/**<p>构造函数</p>
	* @param dto
	* @param callBack
	*/
	public PublishAudiosOrVideosTask(PublishContentDto dto,
			ICallBack<String> callBack)
	{
		this.dto = dto;
		this.callBack = callBack;
		
	}

	@Override
    public void doTask()
            throws JHException
    {
        try
        {
            JHHttpClient webClient = ContextDTO.getWebClient();
            //url
            String url = Constants.PUBLISH_AUDIO_URL;
            result = webClient.request(url, GsonUtil.format(dto));
            resultDto = GsonUtil.parseMessage(result, ResultDTO.class);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new JHException();
        }
    }
    
    @Override
    public void success()
    {
        super.success();
        // A null reply skips the callback entirely.
        if (null != callBack && null != resultDto)
        {
            callBack.success(resultDto.IsSuccess);
        }
    }
    
    @Override
    public void fail(String errorMessage)
    {
        super.fail(errorMessage);
        if (null != callBack)
        {
            callBack.fail(errorMessage);
        }
    }
    
    class ResultDTO
    {
        /**
         * Code, Data and Message are parsed but never passed on. Code is read as text here, unlike
         * the int Code in the image task's reply.
         */
        String Code;
        
        String Data;
        
        boolean IsSuccess;
        
        String Message;
    }
}
