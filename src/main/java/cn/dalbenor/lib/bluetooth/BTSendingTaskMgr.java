/*
 * Keeps one shared queue of byte payloads, each addressed to a tag MAC, plus a cursor that the
 * sending loop walks. getCurrentTask reads the task at the cursor, removeCurrentTask drops it
 * after a send, and moveIndex skips tasks that cannot go out yet, wrapping to zero. String
 * payloads are encoded as UTF-8 before they are queued. Only sharedInstance, the byte-array
 * addTask and getAllTasks lock the instance; the other methods read and change the list without
 * that lock.
 */
package cn.dalbenor.lib.bluetooth;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 单例，管理发送任务
 */
class BTSendingTaskMgr
{
    /**
     * Created lazily by sharedInstance, which holds the class lock, so every caller gets the same
     * queue.
     */
    static BTSendingTaskMgr _instance = null;
    public volatile ArrayList<BTSendingTask> _tasks = new ArrayList<>();
    /**
     * Cursor into _tasks. Removing tasks does not adjust it, so removing the last element leaves
     * it one past the end until moveIndex resets it.
     */
    int _indexOfTask = 0;

    public static synchronized BTSendingTaskMgr sharedInstance()
    {
        if (_instance == null) {
            _instance = new BTSendingTaskMgr();
        }

        return _instance;
    }

    public synchronized void addTask(String gattMacAddress, byte[] bytes)
    {
        BTSendingTask task = new BTSendingTask();
        task._tagMac = gattMacAddress;
        task._data = bytes;
        task._isSentSuccessfully = false;
        _tasks.add(task);
    }
    public void addTask(String gattMacAddress, String string)
    {
        // If UTF-8 encoding throws, this empty array is what gets queued.
        byte[] bytes = new byte[0];
        try {
            bytes = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        addTask(gattMacAddress, bytes);
    }

    public synchronized ArrayList<BTSendingTask> getAllTasks()
    {
        // Takes a shallow snapshot and then empties the queue, so the caller takes over all
        // pending tasks and the cursor is left pointing into an empty list.
        ArrayList<BTSendingTask> tasks = (ArrayList<BTSendingTask>) _tasks.clone();
        clearAllTasks();
        return tasks;
    }

    public int getTaskCount()
    {
        return _tasks.size();
    }

    public BTSendingTask getTask(int indexOfTask)
    {
        if (indexOfTask >= 0 && indexOfTask < _tasks.size()) {
            return _tasks.get(indexOfTask);
        }
        else {
            return  null;
        }
    }

    public boolean hasSendingTask()
    {
        if (_tasks.size() > 0) {
            return true;
        }
        else{
            return false;
        }
    }

    public BTSendingTask getCurrentTask()
    {
        return getTask(_indexOfTask);
    }

    public void removeCurrentTask()
    {
        if (_indexOfTask >= 0 && _indexOfTask < _tasks.size()) {
            _tasks.remove(_indexOfTask);
        }
    }

    /**
     * With 3 tasks and index 2, moveIndex(1) gives 3, which wraps to 0. Negative results also
     * become 0, and moveIndex(0) only pulls an out-of-range index back to 0.
     */
    public void moveIndex(int step)
    {
        _indexOfTask += step;
        if (_indexOfTask >= _tasks.size())
        {
            _indexOfTask = 0;
        }
        else if (_indexOfTask < 0)
        {
            _indexOfTask = 0;
        }
    }

    public void clearAllTasks()
    {
        _tasks.clear();
    }
    public void removeTasksByTargetMac(String targetTagMac)
    {
        for (Iterator<BTSendingTask> it = _tasks.iterator(); it.hasNext();) {
            BTSendingTask task = it.next();
            if (task != null) {
                // MACs are compared ignoring case, so "aa:bb" removes tasks queued for "AA:BB".
                if (task._tagMac.equalsIgnoreCase(targetTagMac)) {
                    it.remove();
                }
            }
        }
    }
}
