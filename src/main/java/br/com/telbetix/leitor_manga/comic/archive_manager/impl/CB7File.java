/*
 * Reads 7z comic archives through native code. extractTo or openFile opens the archive in the
 * native layer, and listEntries fetches the entry table once and caches it in the inherited
 * entries list. readEntry returns one entry's bytes by name, and unpack extracts everything to a
 * directory with progress callbacks. Native calls are guarded by the inherited nativeLoaded flag.
 * close releases the native handle and the file descriptor and clears the cached entries.
 */
package br.com.telbetix.leitor_manga.comic.archive_manager.impl;

import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.archive.ArchiveError;
import app.archive.ArchiveReader;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveEntry;
import br.com.telbetix.leitor_manga.comic.archive_manager.ArchiveUnpackCallback;
import br.com.telbetix.leitor_manga.filesystem.FileItem;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class CB7File extends ArchiveReader {
	private long m_instance = 0;
    /**
     * Kept open for the reader's lifetime because native code reads through its /proc/self/fd
     * path; close() closes it.
     */
    public ParcelFileDescriptor descriptor;
    private boolean isProtected = false;
    private boolean isSolid = false;
    
    @Override
	public final boolean unpack(String dir, ArchiveUnpackCallback progressCallback) {
        return this.unpackWithCallback(dir, progressCallback);
    }
    
    @Override
	public final boolean isValid(){
    	// Reports isSolid, the same flag that makes readEntry refuse per-entry reads.
    	return isSolid;
    }
    
    @Override
	public final void openFile(String filePath) throws IOException {
    	if(filePath == null) throw new IOException("NO_FILE");
    	if(!nativeLoaded) throw new IOException("LIBRARY_ERROR");
    	int code = openNativeFile(filePath);
    	if(code != 0) {
    		// Any nonzero native result is wrapped in a SevenZipError carrying that code.
    		throw new ArchiveError.SevenZipError(code);
    	}
    }
    
    @Override
	public final void extractTo(final FileItem file) throws IOException {
    	String filePath = null;
    	// On API level 30 and later, or when the item's type is not 0, the file is opened by URI
    	// through the content resolver and passed to native code as a /proc/self/fd path.
    	// Otherwise the plain filesystem path is used.
    	if(Build.VERSION.SDK_INT >= 30 || file.type != 0) {
    		this.descriptor = KuroReaderApp.getInstance().getApplicationContext().getContentResolver().openFileDescriptor(file.uri,"r");
    		if(this.descriptor == null) throw new IOException("NO_FILE");
    		filePath = "/proc/self/fd/"+this.descriptor.getFd();
    	}else{
    		filePath = file.path;
    	}
    	openFile(filePath);
    }
    
    public static String getVersion() {
    	if(!nativeLoaded) return "null";
    	return get7zVersion();
    }
    
    @Override
	public final void close() {
  		try {
  			closeNativeFile();
  		}
  		catch(Exception e) {
  			e.printStackTrace();
  		}
        m_instance = 0;
        try{
        	if(this.descriptor != null) {
        		this.descriptor.close();
        	}
        }catch(Exception e) {
        	e.printStackTrace();
        }
        entries = null;
    }
    
    @Override
	public final List<ArchiveEntry> listEntries() {
        // Entries are fetched from native code only while the cached list is empty; a null native
        // result leaves the empty list in place.
        if(nativeLoaded && entries.isEmpty()) {
        	CB7Entry[] cbtEntries = getNativeEntries();
        	if(cbtEntries != null) {
	        	entries = Arrays.asList(cbtEntries);
        	}
        }
		return this.entries;
    }

    @Override
	public final byte[] readEntry(ArchiveEntry entry) {
		if(!nativeLoaded) return null;
		// Solid archives return null here, so per-entry reads yield no bytes.
		if(isSolid) return null;
		byte[] buffer = null;
		try {
			buffer = getNativeEntry(entry.getName());
		}catch(OutOfMemoryError oom) {
			throw sneakyThrow(new IOException("OUT_OF_MEMORY"));
		}
		return buffer;
	}
    private native int openNativeFile(String filePath);
    private native void closeNativeFile();
    private native boolean unpackWithCallback(String path, ArchiveUnpackCallback progressCallback);
    private native CB7Entry[] getNativeEntries();
    private synchronized native byte[] getNativeEntry(String path);
    private static native String get7zVersion();

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so the cast never fails and the original exception propagates
        // unchanged. The return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
