// Stands in for GalleryFinal's PhotoSelectActivity (cn.finalteam.galleryfinal, not served by any
// registry); the app only names the type.
package cn.finalteam.galleryfinal;

import android.app.Activity;

public class PhotoSelectActivity extends Activity {
}
