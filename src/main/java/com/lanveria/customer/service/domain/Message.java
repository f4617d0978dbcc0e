/*
 * Plain entity for one stored chat message, mapped field by field by MessageDao. The id is a
 * nullable Long, so an unsaved message has no key, and the DAO fills it in after insert. The
 * numeric fields are primitives and can never be null, matching their NOT NULL columns. The string
 * fields may be null and are stored as SQL NULL.
 */
package com.lanveria.customer.service.domain;

/**
 * A chat message as stored in the local database (table MESSAGE of lanveria_kefu.db).
 */
public class Message {

    /**
     * Null until the message is inserted; MessageDao then sets it from the new row id.
     */
    private Long id;
    private String from;
    /**
     * Stored as-is in an INTEGER NOT NULL column; no range is checked here or in the DAO.
     */
    private int type;
    private int direct;
    private int status;
    private long msgTime;
    private long pullmsgTime;
    private String textMessageBody;
    private String sourceUri;
    private String sourceRealPath;
    private String uploadUrl;
    /**
     * A primitive, so an unset length is stored as 0, not NULL.
     */
    private long voiceLength;

    /**
     * Used by MessageDao.readEntity, which then fills every field through the setters; until then
     * strings are null and numbers 0.
     */
    public Message() {
    }

    /**
     * The argument order follows the column ordinals 0 to 11 in MessageDao.Properties.
     */
    public Message(Long id, String from, int type, int direct, int status, long msgTime, long pullmsgTime,
                   String textMessageBody, String sourceUri, String sourceRealPath, String uploadUrl, long voiceLength) {
        this.id = id;
        this.from = from;
        this.type = type;
        this.direct = direct;
        this.status = status;
        this.msgTime = msgTime;
        this.pullmsgTime = pullmsgTime;
        this.textMessageBody = textMessageBody;
        this.sourceUri = sourceUri;
        this.sourceRealPath = sourceRealPath;
        this.uploadUrl = uploadUrl;
        this.voiceLength = voiceLength;
    }

    public Long getId() {
        return id;
    }

    /**
     * Called by MessageDao after an insert and when a row is read.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public long getPullmsgTime() {
        return pullmsgTime;
    }

    public void setPullmsgTime(long pullmsgTime) {
        this.pullmsgTime = pullmsgTime;
    }

    public String getTextMessageBody() {
        return textMessageBody;
    }

    public void setTextMessageBody(String textMessageBody) {
        this.textMessageBody = textMessageBody;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }

    public String getSourceRealPath() {
        return sourceRealPath;
    }

    public void setSourceRealPath(String sourceRealPath) {
        this.sourceRealPath = sourceRealPath;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }
}
