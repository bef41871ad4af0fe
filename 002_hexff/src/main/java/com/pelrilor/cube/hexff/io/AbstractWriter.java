/*
 * Serializes an object graph by dispatching each value on its runtime type to abstract hooks that
 * a subclass implements for one concrete encoding. write puts exactly one root item between
 * beginWrite and endWrite. writeItem then recurses: lists, maps, general arrays and format-backed
 * objects are each written as a head hook, a body that calls writeItem for every element, and a
 * tail hook. The format manager decides two things: whether a Map or List is written as a plain
 * collection or as a registered object, and which type name labels a general array.
 */
package com.pelrilor.cube.hexff.io;

import com.pelrilor.cube.hexff.HexffException;
import com.pelrilor.cube.hexff.core.IFileFormat;
import com.pelrilor.cube.hexff.core.IFormatManager;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An implementation of IWriter.  Handles the basic value types, arrays,
 * lists and maps, and writes any other object through its registered
 * file format.
 */
public abstract class AbstractWriter implements IWriter
{
  /**
   * Called once before the root item, so a subclass can emit whatever must come first;
   * BinaryReader, for example, expects a magic short and a version short before the first type
   * code.
   */
  protected abstract void beginWrite( OutputStream output ) throws IOException;

  /**
   * Called only after the root item has been written completely.
   */
  protected abstract void endWrite( OutputStream output ) throws IOException;

  // ---------- private variables 

  /**
   * format manager 
   */
  private IFormatManager formatManager;

  /**
   * constructor
   */
  public AbstractWriter( IFormatManager formatManager )
  {
    this.formatManager = formatManager;
  }

  // ---------- implemented methods 

  public void write( OutputStream output, Object rootObject ) throws HexffException
  {
    try
    {
      // The begin and end hooks surround exactly one root item, and an exception from writeItem
      // means endWrite is never called.
      beginWrite( output );
      writeItem( rootObject );
      endWrite( output );
    }
    catch ( HexffException e )
    {
      // Format errors are rethrown unchanged and only IOException is wrapped, so callers see a
      // single checked exception type.
      throw e;
    }
    catch ( IOException e )
    {
      throw new HexffException( e );
    }
  }

  // ---------- abstract write{type} methods -----------------------------

  /**
   * Write an item, depending on the instance of the object
   * some additional logic is used.  For example, if the
   * object is a Map, some logic to write out a Map is used.
   */
  protected void writeItem( Object item ) throws IOException, HexffException
  {
    // The order of tests matters. null comes first because the array test calls getClass, and
    // boxed scalars and primitive arrays come before the Map and List tests. A Map or List for
    // which the format manager finds a format id skips those tests and is written as an object.
    // Any other array, such as String[] or int[][], goes to writeArray, and everything else must
    // have a registered format or writeObject fails.
    if ( item == null )
      writeNull();
    else if ( item instanceof String )
      writeString( ( String ) item );
    else if ( item instanceof Integer )
      writeInt( ( ( Integer ) item ).intValue() );
    else if ( item instanceof Long )
      writeLong( ( ( Long ) item ).longValue() );
    else if ( item instanceof Byte )
      writeByte( ( ( Byte ) item ).byteValue() );
    else if ( item instanceof Short )
      writeShort( ( ( Short ) item ).shortValue() );
    else if ( item instanceof Float )
      writeFloat( ( ( Float ) item ).floatValue() );
    else if ( item instanceof Double )
      writeDouble( ( ( Double ) item ).doubleValue() );
    else if ( item instanceof Boolean )
      writeBoolean( ( ( Boolean ) item ).booleanValue() );
    else if ( item instanceof Character )
      writeChar( ( ( Character ) item ).charValue() );
    else if ( item instanceof int[] )
      writeIntArray( ( int[] ) item );
    else if ( item instanceof short[] )
      writeShortArray( ( short[] ) item );
    else if ( item instanceof byte[] )
      writeByteArray( ( byte[] ) item );
    else if ( item instanceof long[] )
      writeLongArray( ( long[] ) item );
    else if ( item instanceof float[] )
      writeFloatArray( ( float[] ) item );
    else if ( item instanceof double[] )
      writeDoubleArray( ( double[] ) item );
    else if ( item instanceof boolean[] )
      writeBooleanArray( ( boolean[] ) item );
    else if ( item instanceof char[] )
      writeCharArray( ( char[] ) item );
    else if ( ( item instanceof Map ) && ( ! hasFileFormat( item ) ) )
      writeMap( ( Map ) item );
    else if ( ( item instanceof List ) && ( ! hasFileFormat( item ) ) )
      writeList( ( List ) item );
    else if ( item.getClass().isArray() )
      writeArray( item );
    else
      // fallback: written through its registered file format
      writeObject( item );
  }

  protected abstract void writeNull() throws IOException;

  protected abstract void writeInt( int value ) throws IOException;

  protected abstract void writeByte( byte value ) throws IOException;

  protected abstract void writeShort( short value ) throws IOException;

  protected abstract void writeLong( long value ) throws IOException;

  protected abstract void writeFloat( float value ) throws IOException;

  protected abstract void writeDouble( double value ) throws IOException;

  protected abstract void writeBoolean( boolean value ) throws IOException;

  protected abstract void writeChar( char value ) throws IOException;

  protected abstract void writeString( String value ) throws IOException;

  protected abstract void writeIntArray( int[] array ) throws IOException;

  protected abstract void writeShortArray( short[] array ) throws IOException;

  protected abstract void writeByteArray( byte[] array ) throws IOException;

  protected abstract void writeLongArray( long[] array ) throws IOException;

  protected abstract void writeFloatArray( float[] array ) throws IOException;

  protected abstract void writeDoubleArray( double[] array ) throws IOException;

  protected abstract void writeBooleanArray( boolean[] array ) throws IOException;

  protected abstract void writeCharArray( char[] array ) throws IOException;

  // ---------- abstract compound objects ---------------------------
  // A general list

  protected void writeList( List list ) throws IOException, HexffException
  {
    // The body is generic, so a subclass only writes the framing around the elements; an empty
    // list writes just the head and tail.
    writeListHead( list );
    writeListBody( list );
    writeListTail( list );
  }

  protected abstract void writeListHead( List list ) throws IOException;

  protected abstract void writeListTail( List list ) throws IOException;

  protected void writeListBody( List list ) throws IOException, HexffException
  {
    // Elements are fetched by index and each one goes back through writeItem, so a nested list,
    // map or array is written recursively with its own framing.
    int count = list.size();
    for ( int i = 0; i < count; i++ )
      writeItem( list.get( i ) );
  }

  // ----------- abstract compound objects ----------------------------
  // A general map

  protected void writeMap( Map map ) throws IOException, HexffException
  {
    // As with lists, the subclass frames a body that recurses through writeItem for every value.
    writeMapHead( map );
    writeMapBody( map );
    writeMapTail( map );
  }

  protected abstract void writeMapHead( Map map ) throws IOException;

  protected abstract void writeMapTail( Map map ) throws IOException;

  protected void writeMapBody( Map map ) throws IOException, HexffException
  {
    Map.Entry entry;
    String key;
    Object value;
    // Pairs are written in the map's own iteration order, and each key must be a String; any other
    // key type fails the cast with ClassCastException. The body writes no count, so a reader such
    // as BinaryReader.readMap, which reads a size before the pairs, relies on the head hook for
    // it.
    Iterator iterator = map.entrySet().iterator();
    while ( iterator.hasNext() )
    {
      entry = ( Map.Entry ) iterator.next();
      key = ( String ) entry.getKey();
      value = entry.getValue();

      writeKey( key );
      writeItem( value );
    }
  }

  protected abstract void writeKey( String key ) throws IOException;

  // -------------------------------------------------------------------
  // Objects with a registered file format

  protected void writeObject( Object object ) throws IOException, HexffException
  {
    // getFileFormat already throws HexffException when no format id is found; this null test
    // covers an id whose format the manager cannot return.
    IFileFormat format = getFileFormat( object );

    if ( format == null )
      throw new RuntimeException( "Unable to find format for " + object.getClass() );

    writeObjectHead( object, format );
    writeObjectBody( object, format );
    writeObjectTail( object, format );
  }

  protected abstract void writeObjectHead( Object object, IFileFormat format ) throws IOException;

  protected abstract void writeObjectTail( Object object, IFileFormat format ) throws IOException;

  protected void writeObjectBody( Object object, IFileFormat format ) throws IOException, HexffException
  {
    Map map;
    // An object body is the serializer's field map written with the same key/value routine as a
    // plain map, so field values recurse through writeItem just like map values.
    map = format.getSerializer().getFields( object );
    writeMapBody( map );
  }

  //----- General arrays.
  // the array graph is not recorded.

  protected void writeArray( Object array ) throws IOException, HexffException
  {
    Class clazz = array.getClass();
    // The manager maps the array's class to a type name. BinaryReader.readArray turns that name
    // back into a class with getTypeClass and allocates its component type, so both sides must
    // agree on the mapping.
    String localTypeName = formatManager.getType( clazz );

    int length = Array.getLength( array );

    writeArrayHead( array, localTypeName, length );
    writeArrayBody( array, length );
    writeArrayTail( array );
  }

  protected abstract void writeArrayHead( Object array, String localTypeName, int length ) throws IOException;

  protected abstract void writeArrayTail( Object array ) throws IOException;

  protected void writeArrayBody( Object array, int length ) throws IOException, HexffException
  {
    // Array.get boxes primitive elements, so an int[][] writes each row through writeIntArray and
    // an Object[] dispatches every element on its own type.
    for ( int i = 0; i < length; i++ )
      writeItem( Array.get( array, i ) );
  }

  // ----------- private methods -------------------------------------

  /**
   * Does the formatManager have a file format for this item? This is checked
   * to be able to automatically determine if the object should be serialized
   * as a List/Map
   */
  private boolean hasFileFormat( Object item )
  {
    return ( formatManager.findFormatId( item ) != null );
  }

  private IFileFormat getFileFormat( Object object ) throws HexffException
  {
    // The lookup has two steps: the object resolves to a format id, then the id resolves to the
    // file format. A missing id is reported as a HexffException naming the class.
    String formatKey = formatManager.findFormatId( object );
    if ( formatKey == null )
      throw new HexffException( "unable to find file format for " + object.getClass().getName() );
    return formatManager.getFileFormat( formatKey );
  }

}
