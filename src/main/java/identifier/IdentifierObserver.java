/*
 * Forwards content change notifications to an IdentifierClient, passing the id type and identifier
 * fixed in the constructor. Because super gets a null Handler, onChange runs on whatever thread
 * delivers the notification.
 */
package identifier;

import android.database.ContentObserver;
import android.util.Log;

public class IdentifierObserver extends ContentObserver {

    public IdentifierClient client;

    public int idType;
    public String identifier;


    public IdentifierObserver(IdentifierClient client, int idType, String identifier){
        super(null);
        this.client = client;
        this.idType = idType;
        this.identifier = identifier;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Reads the public field once into a local, so the null check and the call use the same
        // reference even if the field is cleared in between.
        IdentifierClient client = this.client;
        if(client != null) {
            client.onIdentifierChanged(idType, identifier);
        } else {
            Log.e("VMS_IDLG_SDK_Observer", "mIdentifierIdClient is null");
        }
    }
}
