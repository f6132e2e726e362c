package com.calteto.salamfm.Retrofit.Models;

/**
 * The version call's answer: status 2 means an update, with its message and store link in data;
 * status 1 means up to date.
 */
public class CheckVersionResponse {

    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String msg;
        private String link;

        public String getMsg() {
            return msg;
        }

        public String getLink() {
            return link;
        }
    }
}
