/*
 * Mutable holder of per-show client timings and two call markers, filled through setters.
 * ErrorData reads part of it and copies that part into its report JSON only when the "ige_log"
 * preference is 1. The values are plain longs with no unit fixed here, and unset fields read as 0
 * or null.
 */
package com.fennora.sdk.events;

public class IgeClientInfo {
    /**
     * Reported by ErrorData as clk_t. view_appear goes out as view_appear_t, and create_webview as
     * crt_w_t.
     */
    private long click_offer;
    private long view_appear;
    private long create_webview;
    /**
     * load_h5_begin and load_h5_end go out as lh5_bt and lh5_et.
     */
    private long load_h5_begin;
    private long load_h51_begin;
    private long load_h52_begin;
    private long load_h5_end;
    private long load_h51_end;
    private long load_h52_end;
    /**
     * init_websdk_begin, init_websdk_end and init_websdk_called go out as init_w_bt, init_w_et and
     * init_w_flag.
     */
    private long init_websdk_begin;
    private long init_websdk_end;
    /**
     * The two "called" markers are Strings rather than booleans, are passed to the JSON unchanged,
     * and stay null until set.
     */
    private String init_websdk_called;
    /**
     * start_websdk_begin, start_websdk_end and start_websdk_called go out as start_bt, start_et
     * and start_flag.
     */
    private long start_websdk_begin;
    private long start_websdk_end;
    private String start_websdk_called;

    public long getClick_offer() {
        return click_offer;
    }

    public void setClick_offer(long click_offer) {
        this.click_offer = click_offer;
    }

    public long getView_appear() {
        return view_appear;
    }

    public void setView_appear(long view_appear) {
        this.view_appear = view_appear;
    }

    public long getCreate_webview() {
        return create_webview;
    }

    public void setCreate_webview(long create_webview) {
        this.create_webview = create_webview;
    }

    public long getLoad_h5_begin() {
        return load_h5_begin;
    }

    public void setLoad_h5_begin(long load_h5_begin) {
        this.load_h5_begin = load_h5_begin;
    }

    public long getLoad_h51_begin() {
        return load_h51_begin;
    }

    public void setLoad_h51_begin(long load_h51_begin) {
        this.load_h51_begin = load_h51_begin;
    }

    public long getLoad_h52_begin() {
        return load_h52_begin;
    }

    public void setLoad_h52_begin(long load_h52_begin) {
        this.load_h52_begin = load_h52_begin;
    }

    public long getLoad_h5_end() {
        return load_h5_end;
    }

    public void setLoad_h5_end(long load_h5_end) {
        this.load_h5_end = load_h5_end;
    }

    public long getLoad_h51_end() {
        return load_h51_end;
    }

    public void setLoad_h51_end(long load_h51_end) {
        this.load_h51_end = load_h51_end;
    }

    public long getLoad_h52_end() {
        return load_h52_end;
    }

    public void setLoad_h52_end(long load_h52_end) {
        this.load_h52_end = load_h52_end;
    }

    public long getInit_websdk_begin() {
        return init_websdk_begin;
    }

    public void setInit_websdk_begin(long init_websdk_begin) {
        this.init_websdk_begin = init_websdk_begin;
    }

    public long getInit_websdk_end() {
        return init_websdk_end;
    }

    public void setInit_websdk_end(long init_websdk_end) {
        this.init_websdk_end = init_websdk_end;
    }

    public String getInit_websdk_called() {
        return init_websdk_called;
    }

    public void setInit_websdk_called(String init_websdk_called) {
        this.init_websdk_called = init_websdk_called;
    }

    public long getStart_websdk_begin() {
        return start_websdk_begin;
    }

    public void setStart_websdk_begin(long start_websdk_begin) {
        this.start_websdk_begin = start_websdk_begin;
    }

    public long getStart_websdk_end() {
        return start_websdk_end;
    }

    public void setStart_websdk_end(long start_websdk_end) {
        this.start_websdk_end = start_websdk_end;
    }

    public String getStart_websdk_called() {
        return start_websdk_called;
    }

    public void setStart_websdk_called(String start_websdk_called) {
        this.start_websdk_called = start_websdk_called;
    }
}
