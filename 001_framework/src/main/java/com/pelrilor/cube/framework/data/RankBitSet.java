/*
 * Extends BitSet with rank queries, which count the set bits below an index. Each mutating
 * override marks the cached tables dirty before delegating. rank rebuilds the tables lazily
 * through computeRanks from a snapshot of the words, holding per-word prefix counts, so a query
 * costs one table lookup plus one bitCount.
 */
package com.pelrilor.cube.framework.data;

import java.util.Arrays;
import java.util.BitSet;

/**
 * provides rank query on the bit set
 * 
 * 
 */
public class RankBitSet
		extends BitSet
{
	private static int WORD_SIZE = 64;
	
	private int[] rank;
	/**
	 * This starts true, so the first rank call builds the tables. While it is true, rank and words
	 * may be null.
	 */
	private boolean rankDirty = true;
	private long[] words;
	
	/** XML format id */
	public static final String FORMAT_ID = "cube.framework.data.RankBitSet";
	
	/** @see java.util.BitSet#BitSet() */
	public RankBitSet()
	{
		super();
	}

	/** @see java.util.BitSet#BitSet(int) */
	public RankBitSet(int nbits)
	{
		super(nbits);
	}

	@Override
	public void flip(int bitIndex)
	{
		setRankDirty();
		super.flip(bitIndex);
	}

	@Override
	public void flip(int fromIndex, int toIndex)
	{
		setRankDirty();
		super.flip(fromIndex, toIndex);
	}

	@Override	
	public void set(int bitIndex)
	{
		setRankDirty();
		super.set(bitIndex);
	}
	
	@Override
	public void set(int bitIndex, boolean value)
	{
		setRankDirty();
		super.set(bitIndex, value);
	}
	
	@Override
	public void set(int fromIndex, int toIndex)
	{
		setRankDirty();
		super.set(fromIndex, toIndex);
	}
	
	@Override
	public void set(int fromIndex, int toIndex, boolean value)
	{
		setRankDirty();
		super.set(fromIndex, toIndex, value);
	}
	
	@Override
	public void clear(int bitIndex)
	{
		setRankDirty();
		super.clear(bitIndex);
	}

	@Override
	public void clear(int fromIndex, int toIndex)
	{
		setRankDirty();
		super.clear(fromIndex, toIndex);
	}
	
	@Override
	public void clear()
	{
		setRankDirty();
		super.clear();
	}
	
	@Override
	public void and(BitSet set)
	{
		setRankDirty();
		super.and(set);
	}
	
	@Override
	public void or(BitSet set)
	{
		setRankDirty();
		super.or(set);
	}
	
	@Override
	public void xor(BitSet set)
	{
		setRankDirty();
		super.xor(set);
	}
	
	@Override
	public void andNot(BitSet set)
	{
		setRankDirty();
		super.andNot(set);
	}
	
	
	private void setRankDirty()
	{
		if (rankDirty) return;
		rankDirty = true;
		
		// free the memory
		rank = null;
		words = null;
	}
	
	
	/**
	 * Returns the number of bits set to <code>true</code> in
     * <code>this</code> <code>BitSet</code> from the index
     * <code>0</code> up to, but not including,
     * <code>index</code>.
	 * 
	 * @param bitIndex
	 * @return
	 */
	public int rank(int bitIndex)
	{
		computeRanks();
		
		if (bitIndex < 0)
            throw new IndexOutOfBoundsException("index < 0: " + bitIndex);
				
		int wordIndex = (bitIndex / WORD_SIZE);
		
		// An index at or beyond the last cached word returns the total count of all cached words.
		if (wordIndex >= rank.length)
			return rank[rank.length - 1] + Long.bitCount(words[rank.length - 1]);
		
		// The mask keeps the bits below bitIndex within its word. For bitIndex 70 the word is 1
		// and the mask keeps the low six bits.
		long mask = (1L << (bitIndex % WORD_SIZE)) - 1;
		return rank[wordIndex] + Long.bitCount(words[wordIndex] & mask);
	}
	
	/**
	 * access the private variables
	 */
	@SuppressWarnings("static-access")
	public void computeRanks()
	{
		if (!rankDirty) return;
		
		try
		{
		    // toLongArray drops trailing zero words, so the copy is zero-padded or trimmed to
		    // size()/64 entries.
		    words = Arrays.copyOf(toLongArray(), size() / WORD_SIZE);
		    rank = new int[words.length];
		    
		    int offset = 0;
		    // rank[0] stays 0, and rank[i] holds the set-bit count of words 0 to i-1. For example,
		    // words with 3 and 5 set bits give rank {0, 3}.
		    for (int i=1; i<words.length; i++)
		    {
		    	rank[i] = offset + Long.bitCount(words[i-1]);
		    	offset = rank[i];
		    }
		    
		    rankDirty = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
