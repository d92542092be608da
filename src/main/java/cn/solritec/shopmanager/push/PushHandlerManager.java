/*
 * Process-wide registry, reached through the lazily created singleton, that keeps a list of
 * PushHandler callbacks and one MsgActivity reference. hasHandler tells callers whether either
 * kind of receiver is registered.
 */
package cn.solritec.shopmanager.push;

import cn.solritec.shopmanager.ui.MsgActivity;

import java.util.ArrayList;
import java.util.List;

public class PushHandlerManager {
    private static PushHandlerManager instance;
    private List<PushHandler> handlers;

    private MsgActivity msgActivity;

    private PushHandlerManager() {
    }

    public static PushHandlerManager getInstance() {
        if (instance == null) {
            synchronized (PushHandlerManager.class) {
                if (instance == null) {
                    instance = new PushHandlerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until the first addPushHandler call creates the list, so callers need a null
     * check before iterating.
     */
    public List<PushHandler> getPushHandlers() {
        return handlers;
    }

    public void addPushHandler(PushHandler ph) {
        if (handlers == null) {
            handlers = new ArrayList<>();
        }
        // ArrayList keeps duplicates, so adding one handler twice registers it twice, and
        // removePushHandler drops only one of the entries.
        handlers.add(ph);
    }

    public void removePushHandler(PushHandler ph) {
        if (handlers != null) {
            handlers.remove(ph);
        }
    }

    public MsgActivity getMsgActivity() {
        return msgActivity;
    }

    public void setMsgActivity(MsgActivity msgActivity) {
        this.msgActivity = msgActivity;
    }

    public boolean hasHandler() {
        // An emptied list with no MsgActivity set counts as having no handler.
        return (handlers != null && handlers.size() > 0) || msgActivity != null;
    }
}
