/*
 * Caches jcifs contexts per ProviderAccount: openSession returns the first entry with an equal
 * account, otherwise it writes client settings into the System properties, builds a context with
 * user or guest NTLM credentials and lists the host's root before caching the entry. A CachedShare
 * hands out streams over an SmbFile, either 1 MiB buffered or a ParallelSmbStream whose eight
 * readers each fill one slice of the caller's buffer.
 */
package app.smb;

import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.context.CIFSContextCredentialWrapper;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public final class SmbConnectionCache {
    public static SmbConnectionCache instance;
    public ArrayList<CachedShare> entries = new ArrayList<>();

    public SmbConnectionCache() {
    }

    /**
     * The match ignores connection state, so an entry once cached is returned for every later
     * equal account. If list() returns null, the entry is still cached with connection left null.
     */
    public final CachedShare openSession(FileManagerHome.ProviderAccount share) throws IOException {
        CachedShare entry = null;
        try {
            Iterator<CachedShare> it = this.entries.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                CachedShare entry2 = it.next();
                if (entry2.share.equals(share)) {
                    entry = entry2;
                    break;
                }
            }
            if (entry == null) {
                entry = new CachedShare(share);
                // These puts change the JVM-wide System properties, not a private copy, and are
                // repeated for each new entry.
                Properties properties = System.getProperties();
                properties.put("jcifs.smb.client.minVersion", "SMB202");
                properties.put("jcifs.smb.client.maxVersion", "SMB311");
                properties.put("jcifs.traceResources", "true");
                properties.put("jcifs.smb.client.ipcSigningEnforced", "false");
                properties.put("jcifs.smb.client.ssnLimit", "5");
                properties.put("jcifs.smb.client.dfs.disabled", "false");
                properties.put("jjcifs.resolveOrder", "DNS");
                properties.put("jcifs.smb.client.useSMB2Negotiation", "true");
                PropertyConfiguration config = new PropertyConfiguration(properties);
                CIFSContextCredentialWrapper client = new CIFSContextCredentialWrapper(new BaseContext(config), !entry.share.autoLogin ? new NtlmPasswordAuthenticator(new StringBuilder("smb://").append(entry.share.host).toString(), entry.share.basePath, entry.share.password, NtlmPasswordAuthenticator.AuthenticationType.USER) : new NtlmPasswordAuthenticator(null, null, null, NtlmPasswordAuthenticator.AuthenticationType.GUEST));
                SmbFile smbFile = new SmbFile(new StringBuilder("smb://").append(entry.share.host).toString().replace('\\', '/'), client);
                Objects.requireNonNull(client.getCredentials());
                // Listing needs a round trip to the server; if it throws, the catch rethrows and
                // nothing is cached.
                if (smbFile.list() != null) {
                    entry.connection = client;
                }
                this.entries.remove(entry);
                this.entries.add(entry);
            }
            return entry;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static SmbConnectionCache getInstance() {
        if (instance == null) {
            Class<KuroReaderApp> cls = KuroReaderApp.class;
            synchronized (cls) {
                if (instance == null) {
                    instance = new SmbConnectionCache();
                }
            }
        }
        return instance;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException; the erased cast does nothing at run
        // time, so the original throwable escapes as is, checked or not.
        throw (T) thrown;
    }

    public static final class CachedShare {
        public CIFSContextCredentialWrapper connection;
        public FileManagerHome.ProviderAccount share;

        // Reads a buffer with several threads, each through its own stream on the same file.
        public static class ParallelSmbStream extends InputStream {
            /**
             * With a receive buffer size of 65536, chunkSize is 64936.
             */
            public final int chunkSize;
            public int[] partialCounts;
            public final SmbFileInputStream[] readers;
            public final int threadCount = 8;

            public ParallelSmbStream(SmbFile file) throws SmbException {
                // Eight independent readers, each with its own file position, are opened up front,
                // so the constructor fails with SmbException if any open fails.
                this.readers = new SmbFileInputStream[8];
                for (int j = 0; j < 8; j++) {
                    this.readers[j] = new SmbFileInputStream(file);
                }
                // Every read request asks for at most chunkSize bytes.
                this.chunkSize = file.getContext().getConfig().getReceiveBufferSize() - 600;
            }

            @Override
            public void close() {
                for (SmbFileInputStream reader : this.readers) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public final int read() {
                return 0;
            }

            @Override
            public final int read(final byte[] buffer, final int offset, final int length) {
                int threadSize = length / this.threadCount;
                // When a chunk is smaller than the per-thread share, each slice is cut to a whole
                // number of chunks. Example: length 1048576 gives threadSize 131072; with
                // chunkSize 64936 the remainder 1200 is dropped, so chunkSize2 is 129872 and eight
                // slices cover 1038976 bytes.
                final int chunkSize2 = this.chunkSize < threadSize ? threadSize - (threadSize % this.chunkSize) : threadSize;
                Thread[] threads = new Thread[this.threadCount];
                this.partialCounts = new int[this.threadCount];
                final Exception[] failures = new Exception[this.threadCount];
                for (int k = 0; k < this.threadCount; k++) {
                    this.partialCounts[k] = 0;
                    final int j = k;
                    threads[k] = new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                // Thread j skips j slices ahead on its own reader and fills the
                                // same index range in buffer, so slices sit back to back in both
                                // file and buffer.
                                int offsetReader = j * chunkSize2;
                                ParallelSmbStream.this.readers[j].skip((long) offsetReader);
                                SmbFileInputStream reader = ParallelSmbStream.this.readers[j];
                                byte[] b = buffer;
                                int i = 0;
                                while (i < chunkSize2) {
                                    int read = reader.readDirect(b, offsetReader + i, Math.min(ParallelSmbStream.this.chunkSize, chunkSize2 - i));
                                    // A zero or negative result ends this slice early, and the
                                    // bytes got so far are still counted.
                                    if (read <= 0) {
                                        break;
                                    }
                                    i += read;
                                }
                                ParallelSmbStream.this.partialCounts[j] = Math.max(0, i);
                                // When every slice is full, each reader ends 8 * chunkSize2 past
                                // where it started: thread 0 reads c then skips 7c, thread 7 skips
                                // 7c then reads c, so the next call starts where this one stopped.
                                ParallelSmbStream.this.readers[j].skip((long) (ParallelSmbStream.this.threadCount - 1) * chunkSize2 - ((long) offsetReader));
                            } catch (Exception e) {
                                // A failing thread's error is kept and rethrown by the calling
                                // thread.
                                failures[j] = e;
                                e.printStackTrace();
                            }
                        }
                    });
                    threads[k].start();
                }
                for (int i = 0; i < this.threadCount; i++) {
                    try {
                        threads[i].join(Long.MAX_VALUE);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new RuntimeException(e);
                    }
                }
                // Checked only after all threads are joined; the first failure by thread index is
                // rethrown unchanged and later ones are dropped.
                for (Exception failure : failures) {
                    if (failure != null) {
                        throw sneakyThrow(failure);
                    }
                }
                int bytesRead = 0;
                for (int count : this.partialCounts) {
                    bytesRead += count;
                }
                // A length under 8 gives slices of 0 bytes, so such a call also returns -1.
                if (bytesRead == 0) {
                    bytesRead = -1;
                }
                return bytesRead;
            }
        }

        /**
         * Synchronized on the CachedShare. Both branches pass the same SmbFile as the one to
         * close, so closing the returned stream also closes the file.
         */
        public final synchronized InputStream openStream(SmbFile file, boolean parallel) throws IOException {
            InputStream inputStream;
            if (!parallel) {
                SmbFileInputStream input = new SmbFileInputStream(file);
                BufferedCloseStream bufferedCloseStream = new BufferedCloseStream(input, file);
                inputStream = bufferedCloseStream;
            } else {
                inputStream = new CloseAwareParallelStream(file, file);
            }
            return inputStream;
        }

        public final CIFSContext getConnection() {
            return this.connection;
        }

        public CachedShare(FileManagerHome.ProviderAccount share2) {
            this.share = share2;
        }
    }
}
