/*
 * Binds each RecordBean into a list row, plays one record at a time through MediaManager with that
 * row's seek bar shown, and deletes a record's file and database row after a confirmation dialog.
 * The field tag holds the playing row's position, and 100 means no row is playing; getView reads
 * it to decide which row is expanded. On play, a background thread posts a message every 100 ms to
 * mHandler, which moves the current seekBar while threadStart stays true. Play, stop, delete,
 * playback completion and reFlashListView reset tag, threadStart and thread, then call
 * notifyDataSetChanged to redraw the rows.
 */
package com.midedex.yuantong.view.record;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midedex.yuantong.R;
import com.midedex.yuantong.dialog.AlertDialogHelper;
import com.midedex.yuantong.utils.files.FileUtil;
import com.talnorex.ormlite.bean.RecordBean;
import com.talnorex.ormlite.dao.RecordDao;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

    /**
     * Position of the row being played, or 100 when none; getView compares each position against
     * it.
     */
    private int tag;
    private Context context;
    private MediaManager mediaManager;
    private SeekBar seekBar;
    /**
     * Loop flag for runMp3; once false, the polling loop ends after its current sleep and the
     * thread exits.
     */
    private Boolean threadStart = false;
    private List<RecordBean> datas = new ArrayList<>();

    /**
     * Kept so a play tap starts a polling thread only when none is recorded; set back to null on
     * stop so the next play starts a new one.
     */
    private Thread thread = null;

    public RecordAdapter(Context context, List<RecordBean> datas, MediaManager mediaManager) {
        this.context = context;
        this.datas = datas;
        this.mediaManager = mediaManager;
        tag = 100;
    }

    /**
     * Clears the playing state and stops the polling loop, then redraws so every row shows
     * collapsed.
     */
    public void reFlashListView() {
        tag = 100;
        threadStart = false;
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
        // The id is just the position, so ids shift after a row is removed.
        return position;
    }

    public String getFilePath(int position) {
        return datas.get(position).getFile();
    }

    /**
     * Row titles for the first 15 positions; from position 15 on, getView uses the digits of
     * position + 1 instead (position 2 gives "三", position 15 gives "16").
     */
    private String[] titles = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二", "十三", "十四", "十五"};

    /**
     * Caches the row's child views and is stored as the row view's tag, so a recycled view skips
     * the lookups.
     */
    static class ViewHolder {
        TextView record_number, record_title, record_time, record_time_longth, record_remark;
        ImageView record_delete, record_play_btn;
        LinearLayout record_layout;
        SeekBar record_seekBar;

        public ViewHolder(View view) {
            record_number = (TextView) view.findViewById(R.id.record_number);
            record_title = (TextView) view.findViewById(R.id.record_title);
            record_time = (TextView) view.findViewById(R.id.record_time);
            record_time_longth = (TextView) view.findViewById(R.id.record_time_longth);
            record_remark = (TextView) view.findViewById(R.id.record_remark);
            record_delete = (ImageView) view.findViewById(R.id.record_delete);
            record_layout = (LinearLayout) view.findViewById(R.id.record_layout);
            record_play_btn = (ImageView) view.findViewById(R.id.record_play_btn);
            record_seekBar = (SeekBar) view.findViewById(R.id.record_seekBar);
        }
    }

    /**
     * 对话框
     */
    private AlertDialog dialog;
    /**
     * Ticks every 100 ms while threadStart is true and posts message 0 to mHandler; an interrupt
     * only prints the trace and the loop goes on.
     */
    private Runnable runMp3 = new Runnable() {
        public void run() {
            while (threadStart) {
                try {
                    Thread.sleep(100);// 毫秒
                    mHandler.sendEmptyMessage(0);// 发送消息
                } catch (InterruptedException el) {
                    el.printStackTrace();
                }
            }
        }
    };

    /**
     * Built without a Looper argument, so messages are handled on the thread that created the
     * adapter, where the seek bar can be updated.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    try {
                        if (mediaManager.isPlaying()) {
                            int position = (int) (mediaManager.mMediaPlayer.getCurrentPosition());
                            int time = (int) (mediaManager.mMediaPlayer.getDuration());
                            int max = seekBar.getMax();
                            // Progress is played time scaled to the bar: at 30000 ms of 60000 ms
                            // with max 100 it sets 50; any exception here, such as a zero
                            // duration, sets threadStart false and ends the polling.
                            seekBar.setProgress((position * max / time));
                        }
                    } catch (Exception e) {
                        threadStart = false;
                    }

            }
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_record, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RecordBean recordBean = datas.get(position);

        // Numbers rows from 1.
        holder.record_number.setText(position + 1 + "");
        holder.record_title.setText("\t录\t音\t" + (position < titles.length ? titles[position] : String.valueOf(position + 1)));

        Log.e("===>",new Gson().toJson(recordBean));

        holder.record_time.setText(recordBean.getRecordDate());
        holder.record_time_longth.setText(recordBean.getFileSize());
        holder.record_remark.setText(recordBean.getRecordRemark());
        Log.e("file===>",recordBean.getFile());


        // Recycled views can carry another row's state, so non-playing rows are reset; the playing
        // row repoints seekBar at its current bar so the handler moves the visible one.
        if (tag != position) {
            holder.record_play_btn.setImageResource(R.drawable.record_start);
            holder.record_layout.setVisibility(View.GONE);
            holder.record_seekBar.setProgress(0);
        } else {
            holder.record_play_btn.setImageResource(R.drawable.bai_fang);
            holder.record_layout.setVisibility(View.VISIBLE);
            seekBar = holder.record_seekBar;
        }

        /**
         * 删除录音
         */
        holder.record_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_layout,
                        null);
                ((TextView) (frameLayout.findViewById(R.id.dialog_content))).setText("是否要删除该录音?");
                frameLayout.findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the file, then the database row by record name, before the list
                        // entry.
                        FileUtil.deleteFile(recordBean.getFile());
                        new RecordDao(context).delete(recordBean.getRecordName());
                        // Deleting the playing row stops playback; deleting a row above it lowers
                        // tag so it still names the same record, e.g. playing 4 and deleting 1
                        // gives tag 3.
                        if (tag == position) {
                            threadStart = false;
                            tag = 100;
                            mediaManager.release();
                            thread = null;
                        } else if (tag != 100 && position < tag) {
                            tag--;
                        }
                        // Removes from the list passed to the constructor, so the caller's list
                        // changes too.
                        datas.remove(position);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });

                frameLayout.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The dialog is shown before its content is set; the field keeps it so both
                // buttons can dismiss it.
                dialog = new AlertDialogHelper(context).show();
                dialog.getWindow().setContentView(frameLayout);
            }
        });

        /**
         * 播放录音
         */
        final ViewHolder holder1 = holder;
        holder.record_play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the playing row stops it: ends polling, restores the play icon, hides
                // the bar and releases the player.
                if (tag == position) {
                    threadStart = false;
                    holder1.record_play_btn.setImageResource(R.drawable.record_start);
                    holder1.record_layout.setVisibility(View.GONE);
                    tag = 100;
                    mediaManager.release();
                    notifyDataSetChanged();
                    thread = null;
                } else {
                    // Any other tap moves playback here; an existing polling thread is reused, and
                    // only seekBar is pointed at this row.
                    tag = position;
                    if (thread == null) {
                        thread = new Thread(runMp3);
                        thread.start();
                    }
                    seekBar = holder1.record_seekBar;
                    threadStart = true;

                    holder1.record_play_btn.setImageResource(R.drawable.bai_fang);
                    mediaManager.playSound(recordBean.getFile(), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When the track ends, the state is reset and the rows are redrawn,
                            // which collapses this row.
                            tag = 100;
                            threadStart = false;
                            thread = null;
                            notifyDataSetChanged();
                        }
                    });
                    // Redraws all rows so a previously playing row collapses and shows the play
                    // icon again.
                    notifyDataSetChanged();
                    holder1.record_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        holder.record_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only while playing: target is duration scaled by the bar, so 60000 ms at
                // progress 25 of 100 seeks to 15000 ms.
                if (mediaManager.mMediaPlayer.isPlaying()) {
                    int dest = seekBar.getProgress();
                    int time = mediaManager.mMediaPlayer.getDuration();
                    int max = seekBar.getMax();
                    mediaManager.mMediaPlayer.seekTo((time * dest / max));
                }
            }
        });

        return convertView;
    }
}
