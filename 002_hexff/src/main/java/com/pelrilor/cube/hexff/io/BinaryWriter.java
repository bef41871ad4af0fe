/*
 * Writes hexff items in a binary form, each as a one-byte type tag followed by its value in
 * DataOutputStream encoding. The protected methods are per-item hooks of AbstractWriter.
 * beginWrite must run before any of them, since it creates the stream and the handle cache and
 * writes the magic and version header. endWrite flushes the stream and drops both. Each object
 * gets the next handle the first time it is written. A later write of the same instance, compared
 * by identity, becomes a T_REF to that handle.
 */
package com.pelrilor.cube.hexff.io;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.hexff.core.IFileFormat;
import com.pelrilor.cube.hexff.core.IFormatManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes the binary form of hexff, as BinaryReader reads it.
 */
public class BinaryWriter extends AbstractWriter implements BinaryTypes
{
  /**
   * longest string, in UTF bytes, that one writeUTF takes
   */
  private static final int MAX_UTF = 65535;

  /**
   * characters in each part of a long string: at most 3 UTF bytes each
   */
  private static final int PART_LENGTH = MAX_UTF / 3;

  /**
   * Set only between beginWrite and endWrite. Every hook writes through it, so a hook called
   * outside a write gets a NullPointerException.
   */
  private DataOutputStream out;

  /**
   * handles of the objects written so far
   */
  private IdentityHashMap cache;

  /**
   * Reset to 0 in beginWrite, so the handles in each stream count up from 0 in the order objects
   * are first written.
   */
  private int nextHandle;

  public BinaryWriter( IFormatManager formatManager )
  {
    super( formatManager );
  }

  protected void beginWrite( OutputStream output ) throws IOException
  {
    // Buffered, so bytes are only sure to reach output once endWrite flushes.
    out = new DataOutputStream( new BufferedOutputStream( output ) );
    // A fresh cache for each stream, so handles from an earlier write never carry into the next.
    // Because it is an IdentityHashMap, two equal but distinct objects get separate handles.
    cache = new IdentityHashMap();
    nextHandle = 0;
    out.writeShort( MAGIC );
    out.writeShort( VERSION );
  }

  protected void endWrite( OutputStream output ) throws IOException
  {
    // The stream is flushed but not closed, so output stays open for the caller.
    out.flush();
    out = null;
    cache = null;
  }

  protected void writeNull() throws IOException
  {
    out.writeByte( T_NULL );
  }

  protected void writeInt( int value ) throws IOException
  {
    out.writeByte( T_INT );
    out.writeInt( value );
  }

  protected void writeByte( byte value ) throws IOException
  {
    out.writeByte( T_BYTE );
    out.writeByte( value );
  }

  protected void writeShort( short value ) throws IOException
  {
    out.writeByte( T_SHORT );
    out.writeShort( value );
  }

  protected void writeLong( long value ) throws IOException
  {
    out.writeByte( T_LONG );
    out.writeLong( value );
  }

  protected void writeFloat( float value ) throws IOException
  {
    out.writeByte( T_FLOAT );
    out.writeFloat( value );
  }

  protected void writeDouble( double value ) throws IOException
  {
    out.writeByte( T_DOUBLE );
    out.writeDouble( value );
  }

  protected void writeBoolean( boolean value ) throws IOException
  {
    out.writeByte( T_BOOLEAN );
    out.writeBoolean( value );
  }

  protected void writeChar( char value ) throws IOException
  {
    out.writeByte( T_CHAR );
    out.writeChar( value );
  }

  protected void writeString( String value ) throws IOException
  {
    // writeUTF prefixes an unsigned 16-bit byte count, so only strings whose modified UTF-8 form
    // fits in 65535 bytes go as a single T_STRING.
    if ( utfLength( value ) <= MAX_UTF )
    {
      out.writeByte( T_STRING );
      out.writeUTF( value );
      return;
    }
    int length = value.length();
    // Ceiling division. For 40000 two-byte characters, (40000 + 21844) / 21845 = 2 parts, of 21845
    // and 18155 characters.
    int count = ( length + PART_LENGTH - 1 ) / PART_LENGTH;
    out.writeByte( T_LONG_STRING );
    out.writeInt( length );
    out.writeShort( count );
    // No char takes more than 3 UTF bytes, so each part of at most 21845 chars fits in one
    // writeUTF. The layout is the total char length, the part count, then the parts in order.
    for ( int start = 0; start < length; start += PART_LENGTH )
      out.writeUTF( value.substring( start, Math.min( length, start + PART_LENGTH ) ) );
  }

  private static int utfLength( String value )
  {
    int length = 0;
    for ( int i = 0, n = value.length(); i < n; i++ )
    {
      char c = value.charAt( i );
      // Mirrors modified UTF-8 as writeUTF encodes it. The char 0x0000 counts as 2 bytes, hence
      // the lower bound 0x0001. Each surrogate char counts 3 bytes on its own.
      length += ( c >= 0x0001 && c <= 0x007F ) ? 1 : ( c <= 0x07FF ? 2 : 3 );
    }
    return length;
  }

  protected void writeIntArray( int[] array ) throws IOException
  {
    // Primitive arrays carry one tag and an int count, then raw elements with no per-element tags.
    writeArrayStart( T_INT_ARRAY, array.length );
    for ( int i = 0; i < array.length; i++ )
      out.writeInt( array[i] );
  }

  protected void writeShortArray( short[] array ) throws IOException
  {
    writeArrayStart( T_SHORT_ARRAY, array.length );
    for ( int i = 0; i < array.length; i++ )
      out.writeShort( array[i] );
  }

  protected void writeByteArray( byte[] array ) throws IOException
  {
    writeArrayStart( T_BYTE_ARRAY, array.length );
    out.write( array );
  }

  protected void writeLongArray( long[] array ) throws IOException
  {
    writeArrayStart( T_LONG_ARRAY, array.length );
    for ( int i = 0; i < array.length; i++ )
      out.writeLong( array[i] );
  }

  protected void writeFloatArray( float[] array ) throws IOException
  {
    writeArrayStart( T_FLOAT_ARRAY, array.length );
    for ( int i = 0; i < array.length; i++ )
      out.writeFloat( array[i] );
  }

  protected void writeDoubleArray( double[] array ) throws IOException
  {
    writeArrayStart( T_DOUBLE_ARRAY, array.length );
    for ( int i = 0; i < array.length; i++ )
      out.writeDouble( array[i] );
  }

  protected void writeBooleanArray( boolean[] array ) throws IOException
  {
    writeArrayStart( T_BOOLEAN_ARRAY, array.length );
    for ( int i = 0; i < array.length; i++ )
      out.writeBoolean( array[i] );
  }

  protected void writeCharArray( char[] array ) throws IOException
  {
    writeArrayStart( T_CHAR_ARRAY, array.length );
    for ( int i = 0; i < array.length; i++ )
      out.writeChar( array[i] );
  }

  /**
   * The common prefix of every primitive array, list and map: a tag byte, then an int count.
   */
  private void writeArrayStart( byte type, int length ) throws IOException
  {
    out.writeByte( type );
    out.writeInt( length );
  }

  protected void writeListHead( List list ) throws IOException
  {
    writeArrayStart( T_LIST, list.size() );
  }

  /**
   * Lists and maps are prefixed with their size, so no end marker is written.
   */
  protected void writeListTail( List list ) throws IOException
  {
  }

  protected void writeMapHead( Map map ) throws IOException
  {
    writeArrayStart( T_MAP, map.size() );
  }

  protected void writeMapTail( Map map ) throws IOException
  {
  }

  protected void writeKey( String key ) throws IOException
  {
    // Keys are a bare writeUTF with no tag and no long-string fallback, so a key is limited to
    // 65535 UTF bytes.
    out.writeUTF( key );
  }

  /**
   * an object met again is written as a reference to its handle
   */
  protected void writeObject( Object object ) throws IOException, HexffException
  {
    // Only the same instance met earlier in this stream becomes a reference. For example, a list
    // holding one Point twice writes T_OBJECT with handle 0, then T_REF with handle 0.
    Integer handle = ( Integer ) cache.get( object );
    if ( handle != null )
    {
      out.writeByte( T_REF );
      out.writeInt( handle.intValue() );
      return;
    }
    super.writeObject( object );
  }

  protected void writeObjectHead( Object object, IFileFormat format ) throws IOException
  {
    // The handle is cached in the head, before any field is written, so every later write of this
    // instance in this stream becomes a reference.
    int handle = nextHandle++;
    cache.put( object, Integer.valueOf( handle ) );
    out.writeByte( T_OBJECT );
    out.writeInt( handle );
    out.writeUTF( format.getId() );
    out.writeUTF( format.getVersion().toString() );
  }

  /**
   * the fields go as a map: its size first
   */
  protected void writeObjectBody( Object object, IFileFormat format ) throws IOException, HexffException
  {
    Map fields = format.getSerializer().getFields( object );
    // The field count comes first and the entries follow through the inherited writeMapBody. No
    // T_MAP tag precedes them, unlike a map item.
    out.writeInt( fields.size() );
    writeMapBody( fields );
  }

  protected void writeObjectTail( Object object, IFileFormat format ) throws IOException
  {
  }

  protected void writeArrayHead( Object array, String localTypeName, int length ) throws IOException
  {
    // Object arrays name their local type before the length, whereas primitive arrays have only
    // their tag.
    out.writeByte( T_ARRAY );
    out.writeUTF( localTypeName );
    out.writeInt( length );
  }

  protected void writeArrayTail( Object array ) throws IOException
  {
  }
}
