/*
 * Reads through the eight readers the base ParallelSmbStream opens on its first file, and on close
 * shuts those readers, then closes the second SmbFile.
 */
package app.smb;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public final class CloseAwareParallelStream extends SmbConnectionCache.CachedShare.ParallelSmbStream {
    public final SmbFile file;

    public CloseAwareParallelStream(SmbFile file, SmbFile file2) throws SmbException {
        super(file);
        this.file = file2;
    }

    @Override
    public final void close() {
        super.close();
        this.file.close();
    }
}
