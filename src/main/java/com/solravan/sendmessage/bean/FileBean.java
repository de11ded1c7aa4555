/*
 * Holds one uploaded file's details as text, plus a delete flag. name and fielName are separate
 * fields, with one holding the server-side name and the other the local path, so setting one never
 * changes the other.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:已上传的文件
 */
public class FileBean {

    /*上传文件ID*/
    private String uploadFileId;
    /*文件地址*/
    private String fileUrl;
    /*文件大小*/
    private String fileSize;
    /*服务器上的文件名*/
    private String name;
    /*本地文件路径*/
    private String fielName;
    /*是否可删除*/
    private boolean delete;

    public String getUploadFileId() {
        return uploadFileId;
    }

    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * The size is stored as text and is not parsed or converted here.
     */
    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFielName() {
        return fielName;
    }

    public void setFielName(String fielName) {
        this.fielName = fielName;
    }

    public boolean isDelete() {
        return delete;
    }

    /**
     * delete starts as false until this is called, so a new bean cannot be deleted until it is
     * marked.
     */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
