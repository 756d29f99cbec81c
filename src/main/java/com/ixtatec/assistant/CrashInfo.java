/*
 * Mutable record of one crash report, handed from reportCrash to the crash thread.
 */
package com.ixtatec.assistant;

final class CrashInfo
{
        public String activityStack;
        public int delayMillis = 0;
        public boolean hasActivity;
        public String extraInfo;
        public String tag;
        public int uid;
}
