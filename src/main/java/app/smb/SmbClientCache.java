/*
 * Caches smbj sessions per ProviderAccount: openSession reuses an entry whose transport Connection
 * is still connected, otherwise connect builds an SMB 2.1, NTLM-only client, connects to the
 * account's host and logs in. Entries hand out input streams over an smbj File, either 1 MiB
 * buffered or a ParallelSmbInputStream that splits each array read across eight threads, and
 * closing either kind closes the File.
 */
package app.smb;

import com.hierynomus.mssmb2.SMB2Dialect;
import com.hierynomus.protocol.commons.Factory;
import com.hierynomus.security.jce.JceSecurityProvider;
import com.hierynomus.smbj.SMBClient;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.auth.Authenticator;
import com.hierynomus.smbj.auth.NtlmAuthenticator;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.File;
import com.hierynomus.smbj.transport.tcp.direct.DirectTcpTransportFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import app.login.ErrorCodeException;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide cache of sessions. An entry is reused only while its fileShare is connected.
 */
public final class SmbClientCache {
    public static SmbClientCache instance;
    public ArrayList<SmbClientEntry> entries;


    /**
     * One account's live state: connection holds the smbj Session, fileShare the transport
     * Connection it runs over, and authContext the credentials used to log in; connect sets all
     * three.
     */
    public static final class SmbClientEntry {
        public Session connection;

        public AuthenticationContext authContext;

        public Connection fileShare;
        public FileManagerHome.ProviderAccount share;

        /**
         * Builds a client config, connects to share.host and logs in. Throws ErrorCodeException(2)
         * when the session's connection is not connected after login.
         */
        public final void connect() throws IOException, ErrorCodeException {
            SmbConfig.Builder builder = SmbConfig.builder();
            builder.withTimeout(2L, TimeUnit.DAYS);
            builder.withDfsEnabled(true);


            builder.withSecurityProvider(new JceSecurityProvider(new BouncyCastleProvider()));

            List<Factory.Named<Authenticator>> asList = Arrays.asList(new NtlmAuthenticator.Factory());

            builder.withAuthenticators(asList);

            builder.withEncryptData(false);
            builder.withMultiProtocolNegotiate(true);
            builder.withTransportLayerFactory(new DirectTcpTransportFactory<>());
            // The read buffer size matches BufferedCloseStream2's 1 MiB buffer, and the only
            // dialect listed is SMB 2.1.
            builder.withReadBufferSize(1048576);
            builder.withDialects(SMB2Dialect.SMB_2_1);

            SmbConfig config = builder.build();

            fileShare = new SMBClient(config).connect(share.host);

            // autoLogin logs in with an empty user name and password and no domain; otherwise
            // basePath is passed as the user name and host as the domain.
            if (this.share.autoLogin)
                authContext = new AuthenticationContext("", new char[0], null);
            else
                authContext = new AuthenticationContext(this.share.basePath, this.share.password.toCharArray(), this.share.host);

            connection = fileShare.authenticate(authContext);

            if (!connection.getConnection().isConnected())
                throw new ErrorCodeException(2);
        }

        /**
         * Synchronized on the entry. Without parallel the File's own stream is wrapped in
         * BufferedCloseStream2; with parallel a ParallelSmbInputStream reads the File directly.
         * Either way the caller owns the returned stream and closing it closes the File.
         */
        public final synchronized InputStream openStream(File file, boolean parallel) {
            InputStream inputStream;

            if (!parallel) {
                InputStream input = file.getInputStream();
                inputStream = new BufferedCloseStream2(input, file);
            } else {
                inputStream = new ParallelSmbInputStream(file);
            }

            return inputStream;
        }

        public final Session getConnection() throws IOException, ErrorCodeException {
            // Rebuilds the whole session in place when the check fails. This can throw the same
            // errors as connect.
            if (!connection.getConnection().isConnected())
                connect();

            return connection;
        }

        public SmbClientEntry(FileManagerHome.ProviderAccount share) {
            this.share = share;
        }

    }

    // Splits a read into equal parts that are fetched by separate threads.
    public static final class ParallelSmbInputStream extends InputStream {
        public File source;
        public int[] partialCounts;

        @Override
        public int read(final byte[] buffer, final int offset, final int length) {
            if (closed)
                return -1;
            // Example: length 8192 gives 8 parts of 1024 bytes, read from file offsets offset, offset +
            // 1024, and so on into buffer offsets 0, 1024, and so on (offset is the file position; the
            // last part takes any remainder).
            int partLen = length / threadCount;
            Thread[] threads = new Thread[threadCount];
            partialCounts = new int[threadCount];
            final Exception[] failures = new Exception[threadCount];

            for (int t = 0; t < threadCount; t++) {
                partialCounts[t] = 0;
                final int tFinal = t;

                threads[tFinal] = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int start = tFinal * partLen;
                            // With fewer bytes than threads, partLen is 0: for length 5, parts 0
                            // to 6 request 0 bytes and part 7 requests all 5 from start 0.
                            int len = tFinal == threadCount - 1 ? length - start : partLen;
                            int read = source.read(buffer, offset + start, start, len);
                            // A negative result from the File counts as 0 bytes for that part.
                            partialCounts[tFinal] = Math.max(0, read);
                        } catch (Exception e) {
                            failures[tFinal] = e;
                        }
                    }
                });
                threads[tFinal].start();
            }


            for (int t = 0; t < threadCount; t++) {
                try {
                    // Every part is awaited before any count is used; an interrupt while waiting
                    // restores the flag and aborts the read unchecked.
                    threads[t].join(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }

            int bytesRead = 0;
            for (int i = 0; i < partialCounts.length; i++) {
                // The first failed part in index order is rethrown wrapped in a RuntimeException,
                // and position is then not advanced.
                if (failures[i] != null)
                    throw new RuntimeException(failures[i]);
                bytesRead += partialCounts[i];
            }
            // position feeds read(byte[]), which reads at that file offset; this method itself
            // reads at the caller's offset.
            position += bytesRead;

            // A total of 0 bytes is reported as end of stream.
            return bytesRead == 0 ? -1 : bytesRead;
        }

        @Override
        public int read(byte b[]) {
            // Single-threaded: reads up to b.length bytes at position into the start of b, and
            // moves position only on a positive count, so 0 or -1 leave it unchanged.
            int read = source.read(b, position, 0, b.length);
            if (read > 0)
                position += read;
            return read;
        }

        public int threadCount;
        public boolean closed = false;
        private long position;

        public ParallelSmbInputStream(File source) {
            this.source = source;
            threadCount = 8;
        }

        @Override
        public int read() {
            return 0;
        }

        @Override
        public void close() {
            // Closing also marks the stream so later read(byte[], int, int) calls return -1 at
            // once.
            if (source != null)
                source.close();

            closed = true;
        }
    }

    /**
     * Returns the first entry for an equal account whose Connection is still connected. Otherwise
     * it connects a fresh entry; if connect throws, nothing is added to the cache.
     */
    public final SmbClientEntry openSession(FileManagerHome.ProviderAccount share) throws IOException, ErrorCodeException {
        SmbClientEntry selection = null;

        for (SmbClientEntry p : entries) {
            if (p.share.equals(share) && p.fileShare.isConnected()) {
                selection = p;
                break;
            }
        }

        if (selection == null) {
            selection = new SmbClientEntry(share);
            selection.connect();

            // The fresh entry ends up last; earlier disconnected entries for the same account stay
            // in the list and are passed over by the isConnected check.
            entries.remove(selection);
            entries.add(selection);
        }

        return selection;
    }

    public SmbClientCache() {
        entries = new ArrayList<>();
    }

    /**
     * Double-checked lazy creation; the lock is KuroReaderApp.class, which
     * SmbConnectionCache.getInstance also uses.
     */
    public static SmbClientCache getInstance() {
        if (instance == null) {
            synchronized (KuroReaderApp.class) {
                if (instance == null) {
                    instance = new SmbClientCache();
                }
            }
        }
        return instance;
    }
}
