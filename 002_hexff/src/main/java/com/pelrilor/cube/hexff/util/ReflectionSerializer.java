/*
 * Reads and writes fields of any visibility declared on the format's class or its superclasses,
 * with access checks turned off. setClass resolves each field name once and obtains the declared
 * no-arg constructor, and getFields and createObject use only these. After fields are assigned on
 * a new instance, an initialize method declared on the class itself is invoked when present.
 */
package com.pelrilor.cube.hexff.util;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.hexff.core.AbstractSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uses reflection to allow access to protected and private variables.
 *
 */
public class ReflectionSerializer extends AbstractSerializer {

    private Map fieldMap;
    private Class clazz;
    /**
     * Made accessible in setClass, so a private no-arg constructor still works.
     */
    private Constructor constructor;
    private Method initializeMethod;

    protected void initialize() {
        setClass(fileFormat.getKlass());
    }

    /**
     * Throws RuntimeException when a format field name is not found anywhere in the hierarchy, or
     * when the class declares no no-arg constructor.
     */
    protected void setClass(Class clazz) {
        this.clazz = clazz;
        fieldMap = new HashMap();

        Map fieldCache = new HashMap();
        populateAvailableFields(clazz, fieldCache);

        try {
            for (Iterator i = getFieldIterator(); i.hasNext();) {
                String fieldName = (String) i.next();
                Field field = (Field) fieldCache.get(fieldName);
                if (field == null) {
                    throw new RuntimeException("unable to locate field : " + fieldName);
                }
                field.setAccessible(true);
                fieldMap.put(fieldName, field);
            }
            constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        initializeMethod = locateInitializeMethod(clazz);
    }

    /**
     * Walks the class and then each superclass up to Object, and the first field seen with a given
     * name wins. If B extends A and both declare x, the entry for x is B's field.
     */
    private void populateAvailableFields(Class clazz, Map store) {
        if (clazz == Object.class) {
            return;
        }

        Field array[] = clazz.getDeclaredFields();
        for (int i = 0; i < array.length; i++) {
            if (!store.containsKey(array[i].getName())) {
                store.put(array[i].getName(), array[i]);
            }
        }

        populateAvailableFields(clazz.getSuperclass(), store);
    }

    /**
     * Returns exactly the resolved field names. Failures from field.get are rethrown as
     * HexffException.
     */
    public Map getFields(Object obj) throws HexffException {
        HashMap map = new HashMap();
        try {
            for (Object o : fieldMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                Field field = (Field) entry.getValue();
                map.put(entry.getKey(), field.get(obj));
            }

            return map;
        } catch (Exception e) {
            throw new HexffException(e);
        }
    }

    /**
     * A key missing from fieldMap yields a null Field and a NullPointerException, rethrown as
     * HexffException. Fields absent from the map keep their constructor values.
     */
    public Object createObject(Map map) throws HexffException {
        Object obj = null;
        Iterator i = map.entrySet().iterator();
        try {
            obj = constructor.newInstance();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry) i.next();
                Object fieldName = entry.getKey();
                Object fieldValue = entry.getValue();
                Field field = (Field) fieldMap.get(fieldName);
                field.set(obj, fieldValue);
            }
        } catch (Exception e) {
            throw new HexffException(e);
        }

        initializeObject(obj);
        return obj;
    }

    /**
     * Returns a new instance with no fields set and no initialize call. It throws when the
     * constructor is not public, even though setClass made it accessible.
     */
    public Object createDefaultObject() throws HexffException {
        if (!Modifier.isPublic(constructor.getModifiers())) {
            throw new HexffException("Not permitted");
        }
        // FIXME: do we need to call initialize???
        try {
            return constructor.newInstance();
        } catch (Exception e) {
            throw new HexffException(e);
        }
    }

    /**
     * getDeclaredMethod looks only at this class, not superclasses, and accepts any visibility. It
     * returns null when no such method exists.
     */
    protected Method locateInitializeMethod(Class clazz) {
        try {
            Method method = clazz.getDeclaredMethod("initialize");
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Does nothing when no initialize method was found; otherwise, a failure is reported with the
     * format id.
     */
    private void initializeObject(Object obj) throws HexffException {
        if (initializeMethod == null) {
            return;
        }
        try {
            initializeMethod.invoke(obj);
        } catch (Exception e) {
            throw new HexffException("Initialization failed : " + getFormatId(), e);
        }
    }
}
