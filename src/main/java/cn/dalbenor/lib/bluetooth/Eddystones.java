/*
 * A MAC-keyed store of beacons backed by a ConcurrentHashMap. It looks entries up by exact MAC, by
 * position in the map's iteration order, or by a case-insensitive index search. Positions follow
 * the map's iteration order, so they can change after entries are added or removed.
 */
package cn.dalbenor.lib.bluetooth;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 关于蓝牙信标的容器。
 * 是一个存放本APP内蓝牙信标的信息仓库，以MAC为键
 */
class Eddystones {
    volatile ConcurrentHashMap<String, Eddystone> _eddystones = new ConcurrentHashMap<String, Eddystone>();

    /**
     * Replaces any entry with the same MAC. The beacon and its MAC must be non-null, because
     * ConcurrentHashMap rejects null keys and values.
     */
    public void add_or_update(Eddystone eddystone) {
        if (_eddystones.containsKey(eddystone._mac)) {
            _eddystones.size();
            _eddystones.put(eddystone._mac, eddystone);
            _eddystones.size();
        } else
        {
            _eddystones.size();
            _eddystones.put(eddystone._mac, eddystone);
            _eddystones.size();
        }
    }
    public Eddystone remove(String mac)
    {
        return _eddystones.remove(mac);
    }
    public void clear()
    {
        _eddystones.clear();
    }

    public Eddystone get(String mac) {
        // A null MAC returns null here, because ConcurrentHashMap.get throws on a null key.
        if (mac != null) {
            return _eddystones.get(mac);
        }
        else {
            return null;
        }
    }
    public int size()
    {
        return _eddystones.size();
    }
    public Eddystone get(int index) {
        // Walks the iterator index+1 times, so the cost grows with the index.
        if (index >= 0 && index < _eddystones.size()) {
            Iterator<Eddystone> iterator = _eddystones.values().iterator();
            Eddystone eddystone = iterator.next();
            for (int k=0; k<index; ++k) {
                eddystone = iterator.next();
            }
            return eddystone;
        }
        else {
            return null;
        }
    }
    public Eddystone get_createNewInstanceIfNotExist(String mac)
    {
        // The lookup is exact-case. A new instance is stored and returned so that callers update
        // it in place.
        Eddystone eddystone = get(mac);
        if (eddystone == null) {
            eddystone = new Eddystone(mac);
            _eddystones.put(mac, eddystone);
        }
        return eddystone;
    }
    public int count()
    {
        return _eddystones.size();
    }

    public boolean contains(String mac)
    {
        return _eddystones.containsKey(mac);
    }

    /**
     * 根据MAC获取索引，也可用于判断该MAC是否存在容器中
     */
    public int getIndex(String mac)
    {
        int index = 0;
        for (Eddystone eddystone : _eddystones.values()) {
            // Matches ignoring case, unlike get and contains; "aa:bb" can get an index here while
            // get("aa:bb") returns null for a key stored as "AA:BB".
            if (mac != null && mac.equalsIgnoreCase(eddystone._mac) == true) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    public List<Eddystone> getAll()
    {
        // A snapshot list; later changes to the map do not show up in it.
        ArrayList<Eddystone> eddystones = new ArrayList<Eddystone>();
        eddystones.addAll(_eddystones.values());
        return eddystones;
    }
}
