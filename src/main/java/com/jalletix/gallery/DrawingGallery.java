package com.jalletix.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.jalletix.drawithme.gtalk.MainApplication;
import com.jalletix.drawithme.gtalk.R;
import com.jalletix.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows drawings saved under Utils.getMediaPath() in a Gallery strip, with the chosen one enlarged
 * in picView.
 */
public class DrawingGallery extends Activity {

	/* Class declarations and definitions */
	public class PicAdapter extends BaseAdapter {

		int defaultItemBackground;

		Bitmap placeholder;

		/** Context associated with this Gallery View */
		private Context galleryContext;

		/** Arraylist to store all images to be shown in the gallery */
		private ArrayList<Bitmap> imageBitmaps = new ArrayList<Bitmap>();

		/** 
		 * Class constructor
		 */
		public PicAdapter(Context c) {
			galleryContext = c;

			placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.icon72);

			// The item background is the first PicGallery attribute, or 0 when unset. The
			// TypedArray must be recycled after reading.
			TypedArray styleAttrs = galleryContext.obtainStyledAttributes(R.styleable.PicGallery);
			defaultItemBackground = styleAttrs.getResourceId(0, 0);
			styleAttrs.recycle();
		}

		/** 
		 * Should delete all the items from the list adapter and remove all the drawings
		 * from cache.
		 */
		public void removeAllItems(){
			synchronized (this) {
				imageBitmaps.clear();
				super.notifyDataSetChanged();
			}
		}

		/**
		 * Returns the size of the image array - representing the number of items to be displayed 
		 * in the gallery view  
		 */
		public int getCount() {
			// Each call also hides the preview when there are no drawings and shows it otherwise.
			if(imageBitmaps.size() == 0)
				picView.setVisibility(View.GONE);
			else
				picView.setVisibility(View.VISIBLE);

			return imageBitmaps.size();
		}

		/**
		 * Returns the item at specified position
		 */
		public Object getItem(int position) {
			return imageBitmaps.get(position);
		}

		/**
		 * Returns the id of the item at specified position
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns an ImageView that displays drawing at the specfied position in the set of images.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built for every item, each 200x125 px with the drawing fitted
			// inside.
			ImageView imageView = new ImageView(galleryContext);
			imageView.setImageBitmap(imageBitmaps.get(position));
			imageView.setLayoutParams(new Gallery.LayoutParams(200, 125));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundResource(defaultItemBackground);
			return imageView;
		}

		/**
		 * This does not notify the gallery; callers re-set the adapter to refresh it.
		 */
		public void addPic(Bitmap newPic) {
			imageBitmaps.add(newPic);
		}

		/**Returns the selected screen shot at a specified position*/
		public Bitmap getPic(int posn) {
			return imageBitmaps.get(posn);
		}
	}

	/* Instance variables, constants */
	private ImageView picView;
	private Gallery picGallery;
	private PicAdapter imgAdapt;
	private final int PICKER = 1;
	private int currentPic = 0;

	public String[] allFiles;

	ImageButton deleteBtn = null, homeBtn = null;
	TextView emptyView = null;

	/**Load images from the media storage and set the list adapter appropriately*/
	void loadImagesFromGallery(){
		File imageDir = new File(Utils.getMediaPath());

		// list() returns null when the folder is missing. Every file adds exactly one entry, even
		// when decoding yields null, so gallery position i matches allFiles[i] for deletion.
		allFiles = imageDir.list();

		int MAX_IMAGE_WIDTH = 600;
		int MAX_IMAGE_HEIGHT = 400;

		imgAdapt.removeAllItems();

		// The media folder may not exist yet
		if(allFiles == null)
			return;

		/** Load each drawing of the media folder one by one*/
		for(String currentFile : allFiles) {

			/** Path of the current drawing */
			String pictureFile = Utils.getMediaPath() + "/" + currentFile;

			/** BMP Options*/
			BitmapFactory.Options options = new BitmapFactory.Options();

			/** Read the picture size only */
			options.inJustDecodeBounds = true;

			// A bounds-only decode returns no bitmap but fills outWidth and outHeight.
			BitmapFactory.decodeFile(pictureFile, options);

			/**Sample size*/
			int currentHeight = options.outHeight;
			int currentWidth = options.outWidth;
			int scale = 1;

			// Landscape images are scaled by height, the others by width. For example, 1200x800
			// gives round(800/400)=2, decoding to 600x400, while 1000x500 gives round(1.25)=1,
			// keeping full size. A result of 0 acts as 1.
			if (currentHeight > MAX_IMAGE_HEIGHT || currentWidth > MAX_IMAGE_WIDTH) {
				if (currentWidth > currentHeight) {
					scale = Math.round((float) currentHeight / (float) MAX_IMAGE_HEIGHT);
				} else {
					scale = Math.round((float) currentWidth / (float) MAX_IMAGE_WIDTH);
				}
			}

			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;

			/**Create a bitmap of the file*/
			Bitmap image = BitmapFactory.decodeFile(pictureFile, options);

			/** Add the bitmap to the adapter */
			imgAdapt.addPic(image);

			/** Set the adapter */
			picGallery.setAdapter(imgAdapt);

			/**Scale*/
			picView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		// After a reload the preview shows the first drawing.
		if (imgAdapt.getCount() > 0)
			picView.setImageBitmap(imgAdapt.getPic(0));
	}

	/** Sets up the gallery screen */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gallery);

		AdView adView = (AdView)this.findViewById(R.id.adView);
		if(Utils.isAdsEnabled()==true) {
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
			adView.setVisibility(View.VISIBLE);
		} else
			adView.setVisibility(View.GONE);

		// This analytics session is ended in onStop.
		MainApplication.tracker.startNewSession("UA-XXXXXXXX-X", 30, this);
		MainApplication.tracker.trackPageView("/Gallery");

		/** Access the image view from the layout */
		picView = (ImageView) findViewById(R.id.picture);

		/** Access the Gallery view from the layout */
		picGallery = (Gallery) findViewById(R.id.gallery);

		/** Set an empty view to the gallery view */
		picGallery.setEmptyView(findViewById(android.R.id.empty));

		/** Create a new instance of the Image Adapter. "this" refers to current Activity */
		imgAdapt = new PicAdapter(this);

		/** Set the adapter for the gallery */
		picGallery.setAdapter(imgAdapt);

		//delete the selected photo
		deleteBtn = (ImageButton) findViewById(R.id.btnClearBoard);
		deleteBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				int selectedPos = picGallery.getSelectedItemPosition();

				// INVALID_POSITION means nothing is selected. The message then depends on whether
				// any drawings exist at all.
				if (selectedPos != AdapterView.INVALID_POSITION) {
					String fileName = allFiles[selectedPos];
					File fileToDelete = new File(Utils.getMediaPath() + "/" + fileName);
					boolean deleted = fileToDelete.delete();

					if (deleted) {
						Toast.makeText(DrawingGallery.this, "Drawing deleted successfully " + fileName, Toast.LENGTH_SHORT).show();
						// Reloading re-reads the folder, so allFiles and the adapter line up again
						// after the deletion.
						loadImagesFromGallery();
					} else {
						Toast.makeText(DrawingGallery.this, "Drawing " + fileName + " deletion failed", Toast.LENGTH_SHORT).show();
					}

				} else {
					if (imgAdapt.getCount() > 0) {
						Toast.makeText(DrawingGallery.this, "Select a drawing before deleting it", Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(DrawingGallery.this, "There are no drawings available for deletion", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		homeBtn = (ImageButton) findViewById(R.id.leftmenu);
		homeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});

		/** Create an OnItemClickListener for the gallery */
		picGallery.setOnItemClickListener(new OnItemClickListener() {

			/** Handle click events on a Gallery Item */
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				picView.setImageBitmap(imgAdapt.getPic(position));
			}
		});

		/** Create an on item selected listener for the gallery */
		picGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			/** Handle the selection events on the gallery */
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				picView.setImageBitmap(imgAdapt.getPic(position));
			}

			/** Implement an on nothing selected listener */
			public void onNothingSelected(AdapterView<?> arg0) {
				// Clears the preview when the gallery has no selection.
				picView.setImageBitmap(null);
			}

		});

		/** Retrieve images from the media folder */
		loadImagesFromGallery();
	}

	/** Respond to picker launch result */
	protected void onActivityResult(int rqstCode, int rsltCode, Intent rtrndData) {
		if (rsltCode == RESULT_OK) {
			switch (rqstCode) {
			case PICKER:
				/**Grab the choice*/
				Uri imageUri = rtrndData.getData();

				String path = null;
				String[] medData = { MediaStore.Images.Media.DATA};
				// With a cursor, the media store's DATA column gives the file path. Otherwise the
				// URI's own path is used.
				Cursor cursor = managedQuery(imageUri, medData, null, null, null);
				if (cursor != null) {
					//the user picked from album
					int clmIx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(clmIx);
				} else {
					//the user picked from other sources 
					path = imageUri.getPath();
				}

				if (imageUri != null) {
					/** The the new image should be normalized */
					int MAX_IMAGE_WIDTH = 600;
					int MAX_IMAGE_HEIGHT = 400;

					/**Creating a bitmap*/                                  
					/** BMP Options*/
					BitmapFactory.Options options = new BitmapFactory.Options();

					/** Read the picture size only */
					options.inJustDecodeBounds = true;
					// Uses the same bounds-only read and sample-size rule as
					// loadImagesFromGallery.
					BitmapFactory.decodeFile(path, options);

					/**Sample size*/
					int currentHeight = options.outHeight;
					int currentWidth = options.outWidth;
					int scale = 1;
					if (currentHeight > MAX_IMAGE_HEIGHT || currentWidth > MAX_IMAGE_WIDTH) {                 
						if (currentWidth > currentHeight) {
							scale = Math.round((float) currentHeight / (float)MAX_IMAGE_HEIGHT);
						} else {
							scale = Math.round((float) currentWidth / (float)MAX_IMAGE_WIDTH);
						}
					}

					options.inSampleSize = scale;
					options.inJustDecodeBounds = false;
					/**Create a bitmap of the file*/
					Bitmap image = BitmapFactory.decodeFile(path, options);

					/**Add to the array*/
					imgAdapt.addPic(image);

					/** Set the adapter*/
					picGallery.setAdapter(imgAdapt);

					/**Set image view image*/
					picView.setImageBitmap(image);

					/**Scale*/
					picView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				break;
			}
		}
		/**Superclass method call*/
		super.onActivityResult(rqstCode, rsltCode, rtrndData);
	}

	/**
	 * Called when the activity is about to go to background
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the tracker session started in onCreate.
		MainApplication.tracker.stopSession();
	}
}
