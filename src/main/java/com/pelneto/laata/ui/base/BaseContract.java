/*
 * Shared contract in which views can show progress, failure and success dialogs and give a context
 * of type C, while presenters have no required methods.
 */
package com.pelneto.laata.ui.base;

public interface BaseContract {

     interface View<C> {
        void showProgressDialog(boolean show);

        void showFailedDialog();

        void showSuccessDialog();

        C getViewContext();
    }


    interface Presenter {
    }
}
