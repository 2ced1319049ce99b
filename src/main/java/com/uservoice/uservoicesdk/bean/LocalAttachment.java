package com.uservoice.uservoicesdk.bean;

/** A file sent with a ticket: its name, type and base64 content. */
public class LocalAttachment {
    private final String fileName;
    private final String contentType;
    private final String data;

    public LocalAttachment(String fileName, String contentType, String data) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.data = data;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getData() {
        return data;
    }
}
