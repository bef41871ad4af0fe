package com.pelrilor.cube.util;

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

@Deprecated
public class Zipper{
    
    /*
     * The archive file which this abstraction wraps around
     */
    protected File m_archiveFile                        =   null;
    
    /*
     * The output zipped stream
     */
    protected ZipOutputStream m_zippedOut               =   null;
    
    /*
     * The length of the absolute path for the parent of the
     * root folder to be archived
     */
    private int m_parentPathLength                      =   0;
    
    
    /*
     * Creates a Zipper around the archive file
     * @param archive   abstract file object on which the zipper will act
     */
    public Zipper(File archive) throws IOException{
        super();
        try{
            // Stored canonical so that containment checks and later opens see one absolute path. A
            // non-existent path still canonicalizes.
            m_archiveFile = archive.getCanonicalFile();
        }catch(IOException ioe){
            ioe.printStackTrace();
            throw ioe;
        }
    }
    
    
    /*
     * Extract a single entry from the archive.
     * 
     * This method performs an exhaustive scan of the archive for the entry.
     * 
     * @param  entry    name of the entry to be extracted. When this method is called
     *                  from within and archive, the entryname corresponds to the hierarchical path 
     *                  of the entry besides which the name of the entry is placed.
     * @param extractTo    The file to which the entry should be copied to
     * @throws IOException  If the entry is not found or encountering any I/O errors
     */
    public void extractEntry(String entry,File extractTo) throws IOException{
        ZipInputStream zin = null;
        try{
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(m_archiveFile)));
            ZipEntry zEntry = zin.getNextEntry();
            boolean found = false;
            while(! found && zEntry != null){
                if(! zEntry.isDirectory()){
                    // Matches the stored name exactly, including '/' separators. Only the first
                    // matching non-directory entry is extracted, and extractTo is used as given.
                    if(zEntry.getName().equals(entry)){
                        found = true;
                        
                        // copy out info
                        BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(extractTo), 8192);
                        
                        try{
                            copyData(zin, outStream);
                        }finally{
                            // Close errors are swallowed here so that an exception from copyData
                            // is the one that propagates.
                            try{
                                outStream.close();
                                zin.closeEntry();
                            }catch(Exception e){
                                // ignore
                            }
                        }
                        // found is now true, so the loop ends; the entry was already closed in the
                        // finally block.
                        continue;
                    }
                }
                zin.closeEntry();
                zEntry = zin.getNextEntry();
            }
            if(! found){
                // Thrown only after the whole archive has been scanned; extractTo is not created
                // in this case.
                throw new IOException(entry+" not found in "+m_archiveFile.getName());
            }
        }finally{
            try{
                if(zin != null){
                    zin.close();
                }
            }catch(Exception e){
                zin = null;
            }
        }
    }
    
    /*
     * Extracts the entire archive to the target folder
     * @param targetFolder  The target folder for extraction
     * @throws IOException if encountering I/O Exception
     */
    public void extractArchive(File targetFolder) throws IOException{
        // create the root folder
        targetFolder.mkdir();
        
        // start reading
        ZipInputStream zin = null;
        BufferedOutputStream outStream = null;
        try{
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(m_archiveFile)));
            ZipEntry zEntry = zin.getNextEntry();
            while(zEntry != null){                  
                String name = zEntry.getName();
                if(zEntry.isDirectory()){
                    // Every name goes through resolveEntryFile. A name that would escape
                    // targetFolder (for example "../x") aborts the extraction with an IOException,
                    // and files extracted before it stay on disk.
                    resolveEntryFile(targetFolder, name).mkdirs();
                    zin.closeEntry();
                    zEntry = zin.getNextEntry();
                    continue;
                }
                
                // get the folder
                int sepIndex = name.lastIndexOf('/');
                if(sepIndex != -1){
                    // folder included
                    String fname = name.substring(0, sepIndex);
                    resolveEntryFile(targetFolder, fname).mkdirs();
                }
                
                // copy out info
                File outFile = resolveEntryFile(targetFolder, name);
                outFile.getParentFile().mkdirs(); // create the parent folder, if needed
                // Has no effect if the file exists. FileOutputStream then truncates it, so a later
                // entry with the same name overwrites an earlier one.
                outFile.createNewFile();
                outStream = new BufferedOutputStream(new FileOutputStream(outFile), 8192);
                try{
                    copyData(zin, outStream);
                }finally{
                    try{
                        outStream.close();
                    }catch(Exception e){
                        // ignore
                        outStream = null;
                    }
                }
                zin.closeEntry();
                
                // go on to the next one
                zEntry = zin.getNextEntry();
            }
        }finally{
            try{
                if(zin != null){
                    zin.close();
                }
                zin = null;
            }catch(Exception e){
                // ignore
            }
        }
    }
    
    /*
     * Extracts all files lying below the given directory entry into the target folder,
     * paths relative to that directory
     */
    public void extractDirectoryEntry(String entry,File targetFolder) throws IOException{
        // create the root folder
        targetFolder.mkdir();
        
        // The trailing '/' stops "a" from matching "ab/x". The entry must therefore be given
        // without a trailing slash.
        String es = entry+'/';          
        
        // start reading
        ZipInputStream zin = null;
        BufferedOutputStream outStream = null;
        try{
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(m_archiveFile)));
            ZipEntry zEntry = zin.getNextEntry();
            while(zEntry != null){                  
                String name = zEntry.getName();
                // Directory entries are skipped, so empty directories under the entry are not
                // recreated.
                if(zEntry.isDirectory()){
                    zin.closeEntry();
                    zEntry = zin.getNextEntry();
                    continue;
                }

                // are we within the entry
                
                if(zEntry.isDirectory() || name.startsWith(es)){
                    // Strips the prefix, so files land in targetFolder relative to the entry
                    // directory.
                    name = name.substring(es.length());
                    
                    // get the folder
                    int sepIndex = name.lastIndexOf('/');
                    if(sepIndex != -1){
                        // folder included
                        String fname = name.substring(0, sepIndex);
                        resolveEntryFile(targetFolder, fname).mkdirs();
                    }
                    
                    // copy out info
                    File outFile = resolveEntryFile(targetFolder, name);
                    outFile.getParentFile().mkdirs(); // create the parent folder, if needed
                    outFile.createNewFile();
                    outStream = new BufferedOutputStream(new FileOutputStream(outFile), 8192);
                    try{
                        copyData(zin, outStream);
                    }finally{
                        try{
                            outStream.close();
                        }catch(Exception e){
                            // ignore
                            outStream = null;
                        }
                    }
                    zin.closeEntry();
                    
                    // go on to the next one
                    zEntry = zin.getNextEntry();
                }else{
                    zin.closeEntry();
                    zEntry = zin.getNextEntry();
                }
                
            }
        }finally{
            try{
                if(zin != null){
                    zin.close();
                }
                zin = null;
            }catch(Exception e){
                // ignore
            }
        }       
    }
    
    
    /*
     * Creates an archive for a particular root folder
     * @param rootFolder    The root folder for the archived folder hierarchy
     * @param compressionLevel  The compression efficiency-level to be used in ZIP. Should be within the range [0-9]
     *                              [0 - store] [9 - best]
     * @throws IOException  If encountering any I/O exception
     */
    public void makeArchive(File rootFolder, int compressionLevel) throws IOException{
        // The archive must not lie inside the tree being read, or it would be added to itself
        // while it is being written.
        if(isChildFile(rootFolder, m_archiveFile)){
            throw new IllegalArgumentException("the archive file must not belong to the root folder to archive "+rootFolder);
        }
        File canonicalRoot = rootFolder.getCanonicalFile();
        
        // Entry names are relative to the root's parent, so the root's own name becomes the first
        // path component. For example, root /data/proj gives parentPath "/data/" of length 6, and
        // /data/proj/a.txt becomes the entry "proj/a.txt".
        String parentPath = canonicalRoot.getParentFile().getCanonicalPath();
        if(parentPath != null && ! parentPath.endsWith(File.separator)){
            parentPath += File.separator;
        }
        m_parentPathLength = (parentPath == null) ? 0 : parentPath.length();
        
        m_zippedOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(m_archiveFile),8192));
        // Deflater accepts only -1 (default) through 9, and setLevel rejects anything else.
        m_zippedOut.setLevel(compressionLevel);
        try{
            addToZippedStream(canonicalRoot);
            // ZipOutputStream writes the archive comment only when it finishes, so setting it
            // after the entries has the same effect as setting it before them.
            m_zippedOut.setComment("Copyright:- Example Corp\r\n#1, Example Street\r\nExample Quarter\r\nExample City 00000\r\nExampleland");
        }finally{
            m_zippedOut.close();
        }
        m_zippedOut = null;
    }
    
    
    /*
     * Creates an archive with a set of files and folders. All items are to be put inside a common root.
     * @param rootFolder The common root folder for all files and folders
     * @param filesAndFolders   The list of files and folders that need to be added within the common root folder.
     * @param compressionLevel  The compression efficiency-level to be used in ZIP. Should be within the range [0-9]
     *                              [0 - store] [9 - best]
     * @throws IOException  If encountering any I/O exception
     */
    public void makeArchive(File rootFolder, File[] filesAndFolders, int compressionLevel) throws IOException{
        // With no items, no archive file is created or truncated.
        if(filesAndFolders == null || filesAndFolders.length == 0){
            return; // nothing to do
        }
        for(int i=0;i<filesAndFolders.length;i++){
            if(filesAndFolders[i] != null && isChildFile(filesAndFolders[i], m_archiveFile)){
                throw new IllegalArgumentException("the archive file must not belong to the folder to archive "+filesAndFolders[i]);
            }
        }
        
        // Unlike the single-folder overload, names here are relative to rootFolder itself. For
        // example, root /data/proj with item /data/proj/src/a.java gives the entry "src/a.java".
        String parentPath = rootFolder.getCanonicalFile().getCanonicalPath();
        if(parentPath != null && ! parentPath.endsWith(File.separator)){
            parentPath += File.separator;
        }
        m_parentPathLength = (parentPath == null) ? 0 : parentPath.length();

        m_zippedOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(m_archiveFile),8192));
        m_zippedOut.setLevel(compressionLevel);
        m_zippedOut.setComment("Copyright:- Example Corp\r\n#1, Example Street\r\nExample Quarter\r\nExample City 00000\r\nExampleland");
        try{
            for(int i=0;i<filesAndFolders.length;i++){
                if(filesAndFolders[i] != null){
                    addToZippedStream(filesAndFolders[i]);
                }
            }
        }finally{
            m_zippedOut.close();
        }
        m_zippedOut = null;
    }
    
    
    /*
     * Opens a zipper to incrementally add files/folders to the archive
     * @param compressionLevel The compression level to be used in zipping
     * @throws IOException, if encountering any I/O exception
     */
    public void openZipper(int compressionLevel) throws IOException{
        // Creates or truncates the archive at once. appendFile calls must follow, and closeZipper
        // ends the archive.
        m_zippedOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(m_archiveFile),8192));
        m_zippedOut.setLevel(compressionLevel);
        m_zippedOut.setComment("Copyright:- Example Corp\r\n#1, Example Street\r\nExample Quarter\r\nExample City 00000\r\nExampleland");
    }
    
    
    /*
     * Appends a file to the already opened zipper
     * @param rootFolder    the root folder for the file to be added
     * @param file          The file to be added
     * @throws IOException, if encountering any I/O exception
     */
    public void appendFile(File rootFolder,File file) throws IOException{
        // A null or missing file is skipped silently. m_zippedOut must already be open via
        // openZipper.
        if(file == null || ! file.exists()){
            return;
        }
        
        String parentPath = rootFolder.getCanonicalFile().getCanonicalPath();
        if(parentPath != null && ! parentPath.endsWith(File.separator)){
            parentPath += File.separator;
        }
        // Recomputed on every call, so successive appends may use different roots.
        m_parentPathLength = (parentPath == null) ? 0 : parentPath.length();

        addToZippedStream(file);
    }
    
    /*
     * Appends files to the already opened zipper
     * @param rootFolder    the root folder for the files to be added
     * @param files         The files to be added
     * @throws IOException, if encountering any I/O exception
     */
    public void appendFile(File rootFolder,File[] files) throws IOException{
        if(files == null || files.length == 0){
            return;
        }
        
        String parentPath = rootFolder.getCanonicalFile().getCanonicalPath();
        if(parentPath != null && ! parentPath.endsWith(File.separator)){
            parentPath += File.separator;
        }
        m_parentPathLength = (parentPath == null) ? 0 : parentPath.length();

        
        for(int i=0;i<files.length;i++){
            if(files[i] == null || ! files[i].exists()){
                continue;
            }
            addToZippedStream(files[i]);
        }
    }
    
    /*
     * Closes all operations on the archive file
     * @throws IOException if encountering I/O exception
     */
    public void closeZipper() throws IOException{
        // Safe to call repeatedly; after a successful makeArchive the field is already null.
        if(m_zippedOut != null){
            m_zippedOut.close();
        }
        m_zippedOut = null;
    }
       
    
    /*
     * Adds an entry to an already opened, zipped stream
     * @param file  The file representing the entry to be added
     * @throws IOException  If there is a IO exception
     */
    protected void addToZippedStream(File file) throws IOException{
        if(file == null){
            // skip
            return;
        }
        // first process the immediate file or folder - ie add to out stream
        if(file.isFile()){
            // open a stream
            BufferedInputStream fin = new BufferedInputStream(new FileInputStream(file), 8192);
            try{
                // get the relative path
                String entryName = getZipEntryName(file);
                
                // add an entry
                m_zippedOut.putNextEntry(new ZipEntry(entryName));
                
                // copy out data
                copyData(fin, m_zippedOut);
                
                m_zippedOut.closeEntry();
            }finally{
                fin.close();
            }
        }else if(file.isDirectory()){
        	
            // add its children
            String []children = file.list();
            // list() returns null when the directory cannot be read; that directory is then
            // skipped.
            if(children != null){
                for(int i=0;i<children.length;i++){
                	
                    addToZippedStream(new File(file,children[i]));
                }
            }                
        }else{  
            return; // skip it
        }
    }
    
    /*
     * returns the relative path of the zip entry as prescribed in the ZIP file format
     */
    private String getZipEntryName(File file) throws IOException{
        // Depends on m_parentPathLength having been set for a root whose canonical path prefixes
        // this file's path. Backslashes are replaced because ZIP entry names use '/' as the
        // separator.
        String entryName = file.getCanonicalPath().substring(m_parentPathLength).replace('\\','/');
        return entryName;
    }

    /*
     * Copies all data from input to output and flushes the output; neither stream is closed.
     * Returns the number of bytes copied.
     */
    private static final long copyData(InputStream input,OutputStream output) throws IOException{
        final int arraySize = 4096;
        byte[] buffer = new byte[arraySize];
        long totalCount = 0;
        int len = -1;
        try{
            while ( (len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                totalCount += len;
            }
        }finally{
            // Flushed even if the copy fails, so bytes already buffered reach the output. Neither
            // stream is closed.
            output.flush();
        }
        return totalCount;
    }
    
    /*
     * Resolves an entry name against the target folder, requiring the result to lie within it
     */
    private static File resolveEntryFile(File targetFolder, String name) throws IOException{
        File base = targetFolder.getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        String basePath = base.getPath();
        if(! basePath.endsWith(File.separator)){
            basePath += File.separator;
        }
        // Both paths are canonical, so ".." and links are resolved before the prefix test. The
        // separator suffix keeps "/out" from accepting "/outside/x". The target folder itself is
        // allowed, for example the name "." or "".
        if(! file.equals(base) && ! file.getPath().startsWith(basePath)){
            throw new IOException("entry "+name+" lies outside of "+targetFolder);
        }
        return file;
    }

    private static final boolean isChildFile(File parentFolder,File childFile){
        boolean isChild = false;
        try{
            // Returns false if the parent is not a directory or either path cannot be
            // canonicalized. The separator suffix keeps "/a" from counting "/ab/x" as its child.
            String parentPath = parentFolder.getCanonicalPath();
            String childPath = childFile.getCanonicalPath();
            if(parentFolder.isDirectory() && childPath.startsWith(parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator)){
                isChild = true;
            }
        }catch(Exception e){
            // ignore
        }
        return isChild;
    }

    /**
     * args[0] is the archive and args[1] the target folder.
     */
    public static void main(String[] args) throws IOException {
        File archive = new File(args[0]);
        new Zipper(archive).extractArchive(new File(args[1]));
    }
}
