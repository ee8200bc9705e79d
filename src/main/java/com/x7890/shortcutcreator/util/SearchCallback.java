/*
 * Runs one task whether a search is submitted or its text changes, so both refresh the results the
 * same way.
 */
package com.x7890.shortcutcreator.util;

/**
 * What a search view runs when its text is submitted or changed.
 */
public class SearchCallback {
	final Runnable task;

	public SearchCallback(Runnable task) {
		this.task = task;
	}

	public void onSubmit() {
		task.run();
	}

	public void onTextChanged() {
		task.run();
	}
}
