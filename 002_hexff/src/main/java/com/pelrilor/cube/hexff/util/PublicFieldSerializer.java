/*
 * Copies the format's named fields to and from public fields of the format's class by reflection.
 * initialize resolves every field name once into a name-to-Field map, and getFields and
 * createObject use only that map. After fields are assigned on a new instance, a public non-static
 * no-arg initialize method is invoked when the class has one.
 */
package com.pelrilor.cube.hexff.util;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.hexff.core.AbstractSerializer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Uses reflection to read and write the public fields of the format's class.
 *
 */
public class PublicFieldSerializer extends AbstractSerializer {

    /**
     * Filled by setClass, keyed by the names from getFieldIterator.
     */
    private Map fieldMap;
    private Class klass;
    private Method initializeMethod;

    protected void initialize() {
        setClass(fileFormat.getKlass());
    }

    /**
     * getField finds public fields, inherited ones included. A name with no such field raises
     * NoSuchFieldException, which is rethrown unchecked because initialize declares no exceptions.
     */
    private void setClass(Class klass) {
        this.klass = klass;
        fieldMap = new HashMap();

        try {
            for (Iterator i = getFieldIterator(); i.hasNext();) {
                String fieldName = (String) i.next();
                Field field = klass.getField(fieldName);
                if (!Modifier.isPublic(field.getModifiers())) {
                    throw new RuntimeException("Field is not public : " + fieldName);
                }
                fieldMap.put(fieldName, field);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        initializeMethod = locateInitializeMethod(klass);
    }

    /**
     * Returns exactly the resolved field names. An obj of another class makes field.get throw,
     * which is rethrown as HexffException.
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
     * HexffException. Fields absent from the map keep their constructor values. initializeObject
     * runs outside the try, so its failures keep their own message.
     */
    public Object createObject(Map map) throws HexffException {
        Object obj = null;
        Iterator i = map.entrySet().iterator();
        try {
            obj = klass.newInstance();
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
     * getMethod searches public methods, inherited ones included. The result is null when there is
     * no such method or it is static.
     */
    protected Method locateInitializeMethod(Class clazz) {
        try {
            Method method = clazz.getMethod("initialize");
            int modifiers = method.getModifiers();
            if ((!Modifier.isPublic(modifiers)) || (Modifier.isStatic(modifiers))) {
                // method is not public or static (must be public and not static)
                return null;
            } else {
                return method;
            }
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
