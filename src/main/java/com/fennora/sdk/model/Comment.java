/*
 * A Serializable bean for one offer comment, filled by AdSdkController.fill from each object of an
 * offer's "comments" array. The timing values are text and have setters only.
 */
package com.fennora.sdk.model;

import java.io.Serializable;

/**
 * A user comment shown with an offer, and the comment timings of the config (milliseconds).
 */
public class Comment implements Serializable {
    private String com_head_portrait;
    private String com_name;
    private String com_talk;
    private String com_delay_time;
    private String com_show_time;
    private String com_switch_time;

    public String getCom_head_portrait() {
        return com_head_portrait;
    }

    public void setCom_head_portrait(String com_head_portrait) {
        this.com_head_portrait = com_head_portrait;
    }

    public String getCom_name() {
        return com_name;
    }

    public void setCom_name(String com_name) {
        this.com_name = com_name;
    }

    public String getCom_talk() {
        return com_talk;
    }

    public void setCom_talk(String com_talk) {
        this.com_talk = com_talk;
    }

    /**
     * fill finds these setters only because their names equal "set" plus the JSON key with its
     * first letter in upper case; renaming one stops that key being read.
     */
    public void setCom_delay_time(String com_delay_time) {
        this.com_delay_time = com_delay_time;
    }

    public void setCom_show_time(String com_show_time) {
        this.com_show_time = com_show_time;
    }

    public void setCom_switch_time(String com_switch_time) {
        this.com_switch_time = com_switch_time;
    }
}
