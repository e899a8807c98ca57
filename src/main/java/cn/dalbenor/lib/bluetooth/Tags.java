/*
 * A MAC-keyed store of tags backed by a ConcurrentHashMap. It supports lookup by exact MAC, by
 * iteration position or by case-insensitive index, plus filtering and bulk removal by connection
 * status. Lists returned by getAll and getTags are snapshots that callers can iterate while the
 * map changes.
 */
package cn.dalbenor.lib.bluetooth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 关于Tag的容器。
 * 是一个存放本APP内Tag的信息仓库，以MAC为键
 */
public class Tags {
    volatile ConcurrentHashMap<String, Tag> _tags = new ConcurrentHashMap<String, Tag>();

    /**
     * 新增或者更新_tags的实例
     * @param tag 要更新的Tag实例。必须是包含MAC的实例
     */
    public void add_or_update(Tag tag)
    {
        // Replaces any tag with the same MAC. The tag and its MAC must be non-null, because
        // ConcurrentHashMap rejects null keys and values.
        if (_tags.containsKey(tag._mac)) {
            _tags.size();
            _tags.put(tag._mac, tag);
            _tags.size();
        } else
        {
            _tags.size();
            _tags.put(tag._mac, tag);
            _tags.size();
        }
    }
    public Tag remove(String mac)
    {
        return _tags.remove(mac);
    }
    public void clear()
    {
        _tags.clear();
    }

    public Tag get(String mac)
    {
        // A null MAC returns null here, because ConcurrentHashMap.get throws on a null key.
        if (mac != null) {
            return _tags.get(mac);
        }
        else {
            return null;
        }
    }
    public int size()
    {
        return _tags.size();
    }
    public Tag get(int index) {
        // Walks the iterator index+1 times. The order is the map's iteration order, which can
        // change as tags are added or removed.
        if (index >= 0 && index < _tags.size()) {
            Iterator<Tag> iterator = _tags.values().iterator();
            Tag tag = iterator.next();
            for (int k=0; k<index; ++k) {
                tag = iterator.next();
            }
            return tag;
        }
        else {
            return null;
        }
    }
    public Tag get_createNewInstanceIfNotExist(String mac)
    {
        // The lookup is exact-case. A new tag is stored and returned so that callers fill it in
        // place.
        Tag tag = get(mac);
        if (tag == null) {
            tag = new Tag(mac);
            _tags.put(mac, tag);
        }
        return tag;
    }
    public int count()
    {
        return _tags.size();
    }

    public boolean contains(String mac)
    {
        return _tags.containsKey(mac);
    }

    /**
     * 根据MAC获取索引，也可用于判断该MAC是否存在容器中
     */
    public int getIndex(String mac)
    {
        int index = 0;
        for (Tag tag : _tags.values()) {
            // Matches ignoring case, while get and contains use the exact key, so the two can
            // disagree for the same MAC written in different case.
            if (mac != null && mac.equalsIgnoreCase(tag._mac)) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    public List<Tag> getTags(TagConnectStatus connectStatus){
        List<Tag> result = new ArrayList<Tag>();
        for (Tag tag : _tags.values()) {
            // Statuses are compared with ==, and the result is a new list, so the caller may
            // change it freely.
            if (tag.getConnectStatus() == connectStatus) {
                result.add(tag);
            }
        }
        return result;
    }

    public List<Tag> getAll()
    {
        List<Tag> tags = new ArrayList<Tag>();
        tags.addAll(_tags.values());
        return tags;
    }
    public void removeTags(TagConnectStatus connectStatus){
        // Removing through the values-view iterator deletes the entry from the map itself.
        // ConcurrentHashMap iterators do not throw if the map changes during the loop.
        for (Iterator<Tag> iterator = _tags.values().iterator(); iterator.hasNext();) {
            Tag tag = iterator.next();
            if (tag.getConnectStatus() == connectStatus){
                iterator.remove();
            }
        }
    }
}
