/*
 * Subclasses Map2pActivity and leaves its onCreateProcess hook empty, so this screen adds no setup
 * of its own.
 */
package com.tordera.map2p;

import android.os.Bundle;

import com.tordera.map2p.template.Map2pActivity;

public class Performance extends Map2pActivity {

	@Override
	protected void onCreateProcess(Bundle savedInstanceState) {
	}
}
