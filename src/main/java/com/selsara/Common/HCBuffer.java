/*
 * Hands out the slots of a fixed-size ring one after another and maps an age order onto them,
 * where 0 is the oldest entry; one lock guards the size, the next index and the full flag.
 */
package com.selsara.Common;

public class HCBuffer {
	int	mSize = 0;	// バッファ数
	int mIdx = 0;	// 次に格納するインデックス
	boolean mFull = false;
	
	Object mSync = new Object();
	
	public void init(int Size) {
		synchronized (mSync) {
			mSize = Size;
			mIdx = 0;
			mFull = false;
		}
	}
	
	public int getNextIdx() {
		synchronized (mSync) {
			int ret = mIdx;
			
			mIdx = (mIdx + 1) % mSize;
			if (mFull == false && mIdx == 0) {
				mFull = true;
			}
			
			return ret;
		}
	}
	
	public int getSize() {
		synchronized (mSync) {
			return mFull == true ? mSize : mIdx;
		}
	}
	
	public int getBuffer(int idx) {
		synchronized (mSync) {
			int ret = -1;
			
			if (idx >= 0 && idx < mSize) {
				if (mFull == true) {
					// Once the ring has wrapped, the oldest entry sits at the next index: size 4
					// with mIdx 1 gives slot 1 for idx 0 and slot 0 for idx 3.
					ret = (mIdx + idx) % mSize;
				} else {
					if (mIdx == 0) {
						ret = -1;
					} else if (idx < mIdx) {
						ret = idx;	
					}
				}
			}
			
			return ret;
		}
	}

}
