/*
 * Reads and writes zip archives for a single archive file chosen at construction. Each entry name
 * is a file's canonical path with a base-folder prefix cut off; that prefix length is kept in
 * m_parentPathLength, so each write path sets it before calling addToZippedStream. makeArchive
 * opens, fills and closes m_zippedOut in one call. openZipper, appendFile and closeZipper split
 * the same work into steps that must run in that order. extractArchive unpacks all entries under a
 * root folder and rejects any that resolve outside it; extractEntry copies out one named file
 * entry.
 */
package com.pelrilor.cube.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zipper {
	
 /**
  * Held in canonical form so that isChildFile compares like with like.
  */
 protected File m_archiveFile = null;
 /**
  * Non-null only between openZipper and closeZipper, or while a makeArchive call is running.
  */
 protected ZipOutputStream m_zippedOut = null;
 /**
  * Count of leading characters, trailing separator included, cut from a canonical path to form an
  * entry name.
  */
 private int m_parentPathLength = 0;

 public Zipper(File zippedFile) throws IOException {
  try {
   m_archiveFile = zippedFile.getCanonicalFile();
  } catch (IOException e) {
   e.printStackTrace();
   throw e;
  }
 }
 
 /**
  * Extracts the specified entry from the archive into the given file.
  * 
  * @param entryName relative path of the entry
  * @param out destination file
  * @throws IOException in case of error copying the entry
  */
 public void extractEntry(String entryName, File out) throws IOException {
  ZipInputStream zis = null;
  try {
   zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(m_archiveFile)));
   
   // The loop ends at the first match, and directory entries are never matched.
   boolean found = false;
   ZipEntry zdf = zis.getNextEntry();
   while (!found && zdf != null) { // iterate on all the files from archive
    String eName = zdf.getName();
    if (!zdf.isDirectory()) {
     if (eName.equals(entryName)) { // found matching entry in archive
      found = true;

      // The destination file is created or overwritten as soon as a match is found.
      BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(out), 8192);
      try {
       copyData(zis, os); // copies the data
      } finally {
       try {
        os.close();
        os = null;
        zis.closeEntry();
       } catch (Exception ex) {}
      }
      // With found now true, the loop ends without reading another entry.
      continue;
     }
    }

    zis.closeEntry();
    zdf = zis.getNextEntry();
   }
   
   if (!found) // not found, throw exception
    throw new IOException(entryName + " not found in " + m_archiveFile.getName());
  } finally {
   try {
    if (zis != null)
     zis.close();
    zis = null;
   } catch (Exception ex) {}
  }
 }
 
 /**
  * Extracts all the entries of the archive into the specified folder
  * 
  * @param root destination folder
  * @throws IOException in case of error copying the entries
  */
 public void extractArchive(File root) throws IOException{
  // mkdir creates only the last level of root; a missing parent gets built later by the mkdirs
  // calls for entries.
  root.mkdir();
  
  ZipInputStream zis = null;
  
  try {
   zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(m_archiveFile)));
   ZipEntry zdf = zis.getNextEntry();
    
   while (zdf != null) { // iterate on all the files from archive
    String eName = zdf.getName();
    
    if (zdf.isDirectory()){ // create directory with archive entry name
     
     File  dir = new File(root, eName);
     // Unlike the tar extraction, an entry outside root throws and stops the whole extraction;
     // files already written stay on disk.
     ensureWithinFolder(root, dir, eName);
     dir.mkdirs();
     eName = null;
     
     zis.closeEntry();
     zdf = zis.getNextEntry();
     continue;
    }
    
    File fout = new File(root, eName); // create file with archive entry name
    ensureWithinFolder(root, fout, eName);
    
    // Entry names use '/', so the text before the last slash names the parent folder; that folder
    // is checked and created before the file.
    int pos = eName.lastIndexOf('/');
    if (pos != -1){
     String dirName = eName.substring(0, pos);
     File parentDir = new File(root, dirName);
     ensureWithinFolder(root, parentDir, eName);
     parentDir.mkdirs();
     dirName = null;
    }
    
    fout.getParentFile().mkdirs();
    
    fout.createNewFile();
    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fout), 8192);
    try {
     copyData(zis, os); // copies the data
    } finally {
     try {
      os.close();
      os = null;
     } catch (Exception ex) {}
    }
  
    zis.closeEntry();
    zdf= zis.getNextEntry();
   
   }
   
  } finally {
   try {
    if (zis != null)
     zis.close();
    zis = null;
   } catch (Exception ex) {}
  }
 }
 
 /**
  * Creates an archive of the full contents of the provided file and set specified
  * compression level
  * 
  * @param toZip file to be zipped   
  * @throws IOException
  */
 
 public void makeArchive(File toZip, int compressionLevel) throws IOException{
  
  // Refuses an archive located inside the folder being zipped, because the archive would then be
  // added to itself. isChildFile is false when toZip is a plain file.
  if (isChildFile(toZip, m_archiveFile))
   throw new IllegalArgumentException("the archive file must not belong to the root folder to archive " + toZip);
  
  toZip = toZip.getCanonicalFile();
  // Entries keep the zipped item's own name. For example, toZip /data/docs gives the prefix /data/
  // of length 6, so /data/docs/a.txt becomes docs/a.txt.
  String canonicalParentDir = toZip.getParentFile().getCanonicalPath();
  if (canonicalParentDir != null && !canonicalParentDir.endsWith(File.separator))
   canonicalParentDir = canonicalParentDir + File.separator;
  
  m_parentPathLength  = canonicalParentDir == null ? 0 : canonicalParentDir.length();
  
  // The archive is opened for writing only after the checks, so a rejected call leaves any
  // existing file untouched.
  m_zippedOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(m_archiveFile), 8192));
  
  m_zippedOut.setLevel(compressionLevel);
  
  try {
   addToZippedStream(toZip); // add source file to archive
   m_zippedOut.setComment("Copyright:- Example Company Pvt Ltd\r\n#100, Sample Avenue\r\nSample Town\r\nSample City 000000" +
     "\r\nSample Country");
  } finally {
   // The stream is closed even if adding fails, which finishes the archive with whatever was
   // written.
   m_zippedOut.close();
  }
  m_zippedOut = null;
  
 }
 /**
  * Creates an archive of multiple contents of  provided (file array) with a common root folder(rootFile)and set specified
  * compression level
  * 
  * @param rootFile common root folder
  * @param toZip file is also a folder or a file  
  * @throws IOException
  */
 
 public void makeArchive(File rootFile, File []toZip, int compressionLevel) throws IOException {
  
  if (toZip == null || toZip.length == 0)
   return ;
  // Null elements are skipped here and in the loop below.
  for (int i=0 ;i<toZip.length ;i++){
   if (toZip[i] != null && isChildFile(toZip[i], m_archiveFile))
    throw new IllegalArgumentException("the archive file must not belong to the folder to archive " + toZip[i]);
  }
  // Names are cut relative to rootFile, not to each item's parent: with rootFile /data, the item
  // /data/docs/a.txt becomes docs/a.txt.
  String canonicalParentDir = rootFile.getCanonicalFile().getCanonicalPath();
  if (canonicalParentDir != null && !canonicalParentDir.endsWith(File.separator))
   canonicalParentDir = canonicalParentDir + File.separator;
   
  m_parentPathLength  = canonicalParentDir == null ? 0 : canonicalParentDir.length();   
  m_zippedOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(m_archiveFile), 8192));
   
  m_zippedOut.setLevel(compressionLevel);
  m_zippedOut.setComment("Copyright:- Example Company Pvt Ltd\r\n#100, Sample Avenue\r\nSample Town\r\nSample City 000000" +
     "\r\nSample Country");
  
  try {
   for (int i=0 ;i<toZip.length ;i++){
    if (toZip[i] ==null)
     continue;
    
     addToZippedStream(toZip[i]); // add source file to archive
   }
  } finally {
   m_zippedOut.close();
  }
  m_zippedOut = null;
  
 }
 
 /**
  * Starts a step-by-step session and truncates any existing archive; the comment is stored with
  * the stream and written when it is closed.
  */
 public void openZipper(int compressionLevel) throws IOException{
  
  m_zippedOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(m_archiveFile), 8192));
    
  m_zippedOut.setLevel(compressionLevel);
  m_zippedOut.setComment("Copyright:- Example Company Pvt Ltd\r\n#100, Sample Avenue\r\nSample Town\r\nSample City 000000" +
 "\r\nSample Country");
 }
 
 /**
  * Needs an earlier openZipper, since addToZippedStream writes to m_zippedOut. A null or missing
  * file is ignored without error.
  */
 public void appendFile(File rootFile, File appendedFile) throws IOException{
  
  
  if (appendedFile == null || appendedFile.exists() == false)
   return;
  String canonicalParentDir = rootFile.getCanonicalFile().getCanonicalPath();
  if (canonicalParentDir != null && !canonicalParentDir.endsWith(File.separator))
   canonicalParentDir = canonicalParentDir + File.separator;
   
  m_parentPathLength  = canonicalParentDir == null ? 0 : canonicalParentDir.length();
   
  addToZippedStream(appendedFile); // add source file to archive
 }
 
 /**
  * Null or missing files are skipped; the prefix length is set once for the whole array.
  */
 public void appendFile(File rootFile, File []files) throws IOException{
  
  if (files == null || files.length == 0)
   return;
  
  String canonicalParentDir = rootFile.getCanonicalFile().getCanonicalPath();
  if (canonicalParentDir != null && ! canonicalParentDir.endsWith(File.separator))
   canonicalParentDir = canonicalParentDir + File.separator;
   
  m_parentPathLength  = canonicalParentDir == null ? 0 : canonicalParentDir.length();
  for(int i =0; i<files.length; i++){
   if ( files[i] == null || files[i].exists() ==false)
    continue;
    addToZippedStream(files[i]); // add source file to archive
  }
 }
 
  /**
   * Does nothing when no stream is open, and clears the field so a later openZipper starts over.
   */
  public void closeZipper() throws IOException{
 
  if (m_zippedOut !=null)
   m_zippedOut.close();
  
  m_zippedOut = null;
  
 }
 
 
 /**
  * Only regular files become entries; folders are walked but never written, so empty folders do
  * not appear. A path that is neither a file nor a folder is ignored.
  */
 protected void addToZippedStream(File toZip) throws IOException { // zipped to m_zippedOut
	 
  if (toZip == null)
   return;
  
  if (toZip.isFile()) {
   BufferedInputStream in = new BufferedInputStream(new FileInputStream(toZip), 8192);
   try {
    String zipEntryName = getZipEntryName(toZip);

    // ZipOutputStream throws a ZipException if two files map to the same entry name.
    m_zippedOut.putNextEntry(new ZipEntry(zipEntryName));
    copyData(in, m_zippedOut); // copies the data
    m_zippedOut.closeEntry();
   } finally {
    in.close();
    in = null;
   }
  
  } else if (toZip.isDirectory()) { // if it's a directory recursively add items to this method
   
   String[] kids = toZip.list();
   if (kids != null) {
    for (int i = 0; i < kids.length; i++)
     addToZippedStream(new File(toZip, kids[i]));
   }
   
  }
 }
 
 /**
  * Uses the same canonical-prefix test as TarReader.isWithinFolder, but throws instead of
  * returning false.
  */
 private static void ensureWithinFolder(File root, File target, String entryName) throws IOException {
  
  String basePath = new File(root, ".").getCanonicalPath();
  String targetPath = target.getCanonicalPath();
  String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
  if (!targetPath.equals(basePath) && !targetPath.startsWith(basePrefix))
   throw new IOException("entry " + entryName + " is outside of the destination folder " + root);
 }
 
 /**
  * Cuts the prefix and turns backslashes into slashes, so C:\data\docs\a.txt with prefix C:\data\
  * becomes docs/a.txt.
  */
 private String getZipEntryName(File fileObj) throws IOException{
  
  return fileObj.getCanonicalPath().substring(m_parentPathLength)
          .replace('\\', '/');
 }

 /**
  * Copies in chunks of 4096 bytes and returns the total. It flushes the output but closes neither
  * stream, so a zip stream stays ready for closeEntry and the callers close their own files.
  */
 private static final long copyData(InputStream input, OutputStream output) throws IOException {
	byte[] buffer = new byte[4096];
	long size = 0;
	int read = -1;
	
	try {
	 while ((read = input.read(buffer)) != -1) {
	  output.write(buffer, 0, read);
	  size += read;
	 }
	
	 return size;
	} finally {
	 buffer = null;
	 output.flush();
	 output = null;
	}
 }
 
 
 /**
  * True only when rootFile is a folder and toCheck lies beneath it: with root /data, /data/out.zip
  * is true and /data2/out.zip is false. Any exception yields false.
  */
 private static final boolean isChildFile(File rootFile, File toCheck){
  
  boolean flag = false;
  try{
  String rootCanonicalPath, toCheckCanonicalPath;
  
  rootCanonicalPath = rootFile.getCanonicalPath();
  toCheckCanonicalPath = toCheck.getCanonicalPath();
  
  if (rootFile.isDirectory() && toCheckCanonicalPath.startsWith(rootCanonicalPath.endsWith(File.separator) ? rootCanonicalPath : rootCanonicalPath + File.separator))
     flag = true;

  rootCanonicalPath = null;
  toCheckCanonicalPath = null;
  } catch(Exception ex){}
  
  return flag;
 }
 
 /**
  * args[0] is the archive and args[1] the destination folder; all entries are extracted.
  */
 public static void main(String[] args) throws IOException {
  
  File fileObject = new File(args[0]);
  Zipper zipper = new Zipper(fileObject);
  
 zipper.extractArchive(new File(args[1]));
  
 }
}
