/*
 * Anything that can produce a value on demand, possibly failing with HexffException.
 */
package com.pelrilor.cube.hexff.core;

import com.pelrilor.cube.hexff.HexffException;

public interface IExpression
{
    public Object getValue() throws HexffException;    
}
