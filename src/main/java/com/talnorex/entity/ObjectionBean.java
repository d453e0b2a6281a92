package com.talnorex.entity;

import java.io.Serializable;

/**
 * A reason for refusing (rtype "1") or stopping (rtype "2") a task, from UserBean.objection.
 * content is the text the reason list shows.
 */
public class ObjectionBean implements Serializable {
    private String id;
    private String rtype;
    private String content;

    public String getId() {
        return id;
    }

    public String getRtype() {
        return rtype;
    }

    public String getContent() {
        return content;
    }
}
