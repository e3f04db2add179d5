/*
 * Growable byte accumulator used to build request frames: each put appends raw bytes, one byte or
 * GBK text at mIndex, and getData copies out whatever has been written so far.
 */
package com.lorvenor.wisensor.protocol;

import java.nio.charset.Charset;

public class ByteBuffer {
	protected byte[] mBuffer;
	protected int mIndex = 0;

	public ByteBuffer(int size) {
		mBuffer = new byte[size];
	}

	public ByteBuffer() {
		this(512);
	}

	/**
	 * Grows to the larger of the size needed and the old capacity plus 512. With 500 of 512 bytes
	 * used, adding 20 needs 520 and gives a 1024-byte array; only the written bytes are copied
	 * over.
	 */
	private void checkSize(int length) {
		if (mIndex + length > mBuffer.length) {
			int max = Math.max(mIndex + length, mBuffer.length + 512);
			byte[] temp = new byte[max];
			System.arraycopy(mBuffer, 0, temp, 0, mIndex);
			mBuffer = temp;
		}
	}

	public void put(byte[] data) {
		// Null or empty input adds nothing.
		if (data == null || data.length <= 0) {
			return;
		} else {
			checkSize(data.length);
			System.arraycopy(data, 0, mBuffer, mIndex, data.length);
			mIndex += data.length;
		}
	}

	public void put(byte b) {
		checkSize(1);
		mBuffer[mIndex] = b;
		mIndex++;
	}

	public void put(String string) {
		if (string == null || string.length() <= 0) {
			return;
		} else {
			// GBK, the sensors' own text encoding, in which their replies are also decoded.
			byte[] data = string.getBytes(Charset.forName("GBK"));
			put(data);
		}
	}

	/**
	 * Returns a fresh copy of only the written bytes, so later puts don't change it; if nothing
	 * was written, the result is an empty array.
	 */
	public byte[] getData() {
		byte[] bs;
		if (mIndex > 0) {
			bs = new byte[mIndex];
			System.arraycopy(mBuffer, 0, bs, 0, mIndex);
		} else {
			bs = new byte[0];
		}
		return bs;
	}

	public int size() {
		return mIndex;
	}
}
