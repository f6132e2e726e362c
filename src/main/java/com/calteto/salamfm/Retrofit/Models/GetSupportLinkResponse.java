package com.calteto.salamfm.Retrofit.Models;

/**
 * The support-link call's answer: the link to open is in data.
 */
public class GetSupportLinkResponse {

    private String data;

    public String getData() {
        return data;
    }
}
