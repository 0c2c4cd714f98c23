package identifier;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Reads the OAID from the device's identifier provider, and again each time the provider
 * reports a change.
 */
public class IdentifierClient {

    static final int TYPE_OAID = 0;
    static final Uri OAID_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    private static IdentifierClient client;

    private final Context context;
    private volatile String oaid;

    private IdentifierClient(Context context) {
        this.context = context;
    }

    /**
     * Starts the application's client: reads the OAID and watches it.
     */
    public static synchronized void start(Context application) {
        if (client == null || client.context != application) {
            client = new IdentifierClient(application);
            client.oaid = client.query();
            application.getContentResolver().registerContentObserver(OAID_URI, false,
                    new IdentifierObserver(client, TYPE_OAID, null));
        }
    }

    /**
     * The OAID; null before start or when the device has none.
     */
    public static String getOAID() {
        IdentifierClient current = client;
        return current == null ? null : current.oaid;
    }

    public void onIdentifierChanged(int idType, String identifier) {
        if (idType == TYPE_OAID) {
            oaid = query();
        }
    }

    private String query() {
        try (Cursor cursor = context.getContentResolver().query(OAID_URI, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("value"));
            }
        } catch (Exception e) {
            Log.e("VMS_IDLG_SDK_Client", "OAID not readable", e);
        }
        return null;
    }
}
