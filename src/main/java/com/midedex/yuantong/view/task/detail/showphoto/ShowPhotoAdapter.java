/*
 * Binds a list of local photo paths to grid cells through ImageLoader and opens
 * ShowSinglePhotoActivity with the tapped path. The list is held by reference, so changes made by
 * its owner appear after a notify.
 */
package com.midedex.yuantong.view.task.detail.showphoto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.midedex.yuantong.R;

import java.util.List;

public class ShowPhotoAdapter extends RecyclerView.Adapter<ShowPhotoAdapter.ViewHodler> {

	private Context context;
	private List<String> photoPaths;
	private AlertDialog dialog;


	public ShowPhotoAdapter(Context context, List<String> photoPaths) {
		this.context = context;
		this.photoPaths = photoPaths;
	}

	@Override
	public ViewHodler onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflating with a null parent means the item root's layout params are not resolved
		// against the RecyclerView.
		return new ViewHodler(View.inflate(context,R.layout.item_task_photo,null));
	}

	@Override
	public void onBindViewHolder(ViewHodler viewHodler, final int position) {

		if(photoPaths.size() != 0){
			// Each path is shown through the "file://" scheme prefix.
			ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), viewHodler.imageView);
		}else{
			ImageLoader.getInstance().displayImage("drawable://2130837869", viewHodler.imageView);
		}

		viewHodler.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//放大照片
				ShowPhotoActivity.showPhtotActivity.startActivity(new Intent(context,ShowSinglePhotoActivity.class)
						.putExtra("photo",photoPaths.get(position)));
				// The launch and transition go through the static ShowPhotoActivity instance, not
				// through the adapter's context.
				ShowPhotoActivity.showPhtotActivity.overridePendingTransition(R.anim.out_show, R.anim.enter_show);

			}
		});
	}

	@Override
	public int getItemCount() {
		return photoPaths.size();
	}


	class ViewHodler extends RecyclerView.ViewHolder{

		private ImageView imageView;
		public ViewHodler(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.task_photo_recycler_img);
		}
	}
}
