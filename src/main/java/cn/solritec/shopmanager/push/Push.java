package cn.solritec.shopmanager.push;

/**
 * A push's payload: its type (message, order, news, link, logout, shop_open, shop_close) and its content, JSON or text.
 */
public class Push {
    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
