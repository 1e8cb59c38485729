/*
 * Fans one repeating TimerUtil tick out to many callbacks, which are kept in a circular doubly
 * linked list behind a sentinel head. The timer starts at a 16 ms interval when a callback joins
 * an empty list, and it stops when a removal leaves the list empty. Each tick calls the callbacks
 * in list order, from the front to the back.
 */
package jp.co.sydatra.ebook.animation.timer;

/**
 * Timerの多重処理を行うクラス
 *
 * １つの{@link TimerUtil}に複数のListenerをチェインし、タイマーを共有する
 */
public class MultiClientTimer
{
	/**
	 * The anonymous callback forwards each tick to the private onTimer, so the walk over the list
	 * stays inside this class.
	 */
	private TimerUtil _timer = new TimerUtil(new TimerUtil.Callback()
	{
		@Override
		public void onTimer(final long durationMillis)
		{
			MultiClientTimer.this.onTimer(durationMillis);
		}
	});

	/**
	 * Sentinel head: its data is null and it is never called. The list is empty exactly when the
	 * head's next and previous point back to the head itself.
	 */
	private Link<TimerUtil.Callback> _clientChain = new Link<TimerUtil.Callback>();

	public void addClientFirst(final TimerUtil.Callback client)
	{
		// Tested before the add, so the timer starts only on the change from empty to one client;
		// later adds leave the running schedule alone.
		if (this._clientChain.next == this._clientChain)
		{
			this._timer.startTimer(16);
		}

		MultiClientTimer.addLinkFirst(this._clientChain, client);
	}

	public void addClientLast(final TimerUtil.Callback client)
	{
		if (this._clientChain.next == this._clientChain)
		{
			this._timer.startTimer(16);
		}

		MultiClientTimer.addLinkLast(this._clientChain, client);
	}

	public void removeClient(final TimerUtil.Callback client)
	{
		// Removing a client that is not in the list returns false and leaves the timer untouched.
		if (MultiClientTimer.removeLink(this._clientChain, client))
		{
			if (this._clientChain.previous == this._clientChain)
			{
				this._timer.stopTimer();
			}
		}
	}

	private void onTimer(final long durationMillis)
	{
		Link<TimerUtil.Callback> link = this._clientChain;
		// Advancing before the test skips the sentinel, and the loop ends when it comes back
		// around to it.
		while ((link = link.next) != this._clientChain)
		{
			link.data.onTimer(durationMillis);
		}
	}

	//*************************************************************************

	private static class Link<E extends Object>
	{
		public final E data;
		public Link<E> previous;
		public Link<E> next;

		public Link()
		{
			this.data = null;
			this.previous = this;
			this.next = this;
		}

		public Link(final E data, final Link<E> previous, final Link<E> next)
		{
			this.data = data;
			this.previous = previous;
			this.next = next;
		}
	}

	/**
	 * Splices the new link right after the head: the list H,A becomes H,B,A.
	 */
	private static <E extends Object> void addLinkFirst(final Link<E> head, final E data)
	{
		final Link<E> newLink = new Link<E>(data, head, head.next);

		head.next.previous = newLink;
		head.next = newLink;
	}

	private static <E extends Object> void addLinkLast(final Link<E> head, final E data)
	{
		final Link<E> newLink = new Link<E>(data, head.previous, head);

		head.previous.next = newLink;
		head.previous = newLink;
	}

	private static <E extends Object> boolean removeLink(final Link<E> head, final E data)
	{
		final Link<E> link = MultiClientTimer.findLink(head, data);
		if (link != null)
		{
			link.previous.next = link.next;
			link.next.previous = link.previous;

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Matches by reference (==), not equals, and returns the first match. A callback added twice
	 * occupies two links and needs two removals.
	 */
	private static <E extends Object> Link<E> findLink(final Link<E> head, final E data)
	{
		Link<E> link = head.next;
		while (link != head)
		{
			if (link.data == data)
			{
				return link;
			}

			link = link.next;
		}

		return null;
	}
}
