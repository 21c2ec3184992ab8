// Stand-in for the Loovee common library's XMPP Message packet: one chat / group / system message
// with the app's extra fields (news id, group id, custom payload...); written for this app, called
// members only. The setters for body, myType and stamp are there so incoming messages can be
// built (by XMPPConnection from what the chat server hands out, and by tests).
package com.loovee.common.xmpp.packet;

public class Message {
    public enum Type {
        chat, system
    }

    private Type type = Type.chat;
    private String newsId;
    private String from;
    private String to;
    private String groupId;
    private String myType;
    private String newstype;
    private String body;
    private String custom;
    private String stamp;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMyType() {
        return myType;
    }

    public void setMyType(String myType) {
        this.myType = myType;
    }

    public void setNewstype(String newstype) {
        this.newstype = newstype;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /** Kept as given: the app escapes the payload itself before setting it. */
    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    /** Delivery time of a message that was held back (offline), as an ISO-8601 UTC string. */
    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public boolean isDelay() {
        return stamp != null;
    }

    /** This stand-in's own XML form of the message (custom goes in unescaped, see getCustom). */
    public String toXML() {
        StringBuilder sb = new StringBuilder("<message");
        attr(sb, "type", type == null ? null : type.name());
        attr(sb, "id", newsId);
        attr(sb, "from", from);
        attr(sb, "to", to);
        sb.append('>');
        element(sb, "groupid", escape(groupId));
        element(sb, "mytype", escape(myType));
        element(sb, "newstype", escape(newstype));
        element(sb, "body", escape(body));
        element(sb, "custom", custom);
        if (stamp != null) {
            sb.append("<delay stamp=\"").append(escape(stamp)).append("\"/>");
        }
        return sb.append("</message>").toString();
    }

    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    private static void element(StringBuilder sb, String name, String content) {
        if (content != null) {
            sb.append('<').append(name).append('>').append(content)
                    .append("</").append(name).append('>');
        }
    }

    private static String escape(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
