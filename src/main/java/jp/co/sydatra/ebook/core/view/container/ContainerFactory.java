/*
 * Maps an integer container type to a concrete Container class, giving each the same listener;
 * types 7 and 12 share one class, as do 8 and 9.
 */
package jp.co.sydatra.ebook.core.view.container;

/**
 * コンテナのインスタンスを作成します。
 */
public class ContainerFactory {
	
	public static Container createContainer(Container.ContainerListener listener, int type) {
		
		Container container;
		
		switch (type) {
		case 4:
			container = new SingleScrollContainer(listener);
			break;
		case 5:
			container = new DoubleScrollContainer(listener);
			break;
		case 6:
			container = new HorizontalScrollContainer(listener);
			break;
		case 7:
		case 12:
			container = new VerticalScrollContainer(listener);
			break;
		case 8:
		case 9:
			container = new SimpleContainer(listener);
			break;
		case 10:
			container = new SingleBookContainer(listener);
			break;
		case 11:
			container = new DoubleBookContainer(listener);
			break;
		// Any other type, negatives included, falls back to SlideContainer rather than failing.
		default:
			container = new SlideContainer(listener);
		}
		
		return container;
	}
}
