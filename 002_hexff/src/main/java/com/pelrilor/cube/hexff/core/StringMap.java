/*
 * A LinkedHashMap, so iteration follows insertion order; its keys are meant to be strings only.
 */
package com.pelrilor.cube.hexff.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * a strongly typed <code>Map</code> with only <code>String</code> keys
 *
 */
public class StringMap extends LinkedHashMap
{
    public StringMap()
    {
        super();
    }

    public StringMap(int intialSize)
    {
        super(intialSize);
    }

    public StringMap(Map map)
    {
        super(map.size());
        putAll(map);
    }

    public Object put(Object key, Object value)
    {
        // The cast makes a non-String key fail with ClassCastException before anything is stored.
        String skey = (String) key;
        return super.put(key, value);
    }
}
