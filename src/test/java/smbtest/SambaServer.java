/*
 * Starts and stops a local smbd for the SMB tests through a shell script and waits until port 445
 * accepts connections. start wipes the previous run's folder, launches the script in a new session
 * with the credentials in its environment, then polls the port. stop kills the process tree and
 * any helpers found by their config path. One instance holds at most one process, and stop does
 * nothing until start has run.
 */
package smbtest;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * A real Samba server for the SMB tests: stubs/samba/run-samba.sh (smbd in the foreground with its
 * own smb.conf under target/samba, user and password set with smbpasswd) on 127.0.0.1:445, with
 * the share "comics" at {@link #share}. Stopped with its child processes by {@link #stop()}. It runs
 * in its own session (setsid): smbd ends by signalling its whole process group.
 */
public final class SambaServer {
    public static final String HOST = "127.0.0.1";
    public static final String USER = System.getProperty("user.name");
    public static final String PASSWORD = "kuro-pass";

    public final File dir = new File("target/samba").getAbsoluteFile();
    public final File share = new File(dir, "share");
    private Process process;

    public SambaServer start() throws IOException, InterruptedException {
        // Refuses to start when the port is already in use, so the tests never talk to a server
        // this class did not start.
        if (listening()) {
            throw new IOException(HOST + ":445 is already taken (another Samba?); stop it first");
        }
        // Removes the last run's config and share, so each start begins empty.
        deleteTree(dir);
        ProcessBuilder pb = new ProcessBuilder("setsid", "bash", "stubs/samba/run-samba.sh", dir.getPath());
        pb.environment().put("SMB_USER", USER);
        pb.environment().put("SMB_PASSWORD", PASSWORD);
        // Output goes next to dir, into target/samba.log, so the wipe of dir at the next start
        // leaves it in place.
        pb.redirectErrorStream(true).redirectOutput(new File(dir.getParentFile(), "samba.log"));
        process = pb.start();
        // Waits up to 20 s, checking every 200 ms; if the script exits early, start fails at once
        // with its exit code.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (!process.isAlive()) {
                throw new IOException("smbd ended with " + process.exitValue() + ", see target/samba.log");
            }
            if (listening()) {
                return this;
            }
            Thread.sleep(200);
        }
        stop();
        throw new IOException("smbd did not listen on " + HOST + ":445, see target/samba.log");
    }

    public void stop() throws InterruptedException {
        if (process == null) {
            return;
        }
        // Children are signalled while the process still lives, because descendants() follows the
        // live process tree. Whatever survives the 10 s wait is then killed forcibly.
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
        process.waitFor(10, TimeUnit.SECONDS);
        process.descendants().forEach(ProcessHandle::destroyForcibly);
        process = null;
        // samba-dcerpcd and its rpcd_* workers detach from smbd: find them by this server's smb.conf
        String conf = new File(dir, "smb.conf").getPath();
        ProcessHandle.allProcesses()
                .filter(p -> p.info().commandLine().map(c -> c.contains(conf)).orElse(false))
                .forEach(ProcessHandle::destroy);
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(HOST, 445), 500);
            return true;
        } catch (IOException no) {
            return false;
        }
    }

    private static void deleteTree(File f) throws IOException {
        if (f.isDirectory()) {
            for (File c : f.listFiles()) {
                deleteTree(c);
            }
        }
        Files.deleteIfExists(f.toPath());
    }
}
