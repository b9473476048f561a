/*
 * A first-in, first-out message queue kept per session and name. getChannel takes the shared
 * instance from ChannelManager and records the session and name, so destroy can later unregister
 * it.
 */
package com.fentanix.acce.common;

import com.ibm.json.java.JSONArray;

import java.util.Vector;

import javax.servlet.http.HttpSession;

public class MsgChannel extends Vector {
    private HttpSession session;

    private String channelName;

    public static MsgChannel getChannel(HttpSession session, String channelName) {
        MsgChannel channel = ChannelManager.getChannel(session, channelName);
        channel.setSession(session);
        channel.setChnnelName(channelName);
        return channel;
    }

    public void putMessage(Object obj) {
        add(obj);
    }

    /**
     * Synchronized so the emptiness check and the removal of the oldest message happen together;
     * returns null when nothing is queued.
     */
    public synchronized Object getMessage() {
        if (!isEmpty())
            return remove(0);
        return null;
    }

    /**
     * Moves every queued message, oldest first, into the given array and leaves the queue empty.
     */
    public synchronized void getMessages(JSONArray list) {
        if (!isEmpty()) {
            while (!isEmpty())
                list.add(remove(0));
        }
    }

    public void destroy() {
        try {
            // Any exception is swallowed, so destroy never fails its caller.
            ChannelManager.removeChannel(session, channelName);
        } catch (Exception e) {
        }
    }

    private void setSession(HttpSession session) {
        this.session = session;
    }

    private void setChnnelName(String channelName) {
        this.channelName = channelName;
    }
}
