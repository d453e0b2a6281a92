/*
 * Shows each file in one directory as a list row, with number, title, modified time, size, remark,
 * a delete button and a play button with a seek bar. getCount and getView both list the directory
 * again on every call, so rows follow the file order that listFiles returns at that moment. The
 * play button drives the shared MediaManager and records the playing row in tag. Setting
 * threadStart lets getView start one polling thread. That thread posts a message to mHandler every
 * 100 ms, and mHandler moves the seekBar field to the player's position.
 */
package com.midedex.yuantong.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.midedex.yuantong.R;
import com.midedex.yuantong.view.record.MediaManager;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordAdapter extends BaseAdapter 
{
	private MediaManager mediaManager;
	private Context context;
	private String dir;
	private ListView lv;
	private SeekBar seekBar;
	/**
	 * Holds the position of the row now playing; the stop paths put it back to 100, which none of
	 * the row checks below treat as a match.
	 */
	private int tag=100;//用以区别播放的录音
	/**
	 * Row titles for the first 15 positions; later rows fall back to the plain number.
	 */
	private String [] titles = {"一","二","三","四","五","六","七","八","九","十","十一","十二","十三","十四","十五"};
	private Boolean threadStart = false;
	/**
	 * Set while a polling thread is alive, so repeated getView calls for many rows start at most
	 * one poller.
	 */
	private volatile boolean pollRunning = false;
	
	public RecordAdapter(Context context,String dir,ListView lv, MediaManager mediaManager)
	{
		this.context = context;
		this.dir = dir;
		this.lv = lv;
		this.mediaManager = mediaManager;
	}
	
	@Override
	public int getCount()
	{
		int length = 0;
		if(new File(dir).exists()==false)
		{
			new File(dir).mkdirs();
		}else {
			length =  new File(dir).listFiles().length;
		}
		return length;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		
		// The play click sets threadStart and then calls notifyDataSetChanged, and the rebuild
		// passes through here to start the poller. The loop ends once threadStart goes false, and
		// pollRunning is then cleared so a later playback can start a new poller.
		if(threadStart && !pollRunning) {
		pollRunning = true;
		new Thread(){
			
			@Override
			public void run() {
				while(threadStart) {
					try {
						Thread.sleep(100);
						mHandler.sendEmptyMessage(0);
					 } catch (InterruptedException e) {
						e.printStackTrace();
					  }
					}
				pollRunning = false;
			}
		}.start();
		}
		
		ViewHolder holder = null;
		// Reuses the recycled row's holder when one exists, which is why the play state is reset
		// further down.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_record, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.record_number.setText(position+1+"");
		holder.record_title.setText("\t录\t音\t"+(position < titles.length ? titles[position] : String.valueOf(position+1)));
		
		// Indexes a fresh listing by position, so it depends on the directory not shrinking
		// between getCount and this call.
		final File file = new File(dir).listFiles()[position];
		
		if(holder.record_path != null)
		holder.record_path.setText(".."+file.getAbsolutePath().split(Environment.getExternalStorageDirectory().toString())[1]);
		
		final Long time = file.lastModified();
		Date date = new Date(time);
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		holder.record_time.setText(formatter.format(date));
		
		holder.record_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{	
						dialog.dismiss();
					}
				});
				
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// After the delete, notifyDataSetChanged makes getCount list the directory
						// again, so the row goes away.
						file.delete();
						notifyDataSetChanged();
						dialog.dismiss();
					}
				});
				builder.setCancelable(false);
			    builder.setTitle("是否要删除该录音?").setIcon(android.R.drawable.ic_dialog_info);		
				builder.create().show();
			}
		});
		
		
		
		long filesize = 0;
		try 
		{
			filesize = getFileSize(file);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		holder.record_time_longth.setText(FormetFileSize(filesize));
		
		// Takes the text between the first "_" and ".amr" as the remark, e.g. ".../rec_note.amr"
		// gives "note"; a path with no "_" shows "无".
		if(file.getAbsolutePath().contains("_")==true)
		{
			String remark = file.getAbsolutePath().split("_")[1];
			holder.record_remark.setText(remark.split(".amr")[0]);
		}else {
			holder.record_remark.setText("无");
		}
		
		// A recycled view may still show another row's playing state, so every non-playing row is
		// reset to the start icon with its bar hidden at zero.
		if(tag!=position){
			holder.record_play_btn.setImageResource(R.drawable.record_start);
			holder.record_layout.setVisibility(View.GONE);
			holder.record_seekBar.setProgress(0);
		}
		
		// The listener below needs a final reference to this row's holder.
		final ViewHolder playHolder = holder;
		holder.record_play_btn.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the playing row stops it: clearing threadStart ends the poller and tag
                // goes back to 100. Tapping any other row pauses the current sound and plays this
                // file.
                if (tag == position) {
                	threadStart = false;
                	playHolder.record_play_btn.setImageResource(R.drawable.record_start);
            		playHolder.record_layout.setVisibility(View.GONE);
            		playHolder.record_seekBar.setProgress(0);
                    tag = 100;
                    MediaManager.pause();
                } else {
                	threadStart = true;
                	// Points the shared seekBar field at this row's bar so mHandler updates the
                	// right one.
                	seekBar = playHolder.record_seekBar;
                	playHolder.record_play_btn.setImageResource(R.drawable.bai_fang);
                    tag = position;
                    MediaManager.pause();// 先暂停
                    MediaManager.playSound(file.getAbsolutePath(),
                            new MediaPlayer.OnCompletionListener() 
                    		{
                                @Override
                                public void onCompletion(final MediaPlayer mp) 
                                {
                                	// On completion the flags are cleared and the list is rebuilt,
                                	// so the row goes back to its idle look through the tag check.
                                	threadStart = false;
                                	tag = 100;
                                	notifyDataSetChanged();
                                }
                            });
                    // Rebuilding the list resets the previously playing row and lets getView start
                    // the poller.
                    notifyDataSetChanged();
                    playHolder.record_layout.setVisibility(View.VISIBLE);
                }
            }
        });  
		
		
		holder.record_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
					// Maps the bar's fraction onto the track length, e.g. progress 50 of max 100
					// on a 60000 ms track seeks to 30000 ms; it only seeks while the player is
					// playing.
					if(mediaManager.mMediaPlayer.isPlaying())
					{
						int progress = seekBar.getProgress();
						int playlen = mediaManager.mMediaPlayer.getDuration();
						int max=seekBar.getMax();
						mediaManager.mMediaPlayer.seekTo(progress*playlen/max);
					}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		
		return convertView;
	}
	
	
	  
	/**
	 * Runs on the thread that built the adapter and turns the play position into bar progress,
	 * e.g. 15000 of 60000 ms with max 100 gives 25. Any exception clears threadStart, which stops
	 * the poller.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:{
					try {
						if(mediaManager.mMediaPlayer != null && mediaManager.mMediaPlayer.isPlaying())
						{
								int currentPos = mediaManager.mMediaPlayer.getCurrentPosition();
								int duration = mediaManager.mMediaPlayer.getDuration();
								int max=seekBar.getMax();
								seekBar.setProgress(currentPos*max/duration);
						}
					} catch (Exception e) {
						threadStart = false;
					}
			}
			default:
				break;
			}

		}
	};
	
	
	/**
	 * Caches the row's child views so they are looked up once per inflated view; record_path is
	 * not looked up here, so it keeps its default value.
	 */
	static class ViewHolder{
		public TextView record_number;
		public TextView record_title;
		public TextView record_time;
		public TextView record_time_longth;
		public TextView record_remark;
		public ImageView record_delete;
		public LinearLayout record_layout;
		public ImageView record_play_btn;
		public TextView record_path;
		public SeekBar record_seekBar;
		
		public ViewHolder(View view){
			record_number = (TextView)view.findViewById(R.id.record_number);
			record_title = (TextView)view.findViewById(R.id.record_title);
			record_time = (TextView)view.findViewById(R.id.record_time);
			record_time_longth = (TextView)view.findViewById(R.id.record_time_longth);
			record_remark = (TextView)view.findViewById(R.id.record_remark);
			record_delete = (ImageView)view.findViewById(R.id.record_delete);
			record_layout  = (LinearLayout)view.findViewById(R.id.record_layout);
			record_play_btn = (ImageView)view.findViewById(R.id.record_play_btn);
			record_seekBar = (SeekBar)view.findViewById(R.id.record_seekBar);
		}
	}
	
	/**
	 * For a fresh stream on a regular file, available() reports the bytes left, which is the whole
	 * length. A missing file is created empty and gives 0.
	 */
	private long getFileSize(File f) throws Exception
    {  
        long size = 0;  
                if (f.exists()){  
                	FileInputStream fis = new FileInputStream(f);
                	size = fis.available();
                	fis.close();
                }  
               else{  
                   f.createNewFile(); 
                   
               } 
        return size;  
    }  
	
	/**
	 * Picks the unit by powers of 1024 and formats with "#.00", e.g. 1536 gives "1.50KB" and 512
	 * gives "512.00B"; zero returns "0B".
	 */
	private String FormetFileSize(long fileS) 
	{
		 DecimalFormat df = new DecimalFormat("#.00");  
		 String fileSizeString = "";  
		 String wrongSize = "0B";  
		 
		 if(fileS==0)
		 {
			 return wrongSize;
		 }   
		 if (fileS < 1024) 
		 {  
		     fileSizeString = df.format((double) fileS) + "B";  
		 } else if (fileS < 1048576) {  
		     fileSizeString = df.format((double) fileS / 1024) + "KB";  
		 } else if (fileS < 1073741824) {  
		     fileSizeString = df.format((double) fileS / 1048576) + "MB";  
		 } else {  
		     fileSizeString = df.format((double) fileS / 1073741824) + "GB";  
		 }  
		 return fileSizeString;  
	}

}
