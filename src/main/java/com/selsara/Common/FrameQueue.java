/*
 * Ring of slot indices shared by the burst arrays, built on HCBuffer's slot logic. count says how
 * many of the slots written last still hold frames. The capture side takes slots through
 * nextIndex, the savers read them oldest first through getSlot, and the auto-saver drops them with
 * removeOldest. All of these lock on HCBuffer's mSync.
 */
package com.selsara.Common;

/**
 * The ring of burst frame slots (dataBuffers, frameInfos, bitmapCache), on HCBuffer's slot logic:
 * its index is the slot written next, wrapped is set once the ring has come round; head is the
 * slot of the oldest frame. It holds at most
 * size - 1 frames, the newest ones, so one slot is always free for the frame being captured.
 */
public class FrameQueue extends HCBuffer {
	/** Frames held: the newest count slots written. */
	int count = 0;
	/**
	 * volatile, because the auto-saver sets it on its own thread while the camera side reads it.
	 */
	volatile boolean busy = false;

	public void reset(int n) {
		synchronized (mSync) {
			init(n);
			count = 0;
		}
	}

	/**
	 * The slot the next frame goes into; it is counted at once. When the ring is full, select
	 * overwrites the oldest frame; without select (auto-save) the free slot is handed out again,
	 * so no unsaved frame is written over and the frame put there is dropped.
	 */
	public int nextIndex(boolean select) {
		synchronized (mSync) {
			// With a capacity of 5, count grows to 4 and then stops, which leaves the one free
			// slot.
			if (count < mSize - 1) {
				count++;
			} else if (!select) {
				return mIdx;
			}
			return getNextIdx();
		}
	}

	/** Position 0 is the oldest frame held; -1 when no frame is held there. */
	public int getSlot(int position) {
		synchronized (mSync) {
			// This calls HCBuffer's getSize, not the override below.
			return getBuffer(super.getSize() - count + position);
		}
	}

	/** The auto-saver drops the oldest frame (getSlot(0)) once it is saved. */
	public void removeOldest() {
		synchronized (mSync) {
			if (count > 0) count--;
		}
	}

	public int getCount() {
		return count;
	}

	/** The capacity n given to reset. */
	@Override
	public int getSize() {
		return mSize;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	/** True while the auto-saver saves from this ring. */
	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isWrapped() {
		return mFull;
	}

	public void setWrapped(boolean wrapped) {
		mFull = wrapped;
	}

	/** The slot of the oldest frame held. */
	public int getHead() {
		// Java's % keeps the sign of the dividend, so the second modulo is needed: mIdx 1, count
		// 3, mSize 5 gives (−2 + 5) % 5 = 3.
		return ((mIdx - count) % mSize + mSize) % mSize;
	}

	/** Places the frames held so that the oldest is in slot head. */
	public void setHead(int head) {
		// The reverse of getHead: head 3, count 3, mSize 5 gives mIdx 1.
		mIdx = (head + count) % mSize;
	}

	/**
	 * Only the ring positions and count are copied, under q's lock; busy stays as it was.
	 */
	public void copyFrom(FrameQueue q) {
		synchronized (q.mSync) {
			mSize = q.mSize;
			mIdx = q.mIdx;
			mFull = q.mFull;
			count = q.count;
		}
	}
}
