/*
 * Describes a comment listing: a comment count plus a list of CommentUserMsgList entries, each
 * holding the avatar address, comment id, user id and nickname of one commenter. Every field is a
 * String or a list set through plain setters with no checks, so missing values simply stay null.
 */
package com.solravan.sendmessage.bean;

import java.util.List;

public class MessageBean {

    /**
     * The count is a String rather than a number, so any arithmetic needs parsing first, which
     * fails on null or non-numeric text.
     */
    private String commentCount;
    private List<CommentUserMsgList> commentUserMsgList;

    public List<CommentUserMsgList> getCommentUserMsgList() {
        return commentUserMsgList;
    }

    public void setCommentUserMsgList(List<CommentUserMsgList> commentUserMsgList) {
        this.commentUserMsgList = commentUserMsgList;
    }

    /**
     * Nothing ties this count to the size of commentUserMsgList; the two are set independently.
     */
    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Desc:评论去回复的数据实体
     */
    public static class CommentUserMsgList {
        /*发表评论用户对应的头像*/
        private String commentUserAvatarUrl;

        public String getCommentUserAvatarUrl() {
            return commentUserAvatarUrl;
        }

        public void setCommentUserAvatarUrl(String commentUserAvatarUrl) {
            this.commentUserAvatarUrl = commentUserAvatarUrl;
        }

        /*评论ID*/
        private String commentMsgId;

        /*评论用户ID*/
        private String commentUserId;

        /*评论用户昵称*/
        private String commentUserNick;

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

    }

}
