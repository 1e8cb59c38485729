package jp.co.sydatra.base.ebook.view.tutorial;

import androidx.fragment.app.Fragment;

/**
 * Base type for tutorial pager pages, each naming its own tab title.
 */
public abstract class TutorialContentsFragment extends Fragment {

    public abstract String getPageTitle();

}
