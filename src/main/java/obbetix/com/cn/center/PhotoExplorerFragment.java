/*
 * Full-screen image viewer that pages through a list of pictures in one of two modes, chosen from
 * the fragment arguments. Given "models", it enters an edit mode over local upload paths: the
 * action button deletes the current picture, and a Done button returns the edited list as the
 * activity result. Otherwise it shows "urls" or, when those are absent, the picture paths of
 * "photos", and the action button saves the current image to storage. urls and imageViews are kept
 * parallel, one view per URL, indexed by the pager position held in pos.
 */
package obbetix.com.cn.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.iwf.photopicker.widget.TouchImageView;

import obbetix.base.BaseFragment;
import obbetix.com.cn.obbetix.R;
import obbetix.model.CarExpressWholeSale;
import obbetix.model.ImageUploadModel;
import obbetix.util.SaveImage;

/**
 * 
 * 图片放大管理fragment
 * 
 */
public class PhotoExplorerFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Views created up front, one per entry of urls and in the same order; the adapter hands these
	 * out by position instead of creating new ones.
	 */
	private List<TouchImageView> imageViews;
	private ViewPager viewPager;
	private List<String> urls;
	private List<CarExpressWholeSale.PhotoEntity> photos;
	/**
	 * Current page index, updated while scrolling and by the arrow buttons; it indexes urls,
	 * imageViews and uploadModels alike.
	 */
	private int pos = 0;
	/**
	 * True when upload models were passed; it switches the action button to delete and adds a Done
	 * button.
	 */
	private boolean editMode = false;
	ImageView pre, next;
	View view;
	private ArrayList<ImageUploadModel> uploadModels;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_photo_explorer, container, false);
		// initSubViews runs before urls is assigned; its listener reads urls only when the pager
		// scrolls, which happens after urls is set below.
		initSubViews(view);
		urls = getArguments().getStringArrayList("urls");
		pos = getArguments().getInt("position");
		uploadModels = getArguments().getParcelableArrayList("models");

		// Models take precedence over urls; each model's path becomes an entry of urls, in order.
		if (uploadModels != null) {
			editMode = true;
			urls = new ArrayList<>();
			for (int i = 0; i < uploadModels.size(); i++){
				ImageUploadModel model = uploadModels.get(i);
				urls.add(model.getPath());
			}
		}else if (urls == null || urls.size() == 0) {
			editMode = false;
			photos = getArguments().getParcelableArrayList("photos");
			if (photos != null && photos.size() > 0) {
				urls = new ArrayList<>();
				for (int i = 0; i < photos.size(); i++) {
					CarExpressWholeSale.PhotoEntity photo = photos.get(i);
					urls.add(photo.getPicturePath());
				}
			}
		}
		// Views are created before the adapter is attached, because instantiateItem fetches them
		// by index.
		addDynamicView();
		viewPager.setAdapter(new BannerAdapter());
		viewPager.setCurrentItem(pos);

		RelativeLayout nav = (RelativeLayout) view.findViewById(R.id.navigation_bar);
		nav.setBackgroundColor(getResources().getColor(R.color.dark_gray2));
		pre = (ImageView) view.findViewById(R.id.photoexplore_pre);
		next = (ImageView) view.findViewById(R.id.photoexplore_next);
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
		view.findViewById(R.id.photoexplore_save).setOnClickListener(this);
		if (editMode) {
			((ImageView) view.findViewById(R.id.photoexplore_save)).setImageResource(R.drawable.icon_delete);
		}
		// Starts as "1 / n"; the page listener rewrites it from the actual position whenever the
		// pager reports scrolling.
		setNavTitle(view, String.format("1 / %s", urls.size()), !editMode);

		if (editMode) {
			TextView right = getCustomTextView(" 完成 ", R.id.right_button);
			right.setOnClickListener(this);
			addCustomRightButton(view, right);
		}

		return view;
	}

	/**
	 * 初始化子视图控件
	 */
	private void initSubViews(View view) {
		getRootLayout(view);
		imageViews = new ArrayList<TouchImageView>();
		
		viewPager = (ViewPager) view.findViewById(R.id.photoexplore_view_pager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Runs on every scroll callback, so the title, pos and both arrows follow the page
				// being scrolled. Arrows are dimmed to 30% and disabled at either end; with 3
				// pictures, pre is off at 0 and next is off at 2.
				setNavTitle(view, String.format("%s / %s", position + 1, urls.size()), !editMode);
				pos = position;
				if (pos <= 0){
					pre.setEnabled(false);
					pre.setAlpha(0.3f);
				}else{
					pre.setEnabled(true);
					pre.setAlpha(1f);
				}

				if (pos >= urls.size() - 1){
					next.setEnabled(false);
					next.setAlpha(0.3f);
				}else{
					next.setEnabled(true);
					next.setAlpha(1f);
				}
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 动态数据视图
	 */
	private void addDynamicView() {
		for (int i = 0; i < urls.size(); i++) {
			TouchImageView imageView = new TouchImageView(getActivity());
			// Outside edit mode every URL is rewritten to its "_b" variant, e.g. "a.jpg" becomes "a_b.jpg".
			// Edit-mode local paths are loaded as they are.
			String u = editMode ? urls.get(i) : urls.get(i).replace(".jpg", "_b.jpg");
			Glide.with(getActivity())
					.load(u)
					.fitCenter()
					.placeholder(R.drawable.bg_none_car_img)
					.crossFade()
					.into(imageView);
			// Appended in URL order, so imageViews.get(i) always shows urls.get(i).
			imageViews.add(imageView);
		}
	}
	
	/**
	 * Serves the prebuilt views; the count comes from urls, so urls and imageViews must have the
	 * same length.
	 */
	private class BannerAdapter extends PagerAdapter{
		
		@Override
		public int getCount() {
			return urls.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The same view instance always stands for a given position, so it is added to the
			// container here and removed again in destroyItem.
			ImageView iv = imageViews.get(position);
			((ViewPager) container).addView(iv);
			String s = urls.get(position);
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("viewpager ", "page click  " + position);
				}
			});
			return iv;
		}

		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
		
		 @Override
	        public boolean isViewFromObject(View arg0, Object arg1) {
	            // Pages are the views themselves, so identity comparison matches a page to its
	            // view.
	            return arg0 == arg1;
	        }
		 
		 @Override
	        public Parcelable saveState() {
	            // Nothing is saved or restored for the pager.
	            return null;
	        }
		 
		 @Override
	        public void restoreState(Parcelable arg0, ClassLoader arg1) {
	        }

	}
	
	 @Override
     public void onDestroyView() {
             // Clears the view references so they are not held after the view hierarchy is torn
             // down.
             super.onDestroyView();
             view = null;
             viewPager = null;
             imageViews = null;
     }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// Done hands the possibly shortened model list back to the calling activity as
			// RESULT_OK under "models", then leaves the screen.
			case R.id.right_button:{
				Intent it = new Intent();
				it.putParcelableArrayListExtra("models", uploadModels);
				getActivity().setResult(Activity.RESULT_OK, it);
				back();
			}break;
			case R.id.photoexplore_pre:{
				// pos is changed before the pager moves, and the scroll listener then sets it
				// again from the position shown.
				viewPager.setCurrentItem(--pos);
			}break;
			case R.id.photoexplore_next:{
				viewPager.setCurrentItem(++pos);
			}break;
			case R.id.photoexplore_save: {
				if (editMode){
					// Deletion removes index pos from the models, views and URLs together, then
					// attaches a new adapter to rebuild the pages. The title shows 0 / 0 once no
					// pictures remain.
					if (uploadModels.size() > 0){
						uploadModels.remove(pos);
						imageViews.remove(pos);
						urls.remove(pos);
						viewPager.setAdapter(new BannerAdapter());
						viewPager.setCurrentItem(pos);
						setNavTitle(view, String.format("%s / %s", urls.size() == 0 ? 0 : pos + 1, urls
								.size()), !editMode);
					}
					return;
				}
				// Save mode renders the displayed drawable into a new bitmap and stores it under a
				// time-based file name.
				TouchImageView imageView = imageViews.get(pos);
				// A TransitionDrawable after a cross-fade, the plain drawable from Glide's memory cache
				Bitmap bitmap = drawableToBitamp(imageView.getDrawable());
				saveImage(getActivity(), bitmap);
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(getActivity(), "保存成功", 0).show();
			}
			break;
		}
	}
	
	/**
	 * The file name is the current time formatted as day-month-year-hour-minute-second.
	 */
	private void saveImage(Context context, Bitmap photo) {
		Calendar c= Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
		String filename = f.format(c.getTime());
		SaveImage saveimg = new SaveImage();
		saveimg.storeImage(context, photo, filename);
	}
	
	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap. An opaque drawable gets the
	 * 16-bit RGB_565 config; any other opacity gets ARGB_8888 to keep transparency.
	 */
	private Bitmap drawableToBitamp(Drawable drawable){
		int w = drawable.getIntrinsicWidth();
	    int h = drawable.getIntrinsicHeight();
	    System.out.println("Drawable转Bitmap");
	    Bitmap bitmap = Bitmap.createBitmap(
	                    w, h,
	                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
	                                    : Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bitmap);
	    // The bounds must be set before draw, so that the drawable fills exactly the w by h
	    // bitmap.
	    drawable.setBounds(0, 0, w, h);
	    drawable.draw(canvas);
		return bitmap;
	}
}
