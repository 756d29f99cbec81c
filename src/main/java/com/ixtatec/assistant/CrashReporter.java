/*
 * Collects crashes of sandboxed processes and writes each one to a log file. A DebuggerThread
 * serves a local socket. When a peer reports a crash for one of its own threads in a known
 * process, native code records it and reportCrash is called. reportCrash throttles by tag, then
 * posts a CrashInfo to a lazily started handler thread, where writeCrashLog dumps logcat plus
 * crash details into a per-tag directory. Once no report has been pending for five seconds, the
 * handler thread is shut down; the next report creates a new one.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.net.Credentials;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melvabex.sandbox.NativeUtils;
import com.melvabex.sandbox.core.client.ClientProcess;
import com.melvabex.sandbox.plugin.PluginHelper;
import com.melvabex.sandbox.s.service.AltActivityManagerService;
import com.melvabex.sandbox.s.service.ProcessEventListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CrashReporter
{
        private static CrashReporter instance;
        private Context context;
        private Handler crashHandler;
        /**
         * Per tag, the time of the last successfully written log; read in reportCrash for
         * throttling and written on the crash thread.
         */
        private Map<String, Long> lastReportTimes;
        /**
         * Weak references let the listeners be collected; pruneListeners drops the cleared ones.
         */
        private Set<WeakReference<com.android.volley.RequestQueue.AdSourceListener>> listeners;
        private AltActivityManagerService sandboxService;
        /**
         * Null whenever no crash thread is running; it is created and torn down together with
         * crashHandler under the CrashReporter.class lock.
         */
        private HandlerThread crashThread;
        private DebuggerThread debuggerThread;

        private CrashReporter(Context context)
        {
                this.context = context;
                this.lastReportTimes = new HashMap();
                this.debuggerThread = new DebuggerThread();
                this.listeners = new HashSet();
                // Starting the thread here means the local socket server opens as soon as the
                // singleton is built.
                debuggerThread.start();
        }

        /**
         * Returns 0 on success, -1 for an empty tag, -2 when external storage is not mounted, -3
         * when writing fails after the temp file exists, and -4 when the temp file cannot be made.
         */
        private int writeCrashLog(CrashInfo info)
        {
                if (TextUtils.isEmpty(info.tag))
                        return -1;
                if (!Environment.getExternalStorageState().equals("mounted"))
                {
                        return -2;
                }
                // Per-tag directory under the app's external "log" files directory, created below
                // if missing.
                File localFile1 = new File(context.getExternalFilesDir("log"), info.tag);
                DebugLog.debug();
                if (!localFile1.exists())
                        localFile1.mkdirs();
                int i;
                // Logcat writes into a temp file in the parent "log" directory first, so a failed
                // dump never appears in the tag directory.
                File localFile2 = createCrashFile(this.context);
                if ((localFile2 != null) && (localFile2.exists()))
                {
                        i = 0;
                        try
                        {
                                // Taken before the delay, so the recorded crash time is when
                                // handling began, not when the logs were dumped.
                                long l1 = System.currentTimeMillis();
                                if(info.delayMillis > 0)
                                        Thread.sleep(info.delayMillis);
                                // Dumps the last 1000 main-buffer lines with thread and time
                                // columns, then exits; waitFor makes the file complete before
                                // anything is appended.
                                Process localProcess = Runtime.getRuntime().exec("logcat -v threadtime -d -b main -t 1000 -f " + localFile2.getAbsolutePath());
                                localProcess.waitFor();
                                // Opens in append mode so the logcat output already in the file is
                                // kept.
                                PrintWriter localPrintWriter = new PrintWriter(new FileWriter(localFile2.getAbsolutePath(), true));
                                localPrintWriter.write("\n\n--------crash info start-------\n");
                                localPrintWriter.write("crash vuid=" + info.uid + "\n");
                                localPrintWriter.write("crash did=" + AltActivityManagerService.getHookStatus() + "\n");
                                localPrintWriter.write("crash hasactivity=" + info.hasActivity + "\n");
                                localPrintWriter.write("crash time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(l1)) + "\n");
                                if (info.extraInfo != null)
                                {
                                        localPrintWriter.append(info.extraInfo);
                                }
                                localPrintWriter.write("--------crash info end-------\n");
                                if (info.activityStack != null)
                                {
                                        localPrintWriter.write("\n--------activity stack start-------\n");
                                        localPrintWriter.write(info.activityStack);
                                        localPrintWriter.write("--------activity stack end-------\n");
                                }
                                localPrintWriter.flush();
                                localPrintWriter.close();
                                File[] arrayOfFile = localFile1.listFiles();
                                // Keeps the directory bounded: with five files present before the
                                // write, one is removed and the new log makes five again. Log
                                // names start with a zero-padded timestamp, so the smallest name
                                // is the oldest log.
                                if ((arrayOfFile != null) && (arrayOfFile.length >= 5))
                                {
                                        // Drop the log whose name sorts first
                                        File localFile3 = null;
                                        for (File localFile4 : arrayOfFile)
                                        {
                                                if ((localFile3 == null) || (localFile3.getName().compareTo(localFile4.getName()) > 0))
                                                        localFile3 = localFile4;
                                        }
                                        if (localFile3 != null)
                                                localFile3.delete();
                                }
                                File localFile5 = new File(localFile1, "log_" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS").format(new Date()));
                                if (!localFile5.exists()) {
                                        localFile5.createNewFile();
                                }
                                localFile2.renameTo(localFile5);
                                // Recorded only after a complete write, so a failed write does not
                                // start the 10 second throttle window.
                                this.lastReportTimes.put(info.tag, Long.valueOf(System.currentTimeMillis()));
                                DebugLog.debug();
                        } catch (Throwable localThrowable)
                        {
                                localThrowable.printStackTrace();
                                i = 1;
                        }
                        if (i != 0)
                        {
                                // On failure the partial temp file is deleted and the tag's
                                // throttle time stays unchanged.
                                localFile2.delete();
                                return -3;
                        }
                        return 0;
                }
                return -4;
        }

        /**
         * Keeps the application context, so the singleton never holds on to an Activity passed in.
         */
        public static synchronized CrashReporter getInstance(Context context)
        {
                if (instance == null)
                        instance = new CrashReporter(context.getApplicationContext());
                return instance;
        }

        private void pruneListeners()
        {
                // Size is checked without the lock; the removal itself runs under the set's
                // monitor.
                if (listeners.size() > 0)
                {
                        synchronized (this.listeners)
                        {
                                Iterator localIterator = listeners.iterator();
                                while (localIterator.hasNext())
                                        if (((WeakReference) localIterator.next()).get() == null)
                                                localIterator.remove();
                        }
                }
        }

        private static File createCrashFile(Context context)
        {
                try
                {
                        // The empty suffix gives a name of ".crashlog" followed by a generated
                        // number; null is returned when creation fails.
                        return File.createTempFile(".crashlog", "", context.getExternalFilesDir("log"));
                }
                catch (IOException localIOException1)
                {
                        localIOException1.printStackTrace();
                }
                return null;
        }

        /**
         * Runs on the caller's thread and only queues work; the log is written later on the crash
         * thread.
         */
        public final void reportCrash(int uid, String tag, String extraInfo, int delayMillis, boolean hasActivity)
        {
                // An empty tag writes nothing and only prunes cleared listeners.
                if (TextUtils.isEmpty(tag)) {
                        pruneListeners();
                        return;
                }
                Long localLong = this.lastReportTimes.get(tag);
                // Drops repeats of a tag within 10 seconds of its last written log: with a log
                // written at t, a report at t+4000 ms returns here and one at t+10000 ms is
                // queued.
                if ((localLong != null) && (System.currentTimeMillis() - localLong.longValue() < 10000L))
                {
                        DebugLog.debug();
                        return;
                }
                // Shares the lock with the shutdown in CrashHandler, so a report cannot be posted
                // to a thread that is being quit.
                synchronized (CrashReporter.class)
                {
                        if (crashThread == null)
                        {
                                this.crashThread = new HandlerThread("crashthread");
                                crashThread.start();
                                this.crashHandler = new CrashHandler(crashThread.getLooper());
                        }
                        // Cancels any pending idle shutdown so the thread stays alive for this
                        // message.
                        this.crashHandler.removeMessages(2);
                        Message message = Message.obtain();
                        CrashInfo info = new CrashInfo();
                        info.uid = uid;
                        info.delayMillis = delayMillis;
                        info.tag = tag;
                        info.extraInfo = extraInfo;
                        if (this.sandboxService != null) {
                                // The activity stack is captured now, on the caller's thread, not
                                // when the log is written.
                                info.activityStack = this.sandboxService.dumpState();
                        } else {
                                info.activityStack = null;
                        }
                        info.hasActivity = hasActivity;
                        message.what = 1;
                        message.obj = info;
                        this.crashHandler.sendMessage(message);
                        return;
                }
        }

        /**
         * DebuggerThread also depends on this, because it looks up process records through the
         * service.
         */
        public final void setService(AltActivityManagerService service)
        {
                this.sandboxService = service;
        }

        /**
         * Message 1 writes one log; message 2 is the idle shutdown of the crash thread.
         */
        final class CrashHandler extends Handler
        {
                private CrashReporter owner;

                public CrashHandler(Looper looper)
                {
                        super(looper);
                        this.owner = CrashReporter.this;
                }

                @Override
                public final void handleMessage(Message message)
                {
                        super.handleMessage(message);
                        switch (message.what)
                        {
                        default:
                                return;
                        case 1:
                                this.owner.writeCrashLog((CrashInfo) message.obj);
                                this.owner.pruneListeners();
                                // Schedules the shutdown only after the last queued report,
                                // leaving five seconds for more to arrive.
                                if (!hasMessages(1))
                                {
                                        removeMessages(2);
                                        sendEmptyMessageDelayed(2, 5000L);
                                }
                                return;
                        // Case 2 breaks out of the switch into the shutdown block below.
                        case 2:
                        }
                        synchronized (CrashReporter.class)
                        {
                                // Rechecked under the lock because reportCrash may have queued a
                                // report after the delayed message was sent.
                                if (!hasMessages(1))
                                {
                                        removeMessages(2);
                                        this.owner.crashThread.quit();
                                        // Nulling both fields makes the next reportCrash start a
                                        // fresh thread.
                                        this.owner.crashThread = null;
                                        this.owner.crashHandler = null;
                                }
                        }
                }
        }

        /**
         * Serves crash notifications on the abstract local socket "sandbox_debuggerd", one
         * connection at a time.
         */
        public final class DebuggerThread extends Thread
        {
                private CrashReporter owner;
                private LocalServerSocket serverSocket;
                private boolean running = true;

                public DebuggerThread()
                {
                        this.owner = CrashReporter.this;
                        setName("sandbox_debuggerd");
                }

                @Override
                public final void run()
                {
                        super.run();
                        try
                        {
                                this.serverSocket = new LocalServerSocket("sandbox_debuggerd");
                        }
                        catch (IOException localIOException1)
                        {
                                localIOException1.printStackTrace();
                                // If the socket cannot be bound, the accept loop is skipped and
                                // the thread ends.
                                running = false;
                        }
                        while (running)
                        {
                                try
                                {
                                        LocalSocket localLocalSocket = serverSocket.accept();
                                        // The pid comes from the socket's peer credentials, not
                                        // from the peer's message.
                                        Credentials localCredentials = localLocalSocket.getPeerCredentials();
                                        // The peer sends three native-order ints; the first is a thread id of the peer
                                        byte[] arrayOfByte = new byte[12];
                                        ByteBuffer localByteBuffer = ByteBuffer.wrap(arrayOfByte).order(ByteOrder.nativeOrder());
                                        // A single read; any of the three ints not covered by the
                                        // bytes received stays zero.
                                        localLocalSocket.getInputStream().read(arrayOfByte);
                                        int i = localByteBuffer.getInt();
                                        int j = localByteBuffer.getInt();
                                        int k = localByteBuffer.getInt();
                                        boolean bool1 = false;
                                        AltActivityManagerService.ProcessRecord localProcessRecord = null;
                                        // The task directory exists only if thread i belongs to
                                        // the peer's process, so a thread id from another process
                                        // is not acted on.
                                        File localFile1 = new File(String.format(Locale.ENGLISH, "/proc/%d/task/%d", Integer.valueOf(localCredentials.getPid()), Integer.valueOf(i)));
                                        if (localFile1.exists())
                                        {
                                                // Needs setService to have been called; only
                                                // processes with a recorded initPackage are prepared
                                                // for a report.
                                                localProcessRecord = owner.sandboxService.getProcessByPid(localCredentials.getPid());
                                                if ((localProcessRecord != null) && (localProcessRecord.initPackage != null))
                                                        bool1 = NativeUtils.nativePrepareCrashReport(localCredentials.getPid(), i);
                                        }
                                        try
                                        {
                                                // One zero byte answers the peer; a failed write is
                                                // ignored and the connection is still closed.
                                                localLocalSocket.getOutputStream().write(0);
                                        }
                                        catch (Exception localException) {
                                        }
                                        // Closed before the report work, so the peer does not wait
                                        // on it.
                                        localLocalSocket.close();
                                        if (bool1)
                                        {
                                                // j and k are passed only here, unchanged.
                                                NativeUtils.nativeCrashReport(localCredentials.getPid(), i, j, k);
                                                boolean bool2 = this.owner.sandboxService.isTopProcess(localCredentials.getPid());
                                                // The init package serves as the tag, so the 10
                                                // second throttle applies per package; hasActivity
                                                // is whether the process is the top one.
                                                owner.reportCrash(localProcessRecord.uid, localProcessRecord.initPackage, null, 0, bool2);
                                                ProcessEventListener eventListener = AltActivityManagerService.getEventListener();
                                                if (eventListener != null)
                                                        eventListener.onProcessCrashed(localProcessRecord.initPackage, bool2);
                                                PluginHelper.increaseCrashRecord(ClientProcess.getVuid(), localProcessRecord.initPackage);
                                                DebugLog.error();
                                        }
                                } catch (Exception localException2) {
                                        // A failure on one connection is logged and the loop goes
                                        // on to accept the next.
                                        localException2.printStackTrace();
                                }
                        }
                        if (serverSocket != null)
                                try
                                {
                                        serverSocket.close();
                                }  catch (IOException localIOException2) {
                                        localIOException2.printStackTrace();
                                }
                }
        }
}
