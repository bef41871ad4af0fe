/*
 * Describes one version of a file format: identity, target class, serializer, structure,
 * validation and upgrade.
 */
package com.pelrilor.cube.hexff.core;

public interface IFileFormat
{
    public String getId();
    public Version getVersion();
    public Class getKlass();
    public ISerializer getSerializer();
    public StringMap getFormat();
    public String getValidation();
    public StringMap getUpgrade();
}
