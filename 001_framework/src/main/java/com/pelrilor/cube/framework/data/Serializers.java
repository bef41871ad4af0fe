package com.pelrilor.cube.framework.data;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.hexff.core.AbstractSerializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the nested serializers. Each one writes its object as a map whose payload sits under the
 * key "data", and rebuilds the object from that same key.
 */
class Serializers
{
    
    
    // ===========================
    // == Int Array serializers ==
    // ===========================
    
    
    /**
     * Base serializer for integer array objects of various type
     *
     */
    public static abstract class IntDataSerializer extends AbstractSerializer
    {
        /** {@inheritDoc} */
        @Override
        public Map getFields(Object obj)
        {
            // The key "data" must match the one read in createObject(Map); renaming it on one side
            // only breaks reading.
            int[] data = getIntData(obj);
            Map map = super.createMap();
            map.put("data", data);
            return map;
        }
        
        /** {@inheritDoc} */
        @Override
        public Object createObject(Map map)
        {   
            // The stored value must come back as an int[], or the cast throws ClassCastException.
            // A missing key passes null on to createObject(int[]).
            int[] data = (int[]) map.get("data");
            return createObject(data);
        }
        
        /**
         * Creates an integer array object of specific type
         * for the integer data
         * 
         * @param data data
         * @return             integer array object
         */
        protected abstract Object createObject(int[] data);
        
        /**
         * Extracts integer data on the object
         * @param obj  object
         * @return     integer data
         */
        protected abstract int[] getIntData(Object obj);
    }
    
    
    /**
     * Serializes an integer array object
     *
     */
    public static class IntArraySerializer extends IntDataSerializer
    {
        /** {@inheritDoc} */
        @Override
        public Object createObject(int[] data)
        {
            return ArrayUtil.createIntArray(data);
        }
        
        /** {@inheritDoc} */
        @Override
        public int[] getIntData(Object obj)
        {
            // Throws ClassCastException unless obj is an IntArray. Subclasses that keep this
            // method write through the same cast.
            return ArrayUtil.getContents((IntArray) obj);
        }
    }
    
    
    
    /**
     * Serializes an indexed int array
     *
     */
    public static class IndexedIntArraySerializer extends IntArraySerializer
    {
        /**
         * Writing is inherited unchanged, so the object written must also be an IntArray. Only
         * reading wraps the rebuilt array as an indexed one.
         */
        @Override
        public Object createObject(int[] data)
        {
            IntArray array = ArrayUtil.createIntArray(data);
            return ArrayUtil.createIndexedIntArray(array);
        }
    }
    
    /**
     * Serializes an intset object
     *
     */
    public static class IntSetSerializer extends IntDataSerializer
    {
        /** {@inheritDoc} */
        @Override
        public Object createObject(int[] data)
        {
            // The set is rebuilt from the written contents by first building an IntArray from
            // them.
            IntArray array = ArrayUtil.createIntArray(data);
            return ArrayUtil.createIntSet(array);
        }
        
        /** {@inheritDoc} */
        @Override
        public int[] getIntData(Object obj)
        {
            System.out.println("IntSetSerializer : " + obj.getClass());
            return ArrayUtil.getContents((IntSet) obj);
        }
    }
    
    
    
    /**
     * Writing is inherited from IntArraySerializer, so the object must be an IntArray. Reading
     * copies each value into a new OptimizedIntArray sized to the data, and empty data gives a
     * zero-length array.
     */
    public static class OptimizedIntArraySerializer extends IntArraySerializer
    {
        /** {@inheritDoc} */
        @Override
        public Object createObject(int[] data)
        {
            OptimizedIntArray array = new OptimizedIntArray(data.length);
            for( int i=0; i<data.length; i++ )
            {
                array.set(i, data[i]);
            }
            return array;
        }
    }
    
    
    
    // =============================
    // == Float Array Serializers ==
    // =============================
    
    
    /**
     * Base serializer for float array objects of various types
     *
     */
    public static abstract class FloatDataSerializer extends AbstractSerializer
    {
        /** {@inheritDoc} */
        @Override
        public Map getFields(Object obj)
        {
            float[] data = getFloatData(obj);
            Map map = super.createMap();
            map.put("data", data);
            return map;
        }
        
        /** {@inheritDoc} */
        @Override
        public Object createObject(Map map)
        {   
            // The stored value must come back as a float[], or the cast throws ClassCastException.
            float[] data = (float[]) map.get("data");
            return createObject(data);
        }
        
        /**
         * Creates a float array object of specific type: depends on the data
         * 
         * @param data data
         * @return             float array object
         */
        protected abstract Object createObject(float[] data);
        
        /**
         * Extracts the float data from the float array object
         * @param obj     the float array object
         * @return        float data
         */
        protected abstract float[] getFloatData(Object obj);
    }
    
    
    /**
     * Serializes float array objects
     *
     */
    public static class FloatArraySerializer extends FloatDataSerializer
    {
        /** {@inheritDoc} */
        @Override
        public Object createObject(float[] data)
        {
            return ArrayUtil.createFloatArray(data);
        }
        
        /** {@inheritDoc} */
        @Override
        public float[] getFloatData(Object obj)
        {
            return ArrayUtil.getContents((FloatArray) obj);
        }
    }
    
    
    // =============================
    // == Long Array Serializers ==
    // =============================
    
    
    /**
     * Base serializer for long array objects of various types
     *
     */
    public static abstract class LongDataSerializer extends AbstractSerializer
    {
        /** {@inheritDoc} */
        @Override
        public Map getFields(Object obj)
        {
            long[] data = getLongData(obj);
            Map map = super.createMap();
            map.put("data", data);
            return map;
        }
        
        /** {@inheritDoc} */
        @Override
        public Object createObject(Map map)
        {   
            // The stored value must come back as a long[], or the cast throws ClassCastException.
            long[] data = (long[]) map.get("data");
            return createObject(data);
        }
        
        /**
         * Creates a long array object of specific type: depends on the data
         * 
         * @param data data
         * @return             long array object
         */
        protected abstract Object createObject(long[] data);
        
        /**
         * Extracts the long data from the long array object
         * @param obj     the long array object
         * @return        long data
         */
        protected abstract long[] getLongData(Object obj);
    }
    
    
    /**
     * Serializes long array objects
     *
     */
    public static class LongArraySerializer extends LongDataSerializer
    {
        /** {@inheritDoc} */
        @Override
        public Object createObject(long[] data)
        {
            return ArrayUtil.createLongArray(data);
        }
        
        /** {@inheritDoc} */
        @Override
        public long[] getLongData(Object obj)
        {
            return ArrayUtil.getContents((LongArray) obj);
        }
    }
    
    // =========================
    // == Array Serializer ==
    // =========================
    
    /**
     * Serializes a general array object
     *
     */
    public static class ArraySerializer extends AbstractSerializer
    {
        /** {@inheritDoc} */
        @Override
        public Map getFields(Object obj)
        {
            // Elements are stored as a List rather than an Object[]. Arrays.asList gives a
            // fixed-size view over the returned contents.
            List data = Arrays.asList(ArrayUtil.getContents((Array)obj));
            Map map = super.createMap();
            map.put("data", data);
            return map;
        }
        
        /** {@inheritDoc} */
        @SuppressWarnings("unchecked")
        @Override
        public Object createObject(Map map)
        {   
            // Any List read back is accepted. toArray always yields an Object[], whatever the
            // element types.
            List<Object> data = (List<Object>) map.get("data");
            return ArrayUtil.createArray(data.toArray());
        }
        
    }
    
    
    /**
     * Serializes an object containing data on a file
     *
     */
    public static class FileBasedDataSerializer extends AbstractSerializer
    {
        /**
         * {@inheritDoc}
         */
        @Override
        @SuppressWarnings("unchecked")
        public Object createObject(Map map)
        {
            // data
            Map<String,Object> datamap = (Map<String, Object>) map.get("data");
            // The payload is a nested map with the keys "objecttype" and "data". getFields writes
            // the same layout, so both sides must change together.
            String type = (String) datamap.get("objecttype");
            Object data = datamap.get("data");
            try
            {
                return new FileBasedData(type, data);
            }
            catch (HexffException e)
            {
                // HexffException is checked, so it is rethrown unchecked. Only its message is
                // carried over, and the original stack trace appears only in this printout.
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public Map getFields(Object obj)
        {
            // The inner map is a plain HashMap; only the outer map comes from createMap().
            Map<String,Object> data = new HashMap<String,Object>();
            try
            {
                // get() may throw HexffException, which is handled the same way as when reading.
                data.put("data", ((FileBasedData)obj).get());
            }
            catch (HexffException e)
            {
                e.printStackTrace();
                throw new RuntimeException(e.getMessage());
            }
            data.put("objecttype", ((FileBasedData)obj).getType());
            
            Map map = super.createMap();
            map.put("data", data);
            return map;
        }
        
    }
}
