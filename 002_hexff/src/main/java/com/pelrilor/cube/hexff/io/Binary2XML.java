/*
 * Converts a binary hexff stream into indented XML text. convert checks the header, then readItem
 * reads one type code and dispatches on it, recursing for arrays, lists, maps and objects, while
 * the indent field tracks the nesting depth. Scalar reads go through _read, which catches any
 * exception from the stream, prints an XML comment and returns a default value. A damaged stream
 * therefore still produces output rather than stopping at the first bad read. References are shown
 * by handle only and are not resolved.
 */
package com.pelrilor.cube.hexff.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class Binary2XML
{
  /**
   * The stream and printer are set on each convert call and shared by every read and print helper.
   */
  private DataInputStream in;
  private PrintStream out;

  /**
   * Message printed as an XML comment when a size, name or scalar value cannot be read.
   */
  private static final String ERROR = "Error in reading.";

  /**
   * Upper bound on the initial buffer for long strings, so a large declared length does not
   * preallocate a large buffer.
   */
  private static final int BUFFER_CAPACITY = 8192;

  public void convert( InputStream input, OutputStream output ) throws IOException
  {
    this.in = new DataInputStream( input );
    this.out = new PrintStream( output );

    // An invalid header throws before any XML is written; the finally below covers only the body.
    validateHeader();
    try
    {
      println( "<hexff version=\"1.0\">" );
      readItem();
      println( "</hexff>" );
    }
    finally
    {
      // PrintStream does not throw on I/O errors, so flushing here makes the text written so far
      // visible even when a nested read throws, for example on an unknown type code.
      out.flush();
    }
  }

  private void readItem() throws IOException
  {
    // The type code is read with its own message. If the stream ends here the read yields 0, which
    // equals T_NULL, so the output shows an Error comment followed by a none tag. Array codes have
    // the high bit set and read as negative bytes, which match the negative constants in
    // BinaryTypes.
    byte b = _readByte( ( byte ) 0, "Error" );

    switch ( b )
    {
      case BinaryTypes.T_ARRAY:
        readArray();
        break;
      case BinaryTypes.T_BOOLEAN:
        printTag( "boolean", _readBoolean() );
        break;
      case BinaryTypes.T_BOOLEAN_ARRAY:
        readBasicArray( BinaryTypes.T_BOOLEAN );
        break;
      case BinaryTypes.T_BYTE:
        printTag( "byte", _readByte() );
        break;
      case BinaryTypes.T_BYTE_ARRAY:
        readBasicArray( BinaryTypes.T_BYTE );
        break;
      case BinaryTypes.T_CHAR:
        printTag( "char", _readChar() );
        break;
      case BinaryTypes.T_CHAR_ARRAY:
        readBasicArray( BinaryTypes.T_CHAR );
        break;
      case BinaryTypes.T_DOUBLE:
        printTag( "double", _readDouble() );
        break;
      case BinaryTypes.T_DOUBLE_ARRAY:
        readBasicArray( BinaryTypes.T_DOUBLE );
        break;
      case BinaryTypes.T_FLOAT:
        printTag( "float", _readFloat() );
        break;
      case BinaryTypes.T_FLOAT_ARRAY:
        readBasicArray( BinaryTypes.T_FLOAT );
        break;
      case BinaryTypes.T_INT:
        printTag( "int", _readInt() );
        break;
      case BinaryTypes.T_INT_ARRAY:
        readBasicArray( BinaryTypes.T_INT );
        break;
      case BinaryTypes.T_LIST:
        readList();
        break;
      case BinaryTypes.T_LONG:
        printTag( "long", _readLong() );
        break;
      case BinaryTypes.T_LONG_ARRAY:
        readBasicArray( BinaryTypes.T_LONG );
        break;
      case BinaryTypes.T_LONG_STRING:
        printTag( "string", readLongString() );
        break;
      case BinaryTypes.T_MAP:
        readMap();
        break;
      case BinaryTypes.T_NULL:
        printTag( "none", "" );
        break;
      case BinaryTypes.T_OBJECT:
        readObject();
        break;
      case BinaryTypes.T_REF:
        readRef();
        break;
      case BinaryTypes.T_SHORT:
        printTag( "short", _readShort() );
        break;
      case BinaryTypes.T_SHORT_ARRAY:
        readBasicArray( BinaryTypes.T_SHORT );
        break;
      case BinaryTypes.T_STRING:
        printTag( "string", _readString() );
        break;

      default:
        // An unknown code stops conversion, because the length of the data that follows cannot be
        // known.
        throw new RuntimeException( "Unknown type : " + b );
    }
  }

  protected String readLongString() throws IOException
  {
    // The layout is a total character count as an int, the number of parts as a short, then that
    // many UTF strings that are concatenated. The count only sizes the buffer, capped at
    // BUFFER_CAPACITY: a length of 20000 starts with 8192 characters, and the buffer grows as
    // parts are appended.
    int length = _readInt();
    short count = _readShort();
    StringBuffer sb = new StringBuffer( Math.min( length, BUFFER_CAPACITY ) );
    for ( short i = 0; i < count; i++ )
    {
      String part = _readString();
      sb.append( part );
    }
    return sb.toString();
  }

  protected void readArray() throws IOException
  {
    // A general array carries its element type name and length, then one full item per element,
    // each with its own type code.
    String typeName = _readString();
    int size = _readInt();
    printf( "<array type=\"%s\" length=\"%d\">\n", typeName, size );
    incrLevel();
    for ( int i = 0; i < size; i++ )
    {
      readItem();
    }
    decrLevel();
    println( "</array>" );
  }

  protected void readList() throws IOException
  {
    // Each element is preceded by a comment giving its index, which makes positions visible in
    // long lists.
    int size = _readInt();
    printf( "<list length=\"%d\">\n", size );
    incrLevel();
    for ( int i = 0; i < size; i++ )
    {
      printf( "<!-- #%d -->\n", i );
      readItem();
    }
    decrLevel();
    println( "</list>" );
  }

  protected void readMap() throws IOException
  {
    // The length is not printed on the dict tag; readMap0 reads the count from the stream.
    println( "<dict>" );
    readMap0();
    println( "</dict>" );
  }

  protected void readObject() throws IOException
  {
    // The object header order is handle, type name, version, then the field map, the same order
    // BinaryReader.readObject reads.
    int handle = _readInt();
    String type = _readString();
    String version = _readString();
    printf( "<object type=\"%s\" version=\"%s\" handle=\"%d\">\n", type, version, handle );
    readMap0();
    println( "</object>" );
  }

  protected void readMap0() throws IOException
  {
    // Indentation is raised before the count is read, so key tags and values appear one level
    // deeper than the enclosing tag.
    incrLevel();
    int size = _readInt();

    for ( int i = 0; i < size; i++ )
    {
      // Keys are bare UTF strings without a type code, while each value is a full item with its
      // code.
      String key = _readString();
      printTag( "key", key );
      readItem();
    }

    decrLevel();
  }

  private void readRef() throws IOException
  {
    // Only the handle is printed; working out which object it names is left to whoever reads the
    // XML.
    int handle = _readInt();
    printf( "<reference handle=\"%d\"/>\n", handle );
  }

  private void readBasicArray( int valueType ) throws IOException
  {
    int size = _readInt();
    // Primitive arrays carry only a count followed by raw values, with no per-element type codes;
    // an int array, for example, gets an intarray tag.
    String typeName = getTypeName( valueType ) + "array";
    // The opening tag, all values and the closing tag go on one line, because the closing tag is
    // printed without indent and printValue writes no newlines.
    printf( "<%s size=\"%d\">", typeName, size );
    for ( int i = 0; i < size; i++ )
      printValue( valueType );
    out.printf( "</%s>\n", typeName );
  }

  // --------------------------------------------------
  // basic operations

  private int _readInt()
  {
    // The no-argument readers report failures with ERROR and return 0, a space, false or the text
    // error.
    return ( ( Integer ) _read( BinaryTypes.T_INT, 0, ERROR ) ).intValue();
  }

  private long _readLong()
  {
    return ( ( Long ) _read( BinaryTypes.T_LONG, 0, ERROR ) ).longValue();
  }

  private byte _readByte()
  {
    return ( ( Byte ) _read( BinaryTypes.T_BYTE, 0, ERROR ) ).byteValue();
  }

  private short _readShort()
  {
    return ( ( Short ) _read( BinaryTypes.T_SHORT, 0, ERROR ) ).shortValue();
  }

  private char _readChar()
  {
    return ( ( Character ) _read( BinaryTypes.T_CHAR, ' ', ERROR ) ).charValue();
  }

  private float _readFloat()
  {
    return ( ( Float ) _read( BinaryTypes.T_FLOAT, 0, ERROR ) ).floatValue();
  }

  private double _readDouble()
  {
    return ( ( Double ) _read( BinaryTypes.T_DOUBLE, 0, ERROR ) ).doubleValue();
  }

  private String _readString()
  {
    return ( String ) _read( BinaryTypes.T_STRING, "error", ERROR );
  }

  private boolean _readBoolean()
  {
    return ( ( Boolean ) _read( BinaryTypes.T_BOOLEAN, false, ERROR ) ).booleanValue();
  }

  /**
   * These variants take a caller-chosen default and message; printValue passes a null message so
   * that failed elements add no comments inside an array line.
   */
  private int _readInt( int defaultValue, String errorMessage )
  {
    return ( ( Integer ) _read( BinaryTypes.T_INT, defaultValue, errorMessage ) ).intValue();
  }

  private long _readLong( long defaultValue, String errorMessage )
  {
    return ( ( Long ) _read( BinaryTypes.T_LONG, defaultValue, errorMessage ) ).longValue();
  }

  private byte _readByte( byte defaultValue, String errorMessage )
  {
    return ( ( Byte ) _read( BinaryTypes.T_BYTE, defaultValue, errorMessage ) ).byteValue();
  }

  private short _readShort( short defaultValue, String errorMessage )
  {
    return ( ( Short ) _read( BinaryTypes.T_SHORT, defaultValue, errorMessage ) ).shortValue();
  }

  private char _readChar( char defaultValue, String errorMessage )
  {
    return ( ( Character ) _read( BinaryTypes.T_CHAR, defaultValue, errorMessage ) ).charValue();
  }

  private float _readFloat( float defaultValue, String errorMessage )
  {
    return ( ( Float ) _read( BinaryTypes.T_FLOAT, defaultValue, errorMessage ) ).floatValue();
  }

  private double _readDouble( double defaultValue, String errorMessage )
  {
    return ( ( Double ) _read( BinaryTypes.T_DOUBLE, defaultValue, errorMessage ) ).doubleValue();
  }

  private String _readString( String defaultValue, String errorMessage )
  {
    return ( String ) _read( BinaryTypes.T_STRING, defaultValue, errorMessage );
  }

  private boolean _readBoolean( boolean defaultValue, String errorMessage )
  {
    return ( ( Boolean ) _read( BinaryTypes.T_BOOLEAN, defaultValue, errorMessage ) ).booleanValue();
  }

  /**
   * Reads one value of the given type. Any exception, including end of stream, is swallowed; an
   * XML comment with the message is printed unless the message is null, and the default is
   * returned. A type code without a case here also ends up returning the default.
   */
  private Object _read( int type, Object defaultValue, String errorMessage )
  {
    try
    {
      switch ( type )
      {
        case BinaryTypes.T_BOOLEAN:
          return Boolean.valueOf( in.readBoolean() );

        case BinaryTypes.T_BYTE:
          return Byte.valueOf( in.readByte() );

        case BinaryTypes.T_SHORT:
          return Short.valueOf( in.readShort() );

        case BinaryTypes.T_CHAR:
          return Character.valueOf( in.readChar() );

        case BinaryTypes.T_DOUBLE:
          return Double.valueOf( in.readDouble() );

        case BinaryTypes.T_FLOAT:
          return Float.valueOf( in.readFloat() );

        case BinaryTypes.T_INT:
          return Integer.valueOf( in.readInt() );

        case BinaryTypes.T_LONG:
          return Long.valueOf( in.readLong() );

        case BinaryTypes.T_STRING:
          return in.readUTF();

        default:
          break;
      }
    }
    catch ( Exception e )
    {
      // read failures fall back to the default value
    }
    if ( errorMessage != null )
      printf( "<!-- %s -->\n", errorMessage );
    return defaultValue;
  }

  // ------ other helpers -----

  private String getTypeName( int type )
  {
    // Maps a scalar code to the prefix of a primitive array tag; only the eight codes used by
    // readBasicArray are accepted.
    switch ( type )
    {
      case BinaryTypes.T_INT:
        return "int";
      case BinaryTypes.T_LONG:
        return "long";
      case BinaryTypes.T_BYTE:
        return "byte";
      case BinaryTypes.T_SHORT:
        return "short";
      case BinaryTypes.T_CHAR:
        return "char";
      case BinaryTypes.T_BOOLEAN:
        return "boolean";
      case BinaryTypes.T_FLOAT:
        return "float";
      case BinaryTypes.T_DOUBLE:
        return "double";
      default:
        throw new RuntimeException( "unknown type: " + type );
    }
  }

  private void printValue( int type ) throws IOException
  {
    switch ( type )
    {
      case BinaryTypes.T_INT:
        out.printf( "%d ", _readInt( 0, null ) );
        break;
      case BinaryTypes.T_LONG:
        out.printf( "%d ", _readLong( 0, null ) );
        break;
      case BinaryTypes.T_BYTE:
        out.printf( "%d ", _readByte( ( byte ) 0, null ) );
        break;
      case BinaryTypes.T_SHORT:
        out.printf( "%d ", _readShort( ( short ) 0, null ) );
        break;
      case BinaryTypes.T_BOOLEAN:
        // Booleans print as 1 or 0 with no separator, so each element is one digit.
        out.printf( "%d", _readBoolean( false, null ) ? 1 : 0 );
        break;
      case BinaryTypes.T_CHAR:
        // Chars are escaped and printed with no separator.
        out.print( escape( String.valueOf( _readChar( ' ', null ) ) ) );
        break;
      case BinaryTypes.T_FLOAT:
        out.printf( "%s ", _readFloat( 0, null ) );
        break;
      case BinaryTypes.T_DOUBLE:
        out.printf( "%s ", _readDouble( 0f, null ) );
        break;
      default:
        throw new RuntimeException( "unknown type: " + type );
    }
  }

  // ----------- private methods -------------------------------------

  private void validateHeader()
  {
    try
    {
      // The header is two shorts, magic then version, and both must equal the BinaryTypes
      // constants. A stream too short to hold them is reported the same way as a wrong value.
      short magic = in.readShort();
      short version = in.readShort();

      if ( ( magic != BinaryTypes.MAGIC ) || ( version != BinaryTypes.VERSION ) )
        throw new RuntimeException( "invalid header" );
    }
    catch ( IOException e )
    {
      throw new RuntimeException( "invalid header" );
    }
  }

  private void println( Object line ) throws IOException
  {
    String l = line == null ? "" : line.toString();
    out.println( indent + l );
  }

  private void printf( String format, Object... args )
  {
    out.printf( indent + format, args );
  }

  private void printTag( String tagName, Object value )
  {
    // Values are escaped before they become element text, while tag names are fixed literals.
    out.printf( "%s<%s>%s</%s>\n", indent, tagName, escape( value.toString() ), tagName );
  }

  // text with the markup characters written as entities
  private String escape( String text )
  {
    // Ampersands are replaced first so that the entities added for < and > are not escaped a
    // second time; a<b&c becomes a&lt;b&amp;c.
    return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
  }

  /**
   * Current indentation, four spaces per nesting level. Every decrLevel must pair with an earlier
   * incrLevel, because with an empty indent the substring end would be negative and the call would
   * throw.
   */
  String indent = "";

  private void incrLevel()
  {
    indent = indent + "    ";
  }

  private void decrLevel()
  {
    indent = indent.substring( 0, indent.length() - 4 );
  }
}
