/*
 * Reads RAR comic archives through native code, using the same open, list, read and close sequence
 * as the other archive readers. extractTo turns a URI into a /proc/self/fd path whose descriptor
 * is detached and handed to the native side. openFile maps nonzero native codes to RarError, and
 * listEntries caches the native entry table in the inherited entries list. readEntry is
 * synchronized, so native reads on one instance never overlap.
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

public class CBRFile extends ArchiveReader {
	private long m_instance = 0;
    private boolean isSolid = false;
    private boolean isProtected = false;

    @Override
	public final boolean isValid(){
		// Without the native library the archive is never reported valid; otherwise isSolid
		// decides.
		if(!nativeLoaded) return false;
    	return isSolid;
    }
    
	@Override
	public final boolean isStreamable() {
		// While the encrypted_rar_detection preference is on (the default when unset), the archive
		// is never reported streamable. Only with it off does isProtected decide.
		if(KuroReaderApp.getInstance().prefs.getBooleanPref("encrypted_rar_detection", true)) return false;
		return isProtected;
	}

    @Override
	public final void extractTo(final FileItem file) throws IOException {
    	String filePath = null;
    	if(Build.VERSION.SDK_INT >= 30 || file.type != 0) {
    		ParcelFileDescriptor fd = KuroReaderApp.getInstance().getApplicationContext().getContentResolver().openFileDescriptor(file.uri,"r");
    		if(fd == null) throw new IOException("NO_FILE");
    		// detachFd hands ownership of the raw descriptor to this code. The close below
    		// therefore leaves open the descriptor the path points to, and native code keeps using
    		// it.
    		int fdv = fd.detachFd();
    		filePath = "/proc/self/fd/"+fdv;
    		fd.close();
    	}else{
    		filePath = file.path;
    	}
        openFile(filePath);
	}
    
    @Override
	public final void openFile(String filePath) throws IOException {
    	if(filePath == null) throw new IOException("NO_FILE");
    	if(!nativeLoaded) throw new IOException("LIBRARY_ERROR");
    	int code = openNativeFile(filePath);
    	if(code != 0) {
    		// Any nonzero native result is wrapped in a RarError carrying that code.
    		throw new ArchiveError.RarError(code);
    	}
    }

    @Override
	public final boolean unpack(String dir, ArchiveUnpackCallback progressCallback) {
        return this.unpackWithCallback(dir, progressCallback);
    }
    
    public static String getVersion() {
    	if(!nativeLoaded) return "null";
    	return getRarVersion();
    }
    
    @Override
	public final void close() {
  		try {
		    // The native handle is closed only when isSolid is false.
		    if(!isSolid) {
		  	    closeNativeFile();
		    }
  		}
  		catch(Exception e) {
  			e.printStackTrace();
  		}
        m_instance = 0;
        entries = null;
    }
    
    @Override
	public final List<ArchiveEntry> listEntries() {
        // Entries are fetched from native code once, while the cached list is empty; a null result
        // keeps the empty list.
        if(nativeLoaded && entries.isEmpty()) {
        	CBREntry[] cbtEntries = getNativeEntries();
        	if(cbtEntries != null) {
	        	entries = Arrays.asList(cbtEntries);
        	}
        }
		return this.entries;
    }

    @Override
	public final synchronized byte[] readEntry(ArchiveEntry entry) {
		if(!nativeLoaded) return null;
		byte[] buffer = null;
		try {
			buffer = getNativeEntry(entry.getName());
		}catch(OutOfMemoryError oom) {
			// An OutOfMemoryError from a large entry becomes an IOException, rethrown unchecked
			// since readEntry declares none.
			throw sneakyThrow(new IOException("OUT_OF_MEMORY"));
		}
		return buffer;
	}
    
    private native int openNativeFile(String filePath);
    private native void closeNativeFile();
    private native boolean unpackWithCallback(String path, ArchiveUnpackCallback progressCallback);
    private native CBREntry[] getNativeEntries();
    private native byte[] getNativeEntry(String path);
    private static native String getRarVersion();

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast cannot fail, so the original exception propagates as is.
        throw (T) thrown;
    }
}
