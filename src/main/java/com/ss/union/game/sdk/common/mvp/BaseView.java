/*
 * Loading and message display that presenters ask of their views.
 */
package com.ss.union.game.sdk.common.mvp;

public interface BaseView {

    void showLoading();

    void hideLoading();

    void toast(String msg);
}
