/*
 * Base for viewer fragments that registers with the app's Bus on attach and unregisters on detach,
 * so subclass subscriber methods get events only while attached. getViewerActivity casts the host
 * activity to ViewerActivity. onEventDummy is an empty subscriber present on every instance.
 */
package jp.co.sydatra.base.ebook.view.page;

import android.content.Context;

import androidx.fragment.app.Fragment;

import jp.co.sydatra.base.ebook.util.Bus;
import jp.co.sydatra.base.ebook.view.BaseAppBarFragment;

import org.greenrobot.eventbus.Subscribe;

public class ViewerBaseFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bus.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.getInstance().unregister(this);
    }

    protected ViewerActivity getViewerActivity() {
        return (ViewerActivity)getActivity();
    }

    @Subscribe
    public void onEventDummy(BaseAppBarFragment.EventDummy unused) {
    }
}
