package analytics;

import android.app.Application;

import identifier.IdentifierClient;

/**
 * What analytics needs once the user has granted the privacy policy: the device identifiers.
 */
public final class AnalyticsInitializer {

    public static void init(Application application) {
        IdentifierClient.start(application);
    }
}
