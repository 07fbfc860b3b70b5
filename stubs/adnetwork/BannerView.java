// Stand-in for an ad network's banner view, which cannot be had here: it shows a labelled
// placeholder where the banner goes, and fetches and shows no ads.
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

    public BannerView(Context context, String adUnit) {
        super(context);
        setText("Ad: " + adUnit);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }
}
