/*
 * Shows the EPUB at the intent's data path in an EpubRenderer view and closes that renderer on
 * destroy.
 */
package jp.co.sydatra.ebook.epub;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import jp.co.sydatra.ebook.view.page.renderer.EpubRenderer;

public class MainActivity extends Activity {
	
	
	private EpubRenderer renderer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A data URI is required, since a null one throws NullPointerException here.
		Uri uri = getIntent().getData();
		setContentView(this.renderer = new EpubRenderer(this, uri.getPath()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.renderer.close();
	}
}
