/*
 * Holds one comment as five text fields covering the comment id, the commenter's id, nickname and
 * avatar address, and the content. Each field is null until set. Setters store values as given,
 * with no checks or trimming.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:一条评论
 */
public class Comments {

    /*评论ID*/
    private String commentMsgId;
    /*评论用户ID*/
    private String commentUserId;
    /*评论用户昵称*/
    private String commentUserNick;
    /*评论用户头像*/
    private String commentUserAvatarUrl;
    /*评论内容*/
    private String commentContent;

    /**
     * Returns the stored text as is and does no lookup.
     */
    public String getCommentMsgId() {
        return commentMsgId;
    }

    public void setCommentMsgId(String commentMsgId) {
        this.commentMsgId = commentMsgId;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCommentUserNick() {
        return commentUserNick;
    }

    public void setCommentUserNick(String commentUserNick) {
        this.commentUserNick = commentUserNick;
    }

    public String getCommentUserAvatarUrl() {
        return commentUserAvatarUrl;
    }

    public void setCommentUserAvatarUrl(String commentUserAvatarUrl) {
        this.commentUserAvatarUrl = commentUserAvatarUrl;
    }

    public String getCommentContent() {
        return commentContent;
    }

    /**
     * An empty or null content is kept as given; nothing here rejects it.
     */
    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}
