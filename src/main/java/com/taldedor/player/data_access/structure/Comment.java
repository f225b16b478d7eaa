/*
 * Represents a user comment on content, possibly with replies, built from JSON by parse. Replies
 * under "children" are parsed through AppDatabase.parseComments and kept as the children list.
 */
package com.taldedor.player.data_access.structure;

import java.util.List;

import app.callbacks.AppDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment
{
    private String comment, name, date, contentName;

    private int id, contentId;

    /**
     * Stays null, not empty, when the JSON has no children key.
     */
    private List<Comment> children;

    public List<Comment> getChildren()
    {
        return children;
    }

    public String getComment()
    {
        return comment;
    }

    public int getContentId()
    {
        return contentId;
    }

    public String getContentName()
    {
        return contentName;
    }

    public String getDate()
    {
        return date;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    /**
     * user, date, comment, content_id and id are required and throw JSONException when missing.
     * content_name is optional, and contentName stays null without it. id and contentId have no
     * setters and are assigned only here.
     */
    public static Comment parse(JSONObject json) throws JSONException
    {
        Comment comment = new Comment();
        comment.setName(json.getString("user"));
        comment.setDate(json.getString("date"));
        comment.setComment(json.getString("comment"));
        comment.contentId = json.getInt("content_id");
        comment.id = json.getInt("id");
        if (json.has("content_name"))
            comment.contentName = json.getString("content_name");
        if (json.has("children"))
            comment.children = AppDatabase.parseComments(json.getJSONArray("children"));

        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
