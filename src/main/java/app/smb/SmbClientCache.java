package app.smb;

import a7.e_2;

import androidx.appcompat.widget.l_2;

import app.login.ErrorCodeException;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.filesystem.FileManagerHome;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.flags.d;

import v9.c_2;

import w9.f_2;
import w9.g_2;

/**
 * Process-wide cache of sessions. An entry is reused only while its fileShare.s() returns true.
 */
public final class SmbClientCache {
    public static SmbClientCache instance;
    public ArrayList<SmbClientEntry> entries;


    public static final class SmbClientEntry {
        public c_2 connection;

        public n9.b_2 authContext;

        public p9.a_2 fileShare;
        public FileManagerHome.ProviderAccount share;

        /**
         * Builds a client config, connects to share.host and logs in. Throws ErrorCodeException(2)
         * when connection.x_2.s() is false after login.
         */
        public final void getInstance() throws IOException, ErrorCodeException {
            d.b_2 builder = d.a();
            builder.d(2L, TimeUnit.DAYS);
            builder.a.g = true;


            builder.a.i = new l_2(new mf.a_2());

            List asList = Arrays.asList(new b9.c_2.a_2[]{new n9.f_2.a_2()});

            builder.b(asList);

            builder.a.r = false;
            builder.a.h = true;
            builder.a.o = new e_2();
            builder.a.j = 1048576;
            builder.c(v8.f_2.SMB_2_1);

            d config = builder.a();

            fileShare = new m9.c_2(config).b(share.host);

            // autoLogin sends an empty name and password with a null third argument. Otherwise
            // basePath is the name and share.host is the third argument.
            if (this.share.autoLogin)
                authContext = new n9.b_2("", new char[0], null);
            else
                authContext = new n9.b_2(this.share.basePath, this.share.password.toCharArray(), this.share.host);

            connection = fileShare.p(authContext);

            if (!connection.x_2.s())
                throw new ErrorCodeException(2);
        }

        public final synchronized InputStream openStream(f_2 file, boolean parallel) {
            InputStream inputStream;

            if (!parallel) {
                // The plain stream reads through a 1 MiB buffer and closes the file with it.
                g_2 input = new g_2(file, ((w9.e_2) file.x).B1, ((w9.e_2) file.x).C1);
                inputStream = new BufferedCloseStream2(input, file);
            } else {
                inputStream = new ParallelSmbInputStream(file);
            }

            return inputStream;
        }

        public final c_2 getConnection() throws IOException, ErrorCodeException {
            // Rebuilds the whole session in place when the check fails. This can throw the same
            // errors as getInstance.
            if (!connection.x_2.s())
                getInstance();

            return connection;
        }

        public SmbClientEntry(FileManagerHome.ProviderAccount share) {
            this.share = share;
        }

    }

    // Splits a read into equal parts that are fetched by separate threads.
    public static final class ParallelSmbInputStream extends InputStream {
        public f_2 source;
        public int[] partialCounts;

        @Override
        public int read(final byte[] buffer, final int offset, final int length) {
            if (closed)
                return -1;
            // Example: length 8192 gives 8 parts of 1024 bytes, at buffer offsets offset, offset +
            // 1024, and so on.
            int partLen = length / threadCount;
            Thread[] threads = new Thread[threadCount];
            partialCounts = new int[threadCount];

            for (int t = 0; t < threadCount; t++) {
                partialCounts[t] = 0;
                final int tFinal = t;

                threads[tFinal] = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int start = tFinal * partLen;
                            // Each thread writes only its own slice of the buffer, so the threads
                            // share no bytes.
                            int read = source.i(buffer, offset + start, start, partLen);
                            // A negative result counts as 0.
                            partialCounts[tFinal] = Math.max(0, read);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                threads[tFinal].start();
            }


            for (int t = 0; t < threadCount; t++) {
                try {
                    threads[t].join(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }

            int bytesRead = 0;
            for (int i = 0; i < partialCounts.length; i++) {
                bytesRead += partialCounts[i];
            }

            // A total of 0 is reported as end of stream.
            return bytesRead == 0 ? -1 : bytesRead;
        }

        @Override
        public int read(byte b[]) {
            // A single call with no worker threads.
            return source.i(b, b.length, 0, b.length);
        }

        public int threadCount;
        public boolean closed = false;

        public ParallelSmbInputStream(f_2 source) {
            this.source = source;
            threadCount = 8;
        }

        @Override
        public int read() {
            return 0;
        }

        @Override
        public void close() {
            // After close, every read(byte[], int, int) returns -1.
            if (source != null)
                source.h();

            closed = true;
        }
    }

    public final SmbClientEntry openSession(FileManagerHome.ProviderAccount share) throws IOException, ErrorCodeException {
        SmbClientEntry selection = null;

        for (SmbClientEntry p : entries) {
            if (p.share.equals(share) && p.fileShare.s()) {
                selection = p;
                break;
            }
        }

        if (selection == null) {
            selection = new SmbClientEntry(share);
            selection.getInstance();

            // Keeps a single copy of the entry, at the end of the list.
            entries.remove(selection);
            entries.add(selection);
        }

        return selection;
    }

    public SmbClientCache() {
        entries = new ArrayList<>();
    }

    public static SmbClientCache getInstance() {
        if (instance == null) {
            // The lock on the app class is shared with SmbConnectionCache.getInstance.
            synchronized (KuroReaderApp.class) {
                if (instance == null) {
                    instance = new SmbClientCache();
                }
            }
        }
        return instance;
    }
}
