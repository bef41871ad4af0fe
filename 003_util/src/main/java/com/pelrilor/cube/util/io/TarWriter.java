/*
 * Builds a tar archive from files and folders, in the format TarReader unpacks. createTar first
 * adds an empty ENCODEFLAG entry, made as a temporary file in the working directory, so the reader
 * knows it must decode names. tarData then walks each input recursively and writes a folder entry
 * before the folder's children. Each entry name except the flag's is the full relative path,
 * joined with FILE_SEPARATOR and then encoded through Codecs.base64Encode, so encoded segments are
 * never nested. Any file already at the target path is deleted first.
 */
package com.pelrilor.cube.util.io;

import com.pelrilor.cube.util.Codecs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

public class TarWriter {
 
 /**
  * Shared with TarReader, which switches decoding on when it reads an entry with exactly this
  * name.
  */
 public static final String FLAGFILE_NAME = "ENCODEFLAG";
 /**
  * Joins path segments before encoding; TarReader splits on it after decoding.
  */
 public static final String FILE_SEPARATOR = "/";
 
 
 /**
  * Writes one file entry: the header, then the bytes of tae.getFile(), then closeArchiveEntry. The
  * entry's size was taken from that file when the entry was created.
  */
 private static void writeTarEntry(TarArchiveEntry tae, TarArchiveOutputStream tos) throws IOException {
   
  BufferedInputStream bis = null;
  
  try {
    tos.putArchiveEntry(tae);
    File entryFile = tae.getFile();
    bis = new BufferedInputStream(new FileInputStream(entryFile));
    IOUtil.copy(bis, tos);
    tos.closeArchiveEntry();
    
       
  } catch (Exception e) {
   e.printStackTrace();
   throw e;
  } finally{

   // Only the input file is closed here; the archive stream stays open for the next entry.
   try{
     if (bis !=null)
      bis.close();
    }
   catch (Exception e) {
     e.printStackTrace();
    }
  }
  
 }
 
 
 /**
  * A null or empty list returns without creating or deleting any archive; otherwise the paths are
  * turned into File objects and passed on.
  */
 public static void createTar(String[] fileList, String tarFileName) throws IOException {
  
  if ( fileList == null || fileList.length == 0)
   return ;
    
  File[] f = new File[fileList.length];
  int i = 0;
  for ( String str : fileList){
   f[i++]=new File(str);
  }
  
  createTar(f, tarFileName);
  
 }
 
 
 public static void createTar(File[] fileList, String tarFileName ) throws IOException {
   
  TarArchiveOutputStream tos = null;
  FileOutputStream tarOutput = null;
  File tarFileObj = new File(tarFileName);
  if (tarFileObj.exists())
   tarFileObj.delete();
  
  
  File flagFile = null;
  
  try {
    // A relative name, so the flag file lands in the process's current working directory.
    flagFile = new File(FLAGFILE_NAME);
    flagFile.createNewFile(); // creating empty flag file
  } catch (IOException e) {
    e.printStackTrace();
    throw e;
  }
  
  try{
    
    tarOutput = new FileOutputStream(tarFileObj);
    tos = new TarArchiveOutputStream(tarOutput);
    tos.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);//to handle file names longer than 99 characters
    // Added before any real entry so the reader sees it first; a null basepath keeps its bare
    // name.
    tarData(flagFile, null, tos); // add ENCODEFLAG file to tar
    
    for (File fileObj : fileList) {
    
     tarData(fileObj, null, tos); // recursively encode 
      
    }
    tos.close(); // writes the end of the archive, so a failure there reaches the caller
    return;
    
  } catch (Exception e) {
    e.printStackTrace();
    throw e;
  }finally {
   
   // The flag file is removed whether or not archiving succeeded.
   if (flagFile.exists())
    flagFile.delete();  // delete flag file 
   try{
    
    tos.close();
    tarOutput.close();
    
   }catch (Exception e) {
    e.printStackTrace();
   }
  }
 }
 
 /**
  * basepath is the unencoded relative path of the parent folder, or null at the top level. For
  * example, folder docs holding a.txt yields the entries encode("docs") and then
  * encode("docs/a.txt"). Inputs that do not exist are reported and skipped.
  */
 public static void tarData(File fileObj, String basepath, TarArchiveOutputStream tos) throws IOException {
   
  if (!fileObj.exists()) // No more process is required
  {
   System.out.println("Invalid argument "+fileObj.getName()+" dosnt exists");
   return;
  }
    
  if (!fileObj.isDirectory()) {
    
   TarArchiveEntry tae = new TarArchiveEntry(fileObj);
   String entryName = fileObj.getName();
   
   String encodedName = entryName;
   String entryPath = entryName;
   if (basepath !=null){
    entryPath = basepath + FILE_SEPARATOR + entryName;
   }
   encodedName =  Codecs.base64Encode(entryPath);
   // The check uses only the bare name, so a file called ENCODEFLAG keeps its plain name at any
   // depth.
   if (entryName.equals(FLAGFILE_NAME)) encodedName = entryName; // flag file name is stored unencoded
   System.out.println(entryName);
   
   tae.setName(encodedName);
   
   System.out.println("creating tar entry ");
   writeTarEntry(tae, tos);
   
   
  } else {
    
   // listFiles returns null when the folder cannot be read, which is turned into an IOException.
   File[] children = fileObj.listFiles();
   if (children == null)
    throw new IOException("cannot list folder " + fileObj);
   String folderName = fileObj.getName();
   String encodedFolderName = folderName;
   // folderName now holds the full unencoded path, and it is passed to the children as their
   // basepath.
   if (basepath != null)
    folderName = basepath+FILE_SEPARATOR+folderName;
   encodedFolderName = Codecs.base64Encode(folderName);
  
   // create folder Entry to tar
   TarArchiveEntry tae = new TarArchiveEntry(fileObj);
  
   
   try {
    tae.setName(encodedFolderName);
  
    // A folder entry has no data, so it is closed straight away.
    tos.putArchiveEntry(tae);// creating empty folder entry
    tos.closeArchiveEntry();
   } catch (IOException e) {
    
    e.printStackTrace();
    throw e;
   }
   
   for (File child : children) {
    
    tarData(child, folderName, tos);
    
   }
  }
 
 }
 
 public static void main(String[] args) {
  
 }
}
