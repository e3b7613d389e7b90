/*
 * Buffers reads from a jcifs SmbFile stream in 1 MiB (1048576-byte) blocks, and closing it closes
 * the buffered stream first, then the SmbFile.
 */
package app.smb;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbFile;

public final class BufferedCloseStream extends BufferedInputStream {
    public final SmbFile file;

    public BufferedCloseStream(InputStream inputStream, SmbFile file2) {
        super(inputStream, 1048576);
        this.file = file2;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        this.file.close();
    }
}
