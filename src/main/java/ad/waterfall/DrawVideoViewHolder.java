/*
 * Finds each child view of the draw video layout once by id and keeps it in a public field.
 * DrawVideoAd then reaches the player, the detail strip, the slide-in card and the completion
 * overlay through these fields without repeated lookups.
 */
package ad.waterfall;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.liquid.adx.sdk.R;
import com.liquid.adx.sdk.ad.video.DrawVideoPlayer;
import com.liquid.adx.sdk.ad.widget.CircleImageView;

public final class DrawVideoViewHolder {
	public ImageView cardAppIcon;
	public TextView cardAppName;
	public TextView cardAppDesc;
	public TextView cardAction;
	public ImageView cardClose;
	public RelativeLayout cardLayout;
	public LinearLayout detailLayout;
	public CircleImageView detailIcon;
	public TextView detailTitle;
	public TextView detailDesc;
	public TextView detailAction;
	public RelativeLayout completionLayout;
	public TextView completionAction;
	public ImageView videoCover;
	public DrawVideoPlayer videoPlayer;
	
	/**
	 * Each cast must match the element type in the layout, or building the holder throws
	 * ClassCastException. An id missing from the layout leaves its field null.
	 */
	public DrawVideoViewHolder(View view)
	{

		videoCover = ((ImageView)view.findViewById(R.id.video_cover));
		videoPlayer = ((DrawVideoPlayer)view.findViewById(R.id.video_player));
		detailLayout = ((LinearLayout)view.findViewById(R.id.detail));
		detailIcon = ((CircleImageView)view.findViewById(R.id.detail_icon));
		detailTitle = ((TextView)view.findViewById(R.id.detail_title));
		detailDesc = ((TextView)view.findViewById(R.id.detail_desc));
		detailAction = ((TextView)view.findViewById(R.id.detail_action));
		completionLayout = ((RelativeLayout)view.findViewById(R.id.completion));
		completionAction = ((TextView)view.findViewById(R.id.completion_action));
		cardLayout = ((RelativeLayout)view.findViewById(R.id.card));
		cardAppIcon = ((ImageView)view.findViewById(R.id.card_app_icon));
		cardAppName = ((TextView)view.findViewById(R.id.card_app_name));
		cardAppDesc = ((TextView)view.findViewById(R.id.card_app_desc));
		cardAction = ((TextView)view.findViewById(R.id.card_action));
		cardClose = ((ImageView)view.findViewById(R.id.card_close));
	}
}
