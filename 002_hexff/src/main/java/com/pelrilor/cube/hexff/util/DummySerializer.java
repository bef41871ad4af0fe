/*
 * Serializer that reads no fields and creates no objects: getFields and createObject both return
 * null.
 */
package com.pelrilor.cube.hexff.util;

import com.pelrilor.cube.hexff.core.AbstractSerializer;

import java.util.Map;

public class DummySerializer extends AbstractSerializer {

    public Map getFields(Object obj) {
        return null;
    }

    public Object createObject(Map map) {
        return null;
    }

}
