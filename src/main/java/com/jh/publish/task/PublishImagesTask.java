/*
 * Publishes image content in the same way as the audio and video task, but to PUBLISH_IMAGE_URL.
 * doTask sends PublishContentDto as JSON and stores the parsed ResultDTO, success hands its
 * IsSuccess flag to the callback, and fail forwards the error message. Any exception in doTask is
 * printed and rethrown as a JHException without the original cause.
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
  * @ClassName: PublishImagesTask
  * @Description: 图片发表
  *
 */
public class PublishImagesTask extends BaseTask
{
	private ICallBack<String> callBack;
	
    private PublishContentDto dto;
    
    private String result;
    
    private ResultDTO resultDto;
	/**<p>构造函数</p>
	* @param dto
	* @param callBack
	*/
	public PublishImagesTask(PublishContentDto dto,
			ICallBack<String> callBack)
	{
		this.dto = dto;
		this.callBack = callBack;
		
	}

	@Override
	public void doTask() throws JHException
	{
		 try
	        {
	            JHHttpClient webClient = ContextDTO.getWebClient();
	            //url
	            String url = Constants.PUBLISH_IMAGE_URL;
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
	        // Without a parsed reply, success reports nothing to the callback.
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
	         * Parsed as a number here; only IsSuccess reaches the caller.
	         */
	        int Code;
	        
	        boolean IsSuccess;
	        
	        String Message;
	    }

}
