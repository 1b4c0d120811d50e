/*
 * Comparator that orders file names in reverse string order, so the newest photo comes first.
 */
package com.selsara.Common;

import java.util.Comparator;

/**
 * Newest file name first: names are CMyyMMdd-HHmmssNNN, so descending order is newest first.
 */
public class FileNameComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		// The arguments are swapped, so null names are not accepted.
		return b.compareTo(a);
	}
}
