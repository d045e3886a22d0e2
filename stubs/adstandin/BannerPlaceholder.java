/*
 * Shared by the ad networks' stand-ins: what a stand-in banner shows, a plain solid bar of the
 * standard 320 x 50 dp banner size with the word "Ad", one colour per network.
 */
package adstandin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class BannerPlaceholder {
    private BannerPlaceholder() {
    }

    public static TextView create(Context context, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
        return view;
    }
}
