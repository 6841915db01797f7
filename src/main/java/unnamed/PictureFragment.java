/*
 * Shows a grid of picture thumbnails backed by a list of file URIs. For page id 1, onCreate fills
 * the list from the files in the "wallpaper" folder on external storage; other ids leave it empty.
 * The adapter decodes each file at reduced size when its cell is shown and keeps the bitmaps in an
 * LRU cache keyed by path and sized in bytes.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.wd.launcher.R;

import java.io.File;
import java.util.ArrayList;

public class PictureFragment extends Fragment implements AdapterView.OnItemClickListener{

	private static final String ARG_PAGE_ID = "page_id";

	private PictureAdapter adapter = new PictureAdapter();

	private LruCache<String, Bitmap> bitmapCache;

	private GridView gridView;

	int pageId;

	private ArrayList<Uri> pictureUris = new ArrayList<Uri>();

	public static PictureFragment newInstance(int pageId) {
		PictureFragment fragment = new PictureFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE_ID, pageId);
		fragment.setArguments(args);
		return fragment;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBitmapCache();
        if(getArguments() != null){
        	pageId = getArguments().getInt(ARG_PAGE_ID);
        	loadPictures();
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pager_template, container, false);
		gridView = (GridView) view.findViewById(R.id.grid_template);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * The cache limit is one eighth of the maximum heap in bytes; for example, a 64 MB heap gives
	 * 8 MB. sizeOf returns row bytes × height, so the limit and the entries are both measured in
	 * bytes.
	 */
	public void initBitmapCache() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize){
        	@Override
        	protected int sizeOf(String key, Bitmap value) {
        		return bitmapSize(key, value);
        	}
        	protected int bitmapSize(String key, Bitmap value){
        		return value.getRowBytes() * value.getHeight();
        	}
        };

    }
	
	private ArrayList<Uri> loadPictures() {
		// Page 0 returns before notifying the adapter. Every file in the folder is added, with no
		// filter on type.
		if(pageId == 0){
			return null;
		}else if(pageId == 1){
			String uri = Environment.getExternalStorageDirectory().getPath() + "/wallpaper";
			File file = new File(uri);
			File[] imgs = file.listFiles();
			if(imgs != null){
				for(File img : imgs){
					pictureUris.add(Uri.fromFile(img));
				}
			}
		}
		adapter.notifyDataSetChanged();
		
		return pictureUris;
	}
	
	class PictureAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return pictureUris.size();
		}

		@Override
		public Object getItem(int position) {
			return pictureUris.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored on a recycled row view so findViewById runs only once per
			// row view.
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_pic_template, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			Uri uri = pictureUris.get(position);
			// The scheme-specific part serves as both the cache key and the path passed to
			// decodeFile.
			String path = uri.getSchemeSpecificPart();
			Bitmap bm = bitmapCache.get(path);
			if(bm == null){
				BitmapFactory.Options ops = new BitmapFactory.Options();
				// The first pass reads only the dimensions, into outHeight.
				ops.inJustDecodeBounds = true;
				ops.inPurgeable = true;
				ops.inInputShareable = true;
				BitmapFactory.decodeFile(path, ops);

				// Sampling aims for a height of about 150 px; for example, a height of 1200 gives
				// 8. Images shorter than 300 px yield 0 or 1, and 0 is replaced by 1.
				ops.inSampleSize = ops.outHeight / 150;
				if(ops.inSampleSize <= 0){
					ops.inSampleSize = 1;
				}
				ops.inJustDecodeBounds = false;
				bm = BitmapFactory.decodeFile(path, ops);
				// A failed decode is not cached, so it is tried again the next time the cell is
				// shown.
				if(bm != null){
					bitmapCache.put(path, bm);
				}
			}
			holder.imageView.setImageBitmap(bm);
			return convertView;
		}
		
	}
	static class ViewHolder{
		final ImageView imageView;
		
		ViewHolder(View view){
			imageView = (ImageView) view.findViewById(R.id.img_pictemplate);
		}
	}
}
