/*
 * Every request builds a JSON body and posts it to the news base address plus a method name.
 * call() throws JHException with the server's Message when IsSuccess is false; otherwise the Data
 * member is mapped with one shared Gson. Page numbers come from how many items the caller already
 * holds, at PAGE_SIZE per page. Some methods pass JHException on, while praise and comments fold
 * failures into their return value.
 */
package com.jh.commercia.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.commercia.bean.PartListDTO;
import com.jh.commercia.bean.ReturnCommentDTO;
import com.jh.commercia.bean.ReturnCommentsDTO;
import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;

import java.util.Arrays;
import java.util.List;

/**
 * Calls of the news service; each answer comes in the {IsSuccess, Message, Data} envelope.
 */
public class HttpRequestUtil {
	/** News of a column per page. */
	public static final int PAGE_SIZE = 10;
	private static final Gson gson = new Gson();

	/**
	 * A reply that is not a JSON object, or that lacks IsSuccess, fails with a runtime exception
	 * rather than JHException.
	 */
	private static JsonObject call(String method, JsonObject body) throws JHException {
		String answer = ContextDTO.getWebClient().request(
				HttpUtil.getURL_BASE() + "/Pelmedor.AMP.News.SV.AppNews2SV.svc/" + method, body.toString());
		JsonObject envelope = JsonParser.parseString(answer).getAsJsonObject();
		if (!envelope.get("IsSuccess").getAsBoolean()) {
			throw new JHException(envelope.get("Message").getAsString());
		}
		return envelope;
	}

	/**
	 * The paper's columns, each with the first page of its news.
	 */
	public static PartListDTO getPartListDTO(String paperId, int partType) throws JHException {
		JsonObject body = new JsonObject();
		body.addProperty("appId", AppSystem.getInstance().getAppId());
		body.addProperty("paperId", paperId);
		body.addProperty("partType", partType);
		return gson.fromJson(call("GetPartList", body).get("Data"), PartListDTO.class);
	}

	/**
	 * The page of the column's news that follows the given number of news.
	 */
	public static List<ReturnNewsDTO> getMoreNews(String partId, int loaded) throws JHException {
		JsonObject body = new JsonObject();
		body.addProperty("partId", partId);
		// Pages start at 1. With 10 loaded, 10 / 10 + 1 asks for page 2. A partial count such as
		// 15 also maps to page 2, which holds items 11 to 20.
		body.addProperty("pageIndex", loaded / PAGE_SIZE + 1);
		body.addProperty("pageSize", PAGE_SIZE);
		// Arrays.asList gives a fixed-size list, so callers cannot add to it or remove from it.
		return Arrays.asList(gson.fromJson(call("GetNewsByPart", body).get("Data"), ReturnNewsDTO[].class));
	}

	/**
	 * Praises (1) or steps on (2) the news item as the current user; "true" when the server took it.
	 */
	public static String getPraiseAndeStep(int type, ReturnNewsDTO news) {
		JsonObject body = new JsonObject();
		body.addProperty("newsId", news.getNewsId());
		body.addProperty("userId", ContextDTO.getCurrentUserId());
		body.addProperty("type", type);
		try {
			call("PraiseAndStep", body);
			// Any rejection becomes "false", and the server's message is discarded.
			return "true";
		} catch (JHException e) {
			return "false";
		}
	}

	/**
	 * The news item's comments, the first page or, given the comments so far, those and the next
	 * page; a failed fetch gives a result that is not set.
	 */
	public static ReturnCommentsDTO getNewsComments(String newsId, ReturnCommentsDTO sofar) {
		ReturnCommentsDTO comments = new ReturnCommentsDTO();
		// The earlier comments are copied into a fresh result, so the list of the caller's object
		// is not modified.
		if (sofar != null) {
			comments.getNewsInfoDTOs().addAll(sofar.getNewsInfoDTOs());
		}
		JsonObject body = new JsonObject();
		body.addProperty("newsId", newsId);
		// The page comes from the number of comments carried over: 0 asks for page 1 and 20 asks
		// for page 3.
		body.addProperty("pageIndex", comments.getNewsInfoDTOs().size() / PAGE_SIZE + 1);
		body.addProperty("pageSize", PAGE_SIZE);
		try {
			JsonObject data = call("GetNewsComments", body).getAsJsonObject("Data");
			for (JsonElement e : data.getAsJsonArray("Comments")) {
				comments.getNewsInfoDTOs().add(gson.fromJson(e, ReturnCommentDTO.class));
			}
			comments.setCommentCount(data.get("Count").getAsInt());
			comments.setResult(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comments;
	}

	/**
	 * Posts a comment on the news item as the current user.
	 */
	public static void addNewsComment(String newsId, String content) throws JHException {
		JsonObject body = new JsonObject();
		body.addProperty("newsId", newsId);
		body.addProperty("userId", ContextDTO.getCurrentUserId());
		body.addProperty("userName", ContextDTO.getUserName());
		body.addProperty("content", content);
		call("AddNewsComment", body);
	}
}
