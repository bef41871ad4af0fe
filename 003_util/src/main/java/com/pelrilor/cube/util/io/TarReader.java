/*
 * Unpacks a tar archive into a destination folder and restores entry names that TarWriter stored
 * encoded. The String overload checks that the archive exists and passes it to the File overload,
 * which reads the entries in order. A TarWriter.FLAGFILE_NAME entry turns on name decoding for
 * every later entry. Directory entries are created as folders, and file entries are streamed out
 * by extractTo. Each destination is first checked with isWithinFolder; one that resolves outside
 * the folder is reported on standard output and skipped, and extraction goes on.
 */
package com.pelrilor.cube.util.io;

import com.pelrilor.cube.util.Codecs;
import com.pelrilor.cube.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

public class TarReader{

  public TarReader() {
   
  } 
  
  /**
   * A missing archive is not an error: the method returns without creating anything, not even the
   * destination folder.
   */
  public static void extractArchive(String tarFileName, String destinationFolder) throws IOException {
     
   File archiveFile = new File(tarFileName);
   if (!archiveFile.exists())
    return;
   
   extractArchive(archiveFile, destinationFolder);
  }
  
  public static void extractArchive(File archiveFile, String destinationFolder) throws IOException {
   
   TarArchiveInputStream tarInputStream = null;
   FileInputStream tarInputFIS = null;
   String currDestName = null; 
   // Stays false until the flag entry is read, so only entries after it are decoded; TarWriter
   // writes the flag as the first entry.
   boolean isNamesEncoded = false;
   
   try {
    tarInputFIS = new FileInputStream(archiveFile);
    tarInputStream = new TarArchiveInputStream(tarInputFIS);
    TarArchiveEntry tae = tarInputStream.getNextTarEntry();
    
    while (tae != null) {
     
     String archiveName = tae.getName();
     // The flag entry marks the archive as encoded and is never written to disk.
     if (archiveName.equals(TarWriter.FLAGFILE_NAME)) {// ensure Names need to be decoded
      isNamesEncoded = true;  
      tae = tarInputStream.getNextTarEntry();
      continue;
     }
     
     currDestName = archiveName; // copying names as it is
     if (isNamesEncoded) // optionally codecs may be used; a folder's name comes back with a '/' appended
      currDestName = decodeName(tae.isDirectory() && archiveName.endsWith("/") ? archiveName.substring(0, archiveName.length() - 1) : archiveName);
     
     if (tae.isDirectory()) { // create directory with archive entry name
      
      File  dir = new File(destinationFolder, currDestName);
      if (isWithinFolder(destinationFolder, dir))
       dir.mkdirs();
      else
       System.out.println("skipping entry outside destination folder: " + currDestName);
     
     } else { // create file with archive entry name and copy it
      extractTo(tarInputStream, currDestName, destinationFolder); //copies the data
     
     }
     
     tae = tarInputStream.getNextTarEntry();
    }
    
   } catch (IOException e) {
    // The exception is printed and rethrown; the finally block still closes both streams first.
    e.printStackTrace();
    throw e;
   }finally{
    // The wrapper is closed before the underlying file stream, and close failures are only printed
    // so they do not replace an exception already being thrown.
    try{
    
     if (tarInputStream != null)
      tarInputStream.close();
     
     if (tarInputFIS != null)
      tarInputFIS.close();
    
   }catch (IOException e) {
     e.printStackTrace();
   }
    
   }
  }
  
  /**
   * Compares canonical paths, so '..' segments and symbolic links are resolved before the test.
   * The separator is added to the base so that a sibling sharing its prefix fails: with base
   * /data/out, /data/out/a passes and /data/outside does not. The folder itself also passes.
   */
  private static boolean isWithinFolder(String destinationFolder, File target) throws IOException {
   
   String basePath = new File(destinationFolder, ".").getCanonicalPath();
   String targetPath = target.getCanonicalPath();
   String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
   return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
  }
  
  /**
   * Decodes through Codecs.base64Decode, then swaps TarWriter.FILE_SEPARATOR for the platform
   * separator, so a decoded a/b/c becomes a\b\c on Windows.
   */
  private static String decodeName(String tarName) {
   
   String resolvedPath = Codecs.base64Decode(tarName);
   String[] resolvedPathComponents = resolvedPath.split(TarWriter.FILE_SEPARATOR);   
   return StringUtil.join(resolvedPathComponents, File.separator);
  }
  
  /**
   * The tar stream stays open so the caller can move on to the next entry. No parent folders are
   * created here, so a file's folder must already exist; it does when, as TarWriter writes them,
   * folder entries come before their contents.
   */
  private static void extractTo(TarArchiveInputStream inputStream, String fileName, String destinationFolder) throws IOException {
   
   File destinationFile = new File(destinationFolder, fileName);
   System.out.println("destinationFileName "+fileName+" : destinationFolder "+destinationFolder);
   BufferedOutputStream bos = null;
   try {
    
    if (!isWithinFolder(destinationFolder, destinationFile)) {
     System.out.println("skipping entry outside destination folder: " + fileName);
     return;
    }
    bos = new BufferedOutputStream(new FileOutputStream(destinationFile));
    // TarArchiveInputStream reports end of stream at the end of the current entry, so only this
    // entry's bytes are copied.
    IOUtil.copy(inputStream, bos);
   
   } catch (FileNotFoundException e) {
    
    e.printStackTrace();
    throw e;
   
   } catch (IOException e) {
    e.printStackTrace();
    throw e;
   
   } finally {
    // Only the output file is closed here; the shared tar stream belongs to extractArchive.
    try{
     
     if (bos != null)
      bos.close();
    
    }catch (IOException e) {
     e.printStackTrace();
    }
   }
  }
  
  public static void main(String[] args) throws IOException {
   
   String gzipFile = "/home/someuser/tt/mozi.tar"; 
   String destinationFolder = "/home/someuser/tt/mozimozi/mymozi";
   extractArchive(gzipFile, destinationFolder);
  
  }
  
}
