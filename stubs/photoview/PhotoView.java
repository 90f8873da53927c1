// Bridges the app's photoview.PhotoView to the PhotoView 1.2.4 library (uk.co.senab.photoview).
package photoview;

import android.content.Context;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }
}
