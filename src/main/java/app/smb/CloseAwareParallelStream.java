package app.smb;

import zb.d0_2;

public final class CloseAwareParallelStream extends SmbConnectionCache.CachedShare.ParallelSmbStream {
    public final d0_2 file;

    public CloseAwareParallelStream(d0_2 file, d0_2 file2) {
        super(file);
        this.file = file2;
    }

    @Override
    public final void close() {
        // The readers close before the file they were opened on.
        super.close();
        this.file.close();
    }
}
