/*
 * Maps jobs that sandboxed apps schedule, keyed by user id, package and the app's own job id, to
 * ids used with the system JobScheduler, and keeps that table in a sandbox file. The constructor
 * loads the table, and each change through putJob, removeJob or cancelJobsOfPackage rewrites the
 * whole file while holding the map's lock. getPendingJobs asks the system for pending jobs,
 * filters them to the calling app and rewrites each kept JobInfo to show the app's own job id and
 * service class. nextRealId is kept above every stored real id so a new entry never reuses one.
 */
package com.melvabex.sandbox.s.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Pair;

import com.ixtatec.assistant.SandboxPackageManager;
import com.ixtatec.assistant.BuildFlags;
import com.ixtatec.assistant.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class AltJobManager {

    /**
     * Starts at 1 and after loading is one more than the largest stored realId; stored ids 3 and 7
     * give 8.
     */
    private int nextRealId;
    private JobScheduler jobScheduler;
    private Map<JobId, JobConfig> jobs;
    private Context context;

    public AltJobManager(Context context) {
        this.context = context;
        this.nextRealId = 1;
        this.jobs = new HashMap<>();
        this.jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        this.loadJobs();
    }

    private void loadJobs() {
        // Layout: int version, int entry count, then each JobId followed by its JobConfig.
        File file = SandboxPackageManager.getFileInSandbox("jobs.ini");
        if (file.exists()) {
            DebugLog.info();
            Parcel parcel = Parcel.obtain();

            try {
                FileInputStream in = new FileInputStream(file);
                // The whole file is read in one call; a short read logs an error and leaves the
                // table empty instead of parsing partial data.
                byte[] data = new byte[(int) file.length()];
                int read = in.read(data);
                in.close();
                if (read != data.length) {
                    DebugLog.error();
                } else {
                    parcel.unmarshall(data, 0, data.length);
                    parcel.setDataPosition(0);
                    int version = parcel.readInt();
                    // A version other than 1 is only logged; parsing goes on with the same layout.
                    if (version != 1) {
                        DebugLog.warn();
                    }

                    int size = parcel.readInt();

                    for (int i = 0; i < size; ++i) {
                        JobId jobId = new JobId(parcel);
                        JobConfig config = new JobConfig(parcel);
                        this.jobs.put(jobId, config);
                        // Keeps nextRealId past every loaded realId so putJob never hands out one
                        // already in the table.
                        this.nextRealId = Math.max(this.nextRealId, config.realId + 1);
                    }
                }
            } catch (Exception ex) {
                // A failure midway leaves the entries read so far in the map; the parcel is
                // recycled in finally either way.
                DebugLog.error();
                ex.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }

    }

    /**
     * Rewrites the full table each time; callers hold the jobs lock, so the map does not change
     * during the iteration.
     */
    private void saveJobs() {
        File file = SandboxPackageManager.getFileInSandbox("jobs.ini");
        Parcel parcel = Parcel.obtain();

        try {
            parcel.writeInt(1);
            parcel.writeInt(this.jobs.size());
            Iterator<Map.Entry<JobId, JobConfig>> iterator = this.jobs.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<JobId, JobConfig> entry = iterator.next();
                entry.getKey().writeToParcel(parcel, 0);
                entry.getValue().writeToParcel(parcel, 0);
            }

            FileOutputStream out = new FileOutputStream(file);
            out.write(parcel.marshall());
            out.close();
        } catch (Exception ex) {
            DebugLog.error();
            ex.printStackTrace();
        } finally {
            parcel.recycle();
        }

    }

    /**
     * Returns the removed entry's realId so the caller can cancel the system job, or -1 when no
     * entry matched; the file is rewritten only when something was removed.
     */
    public final int removeJob(int vuid, String packageName, int jobId) {
        synchronized (this.jobs) {
            JobId key = new JobId(vuid, packageName, jobId);
            AltJobManager.JobConfig config = this.jobs.remove(key);
            if (config != null) {
                this.saveJobs();
                return config.realId;
            } else {
                return -1;
            }
        }
    }

    /**
     * An existing key keeps its realId and only takes the new class name and extras, so
     * rescheduling the same app job id maps to the same system job; a new key takes nextRealId and
     * then increments it. The file is saved in both cases.
     */
    public final int putJob(int vuid, String packageName, int jobId, String className, PersistableBundle extras) {
        synchronized (this.jobs) {
            AltJobManager.JobId key = new AltJobManager.JobId(vuid, packageName, jobId);
            AltJobManager.JobConfig config = this.jobs.get(key);
            if (config == null) {
                config = new AltJobManager.JobConfig(this.nextRealId++, className, extras);
                this.jobs.put(key, config);
            } else {
                config.className = className;
                config.extras = extras;
            }

            this.saveJobs();
            return config.realId;
        }
    }

    /**
     * Linear scan that returns the first entry whose realId matches, or null. getPendingJobs calls
     * it while already holding the lock; Java monitors are reentrant, so this does not block.
     */
    public final Pair<JobId, JobConfig> findJobByRealId(int realId) {
        synchronized (this.jobs) {
            Iterator<Map.Entry<JobId, JobConfig>> iter = this.jobs.entrySet().iterator();

            Map.Entry<JobId, JobConfig> entry;
            do {
                if (!iter.hasNext()) {
                    return null;
                }

                entry = iter.next();
            } while (entry.getValue().realId != realId);

            return new Pair<>(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Entries are deleted through the iterator, which allows removal during iteration, and each
     * one's system job is cancelled by realId; the file is saved only if something was removed.
     */
    public final void cancelJobsOfPackage(int vuid, String packageName) {
        synchronized (this.jobs) {
            boolean changed = false;

            for (Iterator<Map.Entry<JobId, JobConfig>> iter = this.jobs.entrySet().iterator();
                 iter.hasNext(); ) {
                Map.Entry<JobId, JobConfig> entry = iter.next();
                JobId jobId = entry.getKey();
                // TextUtils.equals treats two null names as equal.
                if (jobId.vuid == vuid && TextUtils.equals(packageName, jobId.packageName)) {
                    iter.remove();
                    jobScheduler.cancel(entry.getValue().realId);
                    changed = true;
                }
            }

            if (changed) {
                this.saveJobs();
            }
        }
    }

    public final List<JobInfo> getPendingJobs(int vuid, String packageName) {
        // The system returns every pending job of the host app, and the list is filtered in place;
        // a null list is returned as null.
        List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();
        if (jobInfos != null) {
            synchronized (this.jobs) {
                int i = 0;

                while (i < jobInfos.size()) {
                    JobInfo jobinfo = jobInfos.get(i);
                    // Jobs not on the proxy service are not the sandbox's: dropped from the
                    // result, not cancelled.
                    if (!jobinfo.getService().getClassName().equals(BuildFlags.jobProxy)) {
                        jobInfos.remove(i);
                        // Decrementing i offsets the ++i at the loop end, so the element that
                        // shifted into slot i is examined next.
                        --i;
                    } else {
                        // A pending proxy job with no table entry has no owner here, so it is
                        // cancelled in the scheduler as well as hidden.
                        Pair<JobId, JobConfig> pair = findJobByRealId(jobinfo.getId());
                        if (pair == null) {
                            jobScheduler.cancel(jobinfo.getId());
                            jobInfos.remove(i);
                            --i;
                        } else if (pair.first.vuid == vuid
                                && pair.first.packageName.equals(packageName)) {
                            // Present the job to the app with its own id and service
                            com.melvabex.sandbox.r.android.app.job.JobInfo.jobId.set(jobinfo, pair.first.jobId);
                            com.melvabex.sandbox.r.android.app.job.JobInfo.service.set(jobinfo,
                                    new ComponentName(pair.first.packageName, pair.second.className));
                        } else {
                            // Jobs of other users or packages are left out of this caller's view
                            // but stay scheduled.
                            jobInfos.remove(i);
                            --i;
                        }
                    }
                    ++i;
                }
            }
        }

        return jobInfos;
    }

    /**
     * Table key; equals and hashCode both use vuid, packageName and jobId, so a freshly built key
     * finds the stored entry.
     */
    public static class JobId implements Parcelable {
        public int vuid;
        public String packageName;
        public int jobId;

        public JobId(int vuid, String packageName, int jobId) {
            this.vuid = vuid;
            this.packageName = packageName;
            this.jobId = jobId;
        }

        public JobId(Parcel in) {
            this.vuid = in.readInt();
            this.packageName = in.readString();
            this.jobId = in.readInt();
        }

        public int describeContents() {
            return 0;
        }

        public boolean equals(Object object) {
            if (!(object instanceof AltJobManager.JobId)) {
                return false;
            } else {
                AltJobManager.JobId jobId = (AltJobManager.JobId) object;
                return jobId.vuid == this.vuid && jobId.jobId == this.jobId && TextUtils.equals(this.packageName, jobId.packageName);
            }
        }

        public int hashCode() {
            // Needs a non-null packageName, while equals accepts null names; the int sum wraps on
            // overflow, e.g. vuid 0, jobId 5 and name hash h give 5 + h.
            return vuid + jobId + packageName.hashCode();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(vuid);
            dest.writeString(packageName);
            dest.writeInt(jobId);
        }

        public static final Parcelable.Creator<JobId> CREATOR = new Parcelable.Creator<JobId>() {
            public AltJobManager.JobId createFromParcel(Parcel in) {
                return new AltJobManager.JobId(in);
            }

            public AltJobManager.JobId[] newArray(int size) {
                return new AltJobManager.JobId[size];
            }
        };
    }

    /**
     * realId is the id used with the system JobScheduler; className is the app's service class
     * shown back to it by getPendingJobs.
     */
    public static class JobConfig implements Parcelable {
        public int realId;
        public String className;
        public PersistableBundle extras;

        public JobConfig(int realId, String className, PersistableBundle extras) {
            this.realId = realId;
            this.className = className;
            this.extras = extras;
        }

        public JobConfig(Parcel in) {
            this.realId = in.readInt();
            this.className = in.readString();
            // Extras sit behind a presence marker; a 0 marker leaves extras null.
            if (in.readInt() != 0) {
                this.extras = in.readPersistableBundle();
            }

        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.realId);
            dest.writeString(this.className);
            if (this.extras != null) {
                dest.writeInt(1);
                dest.writePersistableBundle(this.extras);
            } else {
                dest.writeInt(0);
            }

        }

        public static final Creator<JobConfig> CREATOR = new Creator<JobConfig>() {
            public AltJobManager.JobConfig createFromParcel(Parcel in) {
                return new AltJobManager.JobConfig(in);
            }

            public AltJobManager.JobConfig[] newArray(int size) {
                return new AltJobManager.JobConfig[size];
            }
        };

    }

}
