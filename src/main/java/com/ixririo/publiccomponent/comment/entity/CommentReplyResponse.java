/*
 * Holds the Data object of a GetCommentReplyListAPI reply after GsonUtil parsing: ReplyCount as an
 * int and ReplyList as CommentReply entries.
 */
package com.ixririo.publiccomponent.comment.entity;

import java.util.List;

public class CommentReplyResponse {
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
    public void setReplyList(List<CommentReply> relyList) {
        ReplyList = relyList;
    }

}
