/*
 * Has the same shape as CommentReplyResponse, a ReplyCount plus a list of CommentReply; ReplyCount
 * starts at 0 and ReplyList at null until they are set.
 */
package com.ixririo.publiccomponent.comment.entity;

import java.util.List;

public class CommentReplyReturn {
    private int ReplyCount;
    private List<CommentReply> ReplyList;
    
    public int getReplyCount() {
        return ReplyCount;
    }
    public void setReplyCount(int replyCount) {
        ReplyCount = replyCount;
    }
    
    public List<CommentReply> getReplyList() {
        return ReplyList;
    }
    public void setReplyList(List<CommentReply> replyList) {
        ReplyList = replyList;
    }
    
    

}
