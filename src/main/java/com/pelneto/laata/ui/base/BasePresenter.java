/*
 * Base presenter that keeps the view it was built with, for subclasses to call.
 */
package com.pelneto.laata.ui.base;

public abstract class BasePresenter<T> implements BaseContract.Presenter {
    protected T view;

    public BasePresenter(T view) {
        this.view = view;
    }
}
