package com.calteto.salamfm.Retrofit.Models;

/**
 * The link call's answer: status 1 carries the stream URL in data, any other status a message.
 */
public class GetLinkResponse {

    private int status;
    private String message;
    private String data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
