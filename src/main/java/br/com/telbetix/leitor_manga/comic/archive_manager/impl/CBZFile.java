/*
 * Reads ZIP comic archives through native code. extractTo or openFile opens the archive, and
 * listEntries caches the native entry table in the inherited entries list. readEntry looks entries
 * up by their raw name bytes instead of by string name. unpack and isValid always return false,
 * and isStreamable reports isProtected. close releases the native handle and the descriptor and
 * clears the cached entries.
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

public class CBZFile extends ArchiveReader {
	private long m_instance = 0;
    private boolean isProtected = false;
    
    @Override
	public final boolean isValid(){
		return false;
	}
    
    public static String getVersion() {
    	if(!nativeLoaded) return "null";
    	return getZipVersion();
    }
    
    @Override
	public final boolean unpack(String dir, ArchiveUnpackCallback progressCallback) {
    	return false;
    }
    
    @Override
	public final boolean isStreamable(){
    	return isProtected;
    }
    
    @Override
	public final void openFile(String filePath) throws IOException {
    	if(filePath == null) throw new IOException("NO_FILE");
    	if(!nativeLoaded) throw new IOException("LIBRARY_ERROR");
    	int code = openNativeFile(filePath);
    	// A native result of -100 is accepted as an open, along with 0; any other nonzero code
    	// becomes a ZipError.
    	if(code != 0 && code != -100) {
    		throw new ArchiveError.ZipError(code);
    	}
    }
    
    @Override
	public final void extractTo(final FileItem file) throws IOException {
    	String filePath = null;
    	// On API level 30 and later, or when the item's type is not 0, the archive is reached by
    	// URI through a /proc/self/fd path; otherwise the plain path is used.
    	if(Build.VERSION.SDK_INT >= 30 || file.type != 0) {
    		this.descriptor = KuroReaderApp.getInstance().getApplicationContext().getContentResolver().openFileDescriptor(file.uri,"r");
    		if(this.descriptor == null) throw new IOException("NO_FILE");
    		filePath = "/proc/self/fd/"+this.descriptor.getFd();
    	}else{
    		filePath = file.path;
    	}
    	openFile(filePath);
    }
    
    /**
     * Kept open while native code reads through its /proc/self/fd path, and closed in close().
     */
    public ParcelFileDescriptor descriptor;

	public List<ArchiveEntry> entryList;
    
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
        // The native entry table is fetched only while the cached list is empty; a null result
        // keeps the empty list.
        if(nativeLoaded && entries.isEmpty()) {
        	CBZEntry[] cbzEntries = getNativeEntries();
        	if(cbzEntries != null) {
	        	entries = Arrays.asList(cbzEntries);
        	}
        }
		return this.entries;
    }

    @Override
	public final byte[] readEntry(ArchiveEntry entry) {
		if(!nativeLoaded) return null;
		byte[] buffer = null;
		try {
			// Reads by the entry's raw name bytes rather than getName(). A null or empty byte name
			// skips the native call and returns null.
			byte[] nameEnc = entry._name;
			if(nameEnc != null && nameEnc.length != 0) {
				buffer = getNativeEntryEncoded(nameEnc);
			}
		}catch(OutOfMemoryError oom) {
			// An OutOfMemoryError from a large entry becomes an IOException, rethrown unchecked
			// since readEntry declares none.
			throw sneakyThrow(new IOException("OUT_OF_MEMORY"));
		}
		return buffer;
	}
    
    private native int openNativeFile(String path);
    private native void closeNativeFile();
    private native CBZEntry[] getNativeEntries();
    private synchronized native byte[] getNativeEntryEncoded(byte[] nameEnc);
    private static native String getZipVersion();

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T erases to Throwable, so this cast never fails and the caller receives the original
        // exception.
        throw (T) thrown;
    }
}
