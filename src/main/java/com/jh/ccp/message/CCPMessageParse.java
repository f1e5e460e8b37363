/*
 * Turns offline message payloads, which arrive as JSON arrays of row arrays, into MsgEntity
 * objects: single-chat rows are content object, message id and date, and group rows put the sender
 * id first. Content with filetype 7 is rebuilt by parsePicTxt into a JSON map of string values.
 * parseShareJson fills one MicroShareDTO, and parseOffLineData and parseListData turn bracketed
 * text into lists of lists. MsgEntity is an inner class, so the two instance parsers supply its
 * enclosing object.
 */
package com.jh.ccp.message;

import android.text.TextUtils;

import com.jh.ccp.bean.MicroShareDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCPMessageParse {
	/**
	 * 单聊离线消息解析
	 * @param msgJson
	 */
	public List<MsgEntity> parseSingleOffMessageJson(String msgJson){
		List<MsgEntity> msgList = new ArrayList<MsgEntity>();
		msgList.clear();
		try {
			JSONArray offList = new JSONArray(msgJson);
			for(int i = 0 ;i < offList.length(); i++){
				MsgEntity entity = new MsgEntity();
				// Each row is reparsed from its string form; positions past 2 are ignored and
				// missing ones leave the matching fields null.
				JSONArray msgSinle = new JSONArray(offList.get(i).toString());
				for (int j = 0;j<msgSinle.length();j++){
					if (j==0){
						JSONObject object = new JSONObject(msgSinle.get(j).toString());
						String string = object.get("content").toString();
						// filetype must be a JSON integer; a failed cast here is outside what the
						// JSONException handler catches.
						int fieleType = (Integer) object.get("filetype");
						if (7 == fieleType) {
							string = parsePicTxt(object ,string);
						}
						entity.setFileType(fieleType + "");
						entity.setContent(string);
					}else if (j == 1) {
						entity.setMsgId(msgSinle.get(j).toString());
					}else if (j==2){
						// The date element must be a JSON string for this cast to pass.
						entity.setDate((String) msgSinle.get(j));
					}
				}	
				msgList.add(entity);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgList;
	}

	/**
	 * 多级聊天室离线消息解析
	 * @param msgJson
	 */
	public List<MsgEntity> parseGroupOffMessageJson(String msgJson){
		List<MsgEntity> msgList = new ArrayList<MsgEntity>();
		msgList.clear();
		try {
			JSONArray roomlist = new JSONArray(msgJson);
			for(int i = 0 ;i < roomlist.length(); i++){
				MsgEntity entity = new MsgEntity();
				// Group rows are one position longer: sender id, content object, message id, then
				// date.
				JSONArray roomsingle = new JSONArray(roomlist.get(i).toString());
				for (int j = 0;j<roomsingle.length();j++){
					if (j == 0) {
						entity.setFromuId(roomsingle.get(j).toString());
					}else if (j==1){
						JSONObject object = new JSONObject(roomsingle.get(j).toString());
						String string = object.get("content").toString();
						int fieleType = (Integer) object.get("filetype");
						if (7 == fieleType) {
							string = parsePicTxt(object,string);
						}
						entity.setFileType(fieleType+"");
						entity.setContent(string);
					}else if (j == 2){
						entity.setMsgId(roomsingle.get(j).toString());
					}else if (j == 3){
						entity.setDate((String) roomsingle.get(j));
					}
				}	
				msgList.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgList;
	}
	
	/**
	 * 解析字符信息
	 * @param object
	 * @param contentTxt
	 * @return
	 */
	public static String parsePicTxt(JSONObject object, String contentTxt){
		HashMap<String, String> content = new HashMap<String, String>();
		List<String> picUrlList = new ArrayList<String>();
		try {
			content.put("content", contentTxt);
			// If bmpcount is missing, the map keeps only content; for bmpcount 2 it gains
			// bmpPicPath0, bmpguid0, bmpPicPath1 and bmpguid1.
			int count = object.getInt("bmpcount");
			content.put("bmpcount", count + "");
			for (int k = 0; k< count;k++){
				String picUrl = object.getString("bmpPicPath"+ k);
				String bmpguid = object.getString("bmpguid" + k);
				content.put("bmpPicPath" + k, picUrl);
				content.put("bmpguid" + k, bmpguid);
				
				picUrlList.add(picUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// All map values are strings, so bmpcount is serialized as a string too.
		String result = GsonUtil.toJson(content);
		return result;
	}
	
	
	
	
	
	/**
	 * Every inner object overwrites the same DTO, so only the last one survives; an empty array
	 * returns a DTO with nothing set.
	 */
	public static MicroShareDTO parseShareJson(String msgJson){
		MicroShareDTO microShareDTO = new MicroShareDTO();
		try {
			JSONArray shareArray = new JSONArray(msgJson);
			for(int i = 0; i < shareArray.length(); i++){
				JSONArray shareSigle = new JSONArray(shareArray.get(i).toString());
				for (int j = 0; j < shareSigle.length();j++){
					JSONObject object = new JSONObject(shareSigle.get(j).toString());
					microShareDTO.setNoticeId(object.get("noticeId").toString());
					microShareDTO.setUid(object.get("uid").toString());
					microShareDTO.setType(object.get("type").toString());
					// A non-numeric time throws NumberFormatException, which the JSONException
					// handler does not catch.
					microShareDTO.setTime(Long.parseLong(object.get("time").toString()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return microShareDTO;
	}
	
	
	/**
	 * The outer split only breaks at "," between a closing and an opening bracket, so each inner
	 * group keeps its values; for example "[[a,b]]" gives ["a","b"] after trimming one character
	 * from each end. Strings shorter than two characters throw.
	 */
	public static List<List> parseOffLineData(String str){
		//去掉首尾括号，分隔多组数据
		String substring = str.substring(1,str.length()-1);
		//系统默认讨论组是按,分割
		String[] split = substring.split("(?<=\\]),(?=\\[)");
		List<List> list = new LinkedList<List>();
		for (String s:split) {
			String dropBraces = s.substring(1,s.length()-1);
			// Values split on every comma without trimming, so "[a, b]" gives "a" and " b".
			String[] item = dropBraces.split(",");
			// Arrays.asList gives a fixed-size list, so adding to an inner list throws.
			List<String> offMsg = Arrays.asList(item);
			list.add(offMsg);
		}
		return list;
	}
	/**
	 * Tries a JSON array of lists first; if that throws, bracketed text becomes one list of
	 * strings and other text a one-element list, each wrapped in an outer list. Null or empty
	 * input after a failed parse returns null, and a failure in the second parse propagates.
	 */
	public static List<List> parseListData(String listString){
		List<List> list = null;
		try {
			list = GsonUtil.parseList(listString, List.class);
		}catch (Exception e)
		{
			//相同结构的数据，返回String类型对象，进行二次处理
			if(!TextUtils.isEmpty(listString)){
				if(listString.startsWith("[")){
					list = new LinkedList<List>();
					List<String> obj = GsonUtil.parseList(listString, String.class);
					list.add(obj);
				}else{
					list = new LinkedList<List>();
					List<String> obj = new LinkedList<String>();
					obj.add(listString);
					list.add(obj);
				}
			}
		}
		return list;
	}
	
	/**
	 * fileType holds filetype as a decimal string, and fromuId is set only by the group parser.
	 */
	public class MsgEntity{
		
		private String fromuId;
		private String msgId;
		private String date;
		private String content;
		private String fileType;
		public String getFromuId() {
			return fromuId;
		}
		public void setFromuId(String fromuId) {
			this.fromuId = fromuId;
		}
		public String getDate() {
			return date;
		}
		public void setDate(String date) {
			this.date = date;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getFileType() {
			return fileType;
		}
		public void setFileType(String fileType) {
			this.fileType = fileType;
		}
		public String getMsgId() {
			return msgId;
		}
		public void setMsgId(String msgId) {
			this.msgId = msgId;
		}
		
	}
}
