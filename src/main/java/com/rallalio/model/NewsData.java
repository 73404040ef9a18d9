/*
 * Holds one news item's fields as plain strings. Setters fill every field, but only the title,
 * publication date and both descriptions have getters, so link and comments can be written and
 * never read back.
 */
package com.rallalio.model;

/**
 * One item of the news feed, as NewsParser reads it.
 */
public class NewsData {

    /**
     * Every field starts null and stays null until its setter runs. No value is parsed or checked,
     * so pubDate keeps whatever text it was given.
     */
    private String title, link, comments, pubDate, description, descriptionEncoded;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionEncoded() {
        return descriptionEncoded;
    }

    public void setDescriptionEncoded(String descriptionEncoded) {
        this.descriptionEncoded = descriptionEncoded;
    }
}
