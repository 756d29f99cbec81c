package com.melvabex.sandbox.s.service;

import android.os.Parcel;

import com.ixtatec.assistant.DeviceInfo;

import java.io.File;

/**
 * A sandbox service's state file (accounts.ini, notifications.ini, packages.ini): one marshalled
 * Parcel, read and written whole. Errors are printed; a missing file reads nothing.
 */
public final class ParcelFile {
    /** Reads the state back from the file's parcel, positioned at its start. */
    public interface Reader {
        void read(Parcel parcel);
    }

    /** Writes the state into the parcel that becomes the file. */
    public interface Writer {
        void write(Parcel parcel);
    }

    private ParcelFile() {
    }

    public static void load(File file, Reader reader) {
        if (!file.exists()) {
            // The reader is never called, so the caller's state stays as it was.
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            byte[] buf = DeviceInfo.readFile(file);
            parcel.unmarshall(buf, 0, buf.length);
            // unmarshall leaves the position at the end of the data, so rewind before reading.
            parcel.setDataPosition(0);
            // A reader that throws midway keeps whatever it already applied; the exception is only
            // printed.
            reader.read(parcel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }

    public static void save(File file, Writer writer) {
        Parcel parcel = Parcel.obtain();
        try {
            writer.write(parcel);
            DeviceInfo.writeFile(file, parcel.marshall());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
    }
}
