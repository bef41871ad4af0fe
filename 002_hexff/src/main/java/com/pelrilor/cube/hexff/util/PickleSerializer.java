/*
 * Serializes objects that implement IPickle. On write, it asks the object for each field named in
 * the file format. On read, it creates an instance of the format's class, sets each supplied
 * field, and then calls initializePickle.
 */
package com.pelrilor.cube.hexff.util;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.hexff.IPickle;
import com.pelrilor.cube.hexff.core.AbstractSerializer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PickleSerializer extends AbstractSerializer {

    private Class klass;
    private IPickle pickle;

    /**
     * Caches the format's class, which createObject instantiates.
     */
    public void initialize() {
        klass = fileFormat.getKlass();
    }

    /**
     * Returns one entry per format key, with each value taken from getField. An object that is not
     * an IPickle throws ClassCastException.
     */
    public Map getFields(Object obj) throws HexffException {
        IPickle pickle = (IPickle) obj;
        HashMap map = new HashMap();
        for (String key : (Set<String>) fileFormat.getFormat().keySet()) {
            map.put(key, pickle.getField(key));
        }
        return map;
    }

    /**
     * Needs a no-arg constructor reachable by newInstance. Any failure, including one from
     * setField or initializePickle, is rethrown as HexffException, and initializePickle runs only
     * after every field is set.
     */
    public Object createObject(Map map) throws HexffException {
        try {
            IPickle pickle = (IPickle) klass.newInstance();
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                pickle.setField((String) entry.getKey(), entry.getValue());
            }
            pickle.initializePickle();
            return pickle;
        } catch (Exception e) {
            throw new HexffException(e);
        }
    }
}
