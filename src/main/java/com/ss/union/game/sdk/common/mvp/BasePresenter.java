package com.ss.union.game.sdk.common.mvp;

/**
 * Keeps the view between attach and detach.
 */
public class BasePresenter implements IPresenter {

    /**
     * Null before attach and after detach.
     */
    protected BaseView view;

    @Override
    public void attach(BaseView view) {
        this.view = view;
    }

    @Override
    public void detach() {
        view = null;
    }
}
