// Stand-in for com.hcl.test.serialization.util.IPresentedObject of the maker's serialization library: an
// object returned with the presenter to write it with.
package com.hcl.test.serialization.util;

import com.hcl.test.serialization.presentation.IPresenter;

public interface IPresentedObject<T> {

	T getObject();

	IPresenter getPresenter();

	boolean isTypedRoot();

	void close();
}
