package com.melvabex.sandbox.s.acc;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One (user, account, authority) sync record of SyncManager: its syncable state, auto-sync switch,
 * queued manual syncs and periodic syncs. It is stored in syncmanager.ini through writeToParcel
 * and the Parcel constructor.
 */
public final class AltSyncRecord {
    public int uid;
    public SyncRecordKey key;
    public List<SyncExtras> manualSyncs = new ArrayList<>();
    public Map<SyncExtras, PeriodicSyncConfig> periodSyncs = new HashMap<>();
    /**
     * -1 for a new record; the value is saved and restored as it stands.
     */
    public int syncable = -1;
    public boolean autoSync;
    public long lastSync;

    public AltSyncRecord(int uid, Account account, String authority) {
        this.uid = uid;
        this.key = new SyncRecordKey(account, authority);
    }

    public AltSyncRecord(Parcel in) {
        uid = in.readInt();
        // Java evaluates arguments left to right, so the account is read before the authority,
        // matching writeToParcel.
        key = new SyncRecordKey(Account.CREATOR.createFromParcel(in), in.readString());
        syncable = in.readInt();
        autoSync = in.readInt() != 0;
        lastSync = in.readLong();
        // Each count precedes its items; read order must stay identical to writeToParcel's write
        // order.
        for (int i = in.readInt(); i > 0; i--) {
            manualSyncs.add(new SyncExtras(in.readBundle(getClass().getClassLoader())));
        }
        for (int i = in.readInt(); i > 0; i--) {
            SyncExtras extras = new SyncExtras(in.readBundle(getClass().getClassLoader()));
            PeriodicSyncConfig config = new PeriodicSyncConfig(in.readLong());
            // Overwrites the next run the constructor derived from now, so a reload keeps the
            // saved schedule.
            config.next = in.readLong();
            periodSyncs.put(extras, config);
        }
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(uid);
        key.account.writeToParcel(out, flags);
        out.writeString(key.authority);
        out.writeInt(syncable);
        out.writeInt(autoSync ? 1 : 0);
        out.writeLong(lastSync);
        out.writeInt(manualSyncs.size());
        for (SyncExtras extras : manualSyncs) {
            out.writeBundle(extras.extras);
        }
        out.writeInt(periodSyncs.size());
        for (Map.Entry<SyncExtras, PeriodicSyncConfig> entry : periodSyncs.entrySet()) {
            out.writeBundle(entry.getKey().extras);
            out.writeLong(entry.getValue().frequency);
            out.writeLong(entry.getValue().next);
        }
    }

    /**
     * True when b is null (null extras match any), or both hold the same keys with equal values
     * (nested bundles too).
     */
    public static boolean extrasEquals(Bundle a, Bundle b) {
        // The check is not symmetric: (bundle, null) is true while (null, bundle) is false.
        if (a == null || b == null) {
            return b == null;
        }
        if (!a.keySet().equals(b.keySet())) {
            return false;
        }
        for (String k : a.keySet()) {
            Object va = a.get(k);
            Object vb = b.get(k);
            // Bundle has no content equality, so nested bundles recurse. Arrays go through
            // Objects.equals and match only when they are the same array object.
            if (va instanceof Bundle && vb instanceof Bundle ? !extrasEquals((Bundle) va, (Bundle) vb) : !Objects.equals(va, vb)) {
                return false;
            }
        }
        return true;
    }

    /** The record's key: account and authority. */
    public static final class SyncRecordKey {
        public final Account account;
        public final String authority;

        public SyncRecordKey(Account account, String authority) {
            this.account = account;
            this.authority = authority;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SyncRecordKey && Objects.equals(account, ((SyncRecordKey) o).account)
                    && Objects.equals(authority, ((SyncRecordKey) o).authority);
        }

        @Override
        public int hashCode() {
            return Objects.hash(account, authority);
        }
    }

    /** A sync's extras, compared by content. */
    public static final class SyncExtras {
        public final Bundle extras;

        public SyncExtras(Bundle extras) {
            this.extras = extras;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SyncExtras && extrasEquals(extras, ((SyncExtras) o).extras);
        }

        @Override
        public int hashCode() {
            // Hashes only the key set, so extras with equal content hash alike. Extras with the
            // same keys but different values share a hash.
            return extras == null ? 0 : extras.keySet().hashCode();
        }
    }

    /** A periodic sync: frequency in seconds, next run in wall-clock milliseconds. */
    public static final class PeriodicSyncConfig {
        public long frequency;
        public long next;

        public PeriodicSyncConfig(long frequency) {
            this.frequency = frequency;
            // Example: a frequency of 3600 puts the next run 3,600,000 ms after now.
            this.next = System.currentTimeMillis() + frequency * 1000;
        }
    }
}
