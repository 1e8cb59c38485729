/*
 * Shows one book page at a time as a bitmap in an image view, with layout and drawing done by
 * native methods. The constructor opens a Reader for the path, hands it and the screen's scaled
 * density to native code, and loads fonts read from files. It then sizes a bitmap to the screen
 * width, parses the book for that size, reads the page count and renders page 0. Taps step through
 * pages by an amount chosen from the tap's horizontal position, clamped to the book's range.
 * addEpisode collects entries into three parallel lists.
 */
package jp.co.sydatra.ebook.view.page.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.sydatra.ebook.io.Reader;

public class EpubRenderer extends ImageView {

	private Reader mReader;
	/**
	 * Stays 1 until parsing reports the real count; it is the upper bound when clamping page
	 * moves.
	 */
	private int mPageCount = 1;
	/**
	 * -1 means nothing is shown yet, so the first renderPage(0) is not skipped.
	 */
	private int mPageIndex = -1;

	/**
	 * Parallel lists filled by addEpisode; the same position in each list describes one entry.
	 */
	private List<String> mTitles = new ArrayList<String>();
	private List<Long> mIndexes = new ArrayList<Long>();
	private List<Long> mParentIndexes = new ArrayList<Long>();

	private String mFont = "/storage/sdcard0/Kinoppy/YuMinPr6N-M.otf";
	private String mSansFont = "/storage/sdcard0/Kinoppy/ipaexg.ttf";
	private String mFamily = "Yu Mincho Pr6N";
	private String mSansFamily = "IPAexGothic";
	private Bitmap mBitmap;

	private Boolean mThumb = false;
	private float mScaledDensity = 1.0f;

	private long mNativeRendererObject = 0;
	
	/**
	 * Creating this field initializes TextRenderer, whose static block loads the native library
	 * before the constructor's first native call.
	 */
	private TextRenderer mText = new TextRenderer();
	
	public EpubRenderer(Context context, String path) {
		super(context);
		
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		mScaledDensity = dm.scaledDensity * 1.0f;

		close();
		try {
			mReader = Reader.createReader(path);
		} catch (Reader.ReaderException e) {
			e.printStackTrace();
			// If the reader cannot be created, the view stays empty: no listeners are attached and
			// no page is rendered.
			return;
		}
		
		init(mReader, mScaledDensity);
		
		if (mThumb) {
			mBitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);			
		} else {
			// Fonts are loaded before parse so layout can measure with them; a font file that
			// cannot be read is skipped.
			byte[] font = getFont(mFont);
			if (font != null) loadFont(font, mFamily, false);
			if (font != null) loadFont(font, mFamily, false);
			byte[] sansFont = getFont(mSansFont);
			if (sansFont != null) loadFont(sansFont, mSansFamily, true);
			
			final int width = dm.widthPixels;
			
			// Page height is the width times 1.41; for example, a width of 1080 gives (int)1522.8,
			// which is 1522 pixels.
			final int height = (int)(width * 1.41);
			
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			
			// Lays the book out for the bitmap's size with scale 1 and no padding; the page count
			// is read only after this.
			parse(width, height, 1f, 0);
			
			boolean isComic = isComic();
			
			int sizes[] = getPageSize(0);
			
			mPageCount = getPageCount();
		}

		for (Long i : mIndexes) {
			Log.d("index", Long.toHexString(i));
		}

		setOnTouchListener(mOnTouch);
		setOnClickListener(mOnClick);

		// Shows the first page, which also moves mPageIndex from -1 to 0.
		renderPage(0);
	}

	/**
	 * Reads the whole file into an array sized by available(), and returns null on an open or read
	 * error so the caller skips that font.
	 */
	private byte[] getFont(String path) {
		try {
			File file = new File(path);
			InputStream is = new FileInputStream(file);
			byte font[] = new byte[is.available()];
			is.read(font);
			is.close();
			return font;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void renderPage(int index) {
		// Asking for the page already shown does nothing, so taps clamped at the first or last
		// page cause no redraw.
		if (index == mPageIndex) {
			return;
		}
		
		if (mThumb) {
			int size[] = new int[2];
			renderThumbnail(mBitmap, size);
			size[0] = size[1];
		} else {
			int size[] = getPageSize(index);
			
			int spread = getSpread(index);
			render(mBitmap, index);
		}
		// The same bitmap is reused for every page: native rendering overwrites it and then it is
		// set on the view.
		setImageBitmap(mBitmap);
		
		mPageIndex = index;
		Toast.makeText(getContext(), String.valueOf(index), Toast.LENGTH_SHORT).show();
	}

	private native void loadFont(byte[] font, String family, boolean sans);

	public native void close();

	private native boolean isForceBinding();

	private native boolean isOMF();

	private native boolean isComic();

	private native long[] parse(int width, int height, float scale, int padding);

	private native int[] getPageSize(int index);

	private native int getSpread(int index);

	private native int getPageCount();

	private native void renderThumbnail(Bitmap bitmap, int[] size);

	private native void render(Bitmap bitmap, int pageIndex);

	private native void init(Reader reader, float density);

	private native void renderClip(Bitmap bitmap, int index, float left, float top, float width, float height);
	
	

	public void addText(int x, int y, int length, int width, int height, int fontSize, int color, boolean bold) {
	}

	public void addImage(int left, int top, int right, int bottom) {
		Rect rect = new Rect(left, top, right, bottom);
	}

	public void addAnchorRect(int left, int top, int right, int bottom) {
	}

	public void addAnchorResultUrl(String url) {
	}

	/**
	 * Appends to all three lists together to keep their positions aligned.
	 */
	public void addEpisode(String title, long index, long parentIndex) {
		mTitles.add(title);
		mIndexes.add(index);
		mParentIndexes.add(parentIndex);
	}

	public void addAnchorResultIndex(long index) {
	}

	private OnTouchListener mOnTouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				final int width = v.getWidth();
				final int height = v.getHeight();
				final float x = event.getX();
				final float y = event.getY();
				
				// The view is split into four columns, each moving by its own page step
				int delta[] = new int[] {10, 1, -1, -10};
				// x * 4 / width picks one of four columns, clamped to 0..3. With width 1000, x 900
				// gives column 3 and a step of -10, while x 100 gives column 0 and +10.
				int column = Math.min(Math.max((int)((x * 4) / width), 0), delta.length - 1);
				int page = delta[column];
				
				// The target is clamped to 0..mPageCount-1, so from page 5 a -10 step lands on
				// page 0.
				page = Math.min(Math.max(mPageIndex + page, 0), mPageCount - 1);
				
				renderPage(page);
			}
			// Returning false leaves the event unconsumed, so other handling of the touch still
			// runs.
			return false;
		}

	};
	
	private OnClickListener mOnClick = new OnClickListener() {
		
	    @Override
	    public void onClick(View v) {
	    	return;
	    }
	};
	
	private native int getBinding();
	private native int getIndexList();
	private native int getBookType();
	private native int getInitialBinding();
}
