/*
 * Reads whole arrays of shorts, ints, longs, floats, doubles, chars and booleans from the wrapped
 * stream, with the same big-endian byte layout that DataInputStream uses for single values. Each
 * array method checks its bounds and returns early when the length is zero. It then reads the
 * bytes in chunks of at most bufsize into a scratch buffer, using readBytes, and decodes each
 * chunk into the destination, starting at off. Because bufsize is a multiple of 8, every chunk
 * holds only whole elements, so no value is split across two chunks.
 */
package com.pelrilor.cube.util.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A data input stream lets an application read array of primitive Java data types
 * from an underlying input stream in a machine-independent way. 
 */
public class ArrayDataInputStream extends DataInputStream {
    /**
     * Chunk size in bytes for the scratch buffer; the constructor rounds it up to a multiple of 8
     * so 2, 4 and 8 byte elements all divide it evenly.
     */
    private int bufsize;
    
    /**
     * Uses an 8192-byte chunk, which is already a multiple of 8.
     */
    public ArrayDataInputStream(InputStream in) {
        this(in, 8192);
    }
    
    public ArrayDataInputStream(InputStream in, int buffersize) {
        super(in);
        
        // Rounds up, not down, e.g. 100 % 8 is 4, so 4 is added and bufsize becomes 104; a value
        // already divisible by 8 is kept as is.
        if (buffersize%8 != 0)
            buffersize += 8 - (buffersize % 8);
        bufsize = buffersize;
    }

    public void readShortArray(short[] dest) throws IOException {
        readShortArray(dest, 0, dest.length);
    }

    public void readShortArray(short[] dest, int off, int len) throws IOException {
        if (dest == null)
            throw new NullPointerException();
        
        // The off + len < 0 test catches int overflow of the sum, which the other tests would
        // miss.
        if (off < 0 || off > dest.length || len < 0 ||
                off + len > dest.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        
        // A zero length returns before any buffer is allocated or any byte is read, so nothing is
        // consumed from the stream.
        if (len == 0) 
            return;
        
        // A new scratch buffer is allocated on each call and never shared, so separate calls keep
        // no state between them.
        byte[] d = new byte[bufsize];
        // calculate number of bytes to read
        int nbytes = len * 2;
        // Example with bufsize 8192 and len 5000: nbytes is 10000, so nbufs is 2, with chunks of
        // 8192 and then 1808 bytes.
        int nbufs = (int) Math.ceil(nbytes*1.0/bufsize);
        int index = 0;

        for (int i=0; i<nbufs; i++) {
            // Only the last chunk can be shorter than bufsize; it is still a whole number of
            // elements because nbytes is len times the element size.
            int chunksize = nbytes < bufsize ? nbytes : bufsize;
            
            // Blocks until exactly chunksize bytes are in d, or throws EOFException.
            readBytes(d, chunksize);
            
            for (int offset=0; offset < chunksize; offset += 2) {
                // The high byte keeps its sign, and the low byte is masked with 0xFF so its sign
                // extension cannot overwrite the high bits; bytes 0xFF and 0x80 give 0xFF80, which
                // is -128.
                dest[off+index] = (short) ((((short)d[offset]) << 8) |
                                           (((short)d[offset + 1] & 0xFF) << 0));
                index++;
            }
            
            nbytes -= chunksize;
        }
    }

    public void readIntArray(int[] dest) throws IOException {
        readIntArray(dest, 0, dest.length);
    }

    public void readIntArray(int[] dest, int off, int len) throws IOException {
        if (dest == null)
            throw new NullPointerException();
        
        if (off < 0 || off > dest.length || len < 0 ||
                off + len > dest.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        
        if (len == 0) 
            return;
        
        byte[] d = new byte[bufsize];
        // calculate number of bytes to read
        int nbytes = len * 4;
        int nbufs = (int) Math.ceil(nbytes*1.0/bufsize);
        int index = 0;

        for (int i=0; i<nbufs; i++) {
            int chunksize = nbytes < bufsize ? nbytes : bufsize;
            
            readBytes(d, chunksize);
            
            for (int offset=0; offset < chunksize; offset+= 4) {
                // Big-endian: the first byte lands in the top 8 bits, and only the lower three
                // bytes need masking because the top byte's sign bits are shifted out or kept as
                // the sign.
                dest[off+index] = ((d[offset] << 24) | 
                        ((d[offset + 1] & 0xFF) << 16) | 
                        ((d[offset + 2] & 0xFF) << 8) | 
                        ((d[offset + 3] & 0xFF) << 0));
                index++;
            }
            
            nbytes -= chunksize;
        }
    }
    
    /**
     * Reads exactly len bytes into dest from index 0, looping because a single read may return
     * fewer bytes than asked for.
     */
    private void readBytes(byte[] dest, int len) throws IOException, EOFException {
        int nbytes = len;
        int offset = 0;
        while (nbytes > 0) {
            int nread = super.read(dest,offset,nbytes);
            // A negative count means end of stream; the loop stops with bytes still missing.
            if (nread < 0) break;
            offset += nread;
            nbytes -= nread;
        }
        
        // Elements decoded from earlier chunks are already in the destination array when this is
        // thrown, so a failed call can leave it partly filled.
        if (nbytes > 0)
            throw new EOFException();
    }

    public void readLongArray(long[] dest) throws IOException {
        readLongArray(dest, 0, dest.length);
    }

    public void readLongArray(long[] dest, int off, int len) throws IOException {
        if (dest == null)
            throw new NullPointerException();
        
        if (off < 0 || off > dest.length || len < 0 ||
                off + len > dest.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        
        if (len == 0) 
            return;
        
        byte[] d = new byte[bufsize];
        // calculate number of bytes to read
        int nbytes = len * 8;
        int nbufs = (int) Math.ceil(nbytes*1.0/bufsize);
        int index = 0;

        for (int i=0; i<nbufs; i++) {
            int chunksize = nbytes < bufsize ? nbytes : bufsize;
            
            readBytes(d, chunksize);
            
            for (int offset=0; offset < chunksize; offset+= 8) {
                // Each byte is widened to long before shifting, since an int shift by 56 or 48
                // would use only the low 5 bits of the shift count.
                dest[off+index] = (((long)d[offset+0]) << 56) |
                                (((long)d[offset+1] & 0xFF) << 48) |
                                (((long)d[offset+2] & 0xFF) << 40) |
                                (((long)d[offset+3] & 0xFF) << 32) |
                                (((long)d[offset+4] & 0xFF) << 24) |
                                (((long)d[offset+5] & 0xFF) << 16) |
                                (((long)d[offset+6] & 0xFF) << 8) | 
                                (((long)d[offset+7] & 0xFF) << 0);
                index++;
            }
            
            nbytes -= chunksize;
        }
    }
    
    public void readFloatArray(float[] dest) throws IOException {
        readFloatArray(dest, 0, dest.length);
    }

    public void readFloatArray(float[] dest, int off, int len) throws IOException {
        if (dest == null)
            throw new NullPointerException();
        
        if (off < 0 || off > dest.length || len < 0 ||
                off + len > dest.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        
        if (len == 0) 
            return;
        
        byte[] d = new byte[bufsize];
        // calculate number of bytes to read
        int nbytes = len * 4;
        int nbufs = (int) Math.ceil(nbytes*1.0/bufsize);
        int index = 0;

        for (int i=0; i<nbufs; i++) {
            int chunksize = nbytes < bufsize ? nbytes : bufsize;
            
            readBytes(d, chunksize);
            
            for (int offset=0; offset < chunksize; offset+= 4) {
                int tmp = (d[offset] << 24) | 
                            ((d[offset + 1] & 0xFF) << 16) | 
                            ((d[offset + 2] & 0xFF) << 8) | 
                            ((d[offset + 3] & 0xFF) << 0);
                // The four bytes are assembled as an int bit pattern first and then reinterpreted,
                // so NaN and infinity patterns come through as stored.
                dest[off+index] = Float.intBitsToFloat(tmp);
                index++;
            }
            
            nbytes -= chunksize;
        }
    }
    
    public void readDoubleArray(double[] dest) throws IOException {
        readDoubleArray(dest, 0, dest.length);
    }

    public void readDoubleArray(double[] dest, int off, int len) throws IOException {
        if (dest == null)
            throw new NullPointerException();
        
        if (off < 0 || off > dest.length || len < 0 ||
                off + len > dest.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        
        if (len == 0) 
            return;
        
        byte[] d = new byte[bufsize];
        // calculate number of bytes to read
        int nbytes = len * 8;
        int nbufs = (int) Math.ceil(nbytes*1.0/bufsize);
        int index = 0;

        for (int i=0; i<nbufs; i++) {
            int chunksize = nbytes < bufsize ? nbytes : bufsize;
            
            readBytes(d, chunksize);
            
            for (int offset=0; offset < chunksize; offset+= 8) {
                long tmp = (((long)d[offset+0]) << 56) |
                        (((long)d[offset+1] & 0xFF) << 48) |
                        (((long)d[offset+2] & 0xFF) << 40) |
                        (((long)d[offset+3] & 0xFF) << 32) |
                        (((long)d[offset+4] & 0xFF) << 24) |
                        (((long)d[offset+5] & 0xFF) << 16) |
                        (((long)d[offset+6] & 0xFF) << 8) | 
                        (((long)d[offset+7] & 0xFF) << 0);
                
                // Reinterprets the assembled 64 bits as an IEEE 754 double, the layout
                // DataInputStream.readDouble also expects.
                dest[off+index] = Double.longBitsToDouble(tmp);
                index++;
            }
            
            nbytes -= chunksize;
        }
    }
    
    public void readCharArray(char[] dest) throws IOException {
        readCharArray(dest, 0, dest.length);
    }

    public void readCharArray(char[] dest, int off, int len) throws IOException {
        if (dest == null)
            throw new NullPointerException();
        
        if (off < 0 || off > dest.length || len < 0 ||
                off + len > dest.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        
        if (len == 0) 
            return;
        
        byte[] d = new byte[bufsize];
        // calculate number of bytes to read
        int nbytes = len * 2;
        int nbufs = (int) Math.ceil(nbytes*1.0/bufsize);
        int index = 0;
        
        for (int i=0; i<nbufs; i++) {
            int chunksize = nbytes < bufsize ? nbytes : bufsize;
            
            readBytes(d, chunksize);
            
            for (int offset=0; offset < chunksize; offset += 2) {
                // A negative byte cast to char becomes 0xFFxx, but the final cast to char drops
                // all bits above 16, so only the shifted byte and the masked low byte remain.
                dest[off+index] = (char) (((char)d[offset] << 8) |
                                           (((char)d[offset + 1] & 0xFF) << 0));
                index++;
            }
            
            nbytes -= chunksize;
        }       
    }

    public void readBooleanArray(boolean[] dest) throws IOException {
        readBooleanArray(dest, 0, dest.length);
    }

    public void readBooleanArray(boolean[] dest, int off, int len) throws IOException {
        if (dest == null)
            throw new NullPointerException();

        if (off < 0 || off > dest.length || len < 0 ||
                off + len > dest.length || off + len < 0)
            throw new IndexOutOfBoundsException();
        
        if (len == 0) 
            return;
        
        byte[] d = new byte[bufsize];
        // calculate number of bytes to read
        int nbytes = len;
        // Booleans take one byte each, so with bufsize 8192 a length of 10000 reads chunks of 8192
        // and then 1808 bytes.
        int nbufs = (int) Math.ceil(nbytes*1.0/bufsize);
        int index = 0;
        
        for (int i=0; i<nbufs; i++) {
            int chunksize = nbytes < bufsize ? nbytes : bufsize;
            
            readBytes(d, chunksize);
            
            for (int offset=0; offset < chunksize; offset++) {
                // Any nonzero byte is true and only 0 is false.
                dest[off+index] = (d[offset] != 0);
                index++;
            }
            
            nbytes -= chunksize;
        }
    }
}
