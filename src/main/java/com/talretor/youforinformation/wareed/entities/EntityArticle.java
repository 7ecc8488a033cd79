/*
 * Holds one article as plain strings. It is Serializable so that ActivityMain can receive it
 * through the "[SINGLE]" intent extra. Its fields match the articles table columns and the keys
 * read from the article reply.
 */
package com.talretor.youforinformation.wareed.entities;

import java.io.Serializable;

public class EntityArticle implements Serializable {
    private String id;
    private String title;
    private String content;
    private String image;
    /**
     * Kept as text, so sorting by it compares strings.
     */
    private String created_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
