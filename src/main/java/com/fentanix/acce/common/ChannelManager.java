/*
 * Keeps, for each HTTP session, one concurrent map from channel name to MsgChannel, stored in the
 * session under a fixed attribute name. getInstance finds or creates that map, and the static
 * helpers all go through it, so channels live in the session and are not shared between sessions.
 */
package com.fentanix.acce.common;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

public class ChannelManager extends ConcurrentHashMap {
    private static final String name = "acceChannelManager";

    private static final ConcurrentHashMap map = new ConcurrentHashMap();

    private ChannelManager() {
    }

    /**
     * Synchronized on the class, so two requests on one session cannot each create a manager and
     * overwrite the other's. A session attribute of any other type under this name is replaced by
     * a fresh manager.
     */
    public static synchronized ChannelManager getInstance(HttpSession session) {
        ChannelManager manager = null;
        Object obj = session.getAttribute(name);
        String type = "com.fentanix.acce.common.ChannelManager";

        try {
            if (obj != null && Class.forName(type).isInstance(obj))
                manager = (ChannelManager) obj;
            else {
                manager = new ChannelManager();
                session.setAttribute(name, manager);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return manager;
    }

    public static boolean hasChannel(HttpSession session, String channelName) {
        ChannelManager manager = getInstance(session);
        Object channel = manager.get(channelName);
        if (channel == null)
            return false;
        return true;
    }

    public static MsgChannel getChannel(HttpSession session, String channelName) {
        ChannelManager manager = getInstance(session);
        Object channel = manager.get(channelName);
        if (channel == null) {
            MsgChannel newChannel = new MsgChannel();
            // putIfAbsent settles a race between two callers: if another thread stored a channel
            // first, that one is returned and the new one is dropped.
            Object prior = manager.putIfAbsent(channelName, newChannel);
            return prior == null ? newChannel : (MsgChannel) prior;
        }
        return (MsgChannel) channel;
    }

    public static void removeChannel(HttpSession session, String channelName) {
        ChannelManager manager = getInstance(session);
        if (manager != null) {
            Object channel = manager.get(channelName);
            // Removing an absent name changes nothing, so calling this twice is harmless.
            if (channel != null) manager.remove(channelName);
        }
    }
}
