/*
 * A dotted version number such as "1.10.2", kept both as its text and as integer parts. Ordering
 * compares the parts numerically, while equality and hashing use the exact text.
 */
package com.pelrilor.cube.hexff.core;

import java.util.StringTokenizer;

public class Version implements Comparable
{
    private String version;
    private int[] tokens;
    
    public Version(String version)
    {
        // Parts are split on "."; a part that is not an integer throws NumberFormatException.
        tokens = parse(version);
        this.version = version;
    }
    
    /**
     * Creates a two-part version <code>type.version</code>
     */
    Version(int type, int version)
    {
        tokens = new int[]{type, version};
        this.version = "" + type + "." + version;
    }
    
    private int[] parse(String version)
    {
        StringTokenizer st = new StringTokenizer(version, ".");
        int[] tokens = new int[st.countTokens()];
        for (int i = 0; i < tokens.length; i++)
            tokens[i] = Integer.parseInt(st.nextToken());
        return tokens;
    }
    
    public String toString()
    {
        return version;
    }
    
    public String getVersion()
    {
        return version;
    }
    
    /**
     * Hash and equality use the original text, so "1.0" and "1.00" are unequal even though
     * compareTo returns 0 for them.
     */
    public int hashCode()
    {
        return version.hashCode();
    }
    
    public boolean equals(final Object obj)
    {
        if (obj instanceof Version)
            return equals((Version)obj);
        else
            return false;
    }
    
    public boolean equals(final Version reference)
    {
        return (reference.version.equals(this.version));
    }

    /**
     * Compares part by part, numerically. "1.9" against "1.10" returns 9 - 10, which is negative,
     * so 1.10 sorts higher.
     */
    public int compareTo(Object o)
    {
        Version v1 = (Version)o;
        int[] t1 = tokens;
        int[] t2 = v1.tokens;
        final int n = Math.min(t1.length, t2.length);
        for (int i = 0; i < n; i++)
            if (t1[i] != t2[i])
                return t1[i] - t2[i];
        // With a shared prefix, the shorter version sorts first: "1.2" against "1.2.1" returns 2 -
        // 3 = -1.
        return t1.length - t2.length;
    }
}
