/*
 * Process-wide singleton holding the ShopChangeListener list. The list is created on the first
 * addListener call, so getListeners returns null before that.
 */
package cn.solritec.shopmanager.temp;

import java.util.ArrayList;
import java.util.List;

public class ShopChangeListenerManager {
    private static ShopChangeListenerManager instance;
    private List<ShopChangeListener> listeners;

    private ShopChangeListenerManager() {
    }

    public static ShopChangeListenerManager getInstance() {
        if (instance == null) {
            synchronized (ShopChangeListenerManager.class) {
                if (instance == null) {
                    instance = new ShopChangeListenerManager();
                }
            }
        }
        return instance;
    }

    public List<ShopChangeListener> getListeners() {
        return listeners;
    }

    public void addListener(ShopChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are kept, and removeListener takes out only the first matching entry; before
        // any listener is added it does nothing.
        listeners.add(listener);
    }

    public void removeListener(ShopChangeListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
