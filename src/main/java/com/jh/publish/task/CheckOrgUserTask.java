/*
 * Asks the server whether the user in CheckOrgUserDto belongs to an organization, and reports the
 * answer through ICallBack. doTask posts the DTO as JSON to CheckOrgUser under the CBCAddress base
 * address and keeps the parsed reply in resultDto. success then forwards only its IsSuccess flag,
 * so it depends on doTask having stored that reply. Any failure in doTask is printed and rethrown
 * as a JHException with no message.
 */
package com.jh.publish.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.bean.CheckOrgUserDto;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

/**
 * 
  * @ClassName: CheckOrgUserTask
  * @Description: 校验人员是否是圈子成员
  *
 */
public class CheckOrgUserTask extends BaseTask
{
    
    private ICallBack<String> callBack;
    
    private CheckOrgUserDto dto;
    
    private String result;
    
    private ResultDTO resultDto;
    
    
    /**<p>构造函数</p>
    * @param dto
    * @param callBack
    */
    public CheckOrgUserTask(CheckOrgUserDto dto, ICallBack<String> callBack)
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
            String url = AddressConfig.getInstance().getAddress("CBCAddress") + "AMP.OrganizationQuerySV.svc/CheckOrgUser";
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
        // If the reply parsed to null, the callback gets neither success nor fail.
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
        
        boolean IsSuccess;
        
        /**
         * Parsed but never passed to the callback.
         */
        String Message;
    }
    
}
