package com.ixtatec.assistant;

import com.facebook.appevents.AppEventsLogger;

/**
 * Only exposes the AppEventsLogger constructor within the package.
 */
final class AdEventsLogger extends AppEventsLogger {
    AdEventsLogger(String contextName, String applicationId) {
        super(contextName, applicationId);
    }
}
