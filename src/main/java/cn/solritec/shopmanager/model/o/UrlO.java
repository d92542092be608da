package cn.solritec.shopmanager.model.o;

/**
 * An operation that opens a web page with a title.
 */
public class UrlO extends O {
    private String url;
    private String title;

    public UrlO(String name, String url, String title) {
        this.name = name;
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
