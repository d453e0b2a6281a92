package com.photoselecter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.midedex.yuantong.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The images of one folder in a grid. A tap selects or unselects an image; at most maxCount can
 * be selected (0, a caller that sets no limit, means any number), and a tap beyond that shows the
 * tip. mSelectedImage holds the full paths of the selected images, in the order they were chosen.
 */
public class PhotoSelecterGridViewAdapter extends BaseAdapter {

    /** Thumbnails are decoded to about this many pixels on their shorter side. */
    private static final int THUMBNAIL_SIZE = 200;

    private static final LruCache<String, Bitmap> thumbnailCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private static final ExecutorService thumbnailExecutor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 已选择的图片
     */
    public ArrayList<String> mSelectedImage = new ArrayList<String>();

    private Context context;
    private List<String> datas;
    private int itemLayoutId;
    private String dirPath;
    private int maxCount;
    private String tip;

    /**
     * @param datas        the image file names in dirPath
     * @param itemLayoutId the grid item, with the image id_item_image and the mark id_item_select
     *                     (an ImageView that takes no taps of its own)
     * @param maxCount     how many images can be selected, 0 for no limit
     * @param tip          shown when a selection would pass maxCount
     */
    public PhotoSelecterGridViewAdapter(Context context, List<String> datas, int itemLayoutId,
                                        String dirPath, int maxCount, String tip) {
        this.context = context;
        this.datas = datas;
        this.itemLayoutId = itemLayoutId;
        this.dirPath = dirPath;
        this.maxCount = maxCount;
        this.tip = tip;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.id_item_image);
            holder.select = (ImageView) convertView.findViewById(R.id.id_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String path = dirPath + "/" + datas.get(position);
        loadThumbnail(holder.image, path);
        showSelected(holder, mSelectedImage.contains(path));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedImage.contains(path)) {
                    mSelectedImage.remove(path);
                    showSelected(holder, false);
                } else if (maxCount > 0 && mSelectedImage.size() >= maxCount) {
                    Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                } else {
                    mSelectedImage.add(path);
                    showSelected(holder, true);
                }
            }
        });
        return convertView;
    }

    private void showSelected(ViewHolder holder, boolean selected) {
        holder.select.setImageResource(selected ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        // A selected image is dimmed.
        if (selected) {
            holder.image.setColorFilter(Color.parseColor("#77000000"));
        } else {
            holder.image.clearColorFilter();
        }
    }

    /**
     * Shows a small copy of the image at path, decoded off the main thread and kept in a cache.
     * The view's tag holds the path it should show, so a recycled view never gets an old image.
     */
    public static void loadThumbnail(final ImageView imageView, final String path) {
        imageView.setTag(path);
        Bitmap cached = thumbnailCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageBitmap(null);
        thumbnailExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!path.equals(imageView.getTag())) {
                    return;
                }
                final Bitmap bitmap = decodeThumbnail(path);
                if (bitmap == null) {
                    return;
                }
                thumbnailCache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int shorter = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Halves while the result stays at least THUMBNAIL_SIZE on its shorter side.
        while (shorter / (sampleSize * 2) >= THUMBNAIL_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private static class ViewHolder {
        ImageView image;
        ImageView select;
    }
}
