/* Stand-in for the Rong IM SDK (small in-process replacement): a location message. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:LBSMsg")
public class LocationMessage extends MessageContent {
    private String poi;

    public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
        LocationMessage message = new LocationMessage();
        message.poi = poi;
        return message;
    }

    public String getPoi() {
        return poi;
    }
}
