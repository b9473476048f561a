/*
 * Finds a thread group by name anywhere below the JVM's root thread group, and can stop all
 * threads in it. The root is found once by climbing parent links from the current thread's group
 * and is cached in a static field. Each lookup then enumerates every subgroup beneath it.
 */
package com.fentanix.acce.common;

public final class ThreadUtils {

    private static ThreadGroup root;

    public static void stopThreadGroup(String groupName) {
        if (groupName == null || "".equals(groupName))
            throw new NullPointerException("Null name for threadgroup");

        ThreadGroup group = findThreadGroupByName(groupName);
        if (group != null) {
            group.stop();
        }
        return;
    }

    public static ThreadGroup findThreadGroupByName(String groupName) {
        if (groupName == null || "".equals(groupName))
            throw new NullPointerException("Null name for threadgroup");

        if (root == null) {
            root = getRootThreadGroup();
        }

        ThreadGroup[] all = getAllThreadGroup(root);
        // Returns the first match in enumeration order, so with duplicate names only one group is
        // found; the root itself is not in the array and cannot be matched.
        for (int i = 0; i < all.length; i++) {
            // The array is only partly filled; unused slots are null.
            if (all[i] != null && all[i].getName().equals(groupName))
                return all[i];
        }
        return null;
    }

    public static ThreadGroup[] getAllThreadGroup(ThreadGroup tg) {
        int size = 100;
        ThreadGroup[] list = new ThreadGroup[size];
        int n = tg.enumerate(list, true);
        // enumerate returns how many groups it copied, and a full array may mean some were left
        // out. The size then doubles, 100 to 200 to 400, and enumeration restarts until a call
        // leaves room.
        while (n == size) {
            size *= 2;
            list = new ThreadGroup[size];
            n = tg.enumerate(list, true);
        }
        return list;
    }

    private static ThreadGroup getRootThreadGroup() {
        if (root != null)
            return root;
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        ThreadGroup ptg;
        // The topmost group is the one whose parent is null.
        while ((ptg = tg.getParent()) != null)
            tg = ptg;
        root = tg;
        return root;
    }
}
