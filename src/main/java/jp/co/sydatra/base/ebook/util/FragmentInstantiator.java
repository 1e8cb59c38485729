/*
 * Creates a fragment through its no-argument constructor and always gives it an arguments Bundle,
 * using an empty one when none is passed.
 */
package jp.co.sydatra.base.ebook.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class FragmentInstantiator {
  public static <T extends Fragment> T instance(Class<T> fragmentClass) {
    return instance(fragmentClass, null);
  }

  public static <T extends Fragment> T instance(Class<T> fragmentClass, Bundle args) {
    T fragment = null;
    try {
      // On failure the exception is printed and null is returned, so callers must check the
      // result.
      fragment = fragmentClass.newInstance();
      fragment.setArguments(args != null ? args : new Bundle());
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return fragment;
  }
}
