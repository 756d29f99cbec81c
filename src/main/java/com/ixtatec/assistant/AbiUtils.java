/*
 * Works out the native ABI of the running process by reading the ELF header of libc, or of the
 * process executable, and mapping its machine field to an ABI name. getNativeAbi calls the
 * synchronized detectAbi. detectAbi does the file work once and caches the answer in a static
 * field, which later calls return unchanged. Any failure on the way, from finding the file to
 * parsing the header, falls back to Build.CPU_ABI.
 */
package com.ixtatec.assistant;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class AbiUtils
{
        /**
         * Null until the first detection; once set it is never recomputed.
         */
        private static String cachedAbi;

        public static boolean is64BitSupported(){
                // Before Lollipop this is always false, since SUPPORTED_64_BIT_ABIS only exists
                // from API 21.
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0;
        }
        
        public static String getNativeAbi()
        {
                // The value detectAbi returns is dropped and the field is read instead; both hold
                // the same value once detectAbi has returned.
                detectAbi();
                return cachedAbi;
        }

        private static synchronized String detectAbi()
        {
                if (cachedAbi == null)
                {
                        try
                        {
                                // Prefers the libc path named in the process maps, so the bitness
                                // of the loaded libc decides the answer.
                                String  path = findLibcPath();
                                FileInputStream in = new FileInputStream(path);
                                
                                // Only the first 20 bytes are parsed, but exactly 52 must come
                                // back from the one read call, or the IOException sends control to
                                // the Build.CPU_ABI fallback.
                                byte[] b = new byte[52];
                                if(in.read(b) != 52)
                                        throw new IOException("File too short");
                                in.close();
                                ByteBuffer localByteBuffer = ByteBuffer.wrap(b);
                                short m = new ElfHeader(localByteBuffer).machine;
                                // For example, a header whose machine field is 62 gives "x86_64";
                                // any value not listed keeps the ABI the platform reports.
                                switch (m)
                                {
                                case 3:
                                        cachedAbi = "x86";
                                        break;
                                case 8:
                                        cachedAbi = "mips";
                                        break;
                                case 62:
                                        cachedAbi = "x86_64";
                                        break;
                                case 40:
                                        cachedAbi = "armeabi";
                                        break;
                                case 183:
                                        cachedAbi = "arm64-v8a";
                                        break;
                                default:
                                        cachedAbi = Build.CPU_ABI;
                                }
                        }
                        catch (Exception localException)
                        {
                                localException.printStackTrace();
                                // Missing files, short reads and non-ELF files all end here with
                                // the platform ABI.
                                cachedAbi = Build.CPU_ABI;
                        }
                }
                return cachedAbi;
        }

        // Path of the libc mapped into this process, or the process executable if none is found
        private static String findLibcPath() throws IOException
        {
                BufferedReader reader = new BufferedReader(new FileReader("/proc/self/maps"));
                String line = null;
                try
                {
                        // Scans lines in order and stops at the first match; "/system/lib/libc.so"
                        // is not a substring of the lib64 path, so each test matches only its own
                        // directory.
                        while ((line = reader.readLine()) != null)
                                if (line.contains("/system/lib/libc.so"))
                                        return "/system/lib/libc.so";
                                else if(line.contains("/system/lib64/libc.so"))
                                        return "/system/lib64/libc.so";
                        // Reached when neither libc path appears anywhere in the maps.
                        return "/proc/self/exe";
                }
                finally
                {
                        reader.close();
                }
        }

        /**
         * Reads just enough of an ELF header to reach the machine field, consuming the given
         * buffer from its current position.
         */
        static final class ElfHeader
        {
                public short machine;

                public ElfHeader(ByteBuffer buffer) throws IOException
                {
                        // Sets little-endian order on the caller's buffer, which governs the magic
                        // check and every later read.
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        int i = buffer.getInt();
                        // "\177ELF" read as a little-endian int
                        if (i != 1179403647)
                        {
                                throw new IOException("Not Elf File");
                        }

                        // Skips the class and data-encoding bytes at offsets 4 and 5.
                        buffer.get();
                        buffer.get();

                        ((Buffer) buffer).position(buffer.position() + 10);

                        // Discards the two-byte object type at offset 16.
                        buffer.getShort();

                        // The machine field sits at offset 18 and is read as a signed short.
                        this.machine = buffer.getShort();
                }
        }
}
