/*
 * Lets a host return a listener object picked by the class it is asked for.
 */
package jp.co.sydatra.base.ebook.view;

public interface FragmentListenerProvider {
    public Object provideListener(Class<?> classDefinition);
}
