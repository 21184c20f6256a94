/*
 * Binds a RecyclerView list of audio items, giving each row a title, performer, thumbnail and a
 * play/download button. The button's icon, progress ring, scale and row colour come from download
 * state kept in static maps on ConstantData and from PropertyVo's list of downloaded ids. Each
 * bound holder is registered in ConstantData.mAudioViewHolderMap by position so other code can
 * reach live rows. Button and row clicks go to AudioDownloadListener.startDownload. ViewHolder
 * sizes its children once, at construction, from the screen width and height stored in
 * PreferenceData.
 */
package com.selvirel.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvirel.android.R;
import com.selvirel.android.constant.ConstantData;
import com.selvirel.android.customviews.CustomCircleProgressBar;
import com.selvirel.android.customviews.CustomTextView;
import com.selvirel.android.downloadasync.DownloadAudioFile;
import com.selvirel.android.listener.AudioDownloadListener;
import com.selvirel.android.manager.DesignManager;
import com.selvirel.android.property.PropertyVo;
import com.selvirel.android.property.VideoAudioProperty;
import com.selvirel.android.utilty.GlideImageLoader;
import com.selvirel.android.utilty.PreferenceData;

import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.ViewHolder> {
	private Context mContext;
	private ArrayList<VideoAudioProperty> mTitlesList;
	private String mHeaderTitle;
	private String LOG = "AudioAdapter";
	private AudioDownloadListener mFileDownloadListener;
	/**
	 * Set true in the constructor and cleared by the first bind that reaches the resumed-download
	 * branch in setHighLightDownload, so that branch runs at most once per adapter instance.
	 */
	private boolean screenCalledFirst = false;
	private boolean isSelectedLangIsEnglish;
	/**
	 * Loaded once in the constructor and reused as button backgrounds for every row.
	 */
	private Drawable mPlayIconDrawable,mDownloadDrawable,mPauseDrawable;

	public AudioAdapter(Context context, ArrayList<VideoAudioProperty> titlesList, String headerTitle, AudioDownloadListener fileDownloadListener,boolean isSelectedLangIsEnglish) {
		this.mTitlesList 		= titlesList;
		this.mContext 			= context;
		this.mHeaderTitle 		= headerTitle;
		this.mFileDownloadListener 		= fileDownloadListener;
		this.isSelectedLangIsEnglish 	= isSelectedLangIsEnglish;
		screenCalledFirst = true;
		mPlayIconDrawable 	 = ResourcesCompat.getDrawable(context.getResources(),R.drawable.selector_play, null);
		mDownloadDrawable 	 = ResourcesCompat.getDrawable(context.getResources(),R.drawable.selector_download, null);
		mPauseDrawable 		 = ResourcesCompat.getDrawable(context.getResources(),R.drawable.selector_download_pause, null);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_audio_adapter, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		holder.mNameTitleTxt.setText(mTitlesList.get(position).getmName());
		holder.mRenderedByTxt.setText(mTitlesList.get(position).getmRenderedBy());
		
		// The thumbnail is found by resource name, so position 3 looks up drawable
		// ic_audio_thumb_3; getIdentifier returns 0 when no such drawable exists.
		String identifier = "ic_audio_thumb_"+position;
		int resId = mContext.getResources().getIdentifier(identifier, "drawable", mContext.getPackageName());
		setGlider(resId,holder);
		// Keyed by position and overwritten on each bind, so a recycled holder can stay stored
		// under its earlier positions as well.
		ConstantData.mAudioViewHolderMap.put(position,holder);
		// On small devices a second title view shows the name with the series prefix removed, and
		// the full title is hidden but keeps its space.
		if (PreferenceData.getInstance().getStringData("devicetype").equals("small"))
		{
			holder.mDummyTitleTxt.setText(mTitlesList.get(position).getmName().replace("Kalidharma Undhiyar Series - ", ""));
			holder.mNameTitleTxt.setVisibility(View.INVISIBLE);
			holder.mDummyTitleTxt.setVisibility(View.VISIBLE);
		}

		final String mPackIdName = mTitlesList.get(position).getFileId();
		// State keys join file id and header title, e.g. "12" + "Audio" gives "12Audio". For the
		// file being downloaded now that isn't finished yet, the row shows the pause icon and the
		// ring. It is enlarged and tinted only once a progress value is stored.
		if ((mPackIdName+mHeaderTitle).equals(ConstantData.mAudioCurrentlyDownLoadingFile)) {
			if (!PropertyVo.getmInstance().getDownLoadedAudioList().contains(mPackIdName)) {
				holder.mPlayBtn.setBackground(mPauseDrawable);
				holder.mCircularProgressBar.setVisibility(View.VISIBLE);
				if (ConstantData.mAudioOriginalFileDownloadProgressMap.containsKey(mPackIdName+mHeaderTitle)) {
					holder.mCircularProgressBar.setProgress(ConstantData.mAudioOriginalFileDownloadProgressMap.get(mPackIdName+mHeaderTitle));
					holder.mPlayDownloadLyt.animate().scaleX(1.35f).scaleY(1.35f).start();
					holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.downloading_color, null));
				}else
					holder.mCircularProgressBar.setProgress(0);
				
				// Remembers this holder as the row of the active download.
				ConstantData.mAudioSingleTonHolder = holder;
			}else{
				holder.mPlayBtn.setBackground(mPlayIconDrawable);
				holder.mCircularProgressBar.setVisibility(View.GONE);
			}
		}else {
			// Not the active file: a row with a pending DownloadAudioFile entry shows pause, any
			// recorded progress shows the download icon with that percent, and the rest show the
			// plain download state.
			if (!PropertyVo.getmInstance().getDownLoadedAudioList().contains(mPackIdName)) {
				if (ConstantData.mAudioDownloadFileAsync != null && ConstantData.mAudioDownloadFileAsync.containsKey(mPackIdName+mHeaderTitle)) {
					holder.mPlayBtn.setBackground(mPauseDrawable);
					holder.mCircularProgressBar.setVisibility(View.VISIBLE);
					if (ConstantData.mAudioOriginalFileDownloadProgressMap.containsKey(mPackIdName+mHeaderTitle)) {
						holder.mCircularProgressBar.setProgress(ConstantData.mAudioOriginalFileDownloadProgressMap.get(mPackIdName+mHeaderTitle));
						holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.downloading_color, null));
					}else{
						holder.mCircularProgressBar.setProgress(0);
					}
				} else if (ConstantData.mAudioOriginalFileDownloadProgressMap.containsKey(mPackIdName+mHeaderTitle)) {
					// Both sub-branches show the download icon. In the zero branch the key is
					// known to exist, so the background set at the branch start is replaced by
					// downloading_color.
					if (ConstantData.mAudioOriginalFileDownloadProgressMap.get(mPackIdName+mHeaderTitle) > 0) {
						holder.mPlayBtn.setBackground(mDownloadDrawable);
						holder.mCircularProgressBar.setVisibility(View.VISIBLE);
						if (ConstantData.mAudioOriginalFileDownloadProgressMap.containsKey(mPackIdName+mHeaderTitle)) {
							holder.mCircularProgressBar.setProgress(ConstantData.mAudioOriginalFileDownloadProgressMap.get(mPackIdName+mHeaderTitle));
							holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.downloading_color, null));
						}else{
							holder.mCircularProgressBar.setProgress(0);
						}
					}else {
						holder.mPlayBtn.setBackground(mDownloadDrawable);
						holder.mCircularProgressBar.setVisibility(View.VISIBLE);
						holder.mPlayDownloadLyt.animate().scaleX(1f).scaleY(1f).start();
						holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.list_background_color, null));
						if (ConstantData.mAudioOriginalFileDownloadProgressMap.containsKey(mPackIdName+mHeaderTitle)){
							holder.mCircularProgressBar.setProgress(ConstantData.mAudioOriginalFileDownloadProgressMap.get(mPackIdName+mHeaderTitle));
							holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.downloading_color, null));
						}else{
							holder.mCircularProgressBar.setProgress(0);
						}
					}
				}else{
					// No task and no progress: default download look with normal scale and list
					// background.
					holder.mPlayBtn.setBackground(mDownloadDrawable);
					holder.mCircularProgressBar.setVisibility(View.VISIBLE);
					holder.mPlayDownloadLyt.animate().scaleX(1f).scaleY(1f).start();
					holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.list_background_color, null));
					if (ConstantData.mAudioOriginalFileDownloadProgressMap.containsKey(mPackIdName+mHeaderTitle)) {
						holder.mCircularProgressBar.setProgress(ConstantData.mAudioOriginalFileDownloadProgressMap.get(mPackIdName+mHeaderTitle));
						holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.downloading_color, null));
					}else	{
						holder.mCircularProgressBar.setProgress(0);
					}
				}
			}else{
				// Already downloaded: play icon, ring hidden, normal scale and background.
				holder.mPlayBtn.setBackground(mPlayIconDrawable);
				holder.mCircularProgressBar.setVisibility(View.GONE);
				holder.mPlayDownloadLyt.animate().scaleX(1f).scaleY(1f).start();
				holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.list_background_color, null));
			}
		}
		// Runs after the state tree because it can hide the ring, change alpha and replace click
		// listeners, so its result wins over the branches above.
		setHighLightDownload(holder, PropertyVo.getmInstance().getDetailsPropertyMap(mTitlesList.get(position).getFileId()).getAudioBoolean(),"Audio",position,mPackIdName);

		// The language chooses the preference key, lastplayedaudio_en or lastplayedaudio. The
		// matching row shows the resume layout in resume_color, applied last so it overrides
		// earlier backgrounds. If the key is absent, the resume layout's visibility is left as it
		// was.
		if (isSelectedLangIsEnglish){
			if (PreferenceData.getInstance().IsKeyContains("lastplayedaudio_en")){
				if (PreferenceData.getInstance().getStringData("lastplayedaudio_en").equals(mPackIdName)){
					holder.mResumeLayout.setVisibility(View.VISIBLE);
					holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.resume_color, null));
				}else{
					holder.mResumeLayout.setVisibility(View.GONE);
				}
			}
		}else{
			if (PreferenceData.getInstance().IsKeyContains("lastplayedaudio")){
				if (PreferenceData.getInstance().getStringData("lastplayedaudio").equals(mPackIdName)){
					holder.mResumeLayout.setVisibility(View.VISIBLE);
					holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.resume_color, null));
				}else{
					holder.mResumeLayout.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * isBool enables the row: full alpha, and both the button and its layout call
	 * startDownload(holder, position, true). When false, listeners are removed, alpha drops to
	 * 0.5, and the ring, scale and background are reset.
	 */
	private void setHighLightDownload(final ViewHolder holder, boolean isBool, String fileType, final int position, String mPackIdName) {
		Log.v(LOG, "isBool:: "+isBool+", position:: "+position+", mPackIdName:: "+mPackIdName);
		if (isBool) {
			holder.mPlayBtn.setAlpha(1f);
			if (PropertyVo.getmInstance().getDownLoadedAudioList().contains(mPackIdName)) {
				holder.mCircularProgressBar.setVisibility(View.GONE);
			}else{
				holder.mCircularProgressBar.setVisibility(View.VISIBLE);
				// Once a download has been started and finished, binding any enabled row that
				// isn't downloaded calls startDownload for it and marks it as downloading.
				if(ConstantData.isAudioDownloadIntiated && ConstantData.isAudioDownLoadFinished) {
					mFileDownloadListener.startDownload(holder, position,true);
					holder.mPlayDownloadLyt.animate().scaleX(1.35f).scaleY(1.35f).start();
					holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.downloading_color, null));
				} else if (screenCalledFirst && ConstantData.isAudioDownloadIntiated && !ConstantData.isAudioDownLoadFinished && ConstantData.isAudioDownloadResumed){
					screenCalledFirst = false;
					try{
						if (ConstantData.mAudioDownloadFileAsync == null && ConstantData.mAudioDownloadFileAsync.size() == 0)
							return;

						DownloadAudioFile mDownloadFileAsync  = ConstantData.mAudioDownloadFileAsync.get(mPackIdName+fileType);
						if (mDownloadFileAsync != null && mDownloadFileAsync.getStatus() == AsyncTask.Status.RUNNING) {
							mFileDownloadListener.startDownload(holder, position,true);
							mFileDownloadListener.startDownload(holder, position,true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The listeners capture the bind-time position, not getAdapterPosition().
			holder.mPlayBtn.setOnClickListener(new View.OnClickListener() {
				@Override

				public void onClick(View v) {
					mFileDownloadListener.startDownload(holder, position,true);
				}
			});
			holder.mPlayDownloadLyt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFileDownloadListener.startDownload(holder, position,true);
				}
			});

		} else {
			holder.mPlayBtn.setOnClickListener(null);
			holder.mPlayDownloadLyt.setOnClickListener(null);
			holder.mPlayBtn.setAlpha(0.5f);
			holder.mCircularProgressBar.setVisibility(View.GONE);
			holder.mPlayDownloadLyt.animate().scaleX(1f).scaleY(1f).start();
			holder.itemView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(),R.color.list_background_color, null));

		}
	}
	private void setGlider(int resId, ViewHolder holder) {
		GlideImageLoader.getInstance().loadThumbImage(resId, holder.mThumbImg);
	}

	@Override
	public int getItemCount() {
		// The size of the list given to the constructor, so an empty list shows no rows.
		return mTitlesList.size();
	}

	/**
	 * Row holder whose child sizes are set from PreferenceData width and height in pixels. It also
	 * handles clicks on the whole row.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
		private RelativeLayout mTotalLyt,mThumbLyt;
		public RelativeLayout mPlayDownloadLyt;
		private LinearLayout mContentLyt;
		public View mItemView;
		public CustomTextView mNameTitleTxt,mRenderedByTxt;
		private CustomTextView mResumeTxt;
		private CustomTextView mDummyTitleTxt;

		public ImageButton mPlayBtn;
		public LinearLayout mResumeLayout;
		public CustomCircleProgressBar mCircularProgressBar;
		public ImageView mThumbImg;

		int mItemHeight,mContentLayoutWidth,mPlayBtnHeight,mPlayBtnWidth;
		private int mContentTopMargin;
		private Drawable mPlayBtnDrawable,mThumbDrawable;

		public ViewHolder(View itemView) {
			super(itemView);

			mItemView           = itemView;
			mTotalLyt 			= (RelativeLayout) itemView.findViewById(R.id.id_total_lyt);
			mPlayBtn 			= (ImageButton) itemView.findViewById(R.id.id_play_icon);
			mNameTitleTxt 		= (CustomTextView) itemView.findViewById(R.id.id_title_txt);
			mDummyTitleTxt 		= (CustomTextView) itemView.findViewById(R.id.id_dummy_title_txt);
			mRenderedByTxt 		= (CustomTextView) itemView.findViewById(R.id.id_rendered_by_txt);
			mCircularProgressBar= (CustomCircleProgressBar) itemView.findViewById(R.id.id_circular_progress_bar);
			// Starting value before any bind; onBindViewHolder sets progress whenever the ring
			// stays visible.
			mCircularProgressBar.setProgress(100);

			mThumbImg 			= (ImageView) itemView.findViewById(R.id.id_video_thumb_img);
			mContentLyt         = (LinearLayout) itemView.findViewById(R.id.id_content_lyt);
			mThumbLyt        	= (RelativeLayout) itemView.findViewById(R.id.id_thumb_lyt);
			mPlayDownloadLyt 		= (RelativeLayout) itemView.findViewById(R.id.id_play_download_lyt);
			mResumeTxt 			= (CustomTextView) itemView.findViewById(R.id.id_resume_txt);
			mResumeLayout 		= (LinearLayout) itemView.findViewById(R.id.id_resume_lyt);
			itemView.setOnClickListener(this);

			// 75% of screen width, e.g. 1080 gives 810.
			mContentLayoutWidth	= (int) (PreferenceData.getInstance().getData("width")-PreferenceData.getInstance().getData("width")*0.25f);
			mThumbDrawable     = ResourcesCompat.getDrawable(mItemView.getResources(),R.drawable.ic_audio_thumb_1, null);
			// One tenth of screen height, e.g. 1920 gives 192 px per row.
			mItemHeight   		= (int) (PreferenceData.getInstance().getData("height")/10f);
			mPlayBtnDrawable   	= ResourcesCompat.getDrawable(mItemView.getResources(),R.drawable.ic_play_active, null);

			// Order matters: setPlayBtnParam fills mPlayBtnWidth, which setResumeLayoutParams
			// reads, so it must run first.
			setTotalLytParam();
			setPlayBtnParam();
			setLineParams();
			setThumbImgParams();
			setContentLytParams();
			setResumeLayoutParams();
			setTextSizes();
		}

		/**
		 * Sizes are in pixels as fractions of width, e.g. 720 × 0.035 = 25.2 px on small devices.
		 * On other devices the dummy title isn't resized.
		 */
		private void setTextSizes() {
			int width 						= PreferenceData.getInstance().getData("width");
			if (PreferenceData.getInstance().getStringData("devicetype").equals("small")) {
				mNameTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*0.035f);
				mDummyTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*0.035f);
				mResumeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*0.035f);


				mRenderedByTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*0.034f);
			}else {
				mRenderedByTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*0.026f);
				mNameTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*0.027f);
				mResumeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, width*0.026f);
			}
		}

		@Override
		public void onClick(View v) {
			// Returns when the holder has no adapter position, e.g. during removal.
			if(getAdapterPosition()<0)
				return;

			String mPackId = mTitlesList.get(getAdapterPosition()).getFileId();
			// Creates a progress entry of 0 under id + "Audio" if none exists. startDownload is
			// then called only when progress has reached ConstantData.PACK_PERCENTAGE.
			if(!ConstantData.mAudioOriginalFileDownloadProgressMap.containsKey(mPackId+"Audio")) {
				ConstantData.mAudioOriginalFileDownloadProgressMap.put(mPackId+"Audio",0);
			}
			if(ConstantData.mAudioOriginalFileDownloadProgressMap.get(mPackId+"Audio")>=ConstantData.PACK_PERCENTAGE) {
				mFileDownloadListener.startDownload(this, getAdapterPosition(),true);
			}
		}
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			// Consumes every touch event it receives.
			return true;
		}

		private void setTotalLytParam(){
			DesignManager.INSTANCE.initParams(mTotalLyt, PreferenceData.getInstance().getData("width"), mItemHeight);
		}

		private void setResumeLayoutParams(){
			// Its last argument equals the width given to mPlayDownloadLyt in setPlayBtnParam.
			DesignManager.INSTANCE.initParams(mResumeLayout, 0, 0,0, mItemHeight/2,(int) (PreferenceData.getInstance().getData("width")/25f+(mPlayBtnWidth*1.5f)));
		}

		private void setPlayBtnParam() {
			// Height is 55% of the row and width keeps the drawable's aspect ratio: a 192 px row
			// gives 105, and a square icon gives width 105 too.
			mPlayBtnHeight = (int) (mItemHeight * 0.55f);
			mPlayBtnWidth  = (int) ((mPlayBtnHeight / (float) mPlayBtnDrawable.getIntrinsicHeight()) * mPlayBtnDrawable.getIntrinsicWidth());

			// The layout is width/25 plus 1.5 button widths, e.g. 43.2 + 157.5 truncated to 200.
			DesignManager.INSTANCE.initParams(mPlayDownloadLyt,(int) (PreferenceData.getInstance().getData("width")/25f+(mPlayBtnWidth*1.5f)), mItemHeight );
			DesignManager.INSTANCE.initParams(mPlayBtn, mPlayBtnWidth, mPlayBtnHeight);
			// The ring is 1.05 times smaller than the button, e.g. 100 px, with a stroke of about
			// one eighteenth of the button width.
			DesignManager.INSTANCE.initParams(mCircularProgressBar, (int) (mPlayBtnWidth/1.05f), (int) (mPlayBtnHeight/1.05f));
			mCircularProgressBar.setStrokeWidth(mPlayBtnWidth/18f);
			mCircularProgressBar.setColor(Color.parseColor("#ffffff"));
		}

		private void setContentLytParams() {
			LinearLayout.LayoutParams contentLytParams = (LinearLayout.LayoutParams) mContentLyt.getLayoutParams();
			// Changes the existing params object in place and sets no new LayoutParams.
			contentLytParams.leftMargin = (int) (PreferenceData.getInstance().getData("width")/25f);

		}

		private void setThumbImgParams() {

			LinearLayout.LayoutParams thumbLytParams = (LinearLayout.LayoutParams) mThumbLyt.getLayoutParams();
			thumbLytParams.leftMargin = (int) (PreferenceData.getInstance().getData("width")/25f);

			// The thumbnail is 70% of row height, e.g. 134 px, and its width follows
			// ic_audio_thumb_1's aspect ratio for every row. mContentTopMargin centres it
			// vertically: (192 − 134) / 2 = 29.
			int height 		= (int) (mItemHeight*0.7f);
			int width  		= (int) ((height / (float) mThumbDrawable.getIntrinsicHeight()) * mThumbDrawable.getIntrinsicWidth());
			RelativeLayout.LayoutParams thumbImgParams = (RelativeLayout.LayoutParams) mThumbImg.getLayoutParams();
			thumbImgParams.height	= height;
			thumbImgParams.width 	= width;

			mContentTopMargin 		= (int) ((mItemHeight - height)/2f);
		}

		private void setLineParams() {
			// the third child of the row layout is the separator line
			View lineView = mTotalLyt.getChildAt(2);
			RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
			lineParams.width 		= PreferenceData.getInstance().getData("width");
			// The separator is 1.5% of row height, so a 192 px row gives 2 px, shown at 20%
			// opacity.
			lineParams.height 		= (int) (mItemHeight*0.015);
			lineView.setAlpha(0.2f);
		}
	}

}
