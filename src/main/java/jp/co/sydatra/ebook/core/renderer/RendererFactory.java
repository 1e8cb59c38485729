/*
 * Picks a Renderer implementation from the file names in a reader's entries. The first entry whose
 * upper-cased name matches a known format returns that renderer at once. Otherwise a text entry
 * takes priority over image entries. While the reader reports itself progressive and nothing
 * matched, it re-scans once a second, and after 30 seconds it throws LOAD_TIMEOUT_ERROR. It
 * returns null for a null reader or entry list, or when nothing matched and the reader is not
 * progressive.
 */
package jp.co.sydatra.ebook.core.renderer;

import android.os.SystemClock;
import android.util.Log;

import jp.co.sydatra.ebook.core.common.reader.HBReader;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException;
import jp.co.sydatra.ebook.core.renderer.Renderer.RendererException.ErrorCode;
import jp.co.sydatra.ebook.core.util.DebugUtil;

public class RendererFactory {

	/**
	 * Milliseconds on the uptime clock, giving a 30-second polling limit.
	 */
	private static final long MAX_IMAGE_TIMEOUT = 30000;
	
	public static Renderer createRenderer(HBReader reader) throws RendererException {	
		return createRenderer(reader, true);
	}
	
	public static Renderer createRenderer(HBReader reader, boolean useCache) throws RendererException {
		Renderer ret = null ;
		String ext;

		if (reader == null || reader.getEntries() == null) {
			return null;
		}

		// Each break final_block leaves the polling loop with ret set; the plain break further
		// down leaves only the loop, so ret stays null.
		final_block:{
			boolean progressive = false;
			boolean isImageBook = false;
			boolean isTextBook = false;
			
			// The deadline is fixed once, before the first pass.
			long timeout = SystemClock.uptimeMillis() + MAX_IMAGE_TIMEOUT;
			for (;;){
				// Re-read on every pass, so when the reader stops being progressive, the next
				// unmatched pass ends with null.
				progressive = reader.isProgressive();
				for (String file_name : reader.getEntries()) {
					DebugUtil.logd(file_name);
					
					// Upper-casing makes both the extension checks and the container path
					// comparison case-insensitive.
					file_name = file_name.toUpperCase() ;
					DebugUtil.logd(file_name);
					ext = file_name;
					Log.i("読み込み bookType","[" + file_name + "]");
					
					if (ext.endsWith(".CTD")) {
						ret = new HyCRenderer(reader, useCache);
						break final_block;
                        
					} else if (ext.endsWith(".PDF")) {
						ret = new PdfRenderer(reader, useCache);
						break final_block;
						
					} else if (ext.endsWith(".BOOK")) {
						ret = new NativeDotBookRenderer(reader, useCache);
						break final_block ;
						
					} else if (ext.endsWith(".ZBF")){
						ret = new XmdfRenderer(reader, useCache);
						break final_block ;
					
					} else if (ext.endsWith(".OPF") || (file_name).equals("META-INF/CONTAINER.XML")) {
						ret = new EpubRenderer(reader, useCache);
						break final_block ;
						
					} else if (ext.endsWith(".JPG") || ext.endsWith(".JPEG") || ext.endsWith(".PNG") || ext.endsWith(".GIF")) {					
						// These flags are declared outside the polling loop, so once set they stay
						// true on later passes.
						isImageBook = true;
					} else if (ext.endsWith(".TXT")) {
						isTextBook = true;
					}
				}

				// Textが含まれていれば画像よりも優先する
				if (isTextBook) {
					ret = new AozoraRenderer(reader, useCache);
					break final_block;
				}
				
				if (isImageBook) {
					ret = new ImageRenderer(reader, useCache);
					break final_block;
				}
				
				// アップロード中でなければ種別不明として null を返す
				if (!progressive) {
					break;
				}
				
				////////////////////////////////////
				// まだアップロード中の場合では、まだ種別が決まらないので再度チェックを繰り返す。
				long current = SystemClock.uptimeMillis();
				// The deadline is checked only after a full unmatched pass, so a pass may overrun
				// it by up to the sleep plus scan time.
				if (current > timeout) {
					throw new RendererException(ErrorCode.LOAD_TIMEOUT_ERROR, "Timeout");
				}
				SystemClock.sleep(1000);
				////////////////////////////////////
			}
		}
		
		return ret;
		
	}

	public static String getRendererVersion(String rendererKind) {
		if (rendererKind == null) return null;
		
		// Matching is case-sensitive ("HyC" exactly), unknown kinds give null, and the null check
		// above is needed because a switch on a null String throws.
		switch(rendererKind) {
		case "EPUB":
            return EpubRenderer.getVersion();
		case "PDF":
            return PdfRenderer.getVersion();
        case "XMDF":
            return XmdfRenderer.getVersion();
        case "HyC":
            return "2.0";
		default:
			return null;
		}		
	}
}
