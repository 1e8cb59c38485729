/*
 * Shared base for the library app bars. It replaces the fragment open and close transitions with a
 * cube animation, gives subclasses typed access to the host activity, and opens the store either
 * inside the app or through an external address, depending on a build flag.
 */
package jp.co.sydatra.base.ebook.view.library.appbar;

import android.content.Intent;
import android.net.Uri;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentTransaction;

import jp.co.sydatra.base.ebook.net.NetConfig;
import jp.co.sydatra.base.ebook.util.HyBookDefine;
import jp.co.sydatra.base.ebook.view.BaseAppBarFragment;
import jp.co.sydatra.base.ebook.view.animation.CubeAnimation;
import jp.co.sydatra.base.ebook.view.library.LibraryBaseActivity;
import jp.co.sydatra.base.ebook.view.store.StoreActivity;

// ライブラリで使うAppBarの共通仕様を持たせるFragment。
public class LibraryBaseAppBarFragment extends BaseAppBarFragment {

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Open, Closeの場合こちらを指定する。
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN ||
                transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            // Only open and close transactions get the cube effect with fading; any other transit
            // value keeps the default from the base class.
            return CubeAnimation.create(2, enter, 500).
                    fading(0.3f, 1.0f);
        }

        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * ライブラリアクティビティを取得する
     *
     * @return LibraryBaseActivity
     */
    protected LibraryBaseActivity getLibraryActivity() {
        // The cast fails if the fragment is hosted by any other activity type, and the result is
        // null while the fragment is not attached.
        return (LibraryBaseActivity) getActivity();
    }

    /**
     * ストアを呼び出す
     */
    protected void startStoreActivity() {
        if (HyBookDefine.STORE_LINK) {
            Intent i = new Intent(getActivity(), StoreActivity.class);
            startActivity(i);
        } else {
            // When the in-app store is off and the external address is empty, the call does
            // nothing.
            if (NetConfig.externalStoreUrl.length() > 0) {
                Uri uri = Uri.parse(NetConfig.externalStoreUrl);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        }
    }
}
