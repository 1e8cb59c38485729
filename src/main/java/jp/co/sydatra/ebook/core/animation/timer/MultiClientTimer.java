/*
 * Shares one periodic TimerUtil tick among an ordered set of callbacks held in a circular doubly
 * linked list with a sentinel head. Adding to an empty list starts the timer with a 16 ms period,
 * and removing the last callback stops it. Each tick calls the callbacks in list order, and all of
 * them get the same elapsed time.
 */
package jp.co.sydatra.ebook.core.animation.timer;

public class MultiClientTimer {
	private TimerUtil timer = new TimerUtil(new TimerUtil.Callback() {
		@Override
		public void onTimer(final long elapsedMillis) {
			onTimerImpl(elapsedMillis);
		}
	});
	private Link<TimerUtil.Callback> clientChain = new Link<TimerUtil.Callback>();

	public void addClientFirst(final TimerUtil.Callback callback) {
		// The sentinel points to itself only when no client is registered, so the timer starts
		// only when the first client arrives.
		if (clientChain.next == clientChain) {
			timer.startTimer(MANUAL_UPDATE_PERIOD_MILLIS);
		}
		addLinkFirst(clientChain, callback);
	}

	public void addClientLast(final TimerUtil.Callback callback) {
		if (clientChain.next == clientChain) {
			timer.startTimer(MANUAL_UPDATE_PERIOD_MILLIS);
		}
		addLinkLast(clientChain, callback);
	}

	public void removeClient(final TimerUtil.Callback callback) {
		if (removeLink(clientChain, callback)) {
			// Stops only when a link was actually removed and the sentinel now links to itself;
			// removing an unknown callback changes nothing.
			if (clientChain.previous == clientChain) {
				timer.stopTimer();
			}
		}
	}

	private void onTimerImpl(final long elapsedMillis) {
		for (Link<TimerUtil.Callback> link = clientChain;;) {
			link = link.next;
			if (link == clientChain) {
				break;
			}
			link.data.onTimer(elapsedMillis);
		}
	}

	/**
	 * Integer division: 1000 / 60 = 16 ms, about 62.5 ticks per second.
	 */
	private static final long MANUAL_UPDATE_PERIOD_MILLIS = 1000 / 60L;

	private static class Link<E> {
		public final E data;
		public Link<E> previous;
		public Link<E> next;

		public Link() {
			this.data = null;
			this.previous = this;
			this.next = this;
		}

		public Link(final E data, final Link<E> previous, final Link<E> next) {
			this.data = data;
			this.previous = previous;
			this.next = next;
		}
	}

	private static <E> void addLinkFirst(final Link<E> clientChain,
			final E data) {
		final Link<E> link = new Link<E>(data, clientChain, clientChain.next);
		clientChain.next.previous = link;
		clientChain.next = link;
	}

	private static <E> void addLinkLast(final Link<E> clientChain, final E data) {
		final Link<E> link = new Link<E>(data, clientChain.previous, clientChain);
		clientChain.previous.next = link;
		clientChain.previous = link;
	}

	private static <E> boolean removeLink(final Link<E> clientChain,
			final E data) {
		final Link<E> link = findLink(clientChain, data);
		if (link != null) {
			link.previous.next = link.next;
			link.next.previous = link.previous;
			return true;
		}
		return false;
	}

	private static <E> Link<E> findLink(final Link<E> clientChain,
			final E data) {
		for (Link<E> link = clientChain.next; link != clientChain; link = link.next) {
			// Matches by identity and returns the first hit; a callback added twice gets two
			// links, and one removeClient call unlinks only the first.
			if (link.data == data) {
				return link;
			}
		}
		return null;
	}
}
