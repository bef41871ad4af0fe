package com.pelrilor.cube.framework.data;

/**
 * An <tt>IndexedIntArray</tt> over the values 0 to capacity-1 whose
 * elements are kept in increasing order. Membership is tracked in a
 * lookup table and the flat data array is rebuilt lazily on access.
 */
public class SortedIntArray implements IndexedIntArray
{
    /** format id */
    public static final String FORMAT_ID = "cube.framework.data.SortedIntArray";
    
    /** a flat list containing non-null data */
    private int[] data;
    
    /** an index to data */
    private int[] lookup;
    
    /** indicates that data array needs to be updated */
    private boolean dirty;
    
    /** size */
    private int size;
    
    private static boolean debug = false;
    
    
    /**
     * Create an <code>SortedIntArray</code>.
     *
     * @param capacity the max value that can be supported by this int set
     */
    public SortedIntArray(int capacity)
    {
        // Invariant: lookup[v] < 0 means v is absent and lookup[v] >= 0 means present. After
        // updateData, lookup[v] is v's position in data. Valid values are 0 to capacity-1.
        this.data = new int[capacity];
        this.lookup = new int[capacity];
        clear();
    }
    
    /**
     * Private constructor
     */
    private SortedIntArray()
    {
    }
    
    /**
     * initializes the array
     */
    private void initialize()
    {
        // Recreates data at lookup's length and marks it stale, so the next read rebuilds it from
        // lookup.
        data = new int[lookup.length];
        dirty = true;
    }

    /**
     * Returns the capacity of this <code>IntSet</code>.
     *
     * @return the capacity of this <code>IntSet</code>
     */
    public int getCapacity()
    {
        return lookup.length;
    }
    
    /**
     * Sets the capacity of this <code>IntArray</code> object to <code>capacity</code>.
     *
     * @param capacity the new capacity of this <code>IntArray</code>
     */
    public void setCapacity(int capacity)
    {
        // Entries below min(new, old) are kept, entries at or above the new capacity are dropped,
        // and new slots start absent. Example: capacity 8 holding {2,6} shrunk to 4 keeps {2}, and
        // updateData resets size to 1.
        int min = (capacity < data.length) ? capacity : data.length;
        int[] ndata = new int[capacity];
        int[] nlookup = new int[capacity];
        
        for (int i=0; i<min; i++)
        {
            nlookup[i] = lookup[i];
        }
        for (int i=min; i<capacity; i++)
        {
            nlookup[i] = -1; // new slots are absent
        }
        
        lookup = nlookup;
        data = ndata;
        updateData();
    }
    
    
    /**
     * Returns the size of this <code>IntArray</code> object.
     *
     * @return the size of this <code>IntArray</code>
     */
    public int getSize()
    {
        return size;
    }
    
    
    /**
     * Returns the element at the specified position in this <code>IntArray</code>.<br>
     * It is an index based access to this array.
     * <p/>
     * Note - order of element changes when an element is either added or removed
     *
     * @param index index of the element to return, must be between 0 and size-1
     * @return the element at the specified position in this <code>IntArray</code>
     */
    public int get(int index)
    {
        if( dirty )
        {
            updateData();
        }
        // index must be below size. Slots of data past size can hold leftovers from earlier
        // rebuilds.
        return data[index];
    }
    
    
    /**
     * Adds the specified element to this <code>IntSet</code> if it is not
     * already present (optional operation).
     *
     * @param value element to be appended to this set, must be less than the capacity of this set
     */
    public void add(int value)
    {
        if( contains(value) )
        {
            // already there 
            return;
        }
        // 0 is only a "present" marker; the real position is filled in at the next rebuild. A
        // value outside 0..capacity-1 fails contains and then throws
        // ArrayIndexOutOfBoundsException here.
        lookup[value] =  0; // non negative value
        
        size++;
        dirty = true;
    }
    
    
    /**
     * Removes the specified element from this <code>IntSet</code> if it is present
     * <p/>
     * Note -  order remains same after removing an element
     *
     * @param value element to be removed from this set, if present
     */
    public void remove(int value)
    {
        // Out-of-range values count as absent, so they are ignored here.
        if( !contains(value) )
        {
            // not present 
            return ;
        }
        lookup[value] = -1; // a negative value
        
        size--;
        dirty = true;
    }
    
    
    
    /**
     * Adds all elements to this <code>IntSet</code> if it is not
     * already present (optional operation).
     *
     * @param array element to be appended to this set, must be less than the capacity of this set
     */
    public void add(IntArray array)
    {
        // This local shadows the size field; it is the argument's size.
        int size = array.getSize();
        
        for (int i=0; i<size; i++)
        {
            add(array.get(i));
        }
    }
    
    /** {@inheritDoc} */
    public void add(IntIterator iterator)
    {
        while( iterator.hasNext() )
        {
            add(iterator.next());
        }
    }
    
    /**
     * Removes elements from this <code>IntSet</code> if it is present
     * <p/>
     * Note -  order remains same after removing an element
     *
     * @param array element to be removed from this set, if present
     */
    public void remove(IntArray array)
    {
        int size = array.getSize();
        
        for (int i=0; i<size; i++)
        {
            remove(array.get(i));
        }
    }
    
    /** {@inheritDoc} */
    public void remove(IntIterator iterator)
    {
        while( iterator.hasNext() )
        {
            remove(iterator.next());
        }
    }
    
    
    
    /**
     * Inverts membership of every value up to the capacity.
     */
    public void invert()
    {
        int capacity = getCapacity();
        // The present count becomes the complement, e.g. capacity 10 with 3 present gives 7.
        this.size = capacity - size;
        for(int i=0; i<capacity; i++)
        {
            if( lookup[i] < 0)
            {
                lookup[i] = 0; // make it present
            }
            else
            {
                // make it absent
                lookup[i] = -1;
            }
        }
        dirty = true;
    }
    
    /** {@inheritDoc} */
    public void intersect(IntSet set)
    {
        int capacity = getCapacity();
        this.size = 0;
        for(int i=0; i<capacity; i++)
        {
            // set.contains is called for every value up to the capacity, not only for the present
            // ones.
            if(lookup[i] >= 0 && set.contains(i))
            {
                lookup[i] = 0; // keep it
                this.size ++; // increment size
            }
            else
            {
                // remove it
                lookup[i] = -1;
            }
        }
        dirty = true;
    }
    
    

    
    
    /** 
     * 
     * Returns the index of the first occurrence of the specified element
     * in this array. If this array does not contain the element, -1
     * is returned. More formally, returns the lowest index i such that 
     * [get({i}) == value] or -1 if there is no such index.
     * 
     * this is the inverse of get() method, allows any element of IntArray
     * to return its index.
     * 
     * only applicable to IndexedInArray.
     * 
     * @param value element or value
     * @return index
     */
    public int indexOf(int value)
    {
        // Out-of-range values return -1 before lookup is indexed.
        if( value < 0 )
            return -1;
        
        if( value >= lookup.length )
            return  -1;
        
        if( dirty )
        {
            // The rebuild is required because lookup holds the placeholder 0 for values added
            // since the last rebuild. Absent values return -1.
            updateData();
        }
        
        return lookup[value];
    }
        
    
    /**
     * Tests if the specified element is a member of this set (optional operation).
     *
     * @param value element to be checked for membership in this set
     * @return <code>true</code> if the specified element is a member of this set, <code>false</code> otherwise
     */
    public boolean contains(int value)
    {
        // Needs no rebuild, since only the sign of the lookup entry matters.
        return 0 <= value && value < lookup.length && lookup[value] >= 0; 
    }
    
    /**
     * Returns an iterator over the elements in this sorted array. The
     * elements returned by this iterator are in a increasing order.
     * <p/>
     *
     * @return an iterator over the elements in this sorted array
     */
    public IntIterator iterator()
    {
        if( dirty )
        {
            updateData();
        }
        // Covers the first size slots of data, which the rebuild leaves in increasing order.
        return ArrayUtil.createIntIterator(data, size);
    }

    /**
     * clears the array
     */
    public void clear()
    {
        int capacity = getCapacity();
        this.size = 0;
        
        for (int i=0; i<capacity; i++)
        {
            lookup[i] = -1;            
        }
        dirty = true;
    }
    
    /**
     * selects all elements
     */
    public void selectAll()
    {
        int capacity = getCapacity();
        this.size = capacity;
        
        for (int i=0; i<capacity; i++)
        {
            lookup[i] = 0;            
        }
        dirty = true;
        
    }

    /**
     * updates data container with non negative values of lookup array
     */
    private void updateData()
    {
        // Scanning lookup in ascending value order keeps data sorted and size recounted from
        // scratch. Example: present {1,4,7} gives data {1,4,7}, lookup[4] = 1 and size 3.
        this.size = 0;
        for (int i=0; i<lookup.length; i++)
        {
            if( lookup[i] >= 0 )
            {
                data[size]  = i; // add value
                lookup[i] = size;  // add index
                
                size++;
            }
        }
        dirty = false;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == null)
        {
            return false;
        }
        if (!(object instanceof SortedIntArray))
        {
            return false;
        }
        SortedIntArray other = (SortedIntArray) object;
        // Compares size, then elements in order. get() rebuilds both sides if stale.
        if (this.getSize() != other.getSize())
        {
            return false;
        }
        int size = this.getSize();
        
        for (int index=0; index<size; index++)
        {
            if (this.get(index) != other.get(index))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the 31-multiplier scheme over the sorted elements, so equal arrays hash equally.
        int hash = 1;
        for (int index=0; index<getSize(); index++)
            hash = 31 * hash + get(index);
        return hash;
    }

    
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return ArrayUtil.toString(this);
    }
    
    

    /**
     * Cleanup the object: release all resources
     */
    public void cleanup()
    {
        // After this call, any method that reads lookup or data throws NullPointerException.
        this.data = null;
        this.lookup = null;
    }
}
