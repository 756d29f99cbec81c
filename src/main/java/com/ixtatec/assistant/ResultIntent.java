/*
 * Pairs a user id with an intent in one mutable record.
 */
package com.ixtatec.assistant;

import android.content.Intent;

public final class ResultIntent
{
        public int userId;
        public Intent intent;

        public ResultIntent(int userId, Intent intent)
        {
                this.userId = userId;
                this.intent = intent;
        }
}
