/*
 * Gson fills the fields by their names from the JSON; each Datum is one item's title, content and
 * image string, and absent keys stay null.
 */
package com.calteto.salamfm.Retrofit.Models;

import java.util.List;

/**
 * The notifications call's answer: the list of news items in data.
 */
public class GetNotificationsResponse {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    public static class Datum {
        private String title;
        private String content;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }
    }
}
