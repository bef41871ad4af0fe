/*
 * Codes shared by the binary reader and converter: header constants checked before any data, and
 * one-byte type codes that prefix every item. Array codes are formed by setting the high bit on a
 * scalar code.
 */
package com.pelrilor.cube.hexff.io;

/**
 * common interface implemented by (de)serializers
 */
interface BinaryTypes {

	short MAGIC = -0xF5;
	short VERSION = 0x01; // file format version

	// Basic types
	byte T_NULL = 0x00;
	byte T_BYTE = 0x01;
	byte T_CHAR = 0x02;
	byte T_BOOLEAN = 0x03;
	byte T_INT = 0x04;
	byte T_SHORT = 0x05;
	byte T_LONG = 0x06;
	byte T_FLOAT = 0x07;
	byte T_DOUBLE = 0x08;
	byte T_STRING = 0x09;
	byte T_LONG_STRING = 0x0A;

	// compound types
	byte T_LIST = 0x20;
	byte T_MAP = 0x21;
	byte T_OBJECT = 0x30;
    byte T_REF = 0x40;

	// array types
	byte ARRAY_OFFSET = (byte) 0x80;
	/**
	 * The high bit makes array codes negative as bytes; T_BYTE_ARRAY is -128 | 1 = -127.
	 */
	byte T_BYTE_ARRAY = ARRAY_OFFSET | T_BYTE;
	byte T_CHAR_ARRAY = ARRAY_OFFSET | T_CHAR;
	byte T_BOOLEAN_ARRAY = ARRAY_OFFSET | T_BOOLEAN;
	byte T_INT_ARRAY = ARRAY_OFFSET | T_INT;
	byte T_SHORT_ARRAY = ARRAY_OFFSET | T_SHORT;
    byte T_LONG_ARRAY = ARRAY_OFFSET | T_LONG;
	byte T_FLOAT_ARRAY = ARRAY_OFFSET | T_FLOAT;
    byte T_DOUBLE_ARRAY = ARRAY_OFFSET | T_DOUBLE;
	/**
	 * General arrays set the high bit over the value used by T_OBJECT.
	 */
	byte T_ARRAY = ARRAY_OFFSET | 0x30;

}
