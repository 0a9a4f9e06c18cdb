// Stand-in for the nend ad banner (an ad service, not rebuilt here): an empty grey strip at
// the foot of the screen. It loads no ad and takes no touches, so every tap reaches the
// activity's onTouchEvent as before.
package net.nend.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class NendAdView extends View {

	public NendAdView(Context context, int spotId, String apiKey) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthSpec),
				(int) (50 * getResources().getDisplayMetrics().density));
	}

	public void loadAd() {
	}
}
