/*
 * Stand-in for the X5 (TBS) JsResult (com.tencent.smtt.export.external.interfaces): answers a
 * JavaScript dialog of the stand-in WebView.
 */
package com.tencent.smtt.export.external.interfaces;

/**
 * Only confirm is offered here; the X5 JsResult also has cancel.
 */
public interface JsResult {
    void confirm();
}
