package com.talvolin.elsevier.piyp;

/**
 * Wraps a list item with the checked state that the favourites list shows in its edit mode.
 */
public class CheckableItem<T> {

	private final T data;
	private boolean checked;

	public CheckableItem(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void toggle() {
		checked = !checked;
	}
}
