/*
 * Opens the `.book` entry in an HBReader with DotBookEngine, splits its content into pages, and
 * draws those pages into bitmaps. While drawing, it records text, image and link areas with the
 * highlight manager. The constructor opens the engine and fills mBookInfo. parseContent then
 * builds the fonts, mReflower and mPages, reflowing on the calling thread only as far as the page
 * that holds the requested character index. AsyncReflowTask lays out the remaining pages and
 * appends them to that same list, so getMaxPage grows while the task runs. Page layout and drawing
 * calls on the engine go through mLock, because the background task and the caller share one
 * reflower and one reflow object.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.sydatra.dotbookengine.engine.DotBookEngine;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePage;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageCharacterElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageCharacterRunElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageEntity;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageImageElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageImageMapArea;
import jp.co.sydatra.dotbookengine.engine.DotBookEnginePageLineElement;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineRect;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflow;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflowParam;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineReflower;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineRendering;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineToc;
import jp.co.sydatra.dotbookengine.engine.DotBookEngineTocElement;
import jp.co.sydatra.dotbookengine.font.GaijiUnicodeToUnicode;
import jp.co.sydatra.dotbookengine.font.GaijiUnicodeToYuminICGaijiUnicode;
import jp.co.sydatra.dotbookengine.font.KigoUnicodeToUnicode;
import jp.co.sydatra.dotbookengine.font.KigoUnicodeToYuminICGaijiUnicode;
import jp.co.sydatra.dotbookengine.graphics.FontContext;
import jp.co.sydatra.dotbookengine.graphics.FontContextSet;
import jp.co.sydatra.dotbookengine.graphics.FontManager;
import jp.co.sydatra.dotbookengine.io.ResettableInputStream;
import jp.co.sydatra.dotbookengine.io.SeekableInputStream;
import jp.co.sydatra.ebook.core.HBCoreUtil;
import jp.co.sydatra.ebook.core.common.config.HBFont;
import jp.co.sydatra.ebook.core.common.reader.HBBookFile;
import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.data.PageInfo;
import jp.co.sydatra.ebook.core.renderer.text.ImageAttribute;
import jp.co.sydatra.ebook.core.renderer.text.TextAttribute;
import jp.co.sydatra.ebook.core.util.AsyncTaskCompat;
import jp.co.sydatra.ebook.core.util.DebugUtil;

public class NativeDotBookRenderer extends AbstractRenderer {
	/**
	 * Fair lock held around every reflower.next, entitize and render call, so the foreground
	 * thread and AsyncReflowTask never drive the engine at the same time.
	 */
	private final ReentrantLock mLock = new ReentrantLock(true);

	private DotBookEngine mEngine;
	/**
	 * parseContent replaces this list, and the same list object is passed to AsyncReflowTask,
	 * which keeps appending pages to it. Indexes into it are page indexes everywhere in this
	 * class.
	 */
	private ArrayList<DotBookEnginePageWrapper> mPages = new ArrayList<NativeDotBookRenderer.DotBookEnginePageWrapper>();

	private DotBookEngineReflower mReflower;
	private FontManager mFontManager;

	private HBFont mMainFont = null;
	private HBFont mMidashiFont = null;

	private AsyncTaskCompat<Void, DotBookEnginePage, Boolean> mReflowTask = null;

	private final Paint mPageFilterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mAntiInvertPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * Placeholder until the constructor reads the real density from HBCoreUtil; getTextScale
	 * multiplies the user text scale by it.
	 */
	private float mDensity = 1.5f;

	/**
	 * Picks the first reader entry whose lower-cased name ends in `.book` and opens the engine on
	 * it through a seekable adapter over HBBookFile.
	 */
	public NativeDotBookRenderer(HBReader bookFiles, boolean enableCache) throws Renderer.RendererException {
		super(bookFiles, enableCache);

		try {
			String dotBookPath = null;
			for (String path : bookFiles.getEntries()) {
				if (path.toLowerCase().endsWith(".book")) {
					dotBookPath = path;
					break;
				}
			}
			// This exception is thrown inside the try, so the catch below rewraps it like any
			// other failure.
			if (dotBookPath == null)
				throw new Renderer.RendererException(Renderer.RendererException.ErrorCode.CONSTRUCTOR_ERROR, "DotBook file not found");

			final HBBookFile epubFileRef = bookFiles.getBookFile(dotBookPath);
			DotBookEngine engine = new DotBookEngine();
			// Adapter that lets the engine read and seek the book entry directly through
			// HBBookFile without copying it.
			engine.open(new SeekableInputStream() {
				@Override
				public void close() throws IOException {
					epubFileRef.close();
				}

				@Override
				public int read(ByteBuffer buffer) throws IOException {
					return epubFileRef.get(buffer);
				}

				@Override
				public int position() throws IOException {
					return epubFileRef.getPosition();
				}

				// Maps the engine's three whence values to origins 0, 1 and 2 of HBBookFile.seek
				// and returns the position after the move, as the engine expects.
				@Override
				public int seek(SeekableInputStream.Whence whence, int offset) throws IOException {
					switch (whence) {
						case FromBegin :
							epubFileRef.seek(offset, 0);
							break;
						case FromCurrent :
							epubFileRef.seek(offset, 1);
							break;
						case FromEnd :
							epubFileRef.seek(offset, 2);
							break;
						default :
							throw new IOException("illegal whence.");
					}
					return epubFileRef.getPosition();
				}
			});

			mEngine = engine;
			mDensity = HBCoreUtil.getDensity();

			mBookInfo.setTitle(mEngine.contentMetadata().title());
			mBookInfo.setAuthor(mEngine.contentMetadata().author());
			mBookInfo.setPublisher(mEngine.contentMetadata().publisher());
			// Content type is 0 for comics and 1 otherwise; parseContent sets the same value again
			// after layout.
			mBookInfo.setContentType(!mEngine.contentIsComic() ? 1 : 0);
			mBookInfo.setForceBinding(false);
			mBookInfo.setForceTextSize(false);
			mBookInfo.setGraffitiDrawingEnabled(mEngine.contentIsComic());

			mBookInfo.setBookFormat("DotBook");
		} catch (Exception e) {
			throw new Renderer.RendererException(Renderer.RendererException.ErrorCode.CONSTRUCTOR_ERROR, "", e);
		}
	}

	@Override
	public Bitmap getThumbnail(int width, int height) {
		try {
			initFonts(null, null);
		} catch (Renderer.RendererException e) {
			DebugUtil.printStackTrace(e);
		}
		// Lays out only the first page at a small font scale in a fixed portrait frame of the
		// requested height, then renders it straight into a new bitmap.
		boolean isCartoon = mEngine.contentIsComic();

		DotBookEngineReflowParam param = new DotBookEngineReflowParam();
		switch (mEngine.contentPageBinding()) {
			case Left :
				param.pageBinding = DotBookEngineReflowParam.Binding.Left;
				break;
			case Right :
			default :
				param.pageBinding = DotBookEngineReflowParam.Binding.Right;
				break;
		}
		switch (mEngine.contentTextOrientation()) {
			case Horizontal :
				param.textOrientation = DotBookEngineReflowParam.Orientation.Horizontal;
				break;
			case Vertical :
			default :
				param.textOrientation = DotBookEngineReflowParam.Orientation.Vertical;
				break;
		}
		param.screenLayout = DotBookEngineReflowParam.ScreenLayout.FixedPortrait;

		// A comic keeps its ideal aspect ratio at the given height; for example, ideal 600x900
		// with height 400 gives width 600*400/900 = 266.67, so the bitmap is 266 pixels wide.
		// Other content uses a width of 0.7 times the height, for example 280 for height 400.
		if (isCartoon && mEngine.contentIdealSize().width() > 0 && mEngine.contentIdealSize().height() > 0) {
			param.renderingWidth = mEngine.contentIdealSize().width() * height / mEngine.contentIdealSize().height();
			param.renderingHeight = height;
		} else {
			param.renderingWidth = height * 0.7f;
			param.renderingHeight = height;
		}

		DebugUtil.logd("idealSize: %f %f", mEngine.contentIdealSize().width(), mEngine.contentIdealSize().height());
		DebugUtil.logd("renderingSize: %f %f", param.renderingWidth, param.renderingHeight);

		// padding
		param.bottomMargin = 2.7f;
		param.rightMargin = 2.7f;
		param.topMargin = 2.7f;
		param.leftMargin = 2.7f;

		param.lineSpacing = 2.7f;
		param.fontScale = 0.3f;

		// This assigns the shared reflower field, so a later parseContent call builds a new one
		// with the real layout parameters.
		mReflower = mEngine.reflow(param);

		Bitmap bitmap = Bitmap.createBitmap((int) param.renderingWidth, (int) param.renderingHeight, Bitmap.Config.ARGB_8888);
		DotBookEngineReflow reflow = new DotBookEngineReflow(mFontManager);
		mLock.lock();
		try {
			// Passing null as the previous page asks for the first page; a null page in the result
			// means there was nothing to lay out, and the method returns null.
			Pair<DotBookEnginePageEntity, DotBookEnginePage> newReflowerAndPage = mReflower.next(reflow, null, true, true);
			if (newReflowerAndPage.second != null) {
				DotBookEngineRendering rendering = new DotBookEngineRendering(bitmap, mFontManager);
				DotBookEnginePageEntity entity = newReflowerAndPage.second.entitize(rendering);
				entity.render(rendering);
				return bitmap;
			}
		} finally {
			mLock.unlock();
		}

		return null;
	}

	/**
	 * Cancels any running background reflow and clears the cached page info before building a new
	 * layout. It returns the index of the page that contains config.getCharIndex().
	 */
	@Override
	public int parseContent(ReflowConfig config) throws Renderer.RendererException {
		if (mReflowTask != null && !mReflowTask.isCancelled())
			mReflowTask.cancel();

		mPageInfoMap.clear();

		// The fonts are rebuilt only when the main or heading font has changed since the last
		// call.
		initFonts(config.getMainFont(), config.getMidashiFont());

		boolean isCartoon = mEngine.contentIsComic();

		float scale = getTextScale(config.getTextScale(), config.isSpread(), config.getScreenCategory());

		DotBookEngineReflowParam param = new DotBookEngineReflowParam();
		// Binding 1 forces left binding with horizontal text and binding 2 forces right binding
		// with vertical text. Any other value takes binding and orientation from the book and
		// fills in whichever one is undefined from the other.
		switch (config.getBinding()) {
			case 1 :
				param.pageBinding = DotBookEngineReflowParam.Binding.Left;
				param.textOrientation = DotBookEngineReflowParam.Orientation.Horizontal;
				break;
			case 2 :
				param.pageBinding = DotBookEngineReflowParam.Binding.Right;
				param.textOrientation = DotBookEngineReflowParam.Orientation.Vertical;
				break;
			default :
				// page-binding は冊子の側で指定されていればそれに従う
				switch (mEngine.contentPageBinding()) {
					case Left :
						param.pageBinding = DotBookEngineReflowParam.Binding.Left;
						mBookInfo.setBinding(ReflowConfig.BINDING_LEFT);
						break;
					// Right falls through to the default case, so the reflow parameter is set to
					// right binding for both Right and Undefined.
					case Right :
						mBookInfo.setBinding(ReflowConfig.BINDING_RIGHT);
					default :
						param.pageBinding = DotBookEngineReflowParam.Binding.Right;
						break;
				}
				// text-orientation は冊子の側で指定されていればそれに従う
				switch (mEngine.contentTextOrientation()) {
					case Horizontal :
						param.textOrientation = DotBookEngineReflowParam.Orientation.Horizontal;

						// page-binding が無指定で text-orientation が横の場合は
						// とりあえず左綴じとして扱う
						if (mEngine.contentPageBinding() == DotBookEngine.PageBinding.Undefined) {
							param.pageBinding = DotBookEngineReflowParam.Binding.Left;
						}
						break;
					case Vertical :
					default :
						// page-binding が無指定で text-orientation が縦の場合は
						// とりあえず右綴じとして扱う
						if (mEngine.contentPageBinding() == DotBookEngine.PageBinding.Undefined) {
							param.pageBinding = DotBookEngineReflowParam.Binding.Right;
						}
						param.textOrientation = DotBookEngineReflowParam.Orientation.Vertical;
						break;
				}
				break;
		}
		param.screenLayout = DotBookEngineReflowParam.ScreenLayout.FixedPortrait;

		// This is the binding value mBookInfo keeps; it always follows the parameter handed to the
		// engine, including the values derived from orientation above.
		if (param.pageBinding == DotBookEngineReflowParam.Binding.Left) {
			mBookInfo.setBinding(ReflowConfig.BINDING_LEFT);
		} else {
			mBookInfo.setBinding(ReflowConfig.BINDING_RIGHT);
		}

		// A comic with a usable ideal size is laid out at that size, and renderToBitmap scales it
		// to the screen later. All other content is laid out at the page rectangle's size.
		if (isCartoon && mEngine.contentIdealSize().width() > 0 && mEngine.contentIdealSize().height() > 0) {
			param.renderingWidth = mEngine.contentIdealSize().width();
			param.renderingHeight = mEngine.contentIdealSize().height();
		} else {
			param.renderingWidth = config.getPageRect().width();
			param.renderingHeight = config.getPageRect().height();
		}

		DebugUtil.logd("idealSize: %f %f", mEngine.contentIdealSize().width(), mEngine.contentIdealSize().height());
		DebugUtil.logd("renderingSize: %f %f", param.renderingWidth, param.renderingHeight);

		// padding
		Rect rect = getMarginFromBlankLevel(config.getBlankLevel(), scale, config.isSpread(), config.getBinding() != ReflowConfig.BINDING_LEFT, config.getScreenCategory());
		param.leftMargin = rect.left;
		param.topMargin = rect.top;
		param.rightMargin = rect.right;
		param.bottomMargin = rect.bottom;

		param.lineSpacing = getLinePitchRatioFromBlankLevel(config.getBlankLevel(), scale);
		param.fontScale = scale;

		mReflower = mEngine.reflow(param);

		long coverIdx = mEngine.coverAbsoluteIndex();
		long tocIdx = mEngine.tocAbsoluteIndex();

		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Long> episodes = new ArrayList<Long>();
		// Episode labels start with the cover and, when the book has a valid TOC index, the TOC
		// page. Next come the TOC entries, each paired with the absolute character index its
		// anchor resolves to.
		if (isLegalAbsoluteIndex(tocIdx)) {
			labels.add((HBCoreUtil.getContext().getString(jp.co.sydatra.ebook.core.R.string.hbcore_book_cover)));
			labels.add((HBCoreUtil.getContext().getString(jp.co.sydatra.ebook.core.R.string.hbcore_book_toc)));
			episodes.add(coverIdx);
			episodes.add(tocIdx);
		} else {
			labels.add((HBCoreUtil.getContext().getString(jp.co.sydatra.ebook.core.R.string.hbcore_book_cover)));
			episodes.add(coverIdx);
		}

		DotBookEngineToc toc = mEngine.toc();
		for (int i=0; i<toc.elementsLength(); i++) {
			DotBookEngineTocElement e = toc.elementAt(i);
			// Only entries whose href is an in-book fragment are used; for example, "#ch2" is
			// resolved by looking up "ch2".
			if (e.title() == null || e.href() == null || !e.href().startsWith("#")) {
				continue;
			}

			long ni = mReflower.fragmentAbsoluteIndex(e.href().substring(1));
			labels.add(e.title());
			episodes.add(ni);
		}

		mBookInfo.setEpisodes(labels, episodes);

		int page;
		ArrayList<DotBookEnginePageWrapper> list = new ArrayList<DotBookEnginePageWrapper>();
		DotBookEngineReflow reflow = new DotBookEngineReflow(mFontManager);
		DotBookEnginePage prev = null;

		// Pages are laid out one at a time under the lock, each continuing from the previous page,
		// until the end of the book or a page starting past the target. For example, with page
		// starts 0, 500 and 1000 and target 700, the third page triggers the stop and index 1 is
		// returned.
		while (true) {
			Pair<DotBookEnginePageEntity, DotBookEnginePage> newReflowerAndPage;
			mLock.lock();
			try {
				newReflowerAndPage = mReflower.next(reflow, prev, false, true);
			} finally {
				mLock.unlock();
			}
			// When the end is reached before the target, the last page is returned.
			if (newReflowerAndPage.second == null) {
				page = list.size() - 1;
				break;
			}
			list.add(new DotBookEnginePageWrapper(newReflowerAndPage.second));
			prev = newReflowerAndPage.second;
			// The first page that starts after the target character index does not contain it, so
			// the page before it is returned. The rest of the book is reflowed by AsyncReflowTask,
			// which continues from prev.
			if (prev.characterIndex() > config.getCharIndex()) {
				page = list.size() - 2;
				break;
			}
		}

		// Comics are neither searchable nor selectable, and they force binding and text size.
		// mBookInfo records the page size used for layout, which renderToBitmap scales from.
		isCartoon = mEngine.contentIsComic();
		mBookInfo.setProgressState(1);
		mBookInfo.setTextScale(scale);
		mBookInfo.setSearchable(isCartoon ? 0 : 2);
		mBookInfo.setSelectable(!isCartoon);
		mBookInfo.setContentType(!isCartoon ? 1 : 0);
		mBookInfo.setForceBinding(isCartoon);
		mBookInfo.setForceTextSize(isCartoon);
		mBookInfo.setPageSize((int) param.renderingWidth, (int) param.renderingHeight);

		// Publishing the partial list here lets callers page through the laid-out part while the
		// rest is still being built.
		mPages = list;

		if (mReflowTask != null)
			mReflowTask.cancel();

		// The task continues from the last page in the list using the same reflower and reflow
		// object that the loop above used.
		mReflowTask = new AsyncReflowTask(mReflower, reflow, list).executeParallel();

		return page;
	}

	/**
	 * Null fonts fall back to the system font. If both fonts match the previous call, the existing
	 * FontManager is kept so its loaded fonts are reused.
	 */
	private void initFonts(HBFont mainFont, HBFont midashiFont) throws Renderer.RendererException {
		if (mainFont == null) {
			mainFont = FontUtil.getSystemFont();
		}
		if (midashiFont == null) {
			midashiFont = FontUtil.getSystemFont();
		}
		if (mMainFont != null && mMidashiFont != null && mMainFont.contentEquals(mainFont) && mMidashiFont.contentEquals(midashiFont)) {
			return;
		}
		mMainFont = mainFont;
		mMidashiFont = midashiFont;

		final FontUtil.FontContext minchoFontContext = FontUtil.getFontContext(mainFont);
		final FontUtil.FontContext gothicFontContext = FontUtil.getFontContext(midashiFont);
		final FontUtil.FontContext gaijiFontContext = FontUtil.getFontContextForICGaiji();
		final FontUtil.FontContext supportFontContext = FontUtil.getFontContextForHanazono();

		// Each font context is opened lazily on first use and then cached. The getters are
		// synchronized so that concurrent layout and drawing create each context only once, and a
		// failed open falls back to the engine's default context.
		mFontManager = new FontManager() {
			private FontContext mincho = null;
			private FontContext gothic = null;
			private FontContext gaiji = null;
			private FontContext support = null;

			@Override
			public FontContextSet createMincho() {
				// Each set lists fonts in order of preference; the Hanazono-backed support font
				// comes last.
				return FontContextSet.create(new FontContextSet.Data[] {
						new FontContextSet.Data(getMincho(), null),
						new FontContextSet.Data(getSupport(), null),
				});
			}

			@Override
			public FontContextSet createGothic() {
				return FontContextSet.create(new FontContextSet.Data[] {
						new FontContextSet.Data(getGothic(), null),
						new FontContextSet.Data(getSupport(), null),
				});
			}

			@Override
			public FontContextSet createGaiji() {
				// Gaiji and kigo characters go through a code table for each font, because each
				// font in the chain needs the character's code translated for it.
				return FontContextSet.create(new FontContextSet.Data[] {
						new FontContextSet.Data(getGaiji(), GaijiUnicodeToYuminICGaijiUnicode.staticTable),
						new FontContextSet.Data(getMincho(), GaijiUnicodeToUnicode.staticTable),
						new FontContextSet.Data(getSupport(), GaijiUnicodeToUnicode.staticTable),
				});
			}

			@Override
			public FontContextSet createKigo() {
				return FontContextSet.create(new FontContextSet.Data[] {
						new FontContextSet.Data(getGaiji(), KigoUnicodeToYuminICGaijiUnicode.staticTable),
						new FontContextSet.Data(getMincho(), KigoUnicodeToUnicode.staticTable),
						new FontContextSet.Data(getSupport(), KigoUnicodeToUnicode.staticTable),
				});
			}

			private synchronized FontContext getMincho() {
				if (mincho == null)
					try {
						mincho = FontContext.create(new ResettableFontStream(minchoFontContext.openChannel()));
					} catch (IOException e) {
						mincho = FontContext.createDefault();
					}
				return mincho;
			}

			private synchronized FontContext getGothic() {
				if (gothic == null)
					try {
						gothic = FontContext.create(new ResettableFontStream(gothicFontContext.openChannel()));
					} catch (IOException e) {
						gothic = FontContext.createDefault();
					}
				return gothic;
			}

			private synchronized FontContext getGaiji() {
				if (gaiji == null)
					try {
						gaiji = FontContext.create(new ResettableFontStream(gaijiFontContext.openChannel()));
					} catch (IOException e) {
						gaiji = FontContext.createDefault();
					}
				return gaiji;
			}

			private synchronized FontContext getSupport() {
				if (support == null)
					try {
						support = FontContext.create(new ResettableFontStream(supportFontContext.openChannel()));
					} catch (IOException e) {
						support = FontContext.createDefault();
					}
				return support;
			}
		};
	}

	@Override
	public boolean setColorFilterType(int type) {
		super.setColorFilterType(type);
		mPageFilterPaint.setColorFilter(PageColorFilter.getColorFilter(type));
		// Only the low-contrast filter uses a separate paint for the anti-invert region; every
		// other filter clears it, so that region is drawn like the rest of the page.
		if (type == PageColorFilter.InnerFilterType.LOW_CONTRAST) {
			mAntiInvertPaint.setColorFilter(PageColorFilter.getColorFilter(PageColorFilter.InnerFilterType.LOW_CONTRAST_ANTI_INVERT));
		} else {
			mAntiInvertPaint.setColorFilter(null);
		}
		return true;
	}

	@Override
	public void buildCache(int pageIndex) {
	}

	@Override
	public void recycleCache() {
	}

	@Override
	public void prepareForRender(int pageIndex) {
	}

	@Override
	public void render(Canvas canvas, RectF pageRect, boolean layoutOffsetAdjust, int pageIndex) {
	}

	@Override
	public Bitmap renderToBitmap(Bitmap bitmap, RectF pageRect, int pageIndex) throws Renderer.RendererException {
		// The scale maps layout coordinates, sized by mBookInfo's page size, to the target
		// rectangle. For example, a layout width of 600 drawn into a 1200-wide rectangle gives
		// scaleX 2.
		float scaleX = pageRect.width() / mBookInfo.getPageWidth();
		float scaleY = pageRect.height() / mBookInfo.getPageHeight();
		mHilightManager.newPage(pageIndex);

		float[] matrix = new float[9];
		Matrix mat = new Matrix();
		mat.setScale(scaleX, scaleY);
		mat.getValues(matrix);

		int charactersCount = 0;
		boolean hasText = false;
		DotBookEnginePageWrapper wrapper = mPages.get(pageIndex);
		DotBookEnginePageEntity entity;
		// Only the engine calls are under the lock; the element walk below reads the entity
		// returned here.
		mLock.lock();
		try {
			DotBookEngineRendering rendering = new DotBookEngineRendering(bitmap, matrix, mFontManager);

			entity = wrapper.get().entitize(rendering);
			entity.render(rendering);
		} finally {
			mLock.unlock();
		}

		for (int lines = 0, linesLength = entity.linesLength(); lines < linesLength; lines++) {
			DotBookEnginePageLineElement line = entity.lineAt(lines);
			for (int characterRuns = 0, characterRunsLength = line.characterRunsLength(); characterRuns < characterRunsLength; characterRuns++) {
				DotBookEnginePageCharacterRunElement characterRun = line.characterRunAt(characterRuns);
				// Each run with a link becomes one anchor, the union of its character boxes,
				// mapped to screen coordinates before it is registered.
				RectF anchorRect = new RectF();
				// runs carrying a link are registered as one anchor area
				boolean hasHref = characterRun.href() != null && characterRun.href().length() > 0;

				for (int characters = 0, charactersLength = characterRun.charactersLength(); characters < charactersLength; characters++) {
					DotBookEnginePageCharacterElement character = characterRun.characterAt(characters);
					// Character boxes are stored in layout coordinates, unlike anchors, which are
					// mapped through mat.
					addText(character.unicode(), character.absoluteIndex(), (int) character.characterRect().left(), (int) character.characterRect().top(),
							(int) character.characterRect().right(), (int) character.characterRect().bottom());
					if (hasHref) {
						anchorRect.union(character.characterRect().left(), character.characterRect().top(),
								character.characterRect().right(), character.characterRect().bottom());
					}
					charactersCount++;
					hasText = true;
				}
				if (hasHref) {
					mat.mapRect(anchorRect);
					mHilightManager.addAnchorRect(pageIndex, anchorRect, characterRun.href());
				}
			}
		}
		// A page's count is known only after it has been rendered. When it changes, the book total
		// is summed again over every page, and pages not yet rendered contribute 0.
		if (wrapper.getCharactersCount() != charactersCount) {
			wrapper.setCharactersCount(charactersCount);
			long total = 0;
			for (int i = 0; i < mPages.size(); i++) {
				total += mPages.get(i).getCharactersCount();
			}
			mBookInfo.setMainCharacterCount(total);
		}

		// Images are registered as image areas, and each image-map area and each linked image is
		// registered as an anchor in screen coordinates.
		int imagesLength = entity.imagesLength();
		for (int i = 0; i < imagesLength; i++) {
			DotBookEnginePageImageElement image = entity.imageAt(i);
			DotBookEngineRect imageRect = image.imageRect();
			addImage((int) imageRect.left(), (int) imageRect.top(), (int) imageRect.right(), (int) imageRect.bottom());

			for (int areaIdx = 0, areaLength = image.mapAreasLength(); areaIdx < areaLength; areaIdx++) {
				RectF mapAreaRect = new RectF();
				DotBookEnginePageImageMapArea area = image.mapAreaAt(areaIdx);
				mapAreaRect.union(area.mapAreaRect().left(), area.mapAreaRect().top(), area.mapAreaRect().right(), area.mapAreaRect().bottom());
				mat.mapRect(mapAreaRect);
				mHilightManager.addAnchorRect(pageIndex, mapAreaRect, area.href());
			}
			String href = image.href();
			if (href != null) {
				RectF inlineImageRect = new RectF(imageRect.left(), imageRect.top(), imageRect.right(), imageRect.bottom());
				mat.mapRect(inlineImageRect);
				mHilightManager.addAnchorRect(pageIndex, inlineImageRect, href);
			}
		}

		// The page number is hidden only on a page with no text and exactly one image.
		boolean nombreEnabled = hasText || imagesLength != 1;
		// This relies on the page's entry already being in mPageInfoMap, which getPageInfo
		// creates.
		mPageInfoMap.get(pageIndex).setNombreEnabled(nombreEnabled);

		// apply color filter
		if (bitmap != null) {
			Canvas canvasFilter = new Canvas(bitmap);
			Paint antiInvertPaint = mAntiInvertPaint;

			// With no filter or sepia, the whole bitmap is redrawn through the page filter paint,
			// and the anti-invert region is not treated separately.
			if (mFilterType == PageColorFilter.InnerFilterType.NONE || mFilterType == PageColorFilter.InnerFilterType.SEPIA) {
				canvasFilter.drawBitmap(bitmap, 0, 0, mPageFilterPaint);
				return bitmap;
			}

			Path invertPath = mHilightManager.getPageHilighter(pageIndex).getAntiInvertPath();

			// The anti-invert path is in layout coordinates, so the canvas is scaled up for the
			// clip and scaled back before drawing the pixel-sized bitmap. The path region is drawn
			// with mAntiInvertPaint, and the second pass below draws everything outside it with
			// the page filter.
			canvasFilter.save();
			canvasFilter.scale(scaleX, scaleY);
			canvasFilter.clipPath(invertPath);
			canvasFilter.scale(1 / scaleX, 1 / scaleY);
			canvasFilter.drawBitmap(bitmap, 0, 0, antiInvertPaint);
			canvasFilter.restore();

			canvasFilter.save();
			canvasFilter.scale(scaleX, scaleY);
			clipOutPath(canvasFilter, invertPath);
			canvasFilter.scale(1 / scaleX, 1 / scaleY);
			canvasFilter.drawBitmap(bitmap, 0, 0, mPageFilterPaint);
			canvasFilter.restore();
		}

		return bitmap;
	}

	/**
	 * Returns the last page whose start is at or before the index. For example, with starts 0, 500
	 * and 1000, index 700 stops at page 2 because 1000 is past it, and returns 1.
	 */
	@Override
	public int getPageHashAtCharacterIndex(long index) {
		int page = 1;
		while (page < mPages.size() && mPages.get(page).get().characterIndex() <= index)
			++page;
		return page - 1;
	}

	private void addText(int unicode, long absoluteIndex, int left, int top, int right, int bottom) {
		char[] text = new char[1];
		// A code point above the char range is truncated to 16 bits here.
		text[0] = (char) unicode;
		Rect rect = new Rect(left, top, right, bottom);
		TextAttribute tmpTextAttr = new TextAttribute(text, rect, absoluteIndex);
		mHilightManager.addText(tmpTextAttr);
	}

	private void addImage(int left, int top, int right, int bottom) {
		Rect rect = new Rect(left, top, right, bottom);
		ImageAttribute tmpImageAttr = new ImageAttribute(rect);
		mHilightManager.addImage(tmpImageAttr);
	}

	/**
	 * Only the screen category, spread mode and scale affect the result, and all four sides use
	 * one horizontal and one vertical value. For example, scale 2 on category 1 without spread
	 * gives 80 on every side, and with spread gives 40 left and right and 60 top and bottom.
	 */
	private Rect getMarginFromBlankLevel(int blankLevel, float scale, boolean isSpread, boolean isRightBinding, int screenCategory) {
		float lr = 0;
		float tb = 0;

		// 2面表示時も調整しない
		if (screenCategory == 1 || screenCategory == 2) {
			if (!isSpread) {
				lr = 40 * scale;
				tb = lr;
			} else {
				lr = 20 * scale;
				tb = 30 * scale;
			}
		} else {
			lr = 20 * scale;
			tb = 30 * scale;
		}

		return new Rect(Math.round(lr), Math.round(tb), Math.round(lr), Math.round(tb));
	}

	/**
	 * Line spacing is 18 units times scale, adjusted by blank level: for example, scale 2 with
	 * level 3 gives 2*18*1.1 = 39.6, and levels other than 1 and 3 use 1.0.
	 */
	private float getLinePitchRatioFromBlankLevel(int blankLevel, float scale) {
		float ratio;
		switch (blankLevel) {
			case 1:
				ratio = 0.9f;
				break;
			case 3:
				ratio = 1.1f;
				break;
			default:
				ratio = 1.0f;
				break;
		}
		return scale * 18 * ratio;
	}

	/**
	 * For example, a user scale of 1.0 at density 1.5 becomes 1.5, and on screen category 1 or 2
	 * without spread it becomes 1.5*1.3 = 1.95.
	 */
	private float getTextScale(float scale, boolean isSpread, int screenCategory) {
		// 単位補正
		scale *= mDensity;

		// 画面解像度と2面表示設定をもとに文字サイズ倍率を決定する
		float correction = 1.0f;
		if (screenCategory == 1 || screenCategory == 2) {
			if (!isSpread) {
				correction = 1.3f;
			}
		}
		return scale * correction;
	}

	@Override
	public int getMaxPage() {
		return mPages.size();
	}

	/**
	 * Negative values and 4294967295 are treated as "no position" in the results of engine lookups
	 * and searches.
	 */
	private static boolean isLegalAbsoluteIndex(long absoluteIndex) {
		return 0 <= absoluteIndex && absoluteIndex != 4294967295L;
	}

	/**
	 * Creates and caches a PageInfo the first time a page is asked for. The character indexes are
	 * refreshed on every call because they are read from mPages.
	 */
	@Override
	public PageInfo getPageInfo(int page) {
		if (page < 0 || page >= mPages.size())
			return null;
		PageInfo pageInfo = mPageInfoMap.get(page);
		if (pageInfo == null) {
			pageInfo = new PageInfo();
			// The next-page hash is -1 on the last page laid out so far; the previous hash is page
			// - 1, which is -1 for page 0.
			pageInfo.setPageHashes(page, page - 1, page + 1 >= mPages.size() ? -1 : page + 1);
			pageInfo.setPageSize(mBookInfo.getPageWidth(), mBookInfo.getPageHeight());
			mPageInfoMap.put(page, pageInfo);
		}
		pageInfo.setCharacterIndex(getCenterCharacterIndex(page));
		if (page >= 0 && page < mPages.size()) {
			pageInfo.setStartCharIndex(mPages.get(page).get().characterIndex());
		}

		return pageInfo;
	}

	/**
	 * Midpoint of this page's start and the next page's start, for example 100 and 300 give 200.
	 * The last page uses endAbsoluteIndex in place of the next start, and an out-of-range index gives -1.
	 */
	private long getCenterCharacterIndex(int pageIndex) {
		return pageIndex >= 0 && pageIndex < mPages.size()
				? pageIndex < mPages.size() - 1
				? (mPages.get(pageIndex).get().characterIndex() + mPages.get(pageIndex + 1).get().characterIndex()) / 2
				: (mPages.get(pageIndex).get().characterIndex() + mEngine.endAbsoluteIndex()) / 2
				: -1;
	}

	/**
	 * Tries the highlight manager first. A miss on a page with no recorded characters becomes an
	 * IMAGE tap, and a link result is either resolved to an in-book character index or marked as a
	 * URL.
	 */
	@Override
	public Renderer.TapResult touchToPage(int pageIndex, PointF touchPoint, boolean findInSpread) {
		Renderer.TapResult result = mHilightManager.touchToPage(pageIndex, touchPoint, findInSpread);
		if (result == null) {
			// The character count stays 0 until renderToBitmap has drawn this page.
			if (mPages.get(pageIndex).getCharactersCount() == 0) {
				result = new Renderer.TapResult();
				result.setTapPoint(new Point((int) touchPoint.x, (int) touchPoint.y));
				result.setString("", Renderer.TapResult.Type.IMAGE);
			}
		} else if (result.getType() == Renderer.TapResult.Type.ANNOTATION) {
			return result;
		} else if (result.getType() == Renderer.TapResult.Type.EMPTY && result.getString() != null) {
			// Only EMPTY results that carry a string are links here; the text after '#' is
			// resolved by the current reflower.
			if (result.getString().startsWith("#")) {
				// アンカー文字列からキャラクタインデックスを検索
				result.setCharacterIndex(mReflower.fragmentAbsoluteIndex(result.getString().substring(1)));
			} else {
				// 外部リンク
				result.setString(result.getString(), Renderer.TapResult.Type.URL);
			}
		}
		return result;
	}

	/**
	 * Searches forward from the start of startPage and, on a miss, searches once more from the
	 * first page's start. It returns -1 when both searches fail.
	 */
	@Override
	public long searchText(String text, int startPage) {
		mHilightManager.setHilightSearchText(text);
		long absIndex = mEngine.searchForward(text, mPages.get(startPage).get().characterIndex());
		if (!isLegalAbsoluteIndex(absIndex)) {
			absIndex = mEngine.searchForward(text, mPages.get(0).get().characterIndex());
			if (!isLegalAbsoluteIndex(absIndex)) {
				return -1;
			}
		}
		return absIndex;
	}

	@Override
	public long searchNext(String text, int startPage) {
		mHilightManager.setHilightSearchText(text);
		// Starts on the page after startPage, or on page 0 from the last page; for example, with 5
		// pages, startPage 4 starts at 0.
		int startIndex = startPage < mPages.size() - 1 ? startPage + 1 : 0;
		long absIndex = mEngine.searchForward(text, mPages.get(startIndex).get().characterIndex());
		if (!isLegalAbsoluteIndex(absIndex)) {
			absIndex = mEngine.searchForward(text, mPages.get(0).get().characterIndex());
			if (!isLegalAbsoluteIndex(absIndex)) {
				return -1;
			}
		}
		return absIndex;
	}

	@Override
	public long searchPrev(String text, int startPage) {
		mHilightManager.setHilightSearchText(text);
		// Searches backward from the start of startPage and, on a miss, retries from 4294967295.
		long absIndex = mEngine.searchBackward(text, mPages.get(startPage).get().characterIndex());
		if (!isLegalAbsoluteIndex(absIndex)) {
			absIndex = mEngine.searchBackward(text, 4294967295L);
			if (!isLegalAbsoluteIndex(absIndex)) {
				return -1;
			}
		}
		return absIndex;
	}

	@Override
	public void cancelSearch() {
		mHilightManager.setHilightSearchText(null);
	}

	/**
	 * The background task is cancelled first so that it stops extending the page list while the
	 * state is cleared.
	 */
	@Override
	public void dispose() {
		if (mReflowTask != null) {
			mReflowTask.cancel();
			mReflowTask = null;
		}
		if (mPageInfoMap != null) {
			mPageInfoMap.clear();
		}
		mPages.clear();
		if (mEngine != null) {
			mEngine = null;
		}
		mReflower = null;
		mFontManager = null;
		mMainFont = null;
		mMidashiFont = null;
		recycleCache();
		super.dispose();
	}

	/**
	 * Pairs an engine page with the number of characters found the last time it was rendered.
	 */
	public static class DotBookEnginePageWrapper {
		private final DotBookEnginePage page;
		private int charactersCount;

		public DotBookEnginePageWrapper(DotBookEnginePage page) {
			this.page = page;
			charactersCount = 0;
		}

		public DotBookEnginePage get() {
			return page;
		}

		public int getCharactersCount() {
			return charactersCount;
		}

		public void setCharactersCount(int charactersCount) {
			this.charactersCount = charactersCount;
		}
	}

	/**
	 * Continues the layout from the last page of the list it was given, one page per loop. Each
	 * page is handed to onProgressUpdate, which appends it to that list, so the page list itself
	 * is modified only in onProgressUpdate.
	 */
	private class AsyncReflowTask extends AsyncTaskCompat<Void, DotBookEnginePage, Boolean> {
		private DotBookEngineReflower reflower;
		private DotBookEngineReflow reflow;
		private List<DotBookEnginePageWrapper> pageList;

		public AsyncReflowTask(DotBookEngineReflower reflower, DotBookEngineReflow reflow, List<DotBookEnginePageWrapper> pageList) {
			this.reflower = reflower;
			this.reflow = reflow;
			this.pageList = pageList;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			Pair<DotBookEnginePageEntity, DotBookEnginePage> newReflowerAndPage;
			DotBookEnginePage currentPage = null;
			if (pageList.size() > 0)
				currentPage = pageList.get(pageList.size() - 1).get();
			while (true) {
				// Cancellation is checked before each page, so a cancelled task stops after at
				// most one more engine call.
				if (isCancelled())
					return false;
				mLock.lock();
				try {
					newReflowerAndPage = reflower.next(reflow, currentPage, false, true);
				} finally {
					mLock.unlock();
				}
				if (newReflowerAndPage.second == null)
					break;
				this.publishProgress(newReflowerAndPage.second);
				currentPage = newReflowerAndPage.second;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(DotBookEnginePage... pages) {
			for (DotBookEnginePage page : pages)
				pageList.add(new DotBookEnginePageWrapper(page));
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// A finish that was not cancelled marks progress as complete (parseContent set it to
			// 1) and notifies the callback, if one is set.
			if (success == true && mAsyncReflowCallback != null) {
				mBookInfo.setProgressState(0);
				mAsyncReflowCallback.onAsyncReflowFinished(0);
			}
		}
	}

	/**
	 * Adapts a font channel to the engine's resettable stream. reset rewinds to position 0, and
	 * close releases the channel.
	 */
	private class ResettableFontStream implements ResettableInputStream {
		private FontUtil.FontChannel channel;

		ResettableFontStream(FontUtil.FontChannel channel) {
			this.channel = channel;
		}

		@Override
		public void close() throws IOException {
			channel.close();
			channel = null;
		}

		@Override
		public void reset() throws IOException {
			channel.position(0);
		}

		@Override
		public int length() throws IOException {
			return (int) channel.size();
		}

		@Override
		public int read(ByteBuffer buffer) throws IOException {
			return channel.read(buffer);
		}

		/**
		 * Returns how far the position actually moved, computed from the positions before and
		 * after; for example, moving from 100 by 50 returns 150 - 100 = 50.
		 */
		@Override
		public int skip(int count) throws IOException {
			long currentPosition = channel.position();
			return (int) (channel.position(currentPosition + count).position() - currentPosition);
		}
	}
}
