/*
 * Answers ClientProvider.Client with new char arrays of fixed length, 19 and 15, making a fresh
 * one on each call; getR returns the same length for every n.
 */
package jp.co.sydatra.ebook.client;

import jp.co.sydatra.base.ebook.client.ClientProvider;

/**
 * The app's client secrets. It holds no key of its own and answers as ClientProvider's default
 * does, so the licence and billing connections that read it stay refused.
 */
public class Client implements ClientProvider.Client {

	@Override
	public char[] getRestR() {
		return new char[19];
	}

	@Override
	public char[] getR(int n) {
		return new char[15];
	}
}
