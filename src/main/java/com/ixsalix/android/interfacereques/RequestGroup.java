/*
 * Tracks the order numbers of a group's pending requests so a caller can tell whether it is the
 * lowest one still waiting, plus a flag that seals the group against new entries. Every method is
 * synchronized on the group object.
 */
package com.ixsalix.android.interfacereques;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求组管理类
 */

class RequestGroup {
    private List<Integer> idList;
    private boolean stopAdd = false;

    public RequestGroup() {
        idList = new ArrayList<>();
    }

    protected synchronized void addARequest(int order) {
        idList.add(order);
    }

    /**
     * 是否可以回调出去
     * @param order
     * @return
     */
    protected synchronized boolean canCallback(int order) {
        // Returns false as soon as any stored order is smaller, so only the lowest pending order
        // may call back. With [1, 2, 3], order 1 gets true and order 2 gets false.
        for (int i = 0; i < idList.size(); i++) {
            if (order > idList.get(i))
                return false;
        }
        return true;
    }

    protected synchronized void removeByOrder(int order) {
        // Removes only the first matching entry, so a duplicated order must be removed once per
        // copy.
        for (int i = 0; i < idList.size(); i++) {
            if (order == idList.get(i)) {
                idList.remove(i);
                return;
            }
        }
    }

    protected synchronized void clearAll() {
        if (idList != null) {
            idList.clear();
            idList = null;
        }
    }

    protected synchronized boolean onlyExistOne() {
        return idList.size() == 1;
    }

    protected synchronized boolean shouldRemove() {
        // True when no orders remain, which is what HttpUtilsManage.tryRemove checks before
        // dropping the group.
        return idList.size() > 0 ? false : true;
    }


    protected synchronized boolean canAdd() {
        return !stopAdd;
    }

    protected synchronized void stopAddRequest() {
        this.stopAdd = true;
    }
}
