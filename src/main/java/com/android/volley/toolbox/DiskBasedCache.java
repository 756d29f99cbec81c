package com.android.volley.toolbox;

import com.facebook.share.model.AppInviteContent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The response cache on disk: one file per key in the given folder, holding the key, the entry's times, ETag, headers
 * and data. When the folder grows past 5 MB the least recently written files go first.
 */
public final class DiskBasedCache implements com.android.volley.Cache {
    private static final long MAX_BYTES = 5 * 1024 * 1024;
    private final File root;

    /** The byte argument only selects this constructor; its value is ignored. */
    public DiskBasedCache(File root, byte unused) {
        this.root = root;
    }

    @Override
    public synchronized void initialize() {
        root.mkdirs();
    }

    @Override
    public synchronized AppInviteContent.Builder get(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (!key.equals(in.readUTF())) {
                return null;
            }
            AppInviteContent.Builder entry = new AppInviteContent.Builder();
            entry.etag = in.readBoolean() ? in.readUTF() : null;
            entry.serverDate = in.readLong();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            Map<String, String> headers = new HashMap<>();
            for (int n = in.readInt(); n > 0; n--) {
                headers.put(in.readUTF(), in.readUTF());
            }
            entry.responseHeaders = headers;
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    @Override
    public synchronized void put(String key, AppInviteContent.Builder entry) {
        root.mkdirs();
        File file = file(key);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeUTF(key);
            out.writeBoolean(entry.etag != null);
            if (entry.etag != null) {
                out.writeUTF(entry.etag);
            }
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            out.writeInt(entry.responseHeaders.size());
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue());
            }
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            file.delete();
            return;
        }
        prune();
    }

    @Override
    public synchronized void remove(String key) {
        file(key).delete();
    }

    private File file(String key) {
        return new File(root, Integer.toHexString(key.hashCode()) + Integer.toHexString(key.length()));
    }

    private void prune() {
        File[] files = root.listFiles();
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; total > MAX_BYTES && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
