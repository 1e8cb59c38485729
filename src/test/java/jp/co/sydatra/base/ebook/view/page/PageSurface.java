/*
 * Gives the viewer's SurfaceView a SurfaceHolder whose canvas draws into an in-memory bitmap, so
 * tests can read back the pixels of each page. The constructor tells every callback the view
 * registered on its Robolectric fake holder that the surface was created and sized, passing this
 * holder, so the viewer's later lockCanvas calls land in the bitmap. destroy reports the surface's
 * end to the same callbacks and belongs before the activity is destroyed. listMachineFont is
 * separate: it copies a machine font into the app's fonts directory and adds it to the global font
 * list, which the caller must undo.
 */
package jp.co.sydatra.base.ebook.view.page;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jp.co.sydatra.base.ebook.util.DirectoryUtil;
import jp.co.sydatra.base.ebook.util.FontInformation;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.ebook.Tap;

/**
 * The surface of the viewer's page view, as Android's window manager hands it to the view: here a bitmap of the
 * view's size that the viewer draws its pages on.
 */
public final class PageSurface implements SurfaceHolder {

	/** The viewer's page view. */
	public final SurfaceView view;
	/** What the viewer drew. */
	public final Bitmap screen;

	/** Finds the page view in the activity's window and hands it its surface. */
	public PageSurface(Activity viewer) {
		view = Tap.first(viewer.getWindow().getDecorView(), SurfaceView.class);
		// Sized from the view, so the activity must already be laid out: Bitmap.createBitmap
		// throws on a zero width or height.
		screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Callbacks are taken from the fake holder, where the view registered them, because
		// addCallback here keeps nothing.
		for (Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(this);
			callback.surfaceChanged(this, 1, view.getWidth(), view.getHeight());
		}
	}

	/** As Android does when the viewer's window goes away, before the activity ends. */
	public void destroy() {
		for (Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(this);
		}
	}

	/** The config lists the fonts: this one is a font file of the machine under its listed name. */
	public static FontInformation listMachineFont() throws IOException {
		FontInformation font = new FontInformation();
		font.setFamilyName("DejaVu Sans");
		font.setPath("DejaVuSans.ttf");
		font.setFontType(FontInformation.FontType.DOWNLOAD);
		font.setSansSerif(true);
		// Throws an IOException when the machine has no DejaVu font at this path; REPLACE_EXISTING
		// lets repeated tests overwrite the copy.
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(),
				new File(DirectoryUtil.getFontsDir(false), "DejaVuSans.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// FONT_LIST is shared static state: the caller keeps the returned font and removes it
		// after its test.
		HyBookDefine.FONT_LIST.add(font);
		return font;
	}

	@Override
	public Canvas lockCanvas() {
		// Every call wraps the same bitmap, so drawing is already in screen when
		// unlockCanvasAndPost runs and it has nothing to post.
		return new Canvas(screen);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		// The dirty rectangle is ignored; the whole bitmap stays drawable.
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
	}

	@Override
	public Rect getSurfaceFrame() {
		// The bitmap's bounds, which match the view's size when this holder was built.
		return new Rect(0, 0, screen.getWidth(), screen.getHeight());
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	/**
	 * Registrations are dropped: the constructor and destroy reach the callbacks through the fake
	 * holder.
	 */
	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
