/*
 * Binds a presenter to a view, and unbinds it with detach.
 */
package com.ss.union.game.sdk.common.mvp;

public interface IPresenter {

    void attach(BaseView view);

    void detach();
}
