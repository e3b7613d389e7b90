/*
 * Buffers reads from an smbj File stream in 1 MiB (1048576-byte) blocks, and closing it closes the
 * buffered stream first, then the File.
 */
package app.smb;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.hierynomus.smbj.share.File;

public final class BufferedCloseStream2 extends BufferedInputStream {
    public final File file;

    public BufferedCloseStream2(InputStream inputStream, File fileSys) {
        super(inputStream, 1048576);
        this.file = fileSys;
    }

    @Override
    public final void close() throws IOException {
        super.close();
        this.file.close();
    }
}
