package com.pelrilor.cube.framework.data;

/**
 * An implementation of the <tt>Array</tt> interface that holds
 * an array of strings concatenated in a single string with offsets.
 *
 */
public class StringArray implements Array
{
    /** format id */
    public static final String FORMAT_ID = "cube.framework.data.StringArray";

    /**
     * data holds all strings back to back. String i occupies offset[i] up to offset[i+1], and
     * offset has one more entry than there are strings.
     */
    String data;
    int[] offset;

    /**
     * Constructs a string array
     *
     * @param strings    strings to be mapped
     */
    public StringArray(String[] strings)
    {
        char[] buff = new char[getSize(strings)];
        offset = new int[strings.length+1];

        offset[0] = 0;
        for (int i=0; i<strings.length; i++)
        {
            // Example: {"ab","","cde"} gives offset {0,2,2,5} and data "abcde". A null element
            // throws NullPointerException.
            offset[i+1] = offset[i] + strings[i].length();
            int k=0;
            for (int j=offset[i]; j<offset[i+1]; j++)
            {
                buff[j] = strings[i].charAt(k++);
            }
        }
        this.data = new String(buff);
    }

    /** private constructor */
    private StringArray()
    {
    }

    /**
     * returns the size all string objects summed together
     * 
     * @param strings  the string objects
     * @return size
     */
    private int getSize(String[] strings)
    {
        int size=0;
        int index = 0;
        while( index < strings.length )
        {
            size += strings[index++].length();
        }
        return size;
    }

    /** {@inheritDoc} */
    public int getSize()
    {
        return offset.length - 1;
    }


    /** {@inheritDoc} */
    public Object get(int index)
    {
        return getString(index);
    }

    /**
     * Returns the string object at a particular index
     *
     * @param index     index at which to read the string
     * @return  string  the string object
     */
    public String getString(int index)
    {
        // The end offset is exclusive, so equal offsets give an empty string.
        return data.substring(offset[index], offset[index+1]);
    }


}
