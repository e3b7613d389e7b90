/*
 * Reads TAR comic archives through native code. extractTo or openFile opens the archive, and
 * listEntries fetches and caches the entry table in the inherited entries list. readEntry returns
 * one entry's bytes by name through a synchronized native call. No whole-archive unpacking is
 * offered: unpack always returns false, and so does isValid. close releases the native handle,
 * closes the kept descriptor and clears the cached entries.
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

public class CBTFile extends ArchiveReader {
	private long m_instance = 0;
    /**
     * Held open while native code reads through its /proc/self/fd path, and closed in close().
     */
    public ParcelFileDescriptor descriptor;
    private boolean isProtected = false;

	@Override
	public final boolean isValid(){
		return false;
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
    
    @Override
	public final boolean unpack(String dir, ArchiveUnpackCallback progressCallback) {
        return false;
    }
    
    @Override
	public final void openFile(String filePath) throws IOException {
    	if(filePath == null) throw new IOException("NO_FILE");
    	if(!nativeLoaded) throw new IOException("LIBRARY_ERROR");
    	int code = openNativeFile(filePath);
    	if(code != 0) {
    		// Any nonzero native result is wrapped in a TarError carrying that code.
    		throw new ArchiveError.TarError(code);
    	}
    }
    
    public static String getVersion() {
    	if(!nativeLoaded) return "null";
    	return getTarVersion();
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
        }catch(IOException e) {
        	e.printStackTrace();
        }
        entries = null;
    }
    
    @Override
	public final List<ArchiveEntry> listEntries() {
        // The native entry table is fetched only while the cached list is empty, and a null result
        // keeps the empty list.
        if(nativeLoaded && entries.isEmpty()) {
        	CBTEntry[] cbtEntries = getNativeEntries();
        	if(cbtEntries != null) {
	        	entries = Arrays.asList(cbtEntries);
        	}
        }
		return this.entries;
    }

    @Override
	public final byte[] readEntry(ArchiveEntry entry) {
		if(!nativeLoaded) return null;
		byte[] buffer = null;
		try {
			buffer = getNativeEntry(entry.getName());
		}catch(OutOfMemoryError oom) {
			// An OutOfMemoryError from a large entry becomes an IOException, rethrown unchecked.
			throw sneakyThrow(new IOException("OUT_OF_MEMORY"));
		}
		return buffer;
	}
    
    private native int openNativeFile(String filePath);
    private native void closeNativeFile();
    private native CBTEntry[] getNativeEntries();
    private synchronized native byte[] getNativeEntry(String path);
    private static native String getTarVersion();

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast cannot fail, so the original exception reaches the caller unchanged.
        throw (T) thrown;
    }
}
