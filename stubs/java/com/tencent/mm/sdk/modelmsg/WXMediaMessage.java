// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no package registry serves.
// The message a share carries: a title, a description, a thumbnail and one media object.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** What a message can carry; each kind checks its own fields. */
    public interface IMediaObject {
        boolean checkArgs();
    }

    public String title;
    public String description;
    /** Thumbnail image bytes (JPEG or PNG). */
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }
}
