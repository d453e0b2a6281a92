package com.talnorex.entity.safe;

/**
 * A kind of identity document, or a kind of insurance photo: nodeId is its code, content
 * the text shown.
 */
public class SafeIdCardTypeBean {
    private String nodeId;
    private String content;
    private String third;

    public SafeIdCardTypeBean(String nodeId, String content, String third) {
        this.nodeId = nodeId;
        this.content = content;
        this.third = third;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getContent() {
        return content;
    }
}
