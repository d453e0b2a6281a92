/*
 * Binds one list of RecordBean rows, each with a play button and a seek bar. At most one row plays
 * at a time; its index is kept in tag, and 100 means none. A tap broadcasts this list's sign so
 * the activity resets the other lists, then either stops the current row or starts playback
 * through MediaManager and a polling thread. That thread runs runMp3 and posts a message every 100
 * ms, and the handler turns the player position into seek-bar progress. tag, threadStart, thread
 * and seekBar are shared between getView, the click and completion callbacks, the thread and the
 * handler.
 */
package com.midedex.yuantong.view.task.detail.showrecord;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.view.record.MediaManager;
import com.talnorex.ormlite.bean.RecordBean;

import java.util.ArrayList;
import java.util.List;

public class ShowRecordAdapter extends BaseAdapter {

	private List<RecordBean> datas = new ArrayList<>();
	private Context context;
	private MediaManager mediaManager;
	/**
	 * Index of the playing row; 100 is the "no row playing" value set by the constructor,
	 * reFlashListView and the stop paths.
	 */
	private int tag;
	private AlertDialog dialog;
	/**
	 * Written on the main thread and read in the polling loop; setting it false ends the loop at
	 * its next check, up to about 100 ms later.
	 */
	private volatile Boolean threadStart = false;
	private SeekBar seekBar;
	private String sign = "";

	private Thread thread = null;

	private Runnable runMp3 = new Runnable() {
		@Override
		public void run() {
			while (threadStart) {
				try {
					Thread.sleep(100);
					mHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// Maps position to progress, e.g. max 100, position 30000 ms, duration 120000
					// ms gives 100*30000/120000 = 25. Any exception, such as a zero duration,
					// stops polling by clearing threadStart.
					if (seekBar != null && mediaManager.isPlaying()) {
						int currMusicPose = mediaManager.mMediaPlayer
								.getCurrentPosition();
						int allMusicTime = mediaManager.mMediaPlayer
								.getDuration();
						int max = seekBar.getMax();
						seekBar.setProgress(max * currMusicPose / allMusicTime);
					}
				} catch (Exception e) {
					threadStart = false;
				}
				break;
			default:
				break;
			}
		}
	};

	ShowRecordAdapter(Context context,
			List<RecordBean> datas, MediaManager mediaManager, String sign) {
		super();
		this.context = context;
		this.datas = datas;
		this.mediaManager = mediaManager;
		this.tag = 100;
		this.sign = sign;
	}

	/**
	 * Clears the playing row and stops polling, then rebinds so every row shows the stopped state.
	 * Setting thread to null lets the next play start a new poller.
	 */
	public void reFlashListView() {
		this.tag = 100;
		this.threadStart = false;
		thread = null;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_show_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RecordBean recordBean = datas
				.get(position);
		holder.record_time.setText(recordBean.getRecordDate());
		holder.record_time_longth.setText(recordBean.getFileSize());
		// Rows are recycled, so a row that is not playing is reset to the start icon, a hidden
		// control layout and zero progress. seekBar is dropped if it belonged to this reused view,
		// so polling does not move a bar now showing another record.
		if (tag != position) {
			holder.record_play_btn.setImageResource(R.drawable.record_start);
			holder.record_layout.setVisibility(View.INVISIBLE);
			holder.record_seekBar.setProgress(0);
			if (seekBar == holder.record_seekBar) {
				seekBar = null;
			}
		} else {
			seekBar = holder.record_seekBar;
		}
		final ViewHolder itemHolder =holder;
		holder.record_play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast goes out before the state change so the activity resets the other
				// two lists.
				Intent intent = new Intent("com.talnorex.driver_recordListViewFalsh");
				intent.putExtra("sign", sign);
				context.sendBroadcast(intent);
				// Tapping the playing row stops it: the player is released, polling ends and tag
				// returns to 100.
				if (tag == position) {
					threadStart = false;
					itemHolder.record_play_btn.setImageResource(R.drawable.record_start);
					itemHolder.record_layout.setVisibility(View.INVISIBLE);
					tag = 100;
					MediaManager.release();
					notifyDataSetChanged();
					thread = null;
				} else {
					tag = position;
					threadStart = true;
					// A new poller starts only if none is recorded; an existing thread keeps
					// polling because threadStart is true again.
					if (thread == null) {
						thread = new Thread(runMp3);
						thread.start();
					}
					seekBar = itemHolder.record_seekBar;
					itemHolder.record_play_btn
							.setImageResource(R.drawable.bai_fang);
					// On completion the same reset as reFlashListView runs, returning every row to
					// its stopped look.
					mediaManager.playSound(recordBean.getFile(), new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							tag = 100;
							threadStart = false;
							thread = null;
							notifyDataSetChanged();
						}
					});
					notifyDataSetChanged();
					itemHolder.record_layout
							.setVisibility(View.VISIBLE);
				}
			}
		});
		holder.record_seekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Converts progress back to time, e.g. progress 50, max 100, duration
						// 120000 ms seeks to 60000 ms. Seeking happens only while a record is
						// playing.
						if (mediaManager.mMediaPlayer.isPlaying()) {
							int currMusicPose = seekBar.getProgress();
							int allMusicTime = mediaManager.mMediaPlayer
									.getDuration();
							int max = seekBar.getMax();
							mediaManager.mMediaPlayer
									.seekTo((currMusicPose * allMusicTime) / max);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});
		return convertView;
	}

	static class ViewHolder {
		TextView record_time;
		TextView record_time_longth;
		LinearLayout record_layout;
		ImageView record_play_btn;
		SeekBar record_seekBar;

		public ViewHolder(View view) {
			this.record_time = (TextView) view
					.findViewById(R.id.show_record_time);
			this.record_time_longth = (TextView) view
					.findViewById(R.id.show_record_time_longth);
			this.record_layout = (LinearLayout) view
					.findViewById(R.id.show_record_layout);
			this.record_play_btn = (ImageView) view
					.findViewById(R.id.show_record_play_btn);
			this.record_seekBar = (SeekBar) view
					.findViewById(R.id.show_record_seekBar);
		}
	}
}
