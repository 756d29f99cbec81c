/*
 * Serves a persistent data block interface for the sandbox, registered under "persistent", storing
 * an OEM-unlock flag and one byte array in a single file. Each call loads the whole config from
 * the file, and each write call changes one field and saves the whole config back. Everything runs
 * under the instance lock, so read-modify-write steps don't interleave, and nothing is cached
 * between calls.
 */
package com.melvabex.sandbox.s.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtatec.assistant.SandboxPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class AltPersistentStorage extends AltPersistentStorageInterface.AltPersistentStorageStub {

    private File file;

    public AltPersistentStorage(AltServiceRegistry repository) {
        this.file = SandboxPackageManager.getFileInSandbox("persistent.ini");
        repository.addService("persistent", this);
    }

    /**
     * Overwrites the file with the marshalled config; exceptions are only printed.
     */
    private void saveConfig(AltPersistentStorage.PersistentStorageConfig config) {
        Parcel parcel = Parcel.obtain();

        try {
            config.writeToParcel(parcel, 0);
            FileOutputStream out = new FileOutputStream(this.file);
            out.write(parcel.marshall());
            out.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            parcel.recycle();
        }

    }

    /**
     * Reads the file into memory in 4096-byte chunks; an exception while unparceling falls back to
     * a default config with the flag false and no data block.
     */
    private AltPersistentStorage.PersistentStorageConfig loadConfig() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[4096];
            FileInputStream in = new FileInputStream(this.file);

            while (true) {
                int read = in.read(buffer);
                // read returns -1 at end of file; stopping on 0 as well ends the loop on an empty
                // read.
                if (read <= 0) {
                    break;
                }

                bos.write(buffer, 0, read);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Parcel parcel = Parcel.obtain();

        AltPersistentStorage.PersistentStorageConfig config;
        try {
            byte[] data = bos.toByteArray();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            config = AltPersistentStorage.PersistentStorageConfig.CREATOR.createFromParcel(parcel);
        } catch (Exception ex) {
            config = new AltPersistentStorage.PersistentStorageConfig();
        } finally {
            parcel.recycle();
        }

        return config;
    }

    @Override
    public final int writeDataBlock(byte[] bytes) {
        synchronized (this) {
            PersistentStorageConfig config = this.loadConfig();
            config.datablock = bytes;
            this.saveConfig(config);
            return bytes != null ? config.datablock.length : 0;
        }
    }

    @Override
    public final void setOemUnlockEnabled(boolean enable) {
        synchronized (this) {
            AltPersistentStorage.PersistentStorageConfig config = this.loadConfig();
            config.oemUnlockEnabled = enable;
            this.saveConfig(config);
        }
    }

    @Override
    public final byte[] getDataBlock() {
        synchronized (this) {
            PersistentStorageConfig config = this.loadConfig();
            return config.datablock;
        }
    }

    @Override
    public final int getDataBlockSize() {
        synchronized (this) {
            PersistentStorageConfig config = this.loadConfig();
            // A missing block counts as size 0.
            return config.datablock == null ? 0 : config.datablock.length;
        }
    }

    @Override
    public final void clearDataBlock() {
        synchronized (this) {
            AltPersistentStorage.PersistentStorageConfig config = this.loadConfig();
            config.datablock = null;
            this.saveConfig(config);
        }
    }

    @Override
    public final long getMaxDataBlockSize() {
        // Fixed limit of 2097152 bytes, which is 2 × 1024 × 1024, or 2 MiB.
        return 2097152L;
    }

    @Override
    public final boolean isOemUnlockEnabled() {
        synchronized (this) {
            PersistentStorageConfig config = this.loadConfig();
            return config.oemUnlockEnabled;
        }
    }

    public static class PersistentStorageConfig implements Parcelable {
        public boolean oemUnlockEnabled;
        public byte[] datablock;

        public PersistentStorageConfig() {
            this.oemUnlockEnabled = false;
            this.datablock = null;
        }

        /**
         * Reads the flag byte then the array, matching writeToParcel; a null array written by
         * writeByteArray reads back as null.
         */
        protected PersistentStorageConfig(Parcel in) {
            this.oemUnlockEnabled = in.readByte() != 0;
            this.datablock = in.createByteArray();
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (this.oemUnlockEnabled ? 1 : 0));
            dest.writeByteArray(this.datablock);
        }

        public static final Creator<PersistentStorageConfig> CREATOR = new Creator<PersistentStorageConfig>() {
            public AltPersistentStorage.PersistentStorageConfig createFromParcel(Parcel in) {
                return new AltPersistentStorage.PersistentStorageConfig(in);
            }

            public AltPersistentStorage.PersistentStorageConfig[] newArray(int size) {
                return new AltPersistentStorage.PersistentStorageConfig[size];
            }
        };

    }
}
