/*
 * Data holder that Gson fills from JSON and writes back, with an id, a name, and three variants
 * each of a header and of content text. It has no logic: every getter returns the field as stored
 * and every setter overwrites it, so a key missing from the JSON leaves its field null.
 */
package com.alnovo.go_beauty.shared.model.unguarded;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocalizedContentItem {

    /**
     * Each field binds to the JSON key in its SerializedName, and Expose keeps it when Gson is
     * built to skip unexposed fields. The plain, Bg and En variants are separate keys, and nothing
     * here falls back from one to another.
     */
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("contentBg")
    @Expose
    private String contentBg;
    @SerializedName("contentEn")
    @Expose
    private String contentEn;
    @SerializedName("header")
    @Expose
    private String header;
    @SerializedName("headerBg")
    @Expose
    private String headerBg;
    @SerializedName("headerEn")
    @Expose
    private String headerEn;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentBg() {
        return contentBg;
    }

    public void setContentBg(String contentBg) {
        this.contentBg = contentBg;
    }

    public String getContentEn() {
        return contentEn;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHeaderBg() {
        return headerBg;
    }

    public void setHeaderBg(String headerBg) {
        this.headerBg = headerBg;
    }

    public String getHeaderEn() {
        return headerEn;
    }

    public void setHeaderEn(String headerEn) {
        this.headerEn = headerEn;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
