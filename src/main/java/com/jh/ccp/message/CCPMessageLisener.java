/*
 * Groups the callback interfaces of the chat messaging layer as nested types of a class with no
 * members of its own. The group operations (list, detail, members, create, add, delete, quit,
 * limit, rename) each take a listener with a success method carrying the result and a fail method,
 * so a caller implements both paths. The rest are one-way notices of incoming messages, finished
 * loads or member updates.
 */
package com.jh.ccp.message;

import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MicroShareDTO;

import java.util.List;

public class CCPMessageLisener {

	public interface OnMessageReceiver{
				
		public void onMessage(String msgJson);
		
		public void onEBCUser(String type,List<String> users);
		
		public void onModifUser(String user);
		
		public void onShare(MicroShareDTO shareDTO);
		
	}
	
	/**
	 * Success delivers GroupInfoDTO objects, and only this fail method passes a flag back to the
	 * caller.
	 */
	public interface OnGetGroupListIdListener{
		public void success(List<GroupInfoDTO> ids);
		public void fail(boolean isNeedReset);
	}
	
	public interface OnGetGroupDetailListener{
		public void success(String string);
		public void fail();
	}
	
	public interface OnGetGroupMembersListener{
		public void success(String groupId, String memberIds, int memberCount);
		public void fail();
	}
	
	public interface OnCreateGroupListener{
		public void success(String groupId, String groupName);
		public void fail();
	}
	
	public interface OnAddMemberListener{
		public void success(String groupId, String members);
		public void fail();
	}
	
	public interface OnAddGroupListener{
		public void success(String groupId);
		public void fail();
	}
	
	public interface OnDelMemberListener{
		public void success(String groupId, String members);
		public void fail();
	}
	
	public interface OnQuitGroupListener{
		public void success(String groupId);
		public void fail();
	}
	
	public interface OnAdjustGroupLimitListener{
		public void success();
		public void fail();
	}
	
	public interface OnModifyGroupNamelListener{
		public void success(String groupId, String newName);
		public void fail();
	}

	public interface OnNotifyDataListener{
		public void onDataNotify();
	}
	
	public interface OnUserAddOverCallBack{
		public void onSuccess();
	}
	
	public interface OnLoadDeptDataListener{
		public void onSuccess();
	}
	public interface OnLoadUserDataListener{
		public void onSuccess();
	}
	
	public interface OnUpdateMemberReceiver{
		public void onUpdateMember(String groupId);
	}
	
	/**
	 * The only callback here that returns a value; every other method in these interfaces is void.
	 */
	public interface OnChatReceiver{
		public boolean onReceive(ChatEntity entity, boolean isComplete);
	}
}
